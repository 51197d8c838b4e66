package agi.app.account

import agi.analytics.Event
import agi.app.R
import agi.app.dialog.MessageDialogFragment
import agi.app.ui.FormEditTextElement
import agi.client.validator.ValidationError
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import app.ui.SearchActionBinder
import app.account.AccountEvent
import app.util.SignInTimer
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Presents fields for signing in to an account.
 */
abstract class SignInFragment : Hilt_SignInFragment(), Observer<AccountEvent> {

    /*
     * Field for entering email
     * address.
     */
    var emailField: EditText? = null

    /*
     * Field for entering password.
     */
    var passwordField: EditText? = null

    /*
     * Button for submitting credentials
     * to sign in.
     */
    var signInButton: View? = null

    /*
     * Button for opening the password reset.
     */
    var forgotPasswordButton: View? = null

    /*
     * View cache, cleared when the view is destroyed.
     */
    private var cachedViews: HashMap<*, *>? = null

    /*
     * Id extra from the launching Intent,
     * sent with the sign in request.
     */
    var accountId: String = ""

    /**
     * @return Text contained email field.
     */
    private val email: String get() = emailField?.text.toString()

    /**
     * @return Text contained password field.
     */
    private val password: String get() = passwordField?.text.toString()

    /**
     * @return True if the launching Intent flags a sign in timeout.
     */
    private fun hasTimeoutExtra(): Boolean {
        val activity = activity
        val extras = if (activity != null && activity.intent != null) activity.intent.extras else null
        // Any missing piece (activity, intent, extras or key) counts as no timeout.
        return (extras != null && extras.containsKey("agi.app.extras.timeout")
                && extras.getBoolean("agi.app.extras.timeout", false))
    }

    /**
     * Navigates to password reset prompt.
     */
    abstract fun navigateToPasswordReset()

    /**
     * Scoped to the host activity, so this model outlives the fragment and is shared with other
     * fragments of the same activity.
     */
    private val authModel: AuthModel by activityViewModels()

    override fun onChanged(result: AccountEvent?) {
        onSignInResult(result)
    }

    /**
     * Handles sign in result of sign in operation.
     *
     * @param result Sign-in result event.
     */
    private fun onSignInResult(result: AccountEvent?) {
        // A null event or an action not listed here is ignored.
        when (result?.action) {
            Action.DID_SIGN_IN -> onSignInSuccess()
            Action.ERROR_PASSWORD_EXPIRED -> showPasswordExpiredDialog()
            Action.ERROR_VALIDATION -> {
                // Only the first reported validation error is shown.
                showValidationError(result?.firstError)
            }

            Action.ERROR_UNKNOWN -> showUnknownError()
            else -> {}
        }
    }


    /**
     * Shows error dialog for validation errors.
     *
     * @param error Validation error reported by [AuthModel].
     */
    private fun showValidationError(error: ValidationError?) {
        MessageDialogFragment.dismissIfShowing(manager)
        showErrorDialog(
            when (error) {
                // Wrong password and invalid credentials share one message; a null or unlisted
                // error falls to the empty-field message.
                ValidationError.ERROR_WRONG_PASSWORD, ValidationError.ERROR_INVALID_PASSWORD_OR_EMAIL -> getString(R.string.sign_in_error_invalid)
                ValidationError.ERROR_INVALID_EMAIL -> getString(R.string.sign_in_error_invalid_email)
                else -> getString(R.string.sign_in_error_empty)
            }
        )
    }

    /**
     * Signs out and displays password expired dialog.
     */
    private fun showPasswordExpiredDialog() {
        MessageDialogFragment.dismissIfShowing(manager)
        // Signs out before the dialog appears, so the expired session is not reused.
        authModel.signOut()
        val fragment = PasswordExpiredDialogFragment()
        fragment.show(parentFragmentManager, "password_expired_dialog")
        // Request code 1 must match the check in onActivityResult, which opens password reset when
        // this dialog reports back.
        fragment.setTargetFragment(this, 1)
    }

    private fun onSignInSuccess() {
        MessageDialogFragment.dismissIfShowing(manager)
        session.setUserId(authModel.userName)

        val intent = Intent()
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
        // Records the sign-in time only for a real session; onResume checks this time through
        // SignInTimer.isSignInExpired.
        if (authModel.isSignedIn) {
            SignInTimer.recordSignIn(context)
        }
    }

