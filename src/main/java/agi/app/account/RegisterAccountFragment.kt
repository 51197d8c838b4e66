/*
 * Collects a registration form, hands it to the activity-scoped RegisterModel and reacts to the
 * AccountEvent the model posts back. onViewCreated binds the views, optionally prefills them and
 * starts observing the model. The create-account button then shows a message dialog and submits
 * the data built by buildRequest. Each event arrives through onChanged, which first dismisses that
 * dialog and then sends a success to a confirmation dialog and errors to error dialogs. Subclasses
 * hook in at onRegistrationComplete and may replace showError.
 */
package agi.app.account

import agi.analytics.Event
import agi.app.R
import agi.app.dialog.MessageDialogFragment
import agi.app.ui.FormEditTextElement
import agi.app.webview.WebViewConfiguration
import agi.app.widget.CountrySpinner
import agi.client.types.User
import agi.client.validator.ValidationError
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.account.AccountEvent
import app.account.RegisterFormData
import app.settings.SettingsReader
import app.util.SignInTimer
import dagger.hilt.android.AndroidEntryPoint
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.util.Date
import java.util.UUID

@AndroidEntryPoint
open class RegisterAccountFragment : Hilt_RegisterAccountFragment(), Observer<AccountEvent> {
    /**
     * One shared, stateless listener whose only job is to let the continue button of the error
     * dialogs dismiss the dialog.
     */
    object DismissClickListener: DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    /**
     * Scoped to the activity, so this model and its liveData are shared with other fragments of
     * that activity and outlive this fragment's view.
     */
    private val viewModel by activityViewModels<RegisterModel>()

    /**
     * Bound in bindViews and read through safe calls in buildRequest and fillTestData.
     */
    private var emailField: EditText? = null
    private var confirmPasswordField: EditText? = null
    private var passwordField: EditText? = null
    private var birthdayField: EditText? = null
    private var firstNameField: EditText? = null
    private var lastNameField: EditText? = null
    private var permissionsCheckBox: CheckBox? = null
    private var countrySpinner: CountrySpinner? = null

    /**
     * Called only from the success dialog's continue button, after the session has been updated;
     * the default does nothing.
     */
    protected open fun onRegistrationComplete() = Unit

    /**
     * Builds one message by appending one string per recognised error in list order, with no
     * separator. Unrecognised errors add nothing, and an empty list still shows the dialog with an
     * empty detail. The birthday message is skipped once an empty-fields error has appeared
     * earlier in the list: [ERROR_FIELDS_EMPTY, ERROR_BIRTHDAY_EMPTY] yields only the empty-form
     * text, while the reverse order yields both.
     */
    private fun showValidationErrors(errors: List<ValidationError>) {
        val message = with(StringBuilder()) {
            var hasRequiredField = false
            for (error in errors) {
                if (error === ValidationError.ERROR_FIELDS_EMPTY) {
                    append(getString(R.string.form_error_empty))
                    hasRequiredField = true
                }
                if (error === ValidationError.ERROR_BIRTHDAY_EMPTY && !hasRequiredField) {
                    append(getString(R.string.register_error_age_empty))
                }
                if (error === ValidationError.ERROR_INVALID_EMAIL) {
                    append(getString(R.string.form_error_invalid_email))
                }
                if (error === ValidationError.ERROR_ILLEGAL_PASSWORD) {
                    append(getString(R.string.form_error_invalid_password))
                }
                if (error === ValidationError.ERROR_PASSWORDS_DO_NOT_MATCH) {
                    append(getString(R.string.register_error_match))
                }
                if (error === ValidationError.ERROR_INVALID_CHARACTER_FIRST_NAME) {
                    append(getString(R.string.register_error_invalid_character_first_name))
                }
                if (error === ValidationError.ERROR_INVALID_CHARACTER_LAST_NAME) {
                    append(getString(R.string.register_error_invalid_character_last_name))
                }
            }
            toString()
        }
        showErrorDialog(message)
    }

    /**
     * Falls back to the generic unknown-error text when the model reports an empty message, so the
     * dialog does not show an empty detail.
     */
    protected open fun showError(message: String) {
        var details = message
        if (TextUtils.isEmpty(message)) {
            details = getString(R.string.alert_dialog_error_msg_unknown)
        }
        showErrorDialog(details)
    }

