// Working replacement of the printer SDK (not served here): a label page in CPCL, a public label language.
package com.lvrenyang.io;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class Label {

    private BTPrinting mIO;
    private final StringBuilder mPage = new StringBuilder();
    private String mHeader;
    private int mY;

    public void Set(BTPrinting io) {
        mIO = io;
    }

    /** x offsets the page and y moves its items down; CPCL turns items, not pages, so rotate is not sent. */
    public void PageBegin(int x, int y, int width, int height, int rotate) {
        mHeader = "! " + x + " 200 200 " + height + " ";
        mPage.append("PAGE-WIDTH " + width + "\r\n");
        mY = y;
    }

    /** style is the TEXT size field. */
    public void DrawPlainText(int x, int y, int font, int style, byte[] text) {
        mPage.append("TEXT " + font + " " + style + " " + x + " " + (mY + y) + " " + new String(text, ISO_8859_1) + "\r\n");
    }

    /** CPCL lines are black. */
    public void DrawLine(int x0, int y0, int x1, int y1, int width, int color) {
        mPage.append("LINE " + x0 + " " + (mY + y0) + " " + x1 + " " + (mY + y1) + " " + width + "\r\n");
    }

    /** ecc 0-3 is L M Q H; CPCL fits the version. */
    public void DrawQRCode(int x, int y, int version, int ecc, int unitWidth, int rotate, byte[] text) {
        mPage.append((rotate == 0 ? "BARCODE" : "VBARCODE") + " QR " + x + " " + (mY + y) + " M 2 U " + unitWidth + "\r\n"
                + "LMQH".charAt(ecc) + "A," + new String(text, ISO_8859_1) + "\r\nENDQR\r\n");
    }

    public void PageEnd() {
        mPage.append("FORM\r\n");
    }

    public void PagePrint(int copies) {
        mIO.Write((mHeader + copies + "\r\n" + mPage + "PRINT\r\n").getBytes(ISO_8859_1));
    }
}
