/*
 * Lets the user switch the app among the Release, Test and Dev environments and shows the API and
 * H5 prefix URLs of the chosen one. startOnRapidTaps is the entry point: callers invoke it on each
 * tap, and it opens this screen only after five taps close together. initViews checks the radio
 * button matching EnvironmentSettings' current value, then every change is displayed and saved
 * through EnvironmentSettings.setEnvironment.
 */
package io.brabevel.cashier.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import io.brabevel.cashier.EnvironmentSettings;
import io.brabevel.cashier.R;

public class DebugModelActivity extends BaseCashierActivity {

    /**
     * Holds the uptimes of the last five calls, oldest first; it is static and shared by all
     * callers, which is why the method is synchronized.
     */
    private static long [] launchTimes = new long[5];

    /**
     * 快速点击启动模式调试界面。
     */
    public static synchronized void startOnRapidTaps(Context context){
        // Shifts the window left by one, dropping the oldest time, so the newest can go in the
        // last slot.
        System.arraycopy(launchTimes,1,launchTimes,0,launchTimes.length-1);
        launchTimes[launchTimes.length-1] = SystemClock.uptimeMillis();
        // Launches when the oldest and newest of the five taps are at most 2000 ms apart, e.g.
        // taps at 1000, 1400, 1800, 2200 and 2600 ms give 2600 - 1000 = 1600, which qualifies.
        if (2000L >= (launchTimes[launchTimes.length-1] - launchTimes[0])) {
            context.startActivity(new Intent(context, DebugModelActivity.class));
            // Zeroing the window means five fresh taps are needed for the next launch, since a
            // slot at 0 makes the gap equal the current uptime.
            for (int i = 0; i< launchTimes.length; i++){
                launchTimes[i] = 0;
            }
        }
    }

    //**********************************************************************************************
    // override methods
    //**********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_model);
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void initViews(){
        ((TextView)findViewById(R.id.toolbar_title)).setText("模式选择");
        findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);

        final TextView urlDetailView = (TextView)findViewById(R.id.debug_url_detail);

        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.debug_radioGroup);

        //获取之前保存的值并设置
        RadioButton releaseRb = (RadioButton)findViewById(R.id.debug_release_rb);
        RadioButton debugRb = (RadioButton)findViewById(R.id.debug_debug_rb);
        RadioButton developRb = (RadioButton)findViewById(R.id.debug_develop_rb);

        EnvironmentSettings.Environment currentEnv = EnvironmentSettings.getEnvironment();
        // The URL text is filled from the saved environment before any button is checked.
        showUrlInfo(urlDetailView, currentEnv);
        // Any environment other than Release or Test, including Dev, checks the develop button.
        switch (currentEnv) {
            case Release:
                releaseRb.setChecked(true);
                break;

            case Test:
                debugRb.setChecked(true);
                break;

            case Dev:
            default:
                developRb.setChecked(true);
                break;
        }

        // The listener is attached after the initial setChecked, so restoring the saved choice
        // does not trigger a save.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unrecognised button id falls back to Release.
                EnvironmentSettings.Environment env = EnvironmentSettings.Environment.Release;
                switch (checkedId){
                    case R.id.debug_release_rb:
                        env = EnvironmentSettings.Environment.Release;
                        log.debug("发布模式");
                        break;

                    case R.id.debug_debug_rb:
                        log.debug("调试模式");
                        env = EnvironmentSettings.Environment.Test;
                        break;

                    case R.id.debug_develop_rb:
                        log.debug("开发模式");
                        env = EnvironmentSettings.Environment.Dev;
                        break;

                    default:
                        break;
                }
                showUrlInfo(urlDetailView, env);
                // Every change updates the URL text first and then saves the new environment.
                EnvironmentSettings.setEnvironment(DebugModelActivity.this, env);
            }
        });
    }

    private void showUrlInfo(TextView tv, EnvironmentSettings.Environment env) {
        StringBuilder sb = new StringBuilder();
        sb.append("url设置：").append("\n\r")
                .append(" service:").append(env.getApiPrefixUrl()).append("\n\r")
                .append("h5 url = ").append(env.getAppH5PrefixUrl());
        tv.setText(sb.toString());
    }
}
