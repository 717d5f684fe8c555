// Stand-in for the cloud speech service's SDK.
package com.iflytek.cloud;

/**
 * The SDK's version extends Exception; this doesn't.
 */
public class SpeechError {

    private final int mErrorCode;
    private final String mErrorDescription;

    public SpeechError(int errorCode, String errorDescription) {
        mErrorCode = errorCode;
        mErrorDescription = errorDescription;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorDescription() {
        return mErrorDescription;
    }
}
