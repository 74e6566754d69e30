/*
 * Requests a payment QR code for a merchant: the merchant id, fee and description are sent with
 * the account's session, and the reply's data is parsed into a QrCode.
 */
package io.brabevel.cashier.api;

import android.content.Context;

import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.QrCode;

import net.zenviza.ApiException;
import net.zenviza.http.RequestParams;
import net.zenviza.util.GsonUtils;

public class PayService extends BaseService {
	Account account;

	public PayService(Context context, Account account) {
		super(context);
		this.account = account;
	}
	
	/**
	 * 获取二维码
	 * @param merchantId
	 * @param fee
	 * @param body
	 * @return
	 * @throws ApiException 
	 */
	public QrCode getQrcodeUrl(int merchantId, double fee, String body) throws ApiException {
		// body may be empty but not null. fee is not checked, so zero or negative amounts go to
		// the server.
		if(account == null || merchantId <= 0 || body == null)
			throw new ApiException("3");
		
		RequestParams params = new RequestParams();
		String userId = account.getUserId();
		String token = account.getToken();
		params.addObjectField("merchantId", merchantId);
		// fee is a double here, unlike the int fee of scanPay.
		params.addObjectField("fee", fee);
		params.addField("body", body);
		ResponseResult result = request(payQrcodeUrlPath, userId, token, params);
		if (result.getResultCode().equals("1"))
			return GsonUtils.fromJson(result.getData(), QrCode.class);
		else
			return null;
	}
}
