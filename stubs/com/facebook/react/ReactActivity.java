// Stand-in for React Native's ReactActivity (its bridge is Android-only native code): the root view
// is tagged with the component that React Native would run; only the host's destroy is passed on.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ReactActivity extends Activity {

    protected abstract String getMainComponentName();

    private ReactApplicationContext getReactContext() {
        return ((ReactApplication) getApplication()).getReactNativeHost().getReactApplicationContext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on create in this stub; React Native sets the current activity on resume.
        getReactContext().setCurrentActivity(this);
        View rootView = new View(this);
        rootView.setTag(getMainComponentName());
        setContentView(rootView);
    }

    @Override
    protected void onDestroy() {
        getReactContext().onHostDestroy();
        super.onDestroy();
    }
}
