/*
 * Changes the logged-in merchant's store address and contact phone and passes the updated Merchant
 * to the listener. All six values are fixed at construction and sent with the merchant id in one
 * modifyMerchantAddress call, while a progress dialog covers the request.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import io.brabevel.cashier.api.MerchantService;
import io.brabevel.cashier.helper.LoginHelper;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Merchant;

import net.zenviza.ApiException;

/**
 * 修改商家的位置
 */
public class UpdateAddressTask extends BaseTask {

    // ---------------------------------------------------------------------
    // 成员变量
    private String province;

    /**
     * province, city, district, street, detailAddress and phone are passed in that order after the
     * merchant id.
     */
    private String city;

    private String district;

    private String street;

    private String detailAddress;

    private String phone;

    @Override
    protected Object doInBackground(Object[] params) {
        return updateAddress(params);
    }

    public UpdateAddressTask(Activity activity, String province, String city, String district,
                             String street, String detailAddress, String phone) {
        super(activity);
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.detailAddress = detailAddress;
        this.phone = phone;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("");
        showProgress("正在修改门店地址，请稍候！", true);
    }

    protected Merchant updateAddress(Object[] params) {
        super.doInBackground(params);
        Merchant result = null;
        try {
            Account user = LoginHelper.getLoginUserCopy();
            MerchantService client = new MerchantService(context, user);
            result = client.modifyMerchantAddress(user.getMerchantId(), province, city, district,
                    street, detailAddress, phone);
        } catch (ApiException e) {
            handleError(e, true);
            log.debug("修改门店地址 fail");
            result = null;
        } catch (Exception e) {
            // Non-API exceptions are only printed and logged; with failed still false and a null
            // result, no dialog and no callback follow.
            e.printStackTrace();
            log.debug("修改门店地址 fail");
            result = null;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object s) {
        super.onPostExecute(s);
        if (!failed) {
            log.debug("修改门店地址 success");
            // Reached only when no error was recorded; after an API error the base class has
            // already told the listener false.
            if (s instanceof Merchant) {
                Merchant result = (Merchant) s;
                if (listener != null) {
                    listener.onFinished(context, true, result);
                }
            }
        }
    }
}
