/*
 * Lets an Activity or Application load a font from its assets and register it under a name with
 * FontManager.
 */
@file:JvmName("FontManagerKt")

package com.lorrevio.view.tools

import android.app.Activity
import android.app.Application

fun Activity.registerFont(name: String, path: String) {
    FontManager.add(FontDescriptor(assets, name, path))
}

fun Application.registerFont(name: String, path: String) {
    FontManager.add(FontDescriptor(assets, name, path))
}
