/*
 * Loads one page of the logged-in user's messages and passes the PageList to the listener. params
 * holds two Integers, page index then page size; no network means a null result and no callback.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import java.util.List;

import io.brabevel.cashier.api.AppService;
import io.brabevel.cashier.api.PageList;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Message;

import net.zenviza.ApiException;
import net.zenviza.android.util.NetworkUtils;

/**
 * 查看消息列表
 */
public class LoadPageTask extends BaseTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadPage(params);
    }

    public LoadPageTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("");
    }

    protected List<Message> loadPage(Object[] params) {
        PageList<Message> result = null;
        // This check uses the task's context and stands in place of the base background step,
        // which is not called here.
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 取得页码
            int pageIndex = (Integer) params[0];
            int pageSize = (Integer) params[1];
            try {
                Account user = LoginHelper.getLoginUserCopy();
                AppService client = new AppService(context, user);
                // The page index and size go to the service unchanged; whether numbering starts at
                // 0 or 1 is up to the service.
                result = client.getMessageList(pageIndex, pageSize);
            } catch (ApiException e) {
                handleError(e, true);
                log.warn("");
                result = null;
            } catch (Exception e) {
                // Non-API exceptions leave failed false and the result null, so the caller gets
                // neither an error nor a callback.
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
            PageList<Message> result = (PageList<Message>) s;
            if (listener != null) {
                listener.onFinished(context, true, result);
            }
        }
    }
}
