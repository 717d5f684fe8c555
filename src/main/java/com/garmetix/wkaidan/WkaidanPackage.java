/*
 * Registers the app's two native modules, a Printer and an XFVoice, each built on the given React
 * context; every call builds fresh instances, and MainActivityTest expects their names in this
 * order.
 */
package com.garmetix.wkaidan;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.garmetix.wkaidan.printer.Printer;
import com.garmetix.wkaidan.xfvoice.XFVoice;

import java.util.Arrays;
import java.util.List;

public class WkaidanPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList(new Printer(reactContext), new XFVoice(reactContext));
    }
}
