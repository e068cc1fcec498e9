/*
 * Text view whose glyphs are filled with a gradient that spans the view and is rebuilt on every
 * size change. XML attributes set the two colours and where color2 peaks, and can turn on a title
 * mode with four stops. The opaque black text colour supplies the alpha that the shader fills.
 */
package com.mibevik.droid.view

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet

import com.mibevik.droid.R

import kotlin.properties.Delegates

class GradientTextView(context: Context, attrs: AttributeSet?) : com.lorrevio.view.CustomTextView(context, attrs) {

    // Defaults, replaced from XML attributes in init.
    private var gradientCenter = 0.5f
    private var textShader by Delegates.notNull<Shader>()
    private var color1 = Color.parseColor("#ba8b38")
    private var color2 = Color.parseColor("#edda78")
    private var isTitle = false

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if(attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.GradientTextView)
            // The attribute is a percentage. For example, 30 becomes 0.3, which puts color2's peak
            // 30% of the way along the diagonal.
            gradientCenter = ta.getInt(R.styleable.GradientTextView_gradientCenter, 50) / 100f
            color1 = ta.getColor(R.styleable.GradientTextView_color1, Color.parseColor("#ba8b38"))
            color2 = ta.getColor(R.styleable.GradientTextView_color2, Color.parseColor("#edda78"))
            isTitle = ta.getBoolean(R.styleable.GradientTextView_isTitle, false)
            ta.recycle()
        }

        setTextColor(Color.BLACK)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // Title mode is also skipped in the layout editor, which then shows the plain gradient.
        if(isTitle && !isInEditMode) {
            // The colours alternate at 0, 0.33, 0.5 and 0.75. Past 0.75, CLAMP keeps color2 to the
            // end, and gradientCenter is not used.
            textShader = LinearGradient(0f, 0f, w.toFloat(), h.toFloat(), intArrayOf(color1, color2, color1, color2), floatArrayOf(0f, 0.33f, 0.5f, 0.75f), Shader.TileMode.CLAMP)
        } else {
            // Three stops: color1 at the top-left, color2 at gradientCenter, and color1 again at
            // the bottom-right.
            textShader = LinearGradient(0f, 0f, w.toFloat(), h.toFloat(), intArrayOf(color1, color2, color1), floatArrayOf(0f, gradientCenter, 1f), Shader.TileMode.CLAMP)
        }
        // Replaces any previous shader on the text paint.
        paint.shader = textShader
    }

}
