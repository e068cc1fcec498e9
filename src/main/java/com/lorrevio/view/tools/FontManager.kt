/*
 * Holds registered fonts in insertion order and resolves names to typefaces.
 */
package com.lorrevio.view.tools

import android.graphics.Typeface

object FontManager {

    private val fonts = ArrayList<FontDescriptor>()

    fun add(descriptor: FontDescriptor) {
        fonts.add(descriptor)
    }

    fun getByName(name: String): Typeface {
        // With duplicate names, the earliest registration wins.
        val descriptor = fonts.find {
            it.name == name
        }

        if (descriptor != null) {
            return descriptor.typeface
        }

        // Unknown names fall back to the first registered font, or to Typeface.DEFAULT when none
        // is registered.
        return FontManager.getDefault()
    }

    fun getDefault(): Typeface {
        val descriptor = fonts.getOrNull(0)

        return descriptor?.typeface ?: Typeface.DEFAULT
    }

}
