// Working replacement of the printer SDK (not served here): a Bluetooth serial (SPP) link to a printer.
package com.lvrenyang.io;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class BTPrinting {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private volatile BluetoothSocket mSocket;

    public synchronized boolean Open(String address, Context context) {
        Close();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        try {
            mSocket = adapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            mSocket.connect();
            return true;
        } catch (IOException e) {
            Close();
            return false;
        }
    }

    public synchronized void Close() {
        try {
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException ignored) {
        }
        mSocket = null;
    }

    public synchronized int Write(byte[] data) {
        try {
            if (mSocket != null) {
                mSocket.getOutputStream().write(data);
                return data.length;
            }
        } catch (IOException ignored) {
        }
        return -1;
    }

    /** Waits up to timeout ms for bytes; Read and Write give -1 when the link is closed or fails. */
    public int Read(byte[] buffer, int offset, int count, int timeout) {
        BluetoothSocket socket = mSocket;
        try {
            if (socket != null) {
                InputStream in = socket.getInputStream();
                for (long end = System.currentTimeMillis() + timeout; in.available() == 0 && System.currentTimeMillis() < end; ) {
                    Thread.sleep(10);
                }
                return in.read(buffer, offset, Math.min(count, in.available()));
            }
        } catch (IOException | InterruptedException ignored) {
        }
        return -1;
    }
}
