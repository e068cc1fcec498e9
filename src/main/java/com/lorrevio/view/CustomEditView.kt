/*
 * Extends EditText so that XML attributes can pick a font registered with FontManager and turn on
 * underlining. Both are read once while the view is constructed, and setTypefaceName can change
 * the font by name later.
 */
package com.lorrevio.view

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.EditText
import com.lorrevio.view.tools.FontManager
import com.mibevik.droid.R

open class CustomEditView constructor(context: Context, attrs: AttributeSet? = null)
    : EditText(context, attrs) {

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {

        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText)

            // Font lookup is skipped in layout-editor previews, where isInEditMode is true.
            if (!isInEditMode) {
                setTypefaceName(a.getString(R.styleable.CustomEditText_customFont))
            }
            val underlined = a.getBoolean(R.styleable.CustomEditText_underline, false)
            if (underlined) {
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }

            a.recycle()
        }
    }

    fun setTypefaceName(name: String?) {
        if (name != null) {
            typeface = FontManager.getByName(name)
        }
    }
}
