/*
 * Shows the about screen with the app version, a feedback entry and an update entry whose label
 * and click action both depend on the static latestVersion flag. updateUrl and latestVersion are
 * static and set outside this class, so their values at the time of onCreate and of each click
 * decide what the screen shows and does. A long press on the feedback entry copies a fixed text to
 * the clipboard.
 */
package io.brabevel.cashier.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.helper.UrlManager;
import io.brabevel.cashier.task.CheckVersionTask;
import io.brabevel.cashier.view.InfoItem;

import net.zenviza.android.util.AppUtils;
import net.zenviza.android.util.NetworkUtils;

public class AboutActivity extends BaseCashierActivity implements View.OnClickListener {

    /**
     * Read only when latestVersion is false, as the address opened by an ACTION_VIEW intent.
     */
    public static String updateUrl;
    public static boolean latestVersion = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.about_feedback:
                UrlManager.openPage(this, UrlManager.UrlPage.FEEDBACK);
                break;

            case R.id.about_update:
                // When already on the latest version, a click runs CheckVersionTask again instead
                // of opening a page, and does nothing while offline.
                if (latestVersion){
                    if (NetworkUtils.isNetworkAvailable(this))
                        new CheckVersionTask(this, true).execute();
                }else {
                    Uri uri = Uri.parse(updateUrl);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    this.startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }

                break;

            default:
                break;
        }
    }

    public void initViews(){
        ((TextView)findViewById(R.id.toolbar_title)).setText("关于壹收银");
        ((TextView)findViewById(R.id.about_app_name)).setText("版本号  "+ AppUtils.getVersionName(this));

        findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);

        // 反馈
        InfoItem mFeedBackItem = (InfoItem) findViewById(R.id.about_feedback);
        mFeedBackItem.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Toast.makeText(getApplicationContext(),"QQ群号复制成功", Toast.LENGTH_LONG).show();
                ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                // Returning true consumes the long press, so the normal click that opens the
                // feedback page does not also fire.
                cmb.setPrimaryClip(ClipData.newPlainText(null,"123456789"));

                return true;
            }
        });

        // 检查更新
        InfoItem mUpdateItem = (InfoItem) findViewById(R.id.about_update);
        // The label is set only here, so a later change to latestVersion shows only after the
        // activity is created again.
        mUpdateItem.setValue(AboutActivity.latestVersion ? "当前已是最新版本" : "发现新版本,前往更新");
    }
}
