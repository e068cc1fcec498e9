/*
 * Prepares the process before any screen opens: Persistance is initialised with the application
 * context first, then two bundled font files are registered with FontManager under short names.
 */
package com.mibevik.droid;

import android.app.Application;

import com.lorrevio.view.tools.FontManagerKt;
import com.mibevik.droid.controller.Persistance;

public class Global extends Application {

    public static int count = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Persistance.INSTANCE.init(this);
        // The first font registered is FontManager's default.
        FontManagerKt.registerFont(this, "Gabriola", "Gabriola.ttf");
        FontManagerKt.registerFont(this, "UrbanJungle", "UrbanJungleDEMO.ttf");
    }
}
