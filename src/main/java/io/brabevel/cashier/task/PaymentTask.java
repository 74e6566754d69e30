/*
 * Takes a scanned payment through ScanPayService. The code, type, remark and a subject fixed at
 * construction are sent together with the logged-in merchant's id. The constructor builds the
 * subject from the app name. pay runs in the background and returns the PayResult, which
 * onPostExecute passes to the listener when the task has not failed.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import io.brabevel.cashier.api.ScanPayService;
import io.brabevel.cashier.entity.PayResult;
import io.brabevel.cashier.helper.AppDataHelper;
import io.brabevel.cashier.helper.LoginHelper;
import net.zenviza.ApiException;
import net.zenviza.util.StringUtils;

/**
 * 扫码收款
 */
public class PaymentTask extends BaseTask {

    private String authCode;
    /**
     * Built once in the constructor and sent unchanged with every pay call.
     */
    private String subject;
    private int payType;
    private String remark;
    
    
    @Override
    protected Object doInBackground(Object[] params) {
        return pay(params);
    }

    /**
     * 对于subject，
     * 如果有名称则使用"名称-扫码"；如果没有名称，则使用默认名称
     * 
     * @param activity
     * @param authCode 支付码
     * @param payType 收款类型
     */
    public PaymentTask(Activity activity, String authCode, int payType, String remark) {
        super(activity);
        this.authCode = authCode;
        this.payType = payType;
        this.remark = remark;
        // Example: app name "A" gives subject "A-扫码"; an empty name gives "壹收银-扫码".
        String name = AppDataHelper.loadAppInfo().getName();
        if(StringUtils.isEmpty(name)) 
            name = "壹收银";
        this.subject = name + "-扫码";
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("扫码收款 start");
        showProgress("正在收款，请稍候！", true);
    }
    
    protected PayResult pay(Object... params) {
        super.doInBackground(params);
        // Stays null when the call throws. An ApiException goes through handleError as it is, any
        // other exception as a failed request ("1102"), as BaseService reports one.
        PayResult payResult = null;
        try {
            log.debug("扫码收款 ing");
            // getLoginUserCopy is called twice: once for the service's account and once for the
            // merchant id.
            ScanPayService service = new ScanPayService(context, LoginHelper.getLoginUserCopy());
            payResult = service.scanPay(
                    authCode, subject, payType, remark, LoginHelper.getLoginUserCopy().getMerchantId());
        } catch (ApiException e) {
            log.debug("扫码收款 fail");
            handleError(e, true);
        } catch (Exception e) {
            handleError(new ApiException("1102", e), true);
            log.debug("扫码收款 fail");
        }
        return payResult;
    }
    
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if(!failed){
            PayResult payResult = (PayResult) result;
            log.debug("扫码收款结束");
            if(listener != null){
                // The listener always receives true here, along with the PayResult.
                listener.onFinished(context, true, payResult);
            }
        }
    }

}
