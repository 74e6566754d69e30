/*
 * Android service that speaks fixed Chinese notices through the iFlytek cloud synthesizer.
 * onCreate builds and configures the synthesizer, then asks it to speak once, and the init
 * callback speaks a second notice when initialization succeeds. onDestroy stops playback and
 * destroys the synthesizer. Binding is not supported, so the service is only started.
 */
package zenviza.net.iflytek;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 语音合成播报后台服务
 */

public class PlayVoiceService extends Service {

    private SpeechSynthesizer synthesizer;
    private String voiceName = "xiaoyan";

    @Override
    public void onCreate() {
        super.onCreate();
        System.out.println("启动服务");
        // onCreate runs only when the service instance is created, so starting an already running
        // service does not speak again.
        initSynthesizer(PlayVoiceService.this);
        // This request is made right after the parameters are set, without waiting for the init
        // callback.
        speak("接收到通知");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start and
        // stop.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    private void initSynthesizer(Context context) {
        System.out.println("初始化语音合成 ");
        // The init result arrives through this listener, and a failure there is only logged.
        synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
            @Override
            public void onInit(int code) {
                if (code != ErrorCode.SUCCESS) {
                    System.out.println("语音合成失败,错误码: " + code);
                } else {
                    System.out.println("初始化success ");
                    speak("一收银收到通知");
                }
            }
        });
        // 设置参数
        synthesizer.setParameter("engine_type", "cloud");
        synthesizer.setParameter("voice_name", voiceName);//设置发音人
        synthesizer.setParameter("speed", "50");//设置语速
        synthesizer.setParameter("pitch", "50");//设置音调
        synthesizer.setParameter("volume", "50");//设置音量
        synthesizer.setParameter("stream_type", "3");//设置播放器音频流类型
        synthesizer.setParameter("request_audio_focus", "true");//设置播放合成音频打断音乐播放
    }

    private void speak(String text) {
        // Every playback callback is empty, so completion and errors during playback go
        // unobserved; only the immediate return code is checked.
        int code = synthesizer.startSpeaking(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {

            }

            @Override
            public void onSpeakPaused() {

            }

            @Override
            public void onSpeakResumed() {

            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {

            }

            @Override
            public void onCompleted(SpeechError speechError) {

            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

            }
        });
        if (code != ErrorCode.SUCCESS) {
            System.out.println("语音合成失败,错误码: " + code);
        }
    }

    private void release() {
        // Guarded because synthesizer is only set once onCreate has run initSynthesizer.
        if (synthesizer != null) {
            synthesizer.stopSpeaking();
            synthesizer.destroy();
        }
    }
}
