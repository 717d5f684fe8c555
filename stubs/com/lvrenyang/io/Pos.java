// Working replacement of the printer SDK (not served here): receipts as public ESC/POS bytes, text as GBK.
package com.lvrenyang.io;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

public class Pos {

    private static final Charset GBK = Charset.forName("GBK");

    private BTPrinting mIO;

    public void Set(BTPrinting io) {
        mIO = io;
    }

    public void POS_Reset() {
        send(0x1B, 0x40); // ESC @
    }

    public void POS_FeedLine() {
        send(0x0A); // LF
    }

    public void POS_Beep(int nCount, int nMillis) {
        send(0x1B, 0x42, nCount, nMillis / 50); // ESC B n t: n beeps of t x 50 ms
    }

    public void POS_S_Align(int align) {
        send(0x1B, 0x61, align); // ESC a n
    }

    public void POS_SetLineHeight(int nHeight) {
        send(0x1B, 0x33, nHeight); // ESC 3 n
    }

    /** ESC $ x, ESC ! style bits, GS ! size times, ESC M font; lan is not sent. */
    public void POS_TextOut(String text, int lan, int nX, int nWidthTimes, int nHeightTimes, int nFontType, int nFontStyle) {
        send(0x1B, 0x24, nX, nX >> 8, 0x1B, 0x21, nFontStyle, 0x1D, 0x21, nWidthTimes << 4 | nHeightTimes, 0x1B, 0x4D, nFontType);
        mIO.Write(text.getBytes(GBK));
    }

    /** GS ( k: model 2, module width, ecc 0-3 (L M Q H), store, print; version is not sent. */
    public void POS_S_SetQRcode(String text, int nWidthX, int nVersion, int nErrorCorrectionLevel) {
        byte[] data = text.getBytes(GBK);
        send(0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0, 0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, nWidthX,
                0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x30 + nErrorCorrectionLevel,
                0x1D, 0x28, 0x6B, data.length + 3, (data.length + 3) >> 8, 0x31, 0x50, 0x30);
        mIO.Write(data);
        send(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30);
    }

    /** DLE EOT type */
    public boolean POS_RTQueryStatus(byte[] status, int type, int timeout, int maxRetry) {
        for (int i = 0; i < maxRetry && send(0x10, 0x04, type) > 0; i++) {
            if (mIO.Read(status, 0, 1, timeout) == 1) {
                return true;
            }
        }
        return false;
    }

    private int send(int... command) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b : command) {
            bytes.write(b);
        }
        return mIO.Write(bytes.toByteArray());
    }
}
