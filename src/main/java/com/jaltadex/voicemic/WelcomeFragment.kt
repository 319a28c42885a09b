/*
 * Shows the first onboarding screen, where both buttons set signupMode on the host
 * OnboardingActivity and call goNext: get started sets it to true, sign-in to false. The binding
 * lives in a nullable field that is set in onCreateView and cleared in onDestroyView. Reading b
 * outside that window throws.
 */
package com.jaltadex.voicemic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jaltadex.voicemic.databinding.FragmentWelcomeBinding

/** Welcome screen: start sign-up or go to sign-in. */
class WelcomeFragment : Fragment() {

    private var _b: FragmentWelcomeBinding? = null
    private val b get() = _b!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _b = FragmentWelcomeBinding.inflate(inflater, container, false)
        return b.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        b.btnGetStarted.setOnClickListener {
            (activity as? OnboardingActivity)?.apply { signupMode = true; goNext() }
        }
        b.linkSignIn.setOnClickListener {
            (activity as? OnboardingActivity)?.apply { signupMode = false; goNext() }
        }
        // Press feedback on the main button and a fade-in for the content.
        Anim.attachPressFeedback(b.btnGetStarted)
        Anim.enterFade(b.content)
    }

    /**
     * Dropping the binding here releases the view hierarchy while the fragment itself may stay
     * alive.
     */
    override fun onDestroyView() { super.onDestroyView(); _b = null }
}
