/*
 * Exposes speech recognition to JavaScript under the name XFVoice. initSDK creates the SDK utility
 * and a recognizer, startListening runs a session on a background thread, and one shared listener
 * turns the recognizer's callbacks into device events. Results arrive as JSON that parseResult
 * flattens into plain text, which is sent with an isLast flag. A parse failure is reported as its
 * own event, followed by a null result. initSDK must run before the other methods, because they
 * all use mAsr.
 */
package com.garmetix.wkaidan.xfvoice;

import android.content.Context;
import android.os.Bundle;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class XFVoice extends ReactContextBaseJavaModule {

    static String TAG = "ReactNativeJS";
    /**
     * Created by initSDK and null until then, so startListening, stopListening and cancel depend
     * on initSDK having run.
     */
    SpeechRecognizer mAsr;

    @Override
    public String getName() {
        return "XFVoice";
    }

    public XFVoice(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void initSDK(String appId, final Callback cb) {
        // The current activity serves as the SDK context for both the utility and the recognizer.
        Context context = this.getCurrentActivity();

        // 设置应用appid
        SpeechUtility.createUtility(context, "appid=" + appId);

        // cb is therefore invoked at most once, with the error code, and JavaScript hears nothing
        // when init succeeds.
        InitListener mInitListener = new InitListener(){
            @Override
            public void onInit(int code) {
                // 仅在初始化失败时回调错误码
                if (code != 0) {
                    cb.invoke(code);
                }
            }
        };
        this.mAsr = SpeechRecognizer.createRecognizer(context, mInitListener);

        // Parameters are set once, right after creation, so every later session started by
        // startListening uses them.
        this.mAsr.setParameter("asr_ptt", "0");
        this.mAsr.setParameter("vad_eos", "600");

    }

    @ReactMethod
    public void startListening() {
        // The session starts on a new thread; results come back through mRecognizerListener as
        // events, not as a return value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                XFVoice.this.mAsr.startListening(XFVoice.this.mRecognizerListener);
            }
        }).start();
    }

    @ReactMethod
    public void stopListening() {
        this.mAsr.stopListening();
    }

    @ReactMethod
    public void cancel() {
        // Like stopListening, this acts on the recognizer from initSDK and emits no event itself.
        this.mAsr.cancel();
    }

    /**
     * One listener instance is reused for every session; its private helpers emit all of the voice
     * events.
     */
    RecognizerListener mRecognizerListener = new RecognizerListener() {

        /**
         * 音量改变时的回调。
         * @param volume - 音量值
         * @param data - 音频相关数据
         */
        @Override
        public void onVolumeChanged(int volume, byte[] data) { }

        /**
         * 开始识别时的回调。
         */
        @Override
        public void onBeginOfSpeech() { }

        /**
         * 结束说话时的回调。
         */
        @Override
        public void onEndOfSpeech() {
            // The payload is null; JavaScript only learns that speech ended.
            sendEvent("wkaidan-voice-speech-finished", null);
        }

        /**
         * 错误码返回。
         * @param error - 具体错误信息
         */
        @Override
        public void onError(SpeechError error) {
            // The error code and description are forwarded so that JavaScript can branch on the
            // code or show the text.
            WritableMap data = new WritableNativeMap();
            data.putInt("code", error.getErrorCode());
            data.putString("description", error.getErrorDescription());
            sendEvent("wkaidan-voice-recognize-error", data);
        }

        /**
         * 识别结果回调。
         * @param result  - 识别结果。
         * @param isLast  - 是否为识别会话最后一个结果。
         */
        @Override
        public void onResult(RecognizerResult result, boolean isLast) {
            // A null result still produces a result event with null text, so JavaScript keeps
            // receiving the isLast flag.
            if(result == null) {
                sendResult(null, isLast);
                return ;
            }

            String text = null;
            try {
                // Parsing and sending share one try, so an exception from either one takes the
                // catch path.
                text = this.parseResult(result.getResultString());
                sendResult(text, isLast);
            } catch(Exception e) {
                WritableMap data = new WritableNativeMap();
                data.putString("message", e.getMessage());
                data.putString("rawResult", result.getResultString());
                // The failure event carries the exception message and the raw JSON; the null-text
                // result that follows keeps isLast from being lost.
                sendEvent("wkaidan-voice-result-parse-failed", data);
                sendResult(null, isLast);
            }

        }
        // Expects a top-level ws array whose entries each hold a cw array of objects with a w
        // string, and joins the w values in order. Example: ws [{cw:[{w:"he"}]},{cw:[{w:"llo"}]}]
        // gives "hello". A missing key throws, and onResult handles the exception.
        private String parseResult(String json) throws Exception {
            StringBuffer ret = new StringBuffer();
            JSONTokener tokener = new JSONTokener(json);
            JSONObject obj = new JSONObject(tokener);
            JSONArray words = obj.getJSONArray("ws");
            for(int i = 0; i < words.length(); i ++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                for(int j = 0; j < items.length(); j++) {
                    JSONObject obj2 = items.getJSONObject(j);
                    // Any w containing nomatch makes the whole result empty, discarding words
                    // already appended.
                    if(obj2.getString("w").contains("nomatch")) {
                        return "";
                    }
                    ret.append(obj2.getString("w"));
                }
            }
            return ret.toString();
        }


        /**
         * 会话事件回调接口
         * @param eventType - 事件类型
         * @param arg1 - 保留值1
         * @param arg2 - 保留值2
         * @param obj - 附件数据
         */
        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) { }
        // Emits through the outer module's React context, since the listener has no context of its
        // own.
        private void sendEvent(String eventName, @Nullable WritableMap params) {
            XFVoice.this.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        }
        // text may be null and is then stored as a null string value next to the boolean isLast.
        private void sendResult(String text, Boolean isLast) {
            WritableMap data = new WritableNativeMap();
            data.putString("text", text);
            data.putBoolean("isLast", isLast);
            sendEvent("wkaidan-voice-got-result", data);
        }
    };

}
