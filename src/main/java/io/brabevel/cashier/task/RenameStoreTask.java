/*
 * Renames the logged-in merchant's store to the name given to the constructor and passes the
 * updated Merchant returned by the server to the listener. The progress indicator is shown before
 * the request, and API errors are shown to the user and reported to the listener as false.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import io.brabevel.cashier.api.MerchantService;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Merchant;

import net.zenviza.ApiException;

/**
 * 修改商家的门店名称
 */
public class RenameStoreTask extends BaseTask {

    // ---------------------------------------------------------------------
    // 成员变量
    private String storeName;

    @Override
    protected Object doInBackground(Object[] params) {
        return renameStore(params);
    }

    public RenameStoreTask(Activity activity, String storeName) {
        super(activity);
        this.storeName = storeName;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("修改商家店名-start");
        showProgress("", true);
    }

    protected Merchant renameStore(Object[] params) {
        super.doInBackground(params);
        Merchant result = null;
        try {
            // 发送请求
            Account user = LoginHelper.getLoginUserCopy();
            MerchantService client = new MerchantService(context, user);
            // The merchant id comes from the same account copy that authorises the request.
            result = client.modifyMerchantName(user.getMerchantId(), storeName);
        } catch (ApiException e) {
            handleError(e, true);
            log.error("修改商家店名-fail");
        } catch (Exception e) {
            // Non-API exceptions are only logged, so failed stays false, the result is null and
            // the listener is never called.
            e.printStackTrace();
            log.error("修改商家店名-fail");
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);
        if (!failed) {
            log.debug("修改商家店名-success");
            if (s instanceof Merchant) {
                Merchant result = (Merchant) s;
                if (listener != null) {
                    listener.onFinished(context, true, result);
                }
            }
        }
    }
}
