package com.jaltadex.voicemic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jaltadex.voicemic.databinding.FragmentListenBinding

class ListenFragment : Fragment(), MainActivity.TabPage {
    private var _b: FragmentListenBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentListenBinding.inflate(inflater, container, false)
        return _b!!.root
    }

    override fun onTabShown() {}

    fun setText(text: String) {
        _b?.textInput?.setText(text)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
    }
}