    /**
     * The register action is tracked for every success event, but the session user id and sign-in
     * time are recorded only when the event carries a user.
     */
    private fun handleRegistration(user: User?) {
        session.trackAction(Event.Category.Register, Event.Action.CreateMyAccount)
        if (user != null) {
            session.userId = user.id
            SignInTimer.recordSignIn(context)
        }
        // No dialog is built while the fragment is detached (context is null), and in that case
        // onRegistrationComplete is not reached.
        val dialog = context?.let { context ->
            MaterialAlertDialogBuilder(context)
                .setTitle(R.string.register_success_send_title)
                .setMessage(getString(R.string.register_success_send_message))
                .setPositiveButton(R.string.button_continue) { di, _ ->
                    di.dismiss()
                    onRegistrationComplete()
                }
                .create()
        }
        dialog?.apply {
            // Touches outside cannot dismiss the dialog, so the user normally leaves it through
            // the continue button and onRegistrationComplete.
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    private fun submitRegistration() {
        // The dialog shown here stays up until handleAuthResult dismisses it on the model's next
        // event.
        MessageDialogFragment.showIfAbsent(parentFragmentManager)
        viewModel.validateAndRegister(buildRequest())
    }

    private fun bindViews(view: View) {
        countrySpinner = view.findViewById(R.id.countries)
        emailField = findEditText(view, R.id.emailAddress)
        passwordField = findEditText(view, R.id.password)
        firstNameField = findEditText(view, R.id.firstName)
        lastNameField = findEditText(view, R.id.lastName)
        // The checkbox is looked up by tag rather than by id.
        permissionsCheckBox = view.findViewWithTag("permissions")
        view.findViewById<View>(R.id.createAccount)?.setOnClickListener {
            submitRegistration()
        }
        view.findViewById<View>(R.id.privacyPolicy)?.setOnClickListener {
            val intent = WebViewConfiguration(context).createIntent(WebViewConfiguration.WebViewPage.PRIVACY_POLICY)
            startActivity(intent)
        }
    }

    private fun showErrorDialog(message: String) {
        // Wraps the detail in the account_error_header format and shows the dialog only while a
        // context is attached.
        val dialog = context?.let { context ->
            MaterialAlertDialogBuilder(context)
                .setTitle(getString(R.string.alert_dialog_title_error_generic))
                .setMessage(getString(R.string.account_error_header, message))
                .setPositiveButton(R.string.button_continue, DismissClickListener)
                .create()
        }
        dialog?.apply {
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    override fun onChanged(t: AccountEvent?) {
        handleAuthResult(t)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_account, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also removes this fragment from the activity-scoped liveData, since the model outlives
        // the fragment.
        viewModel.liveData.removeObserver(this)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // bindViews must run first, because fillTestData writes into the bound fields.
        bindViews(view)
        fillTestData()
        session.trackScreen(activity, Event.Screen.Register)
        // Observing with viewLifecycleOwner ties delivery to the view's lifecycle. LiveData also
        // replays its latest value to a new observer, so a recreated view can receive the last
        // event again.
        viewModel.liveData.observe(viewLifecycleOwner, this)
    }

    // Prefills the form with generated values when running in test mode.
    private fun fillTestData() {
        // Prefilling happens only when the settings enable test data; otherwise the form is left
        // as inflated.
        val config = SettingsReader(context)
        if (config.isTestDataEnabled()) {
            firstNameField?.setText("Android")
            lastNameField?.setText("Test User")
            val uuid = UUID.randomUUID().toString()
            // A fixed "A1" prefix plus the first six characters of a random UUID gives an
            // eight-character password; for a UUID starting 3f2a9c1b it is A13f2a9c.
            val password = "A1" + uuid.substring(0, 6)
            passwordField?.setText(password)
            // The current time in milliseconds makes each generated address differ per run, as in
            // android.test.<millis>@test.example.
            val randomUser = StringBuilder()
                .append("android.test.")
                .append(Date().time)
                .append("@test.example")
                .toString()
            emailField?.setText(randomUser)
        }
    }

    /**
     * Returns the inner EditText when the id points at a FormEditTextElement and casts any other
     * view directly, so the id must resolve to one of the two or the cast throws.
     */
    private fun findEditText(view: View, id: Int): EditText {
        val fieldView = view.findViewById<View>(id)
        return if (fieldView is FormEditTextElement) fieldView.field else fieldView as EditText
    }

    private fun buildRequest(): RegisterFormData {
        val email = emailField?.text.toString()
        val firstName = firstNameField?.text.toString()
        val lastName = lastNameField?.text.toString()
        // Falls back to an empty country code and no special-offers consent when those views are
        // missing.
        val countryCode = countrySpinner?.selectedCountry ?: ""
        val allowSpecialOffers = permissionsCheckBox?.isChecked ?: false
        val password = passwordField?.text.toString()
        val passwordConfirm = confirmPasswordField?.text.toString()
        val ageConfirm = birthdayField?.text.toString()
        // A Java constructor takes its arguments in order: the form has one e-mail field, so it is
        // its own confirmation.
        return RegisterFormData(firstName, lastName, email, email, countryCode, password,
            passwordConfirm, allowSpecialOffers)
    }

    private fun handleAuthResult(event: AccountEvent?) {
        // Any event, even null, closes the dialog opened by submitRegistration before the result
        // is shown.
        MessageDialogFragment.dismissIfShowing(parentFragmentManager)
        event?.let { result ->
            when (result.action) {
                // Only registration success and the two error actions are handled; any other
                // action changes nothing beyond the dismissed dialog.
                Action.DID_REGISTER -> handleRegistration(result.user)
                Action.ERROR_REGISTRATION -> showError(result.message)
                Action.ERROR_VALIDATION -> showValidationErrors(result.errors)
                else -> Unit
            }
        }
    }
}
