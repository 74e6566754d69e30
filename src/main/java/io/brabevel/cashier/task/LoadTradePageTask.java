/*
 * Loads one page of orders for the logged-in merchant and passes the PageList to the listener.
 * params holds two Integers, page index then page size. A missing network, a null result or a
 * non-API exception all end without a callback, while API errors are shown and reported to the
 * listener as false.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import java.util.List;

import io.brabevel.cashier.api.OrderService;
import io.brabevel.cashier.api.PageList;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Order;

import net.zenviza.ApiException;
import net.zenviza.android.util.NetworkUtils;
import net.zenviza.util.DateUtils;

public class LoadTradePageTask extends BaseTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return loadTradePage(params);
    }

    public LoadTradePageTask(Activity activity) {
        super(activity);
    }

    @Override
    protected void onPreExecute() {
        log.debug("");
        super.onPreExecute();
    }

    protected List<Order> loadTradePage(Object[] params) {
        PageList<Order> result = null;
        if (NetworkUtils.isNetworkAvailable(context)) {
            // 取得页码
            int pageIndex = (Integer) params[0];
            int pageSize = (Integer) params[1];
            try {
                Account user = LoginHelper.getLoginUserCopy();
                // The window starts at the current date formatted by formatDate and ends at the
                // current time formatted by formatDateTime; each reads now() separately, so every
                // run queries up to the moment it starts.
                String startDate = DateUtils.formatDate(DateUtils.now()) + "";
                String endDate = DateUtils.formatDateTime(DateUtils.now());
                int merchantId = user.getMerchantId();
                OrderService client = new OrderService(context, user);
                // The empty string fills the third filter argument, and the merchant id comes from
                // the same account copy that signs the request.
                result = client.getOrderList(startDate, endDate, "", merchantId, pageIndex, pageSize);
            } catch (ApiException e) {
                log.warn("");
                handleError(e, true);
                result = null;
            } catch (Exception e) {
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
            PageList<Order> result = (PageList<Order>) s;
            if (listener != null) {
                listener.onFinished(context, true, result);
            }
        }
    }
}
