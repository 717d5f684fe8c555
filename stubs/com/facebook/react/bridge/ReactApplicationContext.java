// Stand-in for React Native's ReactApplicationContext; JavaScript is played by callNativeModule and addJSEventListener.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {

    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final List<LifecycleEventListener> mLifecycleEventListeners = new CopyOnWriteArrayList<>();
    private final List<RCTDeviceEventEmitter> mJSEventListeners = new CopyOnWriteArrayList<>();
    private volatile Activity mCurrentActivity;

    public ReactApplicationContext(Context base, List<ReactPackage> packages) {
        super(base);
        packages.forEach(p -> p.createNativeModules(this).forEach(module -> mNativeModules.put(module.getName(), module)));
    }

    public Set<String> getNativeModuleNames() {
        return mNativeModules.keySet();
    }

    public void callNativeModule(String moduleName, String methodName, Object... args) throws Exception {
        NativeModule module = mNativeModules.get(moduleName);
        for (Method method : module.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
                method.invoke(module, args);
                return;
            }
        }
        throw new NoSuchMethodException(moduleName + "." + methodName);
    }

    public void addJSEventListener(RCTDeviceEventEmitter listener) {
        mJSEventListeners.add(listener);
    }

    /**
     * Ignores the requested interface, returning an emitter over the listeners; React Native
     * returns a JavaScript module proxy.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast((RCTDeviceEventEmitter) (eventName, data) ->
                mJSEventListeners.forEach(listener -> listener.emit(eventName, data)));
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleEventListeners.add(listener);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mLifecycleEventListeners.forEach(LifecycleEventListener::onHostDestroy);
        mCurrentActivity = null;
    }
}
