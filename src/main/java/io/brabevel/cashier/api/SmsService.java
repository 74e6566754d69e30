/*
 * Asks the server to send verification SMS codes for registration or password reset. The number is
 * checked locally with MobileUtils and then sent without userId or token, since no session exists
 * yet. A non-"1" resultCode surfaces as ApiException from request.
 */
package io.brabevel.cashier.api;

import android.content.Context;

import net.zenviza.ApiException;
import net.zenviza.http.RequestParams;
import net.zenviza.util.MobileUtils;
import net.zenviza.util.StringUtils;

/**
 * SmsService
 */
public class SmsService extends BaseService {
	
	/**
	 * Implicitly calls the no-argument BaseService constructor, so it uses the fixed test device
	 * and no Context.
	 */
	SmsService(){
		
	}
	
	public SmsService(Context context) {
			super(context);
	}

	// Methods
	
	/**
	 * 获取注册验证码
	 * 
	 * @param mobile
	 * @return
	 * @throws ApiException
	 */
	public boolean sendRegisterSms(String mobile) throws ApiException {
		if (StringUtils.isEmpty(mobile) || !MobileUtils.isMobile(mobile))
			throw new ApiException("3");

		RequestParams params = new RequestParams();
		params.addField("mobile", mobile);
		// request throws for any code other than success, so a call that completes returns true.
		return request(smsRegisterPath, null, null, params).getResultCode().equals("1");
	}
	
	/**
	 * 获取重置密码验证码
	 * 
	 * @param mobile
	 * @return
	 * @throws ApiException
	 */
	public boolean sendResetPasswordSms(String mobile) throws ApiException {
		if (StringUtils.isEmpty(mobile) || !MobileUtils.isMobile(mobile))
			throw new ApiException("3");

		RequestParams params = new RequestParams();
		params.addField("mobile", mobile);
		return request(smsResetPasswordPath, null, null, params).getResultCode().equals("1");
	}
}
