/*
 * Logs in with a phone and password on a worker thread, sending the push token with them, and
 * hands the returned Account to the listener. params holds the phone and then the password as
 * Strings; a wrong type is caught and reported as error 1102.
 */
package io.brabevel.cashier.task;

import android.app.Activity;
import android.widget.Toast;

import io.brabevel.cashier.api.UserService;
import io.brabevel.cashier.entity.Account;

import net.zenviza.ApiException;
import net.zenviza.push.JfbPushManager;
import net.zenviza.util.StringUtils;

/**
 * 登录
 */
public class LoginTask extends BaseTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return login(params);
    }

    public LoginTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onPreExecute() {
        log.debug("");
        super.onPreExecute();
        showProgress("", true);
    }

    protected Account login(Object[] params) {
        super.doInBackground(params);
        Account result = null;
        try {
            String phone = (String) params[0];
            String password = (String) params[1];
            String regID = JfbPushManager.getToken(context);
            // An empty push token is sent as the literal text "null", so the field is never blank.
            regID = StringUtils.isEmpty(regID) ? "null" : regID;
            // No account is passed because no session exists before login.
            UserService client = new UserService(context, null);
            result = client.login(phone, password, regID);
        } catch (ApiException e) {
            log.debug("");
            handleError(e, true);
            result = null;
        } catch (Exception e) {
            handleError(new ApiException("1102", e), true);
            log.debug("");
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);
        // The listener hears true only when an Account came back; failures reach it as false
        // through the base class.
        if (!failed && s instanceof Account) {
            Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            log.debug("登录-success");
            Account result = (Account) s;
            if (listener != null) {
                listener.onFinished(context, true, result);
            }
        }
    }
}
