/*
 * Full-screen translucent dialog that hosts a SubscriptionFragment from its layout and hands it
 * the content id from its navigation arguments.
 */
package com.callelin.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.navArgs
import com.callelin.R
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class SubscriptionModal : Hilt_SubscriptionModal() {
    private val navArgs: SubscriptionModalArgs by navArgs()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate so the style is in place before the dialog is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val view = inflater.inflate(R.layout.fragment_subscription_modal, container, false)
        // Relies on inflation having added the child fragment under this id; the cast fails if it
        // is absent or of another type.
        val subFragment =
            childFragmentManager.findFragmentById(R.id.subscription_fragment) as SubscriptionFragment
        subFragment.bind(navArgs.contentId)

        return view
    }


}
