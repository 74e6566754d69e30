/*
 * Sends the store id given to the constructor for the logged-in merchant through
 * MerchantService.modifyMerchantLogo and passes the returned Boolean straight to the listener.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import io.brabevel.cashier.api.MerchantService;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.entity.Account;

import net.zenviza.ApiException;

public class DisableStoreTask extends BaseTask {

    // ---------------------------------------------------------------------
    // 成员变量
    private String storeId;


    @Override
    protected Object doInBackground(Object[] params) {
        return disableStore(params);
    }

    public DisableStoreTask(Activity activity, String storeId) {
        super(activity);
        this.storeId = storeId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("");
    }

    protected Boolean disableStore(Object[] params) {
        super.doInBackground(params);
        // Starts as false so that a call which throws still returns a Boolean.
        Boolean result = false;
        try {
            Account user = LoginHelper.getLoginUserCopy();
            MerchantService client = new MerchantService(context, user);
            result = client.modifyMerchantLogo(user.getMerchantId(), storeId);
        } catch (ApiException e) {
            handleError(e, true);
            log.error("");
        } catch (Exception e) {
            // Non-API exceptions skip handleError, so failed stays false and the listener receives
            // false with no error dialog; an ApiException instead makes the base class report
            // false while this class stays silent.
            e.printStackTrace();
            log.error("");
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);
        if (!failed) {
            log.debug("");
            if (listener != null) {
                listener.onFinished(context, (Boolean) s);
            }
        }
    }
}
