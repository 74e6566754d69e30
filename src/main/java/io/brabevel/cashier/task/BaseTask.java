/*
 * Base for the app's background tasks: it holds the calling context, a loading dialog and a
 * listener, and turns a failure recorded during the background step into a visible reaction
 * afterwards. A subclass shows progress from onPreExecute and calls handleError from its
 * background work when a call fails. It then calls super.onPostExecute first, so the dialog is
 * closed and, on failure, the listener hears false before the subclass checks failed and reports
 * its own success.
 */
package io.brabevel.cashier.task;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.brabevel.cashier.MyApplication;
import io.brabevel.cashier.activity.LoginActivity;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.view.LoadingDialog;

import net.zenviza.ApiException;
import net.zenviza.android.util.NetworkUtils;
import net.zenviza.util.StringUtils;

/**
 * 任务类基类
 */
public class BaseTask extends AsyncTask<Object, Object, Object> {

    // ---------------------------------------------------------------------
    // 内部类
    /**
     * 回调方法
     */
    public interface TaskListener {
        void onFinished(Context context, boolean result, Object... objs);
    }


    // ---------------------------------------------------------------------
    // 成员变量
    protected Context context;
    protected Logger log = LoggerFactory.getLogger(getClass());
    protected TaskListener listener;
    /**
     * Set to true only by handleError, which also stores the error, so onPostExecute can read
     * error whenever this is true.
     */
    protected boolean failed = false;
    private long startTime = 0;
    private long endTime = 0;
    private LoadingDialog progressDialog;
    private ApiException error = null;
    /**
     * Applies only to ordinary errors; the re-login dialog for the three session codes below is
     * shown regardless of this flag.
     */
    private boolean showError = false;

    public BaseTask(Context context) {
        this.context = context;
        progressDialog = new LoadingDialog(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        startTime = System.currentTimeMillis();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Returns the params array when a network is available and null otherwise; the check uses
        // the application instance, not the task's context.
        if (NetworkUtils.isNetworkAvailable(MyApplication.getInstance())) {
            return params;
        } else {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);

        // 关闭指示器
        progressDialog.dismiss();

        // 计算一下执行的时间
        endTime = System.currentTimeMillis();

        // 失败处理
        if (failed) {
            if (listener != null) {
                listener.onFinished(context, false);
            }

            // 判断错误
            String errorCode = error.getErrorCode();
            String errorDesc = error.getErrorDescr();
            // Codes 10021, 10022 and 10023 log the user out and show a confirm dialog whose button
            // opens the login screen; for example a 10022 with an empty description shows the
            // default expired-login text.
            if ("10023".equals(errorCode) || "10021".equals(errorCode) || "10022".equals(errorCode)) {
                log.debug("");
                LoginHelper.logout();
                String showMsg = errorDesc;
                if (StringUtils.isEmpty(errorDesc)) {
                    showMsg = "登录已过期，请重新登录";
                }
                CommonUtils.showConfirmDialog(context, "", showMsg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log.debug("跳转至登录界面..");
                        LoginActivity.start(context);
                    }
                });
            } else {
                // Other errors are shown only when the task asked for it and the server gave a
                // description, so an error with an empty description produces no dialog, only the
                // listener call.
                if (!StringUtils.isEmpty(errorDesc) && showError) {
                    log.warn(errorDesc + "");
                    // 弹框
                    CommonUtils.showConfirmDialog(context, "", errorDesc, null);
                }
            }
        }
    }


    // ---------------------------------------------------------------------
    // 逻辑功能
    protected void showProgress(String text, boolean showDialog) {
        progressDialog.show(text, showDialog);
    }


    // ---------------------------------------------------------------------
    // 各种Getter和Setter方法
    public void setOnTaskFinishedListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the background step, before onPostExecute runs; it reports the error, then
     * records it together with the flag that decides whether a dialog appears.
     */
    protected void handleError(ApiException err, boolean forceShow) {
        err.printStackTrace();
        failed = true;
        CommonUtils.reportApiError(err);
        error = err;
        showError = forceShow;
    }
}
