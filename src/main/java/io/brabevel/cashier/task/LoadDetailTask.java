/*
 * Fetches one message by id for the logged-in user and gives it to the listener. Unlike most tasks
 * here it does its own network check on the task's context instead of calling the base background
 * step.
 */
package io.brabevel.cashier.task;

import android.content.Context;

import io.brabevel.cashier.api.AppService;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Message;

import net.zenviza.ApiException;
import net.zenviza.android.util.NetworkUtils;

public class LoadDetailTask extends BaseTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadDetail(params);
    }

    public LoadDetailTask(Context context) {
        super(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("");
    }

    protected Message loadDetail(Object[] params) {
        Message result = null;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Without a network the task reports a message and returns null; failed stays false,
            // so the listener is not called at all.
            CommonUtils.reportMessage("");
        } else {
            // params[0] must hold the message id as a String.
            String messageId = (String) params[0];
            try {
                Account user = LoginHelper.getLoginUserCopy();
                AppService client = new AppService(context, user);
                result = client.getMessage(messageId);
            } catch (ApiException e) {
                handleError(e, true);
                log.warn("");
                result = null;
            } catch (Exception e) {
                // Non-API exceptions are only printed: no error is recorded and, with a null
                // result, no callback fires.
                e.printStackTrace();
                result = null;
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);
        if (!failed && s != null) {
            log.debug("");
            Message result = (Message) s;
            if (listener != null) {
                listener.onFinished(context, true, result);
            }
        }
    }
}
