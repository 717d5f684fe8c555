package com.garmetix.wkaidan.printer;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.garmetix.wkaidan.JavaScriptTestBase;
import com.garmetix.wkaidan.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.util.HexFormat;
import java.util.List;

public class PrinterTest extends JavaScriptTestBase {

    static final String ADDRESS = "00:11:22:33:44:55";
    static final String FOUND = "wkaidan-found-bluetooth-device {address=00:11:22:33:44:55, identity=00:11:22:33:44:55, name=P58}";

    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final BluetoothDevice printer = adapter.getRemoteDevice(ADDRESS);
    final BluetoothSocket socket;

    public PrinterTest() throws Exception {
        shadowOf(adapter).setEnabled(true);
        shadowOf(printer).setName("P58");
        socket = printer.createRfcommSocketToServiceRecord(null); // Robolectric's one socket for all devices
    }

    void discoveryFindsPrinter() {
        app.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        shadowOf(Looper.getMainLooper()).idle();
    }

    String sent() throws Exception {
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        return new String(sink.readNBytes(sink.available()), "ISO-8859-1");
    }

    @Test
    public void scanAsksForLocationStartsDiscoveryAndReportsDevicesUnlessTheAdapterIsOff() throws Exception {
        shadowOf(adapter).setEnabled(false);
        assertEquals(false, callAndWait("Printer", "scan"));
        shadowOf(adapter).setEnabled(true);
        assertEquals(true, callAndWait("Printer", "scan"));
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(app.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(adapter.isDiscovering());
        discoveryFindsPrinter();
        assertEquals(List.of(FOUND), events);
        call("Printer", "stopScan");
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void connectDisconnectAndAConnectThatFails() throws Exception {
        assertEquals(true, callAndWait("Printer", "connect", ADDRESS));
        call("Printer", "disconnect");
        assertFalse(socket.isConnected());
        assertEquals(false, callAndWait("Printer", "connect", ADDRESS)); // a closed socket can't connect again
    }

    @Test
    public void checkConnectionGetsTheStatusOrFailsAfterMaxRetry() throws Exception {
        callAndWait("Printer", "connect", ADDRESS);
        assertEquals(false, callAndWait("Printer", "POS_checkConnection", 20, 3));
        assertEquals("\u0010\u0004\u0001".repeat(3), sent());
        shadowOf(socket).getInputStreamFeeder().write(0x12);
        assertEquals(true, callAndWait("Printer", "POS_checkConnection", 1000, 3));
        assertEquals("\u0010\u0004\u0001", sent());
    }

    @Test
    public void receiptReachesThePrinter() throws Exception {
        callAndWait("Printer", "connect", ADDRESS);
        call("Printer", "POS_reset");
        call("Printer", "POS_setAlign", 1);
        call("Printer", "POS_setLineHeight", 30);
        call("Printer", "POS_printText", "Hi你", 8, 1, 1, 0, 8);
        call("Printer", "POS_printQRcode", "A", 4, 0, 1);
        call("Printer", "POS_feedLine");
        call("Printer", "POS_beep", 2, 100);
        assertEquals("1b40" + "1b6101" + "1b331e" + "1b2408001b21081d21111b4d004869c4e3"
                + "1d286b0400314132001d286b03003143041d286b03003145311d286b0400315030411d286b0300315130"
                + "0a" + "1b420202", HexFormat.of().formatHex(sent().getBytes("ISO-8859-1")));
    }

    @Test
    public void labelReachesThePrinter() throws Exception {
        callAndWait("Printer", "connect", ADDRESS);
        call("Printer", "Label_init", 10, 20, 400, 240, 0);
        call("Printer", "Label_addText", 0, 0, 24, 0, "Hi");
        call("Printer", "Label_addLine", 0, 30, 400, 30, 2, 1);
        call("Printer", "Label_addQRCode", 0, 40, 0, 1, 4, 0, "A");
        call("Printer", "Label_print");
        assertEquals("! 10 200 200 240 1\r\nPAGE-WIDTH 400\r\nTEXT 24 0 0 20 Hi\r\nLINE 0 50 400 50 2\r\n"
                + "BARCODE QR 0 60 M 2 U 4\r\nMA,A\r\nENDQR\r\nFORM\r\nPRINT\r\n", sent());
    }

    @Test
    public void exitReleasesTheReceiverAndALaterScanRegistersAgain() throws Exception {
        callAndWait("Printer", "scan");
        app.destroy();
        discoveryFindsPrinter();
        assertEquals(List.of(), events);
        bridge.onHostDestroy();
        app = Robolectric.buildActivity(MainActivity.class).setup();
        callAndWait("Printer", "scan");
        discoveryFindsPrinter();
        assertEquals(List.of(FOUND), events);
    }
}
