/*
 * Loads the Area entries under the parent code given to the constructor and returns them to the
 * listener. The request is sent only when a network is available; otherwise the result stays null
 * and no callback is made.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import java.util.List;

import io.brabevel.cashier.api.AppService;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Area;

import net.zenviza.ApiException;
import net.zenviza.android.util.NetworkUtils;

public class LoadListTask extends BaseTask {

    // ---------------------------------------------------------------------
    // 成员变量
    private String parentCode;

    @Override
    protected Object doInBackground(Object[] params) {
        return loadList(params);
    }

    public LoadListTask(Activity activity, String parentCode) {
        super(activity);
        this.parentCode = parentCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("");
    }

    protected List<Area> loadList(Object[] params) {
        super.doInBackground(params);
        List<Area> result = null;
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                Account user = LoginHelper.getLoginUserCopy();
                AppService client = new AppService(context, user);
                result = client.getAreaList(parentCode);
            } catch (ApiException e) {
                log.warn("");
                // Only API errors are recorded, so they are the only failures the user sees and
                // the only ones the listener hears as false.
                handleError(e, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);
        // A non-null list is passed on even when empty, so the listener must handle zero areas.
        if (!failed && s!= null) {
            log.debug("");
            List<Area> result = (List<Area>) s;
            if (listener != null) {
                listener.onFinished(context, true, result);
            }
        }
    }
}
