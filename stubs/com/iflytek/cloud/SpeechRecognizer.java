// Stand-in for the cloud speech recognizer (no microphone or service here); tests play the service.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

    public static final int ERROR_NO_APPID = 10001;

    private static volatile SpeechRecognizer sRecognizer;

    private RecognizerListener mListener;
    private boolean mSpeechEnded;

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        sRecognizer = new SpeechRecognizer();
        listener.onInit(SpeechUtility.sAppId.isEmpty() ? ERROR_NO_APPID : 0);
        return sRecognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return sRecognizer;
    }

    /**
     * Ignores both arguments; the SDK applies the parameter.
     */
    public void setParameter(String key, String value) {
    }

    public synchronized void startListening(RecognizerListener listener) {
        mListener = listener;
        mSpeechEnded = false;
        listener.onBeginOfSpeech();
    }

    public synchronized boolean isListening() {
        return mListener != null;
    }

    public synchronized void stopListening() {
        if (mListener != null && !mSpeechEnded) {
            mSpeechEnded = true;
            mListener.onEndOfSpeech();
        }
    }

    public synchronized void cancel() {
        mListener = null;
    }

    /** Speech has ended by the last result, which ends the utterance. */
    public synchronized void serviceResult(String json, boolean isLast) {
        RecognizerListener listener = mListener;
        if (isLast) {
            stopListening();
            mListener = null;
        }
        if (listener != null) {
            listener.onResult(new RecognizerResult(json), isLast);
        }
    }

    /**
     * Not in the SDK: plays a service error, which ends the utterance.
     */
    public synchronized void serviceError(int code, String description) {
        if (mListener != null) {
            mListener.onError(new SpeechError(code, description));
            mListener = null;
        }
    }
}
