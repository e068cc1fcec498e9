/*
 * Pairs a name and an asset path with the typeface loaded from that path at construction.
 */
package com.lorrevio.view.tools

import android.content.res.AssetManager
import android.graphics.Typeface

class FontDescriptor (assets: AssetManager, var name: String, var path: String) {
    var typeface: Typeface = Typeface.createFromAsset(assets, path)
}