    private fun showUnknownError() {
        MessageDialogFragment.dismissIfShowing(manager)
        showErrorDialog(getString(R.string.error_unknown))
    }

    /**
     * Fills in and locks the email field if sign in timed out.
     */
    private fun prefillEmail() {
        if (hasTimeoutExtra()) {
            emailField?.setText(authModel.userEmail)
            // A null key listener makes the field read-only while keeping its text, so a timed-out
            // user signs in again as the same email.
            emailField?.keyListener = null
        }
    }

    /**
     * Performs sign in request.
     */
    fun signIn() {
        // The progress dialog stays until a handled result dismisses it.
        MessageDialogFragment.showIfAbsent(manager)
        // accountId is empty when the launching Intent has no id extra.
        authModel.signIn(email, password, accountId)
    }

    /**
     * Setups UI views to launch sign in and password reset.
     */
    private fun setupViews() {
        signInButton?.setOnClickListener {
            signIn()
        }
        forgotPasswordButton?.setOnClickListener {
            analyticsTracker.trackScreen(activity, Event.Screen.WebViewPassword)
            navigateToPasswordReset()
        }
        emailField?.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(emailField!!, InputMethodManager.SHOW_IMPLICIT)
        passwordField?.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_PASSWORD
        // The keyboard action on the password field submits the same way as the button.
        SearchActionBinder().bindSearchAction(passwordField, object : SearchActionBinder.SearchListener {
            override fun onSearch() {
                signIn()
            }
        })
        // Runs after the input types are set, because setting an input type installs a new key
        // listener and would undo the lock applied here.
        prefillEmail()
    }

    /**
     * Opens error dialog for resolving sign in errors.
     *
     * @param message Error message appearing dialog.
     */
    fun showErrorDialog(message: String) {
        val builder = context?.let { MaterialAlertDialogBuilder(it) }
        val dialog = builder
            ?.setTitle(R.string.account_error_title)
            ?.setMessage(getString(R.string.account_error_header_sign_in, message))
            ?.setPositiveButton(R.string.button_continue, SignInDismissListener)
            ?.create()
        // Touches outside the dialog do not cancel it.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code, including a cancel, leads to password reset.
        if (requestCode == 1) {
            navigateToPasswordReset()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity?.intent?.hasExtra("agi.app.extras.id") == true) {
            // A null string extra also leaves accountId empty.
            accountId = activity?.intent?.getStringExtra("agi.app.extras.id") ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        analyticsTracker.trackScreen(activity, Event.Screen.SignIn)

        val view = inflater.inflate(R.layout.fragment_signin, container, false)
        // Input fields may be wrapped in a FormEditTextElement.
        val emailView = view.findViewById<View>(R.id.emailAddress)
        // The layout must give an EditText or a FormEditTextElement; any other view type makes
        // this cast throw.
        emailField = if (emailView is FormEditTextElement) emailView.field else emailView as EditText
        val passwordView = view.findViewById<View>(R.id.passwordField)
        passwordField = if (passwordView is FormEditTextElement) passwordView.field else passwordView as EditText
        signInButton = view.findViewById(R.id.signInButton)
        forgotPasswordButton = view.findViewById(R.id.forgot_password)

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        authModel.liveData.removeObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // Already signed in and the timer has not expired: the success handling runs again without
        // the form being submitted.
        if (authModel.isSignedIn && !SignInTimer.isSignInExpired(context)) {
            onSignInSuccess()
        }

        // The password is cleared on every resume, so it is never kept once the user leaves and
        // returns.
        val isPasswordEntered = password.isNotEmpty()
        if (isPasswordEntered) {
            passwordField?.setText("")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to the view lifecycle, so callbacks stop when the view is destroyed; each new view
        // receives the latest stored event again.
        authModel.liveData.observe(viewLifecycleOwner, this)
        setupViews()
        analyticsTracker.trackScreen(activity, Event.Screen.SignIn)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCachedViews()
    }

    /**
     * Clears cached view references.
     */
    open fun clearCachedViews() {
        cachedViews?.clear()
    }
}
