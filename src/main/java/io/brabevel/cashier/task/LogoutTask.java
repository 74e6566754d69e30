/*
 * Tells the server to end the current session and then notifies the listener, if one is set, with
 * true.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import io.brabevel.cashier.api.UserService;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.entity.Account;

import net.zenviza.ApiException;

/**
 * 注销
 */
public class LogoutTask extends BaseTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return logout(params);
    }

    public LogoutTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onPreExecute() {
        log.debug("");
        super.onPreExecute();
        showProgress("", true);
    }

    protected Boolean logout(Object[] params) {
        super.doInBackground(params);
        Boolean result = false;
        try {
            Account user = LoginHelper.getLoginUserCopy();
            UserService client = new UserService(context, user);
            result = client.logout();
        } catch (ApiException e) {
            log.debug("");
            // Passing false hides ordinary error dialogs; the base class still logs out and
            // prompts re-login for its three session codes.
            handleError(e, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);
        log.debug("注销-success");
        // Runs whether or not the request failed, so after an ApiException the listener first gets
        // false from the base class and then true here, each time with the string "null" as its
        // payload.
        if (listener != null) {
            listener.onFinished(context, true, "null");
        }
    }
}
