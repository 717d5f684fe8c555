/*
 * Each test instance launches MainActivity through Robolectric and reads the React context from
 * the application's host, so subclasses drive native modules by module and method name and assert
 * on a shared list of recorded events. The field initializers run top to bottom: the activity is
 * set up first, then the bridge is taken from its application, then the event listener is attached
 * before any test method runs.
 */
package com.garmetix.wkaidan;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Assert;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Plays JavaScript: starts the app, calls its modules by name, keeps events as "name data". */
@RunWith(RobolectricTestRunner.class)
public abstract class JavaScriptTestBase extends Assert {

    protected ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
    protected final ReactApplicationContext bridge =
            ((ReactApplication) app.get().getApplication()).getReactNativeHost().getReactApplicationContext();
    protected final List<String> events = new Vector<>();

    {
        bridge.addJSEventListener((name, data) -> events.add(name + " " + data));
    }

    protected void call(String module, String method, Object... args) throws Exception {
        bridge.callNativeModule(module, method, args);
    }

    /** Adds a callback as the last argument; returns the callback's first argument. */
    protected Object callAndWait(String module, String method, Object... args) throws Exception {
        LinkedBlockingQueue<Object> result = new LinkedBlockingQueue<>();
        Object[] all = Arrays.copyOf(args, args.length + 1);
        // Only the callback's first argument is queued, so a callback invoked with no arguments
        // would throw instead of answering.
        all[args.length] = (Callback) answer -> result.add(answer[0]);
        call(module, method, all);
        // Gives null when no answer arrives within 5 seconds, so a method that never calls back
        // fails its assertion instead of hanging the test.
        return result.poll(5, TimeUnit.SECONDS);
    }
}
