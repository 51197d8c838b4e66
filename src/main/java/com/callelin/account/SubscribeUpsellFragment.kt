/*
 * Shows a full-screen upsell dialog with subscribe, continue and close controls. onCreateView
 * clears the window background before inflating, onStart stretches the window over the screen and
 * blocks outside-touch dismissal, and onViewCreated underlines the continue text, chooses a
 * callback receiver and wires the buttons. Subscribe and continue each notify the listener and
 * then dismiss, but close only dismisses, so the listener is never told about it.
 */
package com.callelin.account

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.widget.AppCompatImageButton
import app.analytics.AnalyticsTracker
import com.callelin.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SubscribeUpsellFragment : Hilt_SubscribeUpsellFragment() {

    @Inject
    lateinit var reporter: AnalyticsTracker
    /**
     * Public, so it may be set directly; onViewCreated replaces it only when the target fragment
     * or activity implements OnClickListener, otherwise any value already set stays.
     */
    var listener: OnClickListener? = null

    interface OnClickListener {
        fun onSubscribe()
        fun onContinue()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return inflater.inflate(
            R.layout.fragment_account_subscribe_upsell,
            container
        )
    }

    override fun onStart() {
        super.onStart()

        val window: Window? = dialog?.window

        // Attributes are changed and written back so the window fills the screen, centered; a null
        // dialog or window skips each step.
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

        val buttonContinue = requireView().findViewById<Button>(R.id.button_continue)!!
        // OR-ing in UNDERLINE_TEXT_FLAG adds the underline while keeping whatever paint flags the
        // button already had.
        buttonContinue.paintFlags = buttonContinue.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        val target = targetFragment
        val act = activity

        // The target fragment wins over the activity when both implement OnClickListener.
        when {
            target is OnClickListener -> listener = target
            act is OnClickListener -> listener = act
        }

        requireView()
            .findViewById<AppCompatImageButton>(R.id.button_close)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })

        requireView()
            .findViewById<Button>(R.id.button_subscribe)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The listener runs before dismiss, while the fragment is still attached.
                    listener?.onSubscribe()
                    dismiss()
                }
            })

        requireView()
            .findViewById<Button>(R.id.button_continue)!!
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener?.onContinue()
                    dismiss()
                }
            })
    }

}
