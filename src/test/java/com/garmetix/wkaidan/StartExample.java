package com.garmetix.wkaidan;

import android.view.ViewGroup;

import org.junit.Test;

/** The start: launches MainActivity as Android does; prints its component and modules. */
public class StartExample extends JavaScriptTestBase {

    @Test
    public void start() {
        ViewGroup content = app.get().findViewById(android.R.id.content);
        // Prints the root view's tag, which ReactActivity sets to the main component name; nothing
        // is asserted.
        System.out.println("component: " + content.getChildAt(0).getTag());
        System.out.println("native modules: " + bridge.getNativeModuleNames());
    }
}
