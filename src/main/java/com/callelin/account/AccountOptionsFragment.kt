/*
 * Shows a full-screen, frameless dialog offering three account choices and a privacy-policy link.
 * onCreate applies the style and builds the web view configuration, onStart stretches the dialog
 * window over the screen, and onViewCreated picks a callback receiver and wires the controls. Each
 * account button forwards to its OnClickListener method and then dismisses, while the privacy
 * label opens the policy page and reports a screen view.
 */
package com.callelin.account

import agi.analytics.Event
import agi.app.webview.WebViewConfiguration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.analytics.AnalyticsTracker
import com.callelin.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class AccountOptionsFragment : Hilt_AccountOptionsFragment() {

    @Inject
    lateinit var reporter: AnalyticsTracker
    /**
     * Built in onCreate, which always runs before onViewCreated wires the privacy handler that
     * reads it.
     */
    private lateinit var webConfig: WebViewConfiguration
    /**
     * Public, so a caller may assign it directly; onViewCreated replaces it only when the target
     * fragment or activity implements OnClickListener, otherwise a value already set is kept.
     */
    var listener: OnClickListener? = null

    interface OnClickListener {
        fun onSignInCalleLin()
        fun onSignInAg()
        fun onCreateAccount()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CalleLin_Account_Theme)

        webConfig = WebViewConfiguration(context?.applicationContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_options, container, false)
    }

    override fun onStart() {
        super.onStart()

        val window: Window? = dialog?.window

        // The window attributes are edited and written back so the dialog fills the screen,
        // centered; if the dialog or its window is null, every step is skipped.
        val layoutParams: WindowManager.LayoutParams? = window?.attributes
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.gravity = Gravity.CENTER
        dialog?.window?.attributes = layoutParams

        // Avoids being dismissed when touching outside dialog window 
        dialog?.setCanceledOnTouchOutside(false)

        // Change dialog size
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Full screen
        dialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val target = targetFragment
        val act = activity

        // The target fragment takes precedence: if both it and the activity implement
        // OnClickListener, only the target receives callbacks.
        when {
            target is OnClickListener -> listener = target
            act is OnClickListener -> listener = act
        }

        // The !! makes a layout without this id fail here with a NullPointerException; the
        // listener is called before dismiss, and a null listener still dismisses.
        requireView()
            .findViewById<Button>(R.id.signInCalleLin)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onSignInCalleLin()

                    dismiss()
                }
            })

        requireView()
            .findViewById<Button>(R.id.signInAG)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onSignInAg()

                    dismiss()
                }
            })

        requireView()
            .findViewById<Button>(R.id.createAccount)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onCreateAccount()

                    dismiss()
                }
            })

        // Unlike the account buttons, this does not dismiss, so the same options remain after the
        // policy page is closed.
        requireView()
            .findViewById<TextView>(R.id.privacyLabel)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(webConfig.createIntent(WebViewConfiguration.WebViewPage.PRIVACY_POLICY))
                    reporter.trackScreen(activity, Event.Screen.WebViewPrivacy)
                }
            })
    }
}
