/*
 * Checks that launching MainActivity tags its root view "wkaidan" and that the bridge holds just
 * the Printer and XFVoice modules, in that order.
 */
package com.garmetix.wkaidan;

import android.view.ViewGroup;

import org.junit.Test;

public class MainActivityTest extends JavaScriptTestBase {

    @Test
    public void startRunsComponentWithBothModules() {
        ViewGroup content = app.get().findViewById(android.R.id.content);
        assertEquals("wkaidan", content.getChildAt(0).getTag());
        assertEquals("[Printer, XFVoice]", bridge.getNativeModuleNames().toString());
    }
}
