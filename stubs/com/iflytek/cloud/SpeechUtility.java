// Stand-in for the cloud speech service's SDK (native code, not served here): keeps the appid.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    static volatile String sAppId = "";

    public static SpeechUtility createUtility(Context context, String params) {
        sAppId = params.replaceFirst("^appid=", "");
        return new SpeechUtility();
    }
}
