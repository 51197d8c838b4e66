/*
 * Wraps an inflated EditText in a FrameLayout and sets it up from XML attributes: the label
 * becomes an uppercase hint, plus initial text and a disabled or password-masked mode. In disabled
 * mode the field cannot be edited, and in masked mode a show label toggles visibility. Either mode
 * first re-anchors the field's end edge with a ConstraintSet on the formGroup layout. The
 * accessors and setters pass straight through to the EditText.
 */
package agi.app.ui

import agi.app.R
import android.content.Context
import android.text.InputType
import android.text.method.KeyListener
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.account.PasswordVisibilityToggle

class FormEditTextElement(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * Assigned in init once the layout is inflated; the setters called from init depend on that.
     */
    private var editText: EditText

    val field
        get() = editText

    val label: CharSequence?
        get() = editText.hint

    fun setText(text: String?) {
        editText.setText(text)
    }

    fun setLabel(label: CharSequence?) {
        // Uppercases with the default locale; a null label clears the hint.
        val cappedText = label?.toString()?.toUpperCase()
        editText.hint = cappedText
    }

    val text: String
        get() = editText.text.toString()


    fun setInputType(inputType: Int) {
        editText.inputType = inputType
    }

    fun setKeyListener(listener: KeyListener) {
        editText.keyListener = listener
    }

    /**
     * The layout must be inflated before any findViewById, and the attributes are recycled only
     * after all four values are read.
     */
    init {
        inflate(context, R.layout.form_edit_text_element, this)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.FormEditTextElement)
        val label = attributes.getText(R.styleable.FormEditTextElement_label)
        val initialText = attributes.getText(R.styleable.FormEditTextElement_field)
        val disabled = attributes.getBoolean(R.styleable.FormEditTextElement_disabled, false)
        val obfuscated = attributes.getBoolean(R.styleable.FormEditTextElement_obfuscate, false)
        attributes.recycle()

        // The !! throws if the inflated layout has no R.id.field.
        editText = findViewById(R.id.field)!!

        setLabel(label)
        setText(initialText?.toString())

        val constraints = ConstraintSet()
        val view = findViewById<ConstraintLayout>(R.id.formGroup)!!

        editText.setHintTextColor(resources.getColor(R.color.hint_text_color))

        // disabled is checked first, so when both flags are set the field is disabled and not
        // masked.
        if (disabled) {
            constraints.clone(view)
            // Ends the field at right_offset, leaving room for the arrow shown below.
            constraints.connect(R.id.field, ConstraintSet.END, R.id.right_offset, ConstraintSet.START, 0)
            constraints.applyTo(view)
            // TYPE_NULL together with isFocusable false stops keyboard entry, and the gray text
            // and visible arrow mark the field as read-only.
            editText.inputType = InputType.TYPE_NULL
            editText.isFocusable = false
            editText.setTextColor(resources.getColor(R.color.gray))
            val arrow = findViewById<View>(R.id.imgAccountFormArrow)!!
            arrow.visibility = View.VISIBLE
        } else if (obfuscated) {
            val show = findViewById<TextView>(R.id.show)!!
            constraints.clone(view)
            // Ends the field at the show label so the text does not run under it.
            constraints.connect(R.id.field, ConstraintSet.END, R.id.show, ConstraintSet.START, 0)
            constraints.applyTo(view)
            show.visibility = View.VISIBLE
            editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD
            // Masks the typed characters; each tap on show passes the label and the field to
            // PasswordVisibilityToggle.toggle.
            editText.transformationMethod = PasswordTransformationMethod.getInstance()
            val ibvt = PasswordVisibilityToggle(resources)
            show.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    ibvt.toggle(show, editText)
                }
            })
        }
    }
}
