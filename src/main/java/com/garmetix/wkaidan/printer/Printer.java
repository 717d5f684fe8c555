/*
 * Exposes a Bluetooth printer to JavaScript under the name Printer. scan starts device discovery
 * and registers a receiver that sends each found device to JavaScript as an event. connect opens
 * the shared mBTPrinting connection on a background thread. POS_ methods then send receipt-style
 * commands through pos, and Label_ methods build a label page. pos is bound to that one connection
 * in the constructor, and each new label is bound to it too. Label calls must follow the order
 * Label_init, then Label_add calls, then Label_print, and the discovery receiver is unregistered
 * when the host is destroyed.
 */
package com.garmetix.wkaidan.printer;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lvrenyang.io.BTPrinting;
import com.lvrenyang.io.Label;
import com.lvrenyang.io.Pos;

import java.io.UnsupportedEncodingException;

import javax.annotation.Nullable;

/**
 * Implements LifecycleEventListener only so the discovery receiver can be removed on host destroy;
 * resume and pause do nothing.
 */
public class Printer extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * The single connection that pos and every label write through; connect opens it and
     * disconnect closes it.
     */
    BTPrinting mBTPrinting = new BTPrinting();
    Pos pos = new Pos();
    /**
     * Non-null only between Label_init and Label_print; the Label_add methods dereference it, so
     * they must be called inside that window.
     */
    Label label;
    /**
     * Null whenever no discovery receiver is registered; the register and unregister methods check
     * it so that at most one registration exists.
     */
    BroadcastReceiver bluetoothReceiver;

    public Printer(ReactApplicationContext reactContext) {
        super(reactContext);
        // Without this registration, onHostDestroy would never run and the receiver would stay
        // registered.
        reactContext.addLifecycleEventListener(this);

        // Bound once here, so every POS_ call writes to whatever device connect has opened on
        // mBTPrinting.
        pos.Set(mBTPrinting);
    }

    @Override
    public void onHostDestroy() {
        this.unregisterBluetoothReceiver();
    }
    @Override
    public void onHostResume() {
    }
    @Override
    public void onHostPause() { }

    @Override
    public String getName() {
        return "Printer";
    }

    /**
     * Emits to JavaScript device event listeners; params may be null for an event with no payload.
     */
    public void sendEvent(String eventName, @Nullable WritableMap params) {
        this.getReactApplicationContext()
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
            .emit(eventName, params);
    }

    @ReactMethod
    public void scan(Callback cb) {
        // If location permission is missing it is requested, but the method does not wait for the
        // answer and goes on to start discovery.
        if (ContextCompat.checkSelfPermission(this.getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("wkaidan", "not got permission");
            int REQUEST_CODE_LOCATION_SETTINGS = 100;
            ActivityCompat.requestPermissions(this.getCurrentActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION_SETTINGS);
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter, or with Bluetooth turned off, the callback gets false and no receiver
        // is registered.
        if (mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled()) {
            // register a bluetooth discovery receiver
            this.registerBluetoothReceiver();
            //扫描前取消正在执行的蓝牙发现动作
            if (mBluetoothAdapter.isDiscovering()) {
                // A running discovery is cancelled so that a fresh one can be started below.
                mBluetoothAdapter.cancelDiscovery();
            }
            //重新进行蓝牙扫描
            mBluetoothAdapter.startDiscovery();
            // true only means discovery was started; found devices arrive later as separate
            // events, not through this callback.
            cb.invoke(true);
        } else {
            cb.invoke(false);
        }
    }

    public void registerBluetoothReceiver() {
        // Repeated scans reuse the existing receiver instead of registering it a second time.
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    Log.d("wkaidan", "received");
                    String action = intent.getAction();
                    // Other broadcast actions are ignored; the filter below also registers for
                    // ACTION_FOUND only.
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        Printer.this.foundBluetoothDevice(device);
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // Registered with the current activity; the unregister below also goes through
            // getCurrentActivity.
            this.getCurrentActivity().registerReceiver(bluetoothReceiver, filter);
        }
    }

    public void unregisterBluetoothReceiver() {
        if (bluetoothReceiver != null) {
            this.getCurrentActivity().unregisterReceiver(bluetoothReceiver);
            // Clearing the field lets a later scan register a fresh receiver.
            bluetoothReceiver = null;
        }
    }

    public void foundBluetoothDevice(BluetoothDevice device) {
        WritableMap data = new WritableNativeMap();
        data.putString("name", device.getName());
        data.putString("address", device.getAddress());
        // identity repeats the address, which is the value that connect takes.
        data.putString("identity", device.getAddress());
        this.sendEvent("wkaidan-found-bluetooth-device", data);
    }

    @ReactMethod
    public void stopScan() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Cancels only a discovery that is running; the receiver stays registered until the host
        // is destroyed.
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
    }

    @ReactMethod
    public void connect(final String address, final Callback cb) {
        // Opening runs on a new thread so the bridge call returns at once; the callback fires from
        // that thread with the result of Open.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean result = Printer.this.mBTPrinting.Open(address, Printer.this.getReactApplicationContext());
                cb.invoke(result);
            }
        }).start();
    }

    @ReactMethod
    public void disconnect() {
        // Closes the connection shared by pos and any label.
        mBTPrinting.Close();
    }

    @ReactMethod
    public void POS_checkConnection(final int timeout, final int maxRetry, final Callback cb) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // One-byte buffer for the status reply; its content is not passed back to
                // JavaScript.
                byte[] status = new byte[1];
                // timeout and maxRetry are passed through unchanged, and only the boolean success
                // reaches the callback.
                boolean result=pos.POS_RTQueryStatus(status, 1, timeout, maxRetry);
                if(result) {
                    cb.invoke(true);
                } else {
                    cb.invoke(false);
                }
            }
        }).start();
    }

    @ReactMethod
    public void POS_feedLine() {
        pos.POS_FeedLine();
    }

    @ReactMethod
    public void POS_beep(int nBeepCount, int nBeepMillis) {
        pos.POS_Beep(nBeepCount, nBeepMillis);
    }

    @ReactMethod
    public void POS_printText(String text, int nX, int nWidthTimes, int nHeightTimes, int nFontType, int nFontStyle) {
        // Passes a fixed 0 for the argument between text and nX, so JavaScript cannot set it.
        this.pos.POS_TextOut(text, 0, nX, nWidthTimes, nHeightTimes, nFontType, nFontStyle);
    }

    @ReactMethod
    public void POS_printQRcode(String text, int nWidthX, int nVersion, int nErrorCorrectionLevel) {
        this.pos.POS_S_SetQRcode(text, nWidthX, nVersion, nErrorCorrectionLevel);
    }

    @ReactMethod
    public void POS_setAlign(int align) {
        this.pos.POS_S_Align(align);
    }

    @ReactMethod
    public void POS_setLineHeight(int nHeight) {
        this.pos.POS_SetLineHeight(nHeight);
    }

    @ReactMethod
    public void POS_reset() {
        this.pos.POS_Reset();
    }

    @ReactMethod
    public void Label_init(int startx, int starty, int width, int height, int rotate) {
        // Each init creates a fresh Label bound to the shared connection, replacing any earlier
        // label object.
        this.label = new Label();
        this.label.Set(mBTPrinting);
        // Begins the page; the Label_add calls that follow draw into it.
        this.label.PageBegin(startx, starty, width, height, rotate);
    }

    @ReactMethod
    public void Label_print() {
        // Ends the page before printing one copy, then drops the label, so the next page needs a
        // new Label_init.
        this.label.PageEnd();
        this.label.PagePrint(1);
        this.label = null;
    }

    @ReactMethod
    public void Label_addText(int startx, int starty, int font, int style, String text) {
        // The text is encoded to GBK bytes before it is drawn.
        this.label.DrawPlainText(startx, starty, font, style, this.str2bytes(text));
    }

    @ReactMethod
    public void Label_addLine(int startx, int starty, int endx, int endy, int width, int color) {
        this.label.DrawLine(startx, starty, endx, endy, width, color);
    }

    @ReactMethod
    public void Label_addQRCode(int startx, int starty, int version, int ecc, int unitwidth, int rotate, String text) {
        this.label.DrawQRCode(startx, starty, version, ecc, unitwidth, rotate, this.str2bytes(text));
    }

    /**
     * Encodes as GBK; if that charset is unsupported the stack trace is printed and null is
     * returned.
     */
    public byte[] str2bytes(String text) {
        byte[] out = null;
        try {
            out = text.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return out;
    }

}
