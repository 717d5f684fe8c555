// Stand-in for React Native's ReactNativeHost: one context and its modules outlive the activities.
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public abstract class ReactNativeHost {

    private final Application mApplication;
    private ReactApplicationContext mReactContext;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    /**
     * React Native's host lacks this; its ReactInstanceManager builds the context.
     */
    public ReactApplicationContext getReactApplicationContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication, getPackages());
        }
        return mReactContext;
    }
}
