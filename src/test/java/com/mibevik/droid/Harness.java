/*
 * Base for Robolectric tests that run the app against a local MibevikServer. Before each test a
 * server starts on the shared API port and a new chat port, and mibevik.chat is set again each
 * time while mibevik.api is set only on the first test. Helpers fake location, sign in through the
 * real DataController, start activities, check the last started screen and run the main looper
 * until asynchronous answers arrive. After each test the server stops and the mibevik.signin.token
 * property is cleared.
 */
package com.mibevik.droid;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.mibevik.droid.controller.DataController;
import com.mibevik.droid.datamodels.User;
import com.mibevik.droid.utils.Store_pref;
import com.mibevik.server.MibevikServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/**
 * A fresh server replacement for every test, its API on a port fixed for the run (the app's API
 * client is built once), and the host's part: location, permission, signing in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    /**
     * Zero until the first test picks a port; every later test in the run reuses it.
     */
    private static int apiPort;
    protected MibevikServer server;
    protected Application app;

    @Before
    public void startServer() throws IOException {
        if (apiPort == 0) {
            apiPort = freePort();
            // Must be set before any app code builds its API client, because retrofit() reads
            // mibevik.api when it is called.
            System.setProperty("mibevik.api", "http://127.0.0.1:" + apiPort + "/api/");
        }
        int chatPort = freePort();
        System.setProperty("mibevik.chat", "http://127.0.0.1:" + chatPort);
        server = new MibevikServer().start(apiPort, chatPort);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("mibevik.signin.token");
    }

    /**
     * Binding port 0 lets the system choose a free port, which is read and then released when the
     * socket closes.
     */
    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Location on at lat,lng with the permission granted, or off. */
    protected void location(boolean on, double lat, double lng) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are switched together, so GPSTracker.canGetLocation follows the on flag
        // exactly.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        // The permissions are granted even when on is false.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        // Only a GPS fix is set; GPSTracker reads the network provider first and GPS second,
        // keeping the last non-null result, so it ends with this fix.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected void locationHere() {
        location(true, Mocker.getLatitude(), Mocker.getLongitude());
    }

    /** Signs in as the sign-in screen does: access token in Persistance, user in Store_pref. */
    protected User signIn(String account) {
        // Blocks for the first emission; calling it again with another account switches who is
        // signed in, and the tests rely on this.
        User user = DataController.INSTANCE.login(account).toBlocking().first().getData();
        new Store_pref(app).setUser(user);
        return user;
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible before
        // returning it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(app, screen));
    }

    /** The screen that from started last, checked to be of the given class. */
    protected Intent started(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        if (!screen.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + screen.getName());
        }
        return intent;
    }

    /** Runs the main looper until the condition holds, as answers come back from the server. */
    protected void waitFor(BooleanSupplier condition) {
        // Ten-second limit: the looper is idled before each check so that callbacks posted from io
        // threads run, and the short sleep gives background work time to progress.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }
}
