/*
 * Switch whose text is filled with a diagonal color1 → color2 → color1 gradient in a font named by
 * an XML attribute. The shader is built in onSizeChanged, so it only takes effect after the first
 * layout. The opaque black text colour set in init gives the shader full alpha.
 */
package com.mibevik.droid.view

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.support.v7.widget.SwitchCompat
import android.util.AttributeSet

import com.lorrevio.view.tools.FontManager
import com.mibevik.droid.R

import kotlin.properties.Delegates

class GradientSwitch(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs) {

    /**
     * Fixed values: no XML attribute overrides these colours in this view.
     */
    private var color1 = Color.parseColor("#ba8b38")
    private var color2 = Color.parseColor("#edda78")
    /**
     * Because of the notNull delegate, reading this before the first onSizeChanged throws.
     */
    private var textShader by Delegates.notNull<Shader>()

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if(attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.GradientSwitch)
            // Skipped in the layout editor, where the custom font is not loaded.
            if(!isInEditMode) {
                setTypefaceName(ta.getString(R.styleable.GradientSwitch_customFont))
            }
            ta.recycle()
        }

        setTextColor(Color.BLACK)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // For a 200x40 view, the gradient runs from (0,0) to (200,40), with color2 at (100,20).
        textShader = LinearGradient(0f, 0f, w.toFloat(), h.toFloat(), intArrayOf(color1, color2, color1), floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP)
        paint.shader = textShader
    }

    /**
     * A null name keeps the current typeface.
     */
    fun setTypefaceName(name: String?) {
        if(name != null) {
            typeface = FontManager.getByName(name)
        }
    }

}
