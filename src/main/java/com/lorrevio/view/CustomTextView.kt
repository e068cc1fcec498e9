/*
 * Does the same as the edit view, but for TextView. During construction it reads the font name,
 * the underline flag and android:text from XML, and renders that text as HTML so markup in the
 * attribute shows as styled text.
 */
package com.lorrevio.view

import android.content.Context
import android.graphics.Paint
import android.text.Html
import android.util.AttributeSet
import android.widget.TextView
import com.lorrevio.view.tools.FontManager
import com.mibevik.droid.R

open class CustomTextView constructor(context: Context, attrs: AttributeSet? = null)
    : TextView(context, attrs) {

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {

        if (attrs != null) {
            // This reads the CustomEditText styleable, so both views share its attributes.
            val a = context.obtainStyledAttributes(attrs, R.styleable.CustomEditText)

            if (!isInEditMode) {
                setTypefaceName(a.getString(R.styleable.CustomEditText_customFont))
            }
            val text = a.getString(R.styleable.CustomEditText_android_text)
            if (text != null) {
                // This replaces the plain text TextView already set from the same attribute; for
                // example, "<b>Hi</b>" shows a bold Hi.
                this.text = Html.fromHtml(text)
            }

            val underlined = a.getBoolean(R.styleable.CustomEditText_underline, false)
            if (underlined) {
                // OR keeps the flags already on the paint and adds only underline.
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
