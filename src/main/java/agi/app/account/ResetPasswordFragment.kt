/*
 * Lets the user request a password reset for an e-mail address through the activity-scoped
 * AuthModel, and reacts to the AccountEvent the model posts. The email field's search action and
 * the submit button both call submitPasswordReset, which shows a message dialog and passes the
 * field's text to the model. Results arrive through onChanged. A reset success dismisses the
 * dialog and hands the address to the subclass through onResetEmailRequested, while validation
 * errors are shown in an error dialog.
 */
package agi.app.account

import agi.app.R
import agi.app.dialog.MessageDialogFragment
import agi.client.validator.ValidationError
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.ui.SearchActionBinder
import app.account.AccountEvent
import dagger.hilt.android.AndroidEntryPoint
import com.google.android.material.dialog.MaterialAlertDialogBuilder

@AndroidEntryPoint
abstract class ResetPasswordFragment : Hilt_ResetPasswordFragment(), Observer<AccountEvent> {
    object DismissClickListener: DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    /**
     * Shared with the activity, so the events observed here are the ones posted by the activity's
     * AuthModel.
     */
    private val viewModel by activityViewModels<AuthModel>()

    /**
     * Assigned in onCreateView; reading it earlier throws, so submitPasswordReset and
     * showResetSuccess depend on the view having been created.
     */
    protected lateinit var emailField: EditText

    protected abstract fun onResetEmailRequested(email: String?)

    protected fun showErrorDialog(message: String) {
        val dialog = context?.let { context ->
            MaterialAlertDialogBuilder(context)
                .setTitle(getString(R.string.alert_dialog_title_error_generic))
                .setMessage(getString(R.string.account_error_header, message))
                .setPositiveButton(R.string.button_continue, DismissClickListener).create()
        }
        dialog?.apply {
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    protected fun submitPasswordReset() {
        MessageDialogFragment.showIfAbsent(manager)
        viewModel.resetPassword(emailField.text.toString())
    }

    override fun onChanged(event: AccountEvent?) {
        handleAuthResult(event)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Observes with the activity as owner, so events keep arriving for as long as the activity
        // lives, even without this fragment's view; onDestroy removes the observer to end that.
        viewModel.liveData.observe(activity as FragmentActivity, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        val resetView = inflater.inflate(R.layout.fragment_forgot_password, viewGroup, false)
        // The !! makes a layout without these ids fail here rather than at first use.
        emailField = resetView.findViewById(R.id.emailAddress)!!
        SearchActionBinder().bindSearchAction(emailField, object : SearchActionBinder.SearchListener {
            override fun onSearch() {
                submitPasswordReset()
            }
        })
        resetView.findViewById<View>(R.id.submit)!!.setOnClickListener { submitPasswordReset() }
        return resetView
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.liveData.removeObserver(this)
    }

    private fun handleAuthResult(result: AccountEvent?) {
        result?.let { event ->
            when (event.action) {
                Action.DID_RESET_PASSWORD -> showResetSuccess()
                // Only these two actions close the message dialog; any other action is ignored and
                // leaves the dialog as it is.
                Action.ERROR_VALIDATION -> showValidationErrors(event.errors)
                else -> Unit
            }
        }
    }

    /**
     * Maps only the empty-fields and invalid-email errors, appended in list order with no
     * separator; other errors and null entries add nothing.
     */
    private fun showValidationErrors(errors: List<ValidationError?>) {
        MessageDialogFragment.dismissIfShowing(manager)
        val message = with(StringBuilder()) {
            for (error in errors) {
                if (error === ValidationError.ERROR_FIELDS_EMPTY) {
                    append(getString(R.string.form_error_empty))
                }
                if (error === ValidationError.ERROR_INVALID_EMAIL) {
                    append(getString(R.string.form_error_invalid_email))
                }
            }
            toString()
        }
        showErrorDialog(message)
    }

    private fun showResetSuccess() {
        MessageDialogFragment.dismissIfShowing(manager)
        // Passes the field's current text, which may have been edited since the request was
        // submitted.
        onResetEmailRequested(emailField.text.toString())
    }
}
