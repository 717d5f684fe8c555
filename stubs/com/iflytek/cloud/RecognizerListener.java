// Stand-in for the cloud speech service's SDK.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onError(SpeechError error);

    void onResult(RecognizerResult result, boolean isLast);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
