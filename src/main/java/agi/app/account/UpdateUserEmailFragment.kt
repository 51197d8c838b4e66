/*
 * Shows the account's current email address and sends a new address, with its confirmation, to the
 * activity-scoped AccountModel. Results come back as events on that model's liveData.
 * onViewCreated registers this fragment as the observer, then wires the views. Both the submit
 * button and the confirm field's search action call submitNewEmail. Incoming events open a
 * MessageDialogFragment, log the update to analytics, or show an error dialog. The observer is
 * tied to the activity, so onDestroy removes it by hand.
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
import androidx.lifecycle.Observer
import app.ui.SearchActionBinder
import app.account.AccountEvent
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import dagger.hilt.android.AndroidEntryPoint

/**
 * Fragment to encapsulate logic for showing a user
 * their current email address and submitting a new
 * email address with confirmation of the new email.
 */
@AndroidEntryPoint
open class UpdateUserEmailFragment : Hilt_UpdateUserEmailFragment(), Observer<AccountEvent> {

    private var cachedViews: HashMap<*, *>? = null
    /**
     * Assigned in initViews during onViewCreated, so reading it before the view exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var newEmailField: EditText
    private lateinit var confirmEmailField: EditText

    /**
     * Scoped to the host activity, so every fragment of that activity that asks for it gets this
     * same model and liveData.
     */
    private val accountModel: AccountModel by activityViewModels()

    /**
     * Initializes fragment UI.
     *
     * @param rootView Inflated root view.
     */
    private fun initViews(rootView: View) {
        // Throws a NullPointerException if the layout has no email_current view.
        val currentEmailLabel = rootView.findViewById<TextView>(R.id.email_current)!!

        currentEmailLabel.text = accountModel.email
        // Input fields may be wrapped in a FormEditTextElement.
        val newEmailView = rootView.findViewById<View>(R.id.email)
        // Takes the inner field when the view is a FormEditTextElement; any other view that is not
        // an EditText throws ClassCastException.
        newEmailField = if (newEmailView is FormEditTextElement) newEmailView.field else newEmailView as EditText
        val confirmEmailView = rootView.findViewById<View>(R.id.email_confirm)
        confirmEmailField = if (confirmEmailView is FormEditTextElement) confirmEmailView.field else confirmEmailView as EditText

        // When the config flag is true, the new email field starts out holding the current
        // address.
        if (resources.getBoolean(R.bool.config_account_prepop_fields)) {
            newEmailField.setText(accountModel.email)
        }

        rootView
            .findViewById<View>(R.id.submitEmail)!!
            .setOnClickListener {
                submitNewEmail()
            }

        val binder = SearchActionBinder()
        // Pressing the keyboard's search action in the confirm field submits the form, just as the
        // button does.
        binder.bindSearchAction(confirmEmailField, object : SearchActionBinder.SearchListener {
            override fun onSearch() {
                submitNewEmail()
            }
        })
    }

    /**
     * Opens error dialog for showing errors for updating
     * email.
     *
     * @param message Error message to display.
     */
    fun showErrorDialog(message: String) {
        val builder = context?.let { MaterialAlertDialogBuilder(it) }
        // If the fragment is detached, context is null, so the chain yields null and no dialog is
        // shown.
        val dialog = builder
            ?.setTitle(R.string.account_error_title)
            ?.setMessage(getString(R.string.account_error_header_sign_in, message))
            ?.setPositiveButton(R.string.button_continue, UpdateEmailDismissListener)
            ?.create()
        // Tapping outside does not close the dialog; it closes only through Continue, which calls
        // UpdateEmailDismissListener.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    /**
     * Submits new email to account manager for update.
     */
    private fun submitNewEmail() {
        val newEmail = newEmailField.text.toString()
        val confirmEmail = confirmEmailField.text.toString()
        // Validation is left to the model; the outcome arrives later through onChanged, not as a
        // return value.
        accountModel.changeEmail(newEmail, confirmEmail)
    }

    /**
     * Handles events of the email update request.
     *
     * @param result Result of email update request.
     */
    private fun onUpdateResult(result: AccountEvent?) = when (result?.action) {
        // The dialog opened here is dismissed in logEmailUpdated on DID_UPDATE_EMAIL or in
        // showValidationError on ERROR_VALIDATION.
        Action.WILL_UPDATE_EMAIL -> MessageDialogFragment.showIfAbsent(manager)
        Action.DID_UPDATE_EMAIL -> {
            logEmailUpdated()
        }

        Action.ERROR_VALIDATION -> {
            showValidationError(result?.firstError)
        }

        else -> Unit
    }

    /**
     * Shows error dialog for validation errors.
     *
     * @param error Validation error reported by [AccountModel].
     */
    private fun showValidationError(error: ValidationError?) {
        MessageDialogFragment.dismissIfShowing(manager)
        // For example, ERROR_EMAILS_DO_NOT_MATCH maps to update_error_emails_not_match, while a
        // null error or any unlisted error falls back to error_unknown.
        val errorMessageId = when (error) {
            ValidationError.ERROR_EMAIL_EMPTY -> R.string.update_error_empty_email
            ValidationError.ERROR_INVALID_EMAIL -> R.string.update_error_email_invalid
            ValidationError.ERROR_EMAILS_DO_NOT_MATCH -> R.string.update_error_emails_not_match
            ValidationError.ERROR_EMAIL_ADDRESS_EXISTS -> R.string.update_error_email_exists
            else -> R.string.error_unknown
        }
        showErrorDialog(getString(errorMessageId))
    }

    /**
     * Logs event of user email address update.
     */
    open fun logEmailUpdated() {
        // This is where the dialog from WILL_UPDATE_EMAIL is dismissed, so an override that skips
        // super leaves it on screen.
        MessageDialogFragment.dismissIfShowing(manager)
        val event = Event()
        event.setCategory(Event.Category.Navigational)
        event.setAction(Event.Action.Update)
        event.putAttributeText(Event.Attribute.UPDATE_MY_ACCOUNT, "UpdateUserEmail")
        analyticsTracker.trackEvent(event)
    }

    override fun onChanged(result: AccountEvent?) {
        onUpdateResult(result)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater
            .inflate(R.layout.account_update_email_view, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        accountModel.liveData.removeObserver(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val data = accountModel.liveData
        // Observing with the activity as owner keeps the subscription alive across view
        // recreation, which is why onDestroy removes it explicitly.
        data.observe(activity as FragmentActivity, this)
        initViews(view)
        analyticsTracker.trackScreen(activity, Event.Screen.UpdateEmail)
    }

    /**
     * Clears cached view references.
     */
    open fun clearCachedViews() {
        cachedViews?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }
}
