/*
 * Drives the XFVoice module as JavaScript would, plays the speech service through
 * SpeechRecognizer's serviceResult and serviceError, and compares the recorded events.
 * startListening initializes with an app id, starts an utterance, then polls up to 500 times at 10
 * ms (about 5 s) until the last created recognizer has a listener, and returns that recognizer.
 */
package com.garmetix.wkaidan.xfvoice;

import com.facebook.react.bridge.Callback;
import com.garmetix.wkaidan.JavaScriptTestBase;
import com.iflytek.cloud.SpeechRecognizer;

import org.junit.Test;

import java.util.List;

public class XFVoiceTest extends JavaScriptTestBase {

    static final String HELLO = "{\"ws\":[{\"cw\":[{\"w\":\"你\"}]},{\"cw\":[{\"w\":\"好\"}]}]}";
    static final String FINISHED = "wkaidan-voice-speech-finished null";

    /** The service, once JavaScript has started an utterance. */
    SpeechRecognizer startListening() throws Exception {
        // Any init callback would land in events as "init <code>"; initSDKCallsBackOnlyOnFailure
        // expects none for this non-empty id.
        call("XFVoice", "initSDK", "5f1d2e3c", (Callback) args -> events.add("init " + args[0]));
        call("XFVoice", "startListening");
        for (int i = 0; i < 500 && !SpeechRecognizer.getRecognizer().isListening(); i++) {
            Thread.sleep(10);
        }
        return SpeechRecognizer.getRecognizer();
    }

    @Test
    public void initSDKCallsBackOnlyOnFailure() throws Exception {
        startListening();
        assertEquals(List.of(), events);
        // An empty app id makes the recognizer's init report ERROR_NO_APPID (10001), which
        // callAndWait returns as the callback's first argument.
        assertEquals(SpeechRecognizer.ERROR_NO_APPID, callAndWait("XFVoice", "initSDK", ""));
    }

    @Test
    public void resultsAndErrorsReachJavaScript() throws Exception {
        SpeechRecognizer service = startListening();
        service.serviceResult(HELLO, false);
        // Per the expected events, a partial result holding a nomatch: word reaches JavaScript
        // with empty text.
        service.serviceResult(HELLO.replace("好", "nomatch:noise"), false);
        // A last result of {} first ends the speech (FINISHED), then fails to parse, and is still
        // reported with isLast true and null text.
        service.serviceResult("{}", true);
        // A fresh utterance that ends in an error is reported with its code and description.
        startListening().serviceError(10118, "no speech");
        assertEquals(List.of("wkaidan-voice-got-result {isLast=false, text=你好}",
                "wkaidan-voice-got-result {isLast=false, text=}", FINISHED,
                "wkaidan-voice-result-parse-failed {message=No value for ws, rawResult={}}",
                "wkaidan-voice-got-result {isLast=true, text=null}",
                "wkaidan-voice-recognize-error {code=10118, description=no speech}"), events);
    }

    @Test
    public void stopEndsTheUtteranceAndCancelDropsIt() throws Exception {
        SpeechRecognizer service = startListening();
        // Stopping reports the end of speech once; the later last result still arrives, and
        // serviceResult's own stop adds nothing because speech has already ended.
        call("XFVoice", "stopListening");
        service.serviceResult(HELLO, true);
        service = startListening();
        // After cancel the recognizer holds no listener, so the expected list has nothing from
        // this second utterance.
        call("XFVoice", "cancel");
        service.serviceResult(HELLO, true);
        assertEquals(List.of(FINISHED, "wkaidan-voice-got-result {isLast=true, text=你好}"), events);
    }
}
