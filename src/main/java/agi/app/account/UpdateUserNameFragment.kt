/*
 * Lets the user change their first and last name and sends them to the activity-scoped
 * AccountModel. When the view is created, the fragment starts observing the model's liveData,
 * binds the two inputs and the submit triggers, and records the screen view. Each AccountEvent
 * goes through onChanged. WILL_UPDATE_NAME shows a MessageDialogFragment. DID_UPDATE_NAME
 * dismisses it and logs an analytics event. ERROR_VALIDATION dismisses it and shows an alert whose
 * text depends on the error. The observer is removed in onDestroy.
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
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import app.ui.SearchActionBinder
import app.account.AccountEvent
import dagger.hilt.android.AndroidEntryPoint
import androidx.lifecycle.Observer
import com.google.android.material.dialog.MaterialAlertDialogBuilder

@AndroidEntryPoint
open class UpdateUserNameFragment : Hilt_UpdateUserNameFragment(), Observer<AccountEvent> {

    /**
     * Scoped to the activity, so this AccountModel, its stored names and its liveData are the same
     * instance for every fragment of that activity.
     */
    private val viewModel: AccountModel by activityViewModels()

    /**
     * Assigned only in bindViews, so reading either field before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firstNameField: EditText
    private lateinit var lastNameField: EditText

    private fun bindViews(view: View) {
        // The input may be wrapped in a FormEditTextElement
        firstNameField = view.findViewById<View>(R.id.firstName).let {
            // A FormEditTextElement is unwrapped to its inner field. Any other view must itself be
            // an EditText, or the cast fails.
            if (it is FormEditTextElement) {
                it.field
            } else {
                it
            }
        } as EditText
        lastNameField = view.findViewById<View>(R.id.lastName).let {
            if (it is FormEditTextElement) {
                it.field
            } else {
                it
            }
        } as EditText
        // Fields are filled from the model only when this boolean resource is true; otherwise they
        // keep their inflated content.
        if (resources.getBoolean(R.bool.config_account_prepop_fields)) {
            firstNameField.setText(viewModel.firstName)
            lastNameField.setText(viewModel.lastName)
        }
        // The layout must contain a submit view, or the non-null assertion throws.
        view.findViewById<View>(R.id.submit)!!.setOnClickListener { onSubmit() }
        val searchActionBinder = SearchActionBinder()
        // The keyboard action on the last name field also submits, so the button and the keyboard
        // both reach onSubmit.
        searchActionBinder.bindSearchAction(lastNameField, object : SearchActionBinder.SearchListener {
            override fun onSearch() {
                onSubmit()
            }
        })
    }

    /**
     * Does nothing when the fragment has no context. The message goes into the header format
     * string, and the dialog closes only through its Continue button.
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
        // The raw text is passed with no trimming or checks here; errors are shown only when an
        // ERROR_VALIDATION event reaches onChanged.
        viewModel.changeName(firstNameField.text.toString(), lastNameField.text.toString())
    }

    override fun onChanged(event: AccountEvent?) {
        // A null event or any other action is ignored.
        when (event?.action) {
            Action.WILL_UPDATE_NAME -> MessageDialogFragment.showIfAbsent(manager)
            Action.DID_UPDATE_NAME -> trackUpdateSuccess()
            Action.ERROR_VALIDATION -> showValidationError(event?.firstError)
            else -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_update_username_view, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.liveData.removeObserver(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity is the lifecycle owner, so observation outlives this fragment's view, which
        // is why onDestroy removes it.
        viewModel.liveData.observe(activity as FragmentActivity, this)
        bindViews(view)
        analyticsTracker.trackScreen(activity, Event.Screen.UpdateName)
    }

    /**
     * Example: ERROR_INVALID_CHARACTER_LAST_NAME shows the last-name message. A null error or any
     * unlisted value falls to error_unknown.
     */
    private fun showValidationError(error: ValidationError?) {
        MessageDialogFragment.dismissIfShowing(manager)
        showError(getString(when(error) {
            ValidationError.ERROR_NAME_EMPTY -> R.string.update_error_empty_name
            ValidationError.ERROR_INVALID_CHARACTER_FIRST_NAME -> R.string.register_error_invalid_character_first_name
            ValidationError.ERROR_INVALID_CHARACTER_LAST_NAME -> R.string.register_error_invalid_character_last_name
            ValidationError.ERROR_INVALID, ValidationError.ERROR_INVALID_CHARACTER_NAME -> R.string.sign_in_error_invalid
            else -> R.string.error_unknown
        }))
    }

    /**
     * Open so a subclass can replace it. It dismisses the waiting dialog before logging the event
     * tagged "UpdateUserName".
     */
    open fun trackUpdateSuccess() {
        MessageDialogFragment.dismissIfShowing(manager)
        analyticsTracker.trackEvent(Event().apply {
            setCategory(Event.Category.Navigational)
            setAction(Event.Action.Update)
            putAttributeText(Event.Attribute.UPDATE_MY_ACCOUNT, "UpdateUserName")
        })
    }
}
