package com.jaltadex.voicemic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jaltadex.voicemic.databinding.FragmentDictateBinding

class DictateFragment : Fragment(), MainActivity.TabPage {
    private var _b: FragmentDictateBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentDictateBinding.inflate(inflater, container, false)
        return _b!!.root
    }

    override fun onTabShown() {}

    override fun onDestroyView() {
        super.onDestroyView()
        _b = null
    }
}
