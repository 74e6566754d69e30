/*
 * Submits a scan payment: the customer's auth code, description, fee and merchant id are sent with
 * a per-process sequence number and the account's session. The reply's data becomes a PayResult.
 */
package io.brabevel.cashier.api;

import android.content.Context;

import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.PayResult;

import net.zenviza.ApiException;
import net.zenviza.http.RequestParams;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.StringUtils;

public class ScanPayService extends BaseService {
	private Account account;
	
	/**
	 * Static, so every instance shares the sequence, and it starts again at 1 when the process
	 * restarts.
	 */
	private static int requestCounter = 1;

	public ScanPayService(Context context, Account account) {
		super(context);
		this.account = account;
	}
	
	/**
	 * 扫码交易
	 * @param authCode
	 * @param body
	 * @param fee
	 * @param attach
	 * @param merchantId
	 * @return PayResult
	 * @throws ApiException 
	 */
	public PayResult scanPay(String authCode, String body, int fee, String attach, int merchantId) throws ApiException {
		// fee must be positive; attach and merchantId are not checked.
		if(account == null || StringUtils.isEmpty(authCode) || StringUtils.isEmpty(body) 
				|| fee <= 0)
			throw new ApiException("3");
		
		RequestParams params = new RequestParams();
		params.addField("authCode", authCode);
		params.addField("body", body);
		params.addObjectField("fee", fee);
		params.addField("attach", attach);
		params.addObjectField("merchantId", merchantId);
		// Incremented before the request is sent, so a failed call still uses up a number.
		params.addObjectField("num", requestCounter++);
		String userId = account.getUserId();
		String token = account.getToken();
		ResponseResult result = request(payScanCollectPath, userId, token, params);
		// Parse errors are not wrapped here, so malformed data reaches the caller as the unchecked
		// JsonSyntaxException.
		return GsonUtils.fromJson(result.getData(), PayResult.class);
			
	}
}
