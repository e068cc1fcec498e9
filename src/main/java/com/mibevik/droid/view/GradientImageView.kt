/*
 * Recolours each bitmap passed to setImageBitmap with a diagonal color1 → color2 → color1 gradient
 * while keeping the bitmap's transparency. The colours are read from XML attributes once, in init.
 * Changing them would not affect an image that is already shown, because the tinted copy is built
 * when the bitmap is set.
 */
package com.mibevik.droid.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.ImageView

import com.mibevik.droid.R

class GradientImageView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    /**
     * Rebuilt for each bitmap so that the gradient spans exactly that bitmap's size.
     */
    private var shader: Shader? = null
    /**
     * Defaults, replaced from XML attributes in init.
     */
    private var color1 = Color.parseColor("#ba8b38")
    private var color2 = Color.parseColor("#edda78")

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        if(attrs != null) {
            // Attributes missing from the XML fall back to the same defaults as the fields.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.GradientImageView)
            color1 = ta.getColor(R.styleable.GradientImageView_color1, Color.parseColor("#ba8b38"))
            color2 = ta.getColor(R.styleable.GradientImageView_color2, Color.parseColor("#edda78"))
            // Returns the TypedArray to the system, so it must not be read after this.
            ta.recycle()
        }
    }

    override fun setImageBitmap(originalBitmap: Bitmap?) {
        // null clears the image; there is nothing to tint.
        if (originalBitmap == null) return super.setImageBitmap(null)

        val width = originalBitmap.width
        val height = originalBitmap.height

        // Runs from the top-left corner to the bottom-right corner. For a 100x50 bitmap, the point
        // (50,25) is pure color2 and both corners are color1.
        shader = LinearGradient(0f, 0f, width.toFloat(), height.toFloat(), intArrayOf(color1, color2, color1), floatArrayOf(0f, 0.5f, 1f), Shader.TileMode.CLAMP)

        // Drawing into a new ARGB_8888 bitmap leaves the caller's bitmap untouched and gives
        // SRC_IN an alpha channel to work with.
        val updatedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(updatedBitmap)

        canvas.drawBitmap(originalBitmap, 0f, 0f, null)

        // Paint the gradient only where the original bitmap is opaque
        val paint = Paint()
        paint.shader = shader
        // SRC_IN keeps the gradient's colour but the destination's alpha. Transparent pixels stay
        // transparent, and opaque ones take the gradient.
        paint.xfermode = android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)


        super.setImageBitmap(updatedBitmap)


    }

}
