/*
 * Changes the account password from current, new and confirmation inputs by calling updatePassword
 * on the activity-scoped AccountModel. Outcomes arrive as AccountEvents in onChanged.
 * WILL_UPDATE_PASSWORD shows a MessageDialogFragment. DID_UPDATE_PASSWORD dismisses it, logs
 * analytics and then calls onUpdateComplete. ERROR_PASSWORD_EXPIRED swaps in a
 * PasswordExpiredDialogFragment. ERROR_VALIDATION shows an alert chosen from the error. The class
 * is abstract, so each subclass decides what happens after a successful update through
 * onUpdateComplete.
 */
package agi.app.account

import agi.analytics.Event
import agi.app.R
import agi.app.dialog.MessageDialogFragment
import agi.app.ui.FormEditTextElement
import agi.client.validator.ValidationError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import app.ui.SearchActionBinder
import app.account.AccountEvent
import androidx.lifecycle.Observer
import com.google.android.material.dialog.MaterialAlertDialogBuilder

abstract class UpdateUserPasswordFragment : Hilt_UpdateUserPasswordFragment(), Observer<AccountEvent> {

    private val viewModel: AccountModel by activityViewModels()

    /**
     * Declared as TextView, but bindViews casts the found view to EditText before assigning it.
     */
    private lateinit var currentPasswordField: TextView
    private lateinit var newPasswordField: EditText
    private lateinit var confirmPasswordField: EditText

    /**
     * These getters read the text at call time, so each submit sends whatever the fields hold at
     * that moment.
     */
    private val currentPassword
        get() = currentPasswordField.text.toString()

    private val newPassword
        get() = newPasswordField.text.toString()

    private val confirmPassword
        get() = confirmPasswordField.text.toString()

    /**
     * Called only from trackUpdateSuccess, after the dialog is dismissed and the success event is
     * logged.
     */
    abstract fun onUpdateComplete()

    override fun onChanged(event: AccountEvent?) {
        when(event?.action) {
            Action.WILL_UPDATE_PASSWORD -> MessageDialogFragment.showIfAbsent(manager)
            Action.DID_UPDATE_PASSWORD -> trackUpdateSuccess()
            Action.ERROR_PASSWORD_EXPIRED -> showPasswordExpiredDialog()
            Action.ERROR_VALIDATION -> showValidationError(event?.firstError, event?.message)
            else -> Unit
        }
    }

    /**
     * Several errors share one message. For example, ERROR_PASSWORD_CONFIRMATION_INVALID_LENGTH
     * shows the same length text as ERROR_PASSWORD_INVALID_LENGTH.
     */
    private fun showValidationError(error: ValidationError?, message: String?) {
        MessageDialogFragment.dismissIfShowing(manager)
        showError(
                when (error) {
                    ValidationError.ERROR_ILLEGAL_PASSWORD,
                    ValidationError.ERROR_INVALID_PASSWORD_OR_EMAIL -> getString(R.string.update_error_password_invalid)
                    ValidationError.ERROR_PASSWORD_INVALID_LENGTH,
                    ValidationError.ERROR_PASSWORD_CONFIRMATION_INVALID_LENGTH -> getString(R.string.update_error_password_invalid_length)
                    ValidationError.ERROR_NEW_PASSWORD_IS_SAME_AS_OLD -> getString(R.string.update_error_new_password_is_same_as_old)
                    ValidationError.ERROR_FIELDS_EMPTY,
                    ValidationError.ERROR_PASSWORD_EMPTY -> getString(R.string.form_error_empty)
                    ValidationError.ERROR_WRONG_PASSWORD -> getString(R.string.sign_in_error_invalid)
                    ValidationError.ERROR_PASSWORDS_DO_NOT_MATCH -> getString(R.string.update_error_passwords_not_match)
                    // Only ERROR_INVALID uses the event's own message, and it falls back to the
                    // generic invalid text when that message is null.
                    ValidationError.ERROR_INVALID -> message ?: getString(R.string.sign_in_error_invalid)
                    else -> getString(R.string.error_unknown)
                }
        )
    }

    /**
     * The waiting dialog is dismissed first so that only the expired-password dialog remains,
     * shown under the tag "password_expired_dialog".
     */
    private fun showPasswordExpiredDialog() {
        MessageDialogFragment.dismissIfShowing(manager)
        PasswordExpiredDialogFragment().show(manager, "password_expired_dialog")
    }

    /**
     * The order is dismiss, log, then onUpdateComplete. An override that does not call super also
     * skips onUpdateComplete.
     */
    open fun trackUpdateSuccess() {
        MessageDialogFragment.dismissIfShowing(manager)
        analyticsTracker.trackEvent(Event().apply {
            setCategory(Event.Category.Navigational)
            setAction(Event.Action.Update)
            putAttributeText(Event.Attribute.UPDATE_MY_ACCOUNT, "UpdateUserPassword")
        })
        onUpdateComplete()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The screen view is logged each time the view is created, before the layout is inflated.
        analyticsTracker.trackScreen(activity, Event.Screen.UpdatePassword)
        return inflater.inflate(R.layout.account_update_password_view, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.liveData.removeObserver(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity is the lifecycle owner, so observation continues until onDestroy removes
        // it.
        viewModel.liveData.observe(activity as FragmentActivity, this)
        bindViews(view)
    }

    /**
     * The inputs are found by tag inside the root layout rather than by id. The root must exist,
     * or the non-null assertion throws.
     */
    private fun bindViews(view: View) {
        // Each input may be wrapped in a FormEditTextElement
        view.findViewById<View>(R.id.update_password_layout_root)!!.run {
            // A FormEditTextElement is unwrapped to its field. Any other tagged view must be an
            // EditText, or the cast fails.
            currentPasswordField = findViewWithTag<View>("current_password").let { view ->
                if (view is FormEditTextElement) {
                    view.field
                } else view
            } as EditText
            newPasswordField = findViewWithTag<View>("new_password").let { view ->
                if (view is FormEditTextElement) {
                    view.field
                } else view
            } as EditText
            confirmPasswordField = findViewWithTag<View>("password_confirm").let { view ->
                if (view is FormEditTextElement) {
                    view.field
                } else view
            } as EditText
        }
        view.findViewById<View>(R.id.updatePassword)!!.setOnClickListener { onSubmit() }
        val searchActionBinder = SearchActionBinder()
        // The keyboard action on the confirmation field also submits, the same as the button.
        searchActionBinder.bindSearchAction(confirmPasswordField, object : SearchActionBinder.SearchListener {
            override fun onSearch() {
                onSubmit()
            }
        })
    }

    /**
     * Shows nothing without a context. The alert can be closed only through Continue, not by
     * touching outside it.
     */
    private fun showError(message: String) {
        val dialog = context?.let {
            MaterialAlertDialogBuilder(it)
                .setTitle(R.string.account_error_title)
                .setMessage(getString(R.string.account_error_header_sign_in, message))
                .setPositiveButton(R.string.button_continue) { dialog, _ -> dialog.dismiss() }
                .create()
        }
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    private fun onSubmit() {
        // The three strings are sent unchecked; mismatches and wrong lengths come back only as
        // ERROR_VALIDATION events.
        viewModel.updatePassword(currentPassword, newPassword, confirmPassword)
    }

}
