/*
 * Requests a payment QR code for a given price for the logged-in merchant and hands it to the
 * listener. Errors of any kind go through handleError and are shown to the user.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import io.brabevel.cashier.api.PayService;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.QrCode;

import net.zenviza.ApiException;

public class CreateOrderTask extends BaseTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return createOrder(params);
    }

    public CreateOrderTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("");
    }

    protected QrCode createOrder(Object[] params) {
        super.doInBackground(params);
        QrCode result = null;
        try {
            // params[0] must be a Double; any other type throws ClassCastException, which the
            // generic catch turns into error 1102.
            double price = (Double) params[0];
            Account user = LoginHelper.getLoginUserCopy();
            int merchantId = LoginHelper.getLoginUserCopy().getMerchantId();
            PayService client = new PayService(context, user);
            // The memo is the price divided by 100, e.g. 1250.0 gives "12.5"; a price of 0 gives
            // an empty memo.
            String memo = price == 0 ? "" : "" + price / 100 + "";
            result = client.getQrcodeUrl(merchantId, price, memo);
        } catch (ApiException e) {
            handleError(e, true);
            log.debug("");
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
        if (!failed) {
            log.debug("");
            // A null result without a failure reaches no callback at all; failures reach the
            // listener only through the base class, with false.
            if (s instanceof QrCode) {
                QrCode result = (QrCode) s;
                if (listener != null) {
                    listener.onFinished(context, true, result);
                }
            }
        }

    }
}
