/*
 * Asks the server for the latest version on a worker thread and, on the UI thread, offers an
 * update when a VersionInfo comes back. The showDialog flag is used three ways: it goes to the
 * progress indicator, it decides whether errors pop up, and it decides whether a toast confirms
 * the app is current. Results are also written to static fields of AboutActivity, so that screen
 * can read them after the task ends.
 */
package io.brabevel.cashier.task;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import io.brabevel.cashier.R;
import io.brabevel.cashier.activity.AboutActivity;
import io.brabevel.cashier.api.AppService;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.entity.VersionInfo;

import net.zenviza.ApiException;
import net.zenviza.android.util.ToastUtils;

/**
 * 检查版本更新
 */
public class CheckVersionTask extends BaseTask {

    // ---------------------------------------------------------------------
    // 成员变量
    private boolean showDialog = false;

    @Override
    protected Object doInBackground(Object[] params) {
        return checkVersion(params);
    }

    public CheckVersionTask(Activity activity) {
        super(activity);
    }

    public CheckVersionTask(Activity activity, boolean showDialog) {
        super(activity);
        this.showDialog = showDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("");
        showProgress("检查版本中..请稍候！", showDialog);
    }

    protected VersionInfo checkVersion(Object[] params) {
        super.doInBackground(params);
        VersionInfo result = null;
        try {
            AppService client = new AppService(context, LoginHelper.getLoginUserCopy());
            result = client.getVersionInfo();
        } catch (ApiException e) {
            handleError(e, showDialog);
            log.debug("检查版本更新-fail");
        } catch (Exception e) {
            // Any exception other than ApiException is wrapped with code 1102 so the base class
            // handles it the same way.
            handleError(new ApiException("1102", e), showDialog);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);
        if (!failed) {
            // A null result with no failure counts as already up to date; after a failure neither
            // branch runs and the static fields keep their previous values.
            if (s instanceof VersionInfo) {
                log.debug("检查版本更新-success");
                final VersionInfo result = (VersionInfo) s;
                String name = result.getVersionName();
                // For a name of "2.3" and a code of 45 the dialog text starts with "2.3 build45",
                // followed by the prompt.
                String code = " build" + result.getVersionCode();
                AboutActivity.latestVersion = false;
                AboutActivity.updateUrl = result.getDownloadUrl();

                CommonUtils.showDialog(context, "", "" + name + code + "，立即前往更新？", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // Reads the static updateUrl at click time rather than the local result,
                        // so whatever value was written last is the one opened.
                        intent.setData(Uri.parse(AboutActivity.updateUrl));
                        context.startActivity(intent);
                        ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }, "", null);
            } else {
                AboutActivity.latestVersion = true;
                if (showDialog) {
                    ToastUtils.show("当前已是最新版本！");
                }
            }
        }
    }
}
