/*
 * Custom header view that inflates its layout, reads a title and an optional icon resource from
 * the Header styleable, and exposes the title text and action icon. Without an icon the title
 * constraint is stretched to the end of the container.
 */
package com.callelin.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.callelin.R
import com.callelin.R.styleable

class Header @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    var title: CharSequence?
        get() = titleText.text
        set(value) {
            titleText.text = value
        }

    var titleText: TextView
    var actionIcon: ImageView

    init {
        inflate(context, R.layout.header, this);

        // Index 1 is read as the title text and index 0 as the icon resource, with -1 meaning
        // none.
        val a = context.obtainStyledAttributes(attrs, styleable.Header)
        val titleValue = a.getText(1)
        val iconId = a.getResourceId(0, -1)

        // Recycled right after reading, since the typed array must not be used later.
        a.recycle()

        titleText = findViewById<View>(R.id.title) as TextView
        // Must follow the line above, because the title setter writes through titleText.
        title = titleValue

        actionIcon = findViewById<View>(R.id.icon) as ImageView

        if (iconId == -1) {
            // Without an action icon the title stretches to the container's end
            val constraintSet = ConstraintSet()
            val parent = findViewById<ConstraintLayout>(R.id.container)
            constraintSet.clone(parent)
            constraintSet.connect(
                R.id.title,
                ConstraintSet.END,
                ConstraintSet.PARENT_ID,
                ConstraintSet.END,
                0
            )

            constraintSet.applyTo(parent)
        } else {
            actionIcon.setImageDrawable(ContextCompat.getDrawable(context, iconId))
        }


    }
}
