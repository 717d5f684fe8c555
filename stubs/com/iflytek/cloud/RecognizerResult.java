// Stand-in for the cloud speech service's SDK.
package com.iflytek.cloud;

public class RecognizerResult {

    private final String mResultString;

    public RecognizerResult(String resultString) {
        mResultString = resultString;
    }

    public String getResultString() {
        return mResultString;
    }
}
