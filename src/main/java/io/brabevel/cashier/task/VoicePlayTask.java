/*
 * Speaks a given text through the iFlytek speech synthesizer. doInBackground takes the text from
 * params[0] and calls initSynthesizer, which registers the SDK, creates the synthesizer and sets
 * engine, voice, speed, pitch, volume, stream, audio focus and output file parameters. Speaking is
 * started later from the init callback through speak, and the synthesizer is released when
 * speaking completes or fails to start. onPreExecute is empty and doInBackground returns null, so
 * no progress UI or result is produced.
 */
package io.brabevel.cashier.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 任务：使用讯飞语音合成播报传入的文本。
 */
public class VoicePlayTask extends BaseTask {
  /**
   * Holds the instance from createSynthesizer; the init and completion callbacks read this field,
   * and each initSynthesizer call replaces it.
   */
  private SpeechSynthesizer synthesizer;
  private String voiceName = "xiaoyan";

  public VoicePlayTask(Context context) {
    super(context);
  }

  @Override
  protected void onPreExecute() {

  }


  @Override
  protected Object doInBackground(Object... params) {
    super.doInBackground(params);
    String text = (String) params[0];
    initSynthesizer(context, text);
    // Returns as soon as initialization is requested; speech happens later in SDK callbacks, so
    // the task finishing does not mean the text was spoken.
    return null;
  }

  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
  }


  private void initSynthesizer(Context context, final String text) {
    log.warn("初始化语音合成 ");
    // 初始化合成对象
    SpeechUtility.createUtility(context, "appid=YOUR_APP_ID");
    // Speaking starts only from onInit with SUCCESS; a failed init logs the code, releases the
    // synthesizer, and nothing is spoken.
    synthesizer = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
      @Override
      public void onInit(int code) {
        if (code != ErrorCode.SUCCESS) {
          log.warn("语音合成失败,错误码: " + code);
          releaseSynthesizer(synthesizer);
        } else {
          log.warn("初始化success ");
          speak(text);
        }
      }
    });
    if (null == synthesizer) {
      Log.w("PlayVoiceTask", "讯飞语音对象为空mTts==null");
    } else {
      // 设置引擎类型
      synthesizer.setParameter("engine_type", "cloud");
      synthesizer.setParameter("voice_name", voiceName);
      // 设置语速
      synthesizer.setParameter("speed", "40");
      // 设置音调
      synthesizer.setParameter("pitch", "55");
      // 设置音量
      synthesizer.setParameter("volume", "70");
      // 设置播放器音频流类型
      synthesizer.setParameter("stream_type", "3");
      // 设置播放合成音频打断音乐播放
      synthesizer.setParameter("request_audio_focus", "true");
      // 设置音频保存格式及路径
      synthesizer.setParameter("audio_format", "wav");
      // The synthesized audio is also written as WAV to msc/tts.wav under the external storage
      // root.
      synthesizer.setParameter("tts_audio_path", Environment.getExternalStorageDirectory() + "/msc/tts.wav");
    }
  }

  private void speak(String text) {
    if (null == synthesizer) {
      Log.w("PlayVoiceTask", "讯飞语音对象为空mTts==null");
    } else {
      // 进行语音合成
      int code = synthesizer.startSpeaking(text, new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onBufferProgress(int percent, int beginPos, int endPos, String info) {

        }

        @Override
        public void onSpeakPaused() {

        }

        @Override
        public void onSpeakResumed() {

        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {

        }

        @Override
        public void onCompleted(SpeechError speechError) {
          releaseSynthesizer(synthesizer);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
      });
      // On a failed start the release happens here; on a normal run it happens in onCompleted,
      // whatever error that reports.
      if (code != ErrorCode.SUCCESS) {
        log.warn("语音合成失败,错误码: " + code);
        releaseSynthesizer(synthesizer);
      }
    }
  }

  /**
   * Stops speech before destroying; the null check makes it do nothing when creation returned
   * null.
   */
  private void releaseSynthesizer(SpeechSynthesizer synthesizer) {
    if (null != synthesizer) {
      synthesizer.stopSpeaking();
      synthesizer.destroy();
    }
  }
}
