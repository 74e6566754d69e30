/*
 * Handles the account lifecycle: registration, password reset, login, password change and logout.
 * Register, reset and login run before a session exists and send no userId or token; register and
 * login parse the reply's data into the returned Account. Password change and logout need the
 * Account given to the constructor and send its session through BaseService.request, which throws
 * ApiException for any resultCode other than "1".
 */
package io.brabevel.cashier.api;

import android.content.Context;

import io.brabevel.cashier.entity.Account;

import net.zenviza.ApiException;
import net.zenviza.http.RequestParams;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.StringUtils;

public class UserService extends BaseService {
	/**
	 * May be null for instances used only to register, reset or log in; modifyPassword and logout
	 * reject a null account.
	 */
	private Account account;

	// Constructors

	public UserService(Context context, Account account) {
		super(context);
		this.account = account;
	}

	// Methods

	/**
	 * 注册
	 * 
	 * @param mobile
	 * @param code
	 * @param password
	 * @return Account
	 * @throws ApiException
	 */
	public Account register(String mobile, String code, String password) throws ApiException {
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(code) || StringUtils.isEmpty(password))
			throw new ApiException("3");
		
		 RequestParams params = new RequestParams();
		 params.addField("mobile", mobile);
		 params.addField("password", password);
		 params.addField("code", code);
		// No session fields are sent, and the returned Account is parsed from the reply's data.
		ResponseResult result = request(userRegisterPath, null, null, params);
		if (result.getResultCode().equals("1"))
			return GsonUtils.fromJson(result.getData(), Account.class);
		else
			return null;
	}

	/**
	 * 忘记密码后重置
	 * 
	 * @param mobile
	 * @param code
	 * @param password
	 * @return true 操作失败会抛出异常（包括网络异常）
	 * @throws ApiException
	 */
	public boolean resetPassword(String mobile, String code, String password) throws ApiException {
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(code) || StringUtils.isEmpty(password))
			throw new ApiException("3");
		
		RequestParams params = new RequestParams();
		params.addField("mobile", mobile);
		params.addField("code", code);
		params.addField("password", password);
		return "1".equals(request(userForgetPasswordPath, null, null, params).getResultCode());
	}
	
	/**
	 * 修改密码
	 * 
	 * @param oldPassword
	 * @param password
	 * @return true 操作失败会抛出异常
	 * @throws ApiException
	 */
	public boolean modifyPassword(String oldPassword, String password)
			throws ApiException {
		if (account == null || StringUtils.isEmpty(oldPassword) || StringUtils.isEmpty(password))
			throw new ApiException("3");

		RequestParams params = new RequestParams();
		// userId is added here and again by request, so the form carries it twice; the signing map
		// keeps one value, and both values are the same.
		params.addField("userId", account.getUserId());
		params.addField("oldPassword", oldPassword);
		params.addField("password", password);
		return "1".equals(request(userModifyPasswordPath, account.getUserId(), account.getToken(), params).getResultCode());
	}

	/**
	 * 用户登录
	 * 
	 * @param mobile
	 * @param password
	 * @return
	 * @throws ApiException
	 */
	public Account login(String mobile, String password, String androidPushToken)
			throws ApiException {
		// A push token is required at login, while iosPushToken is sent empty.
		if (StringUtils.isEmpty(mobile) || StringUtils.isEmpty(password)
				|| StringUtils.isEmpty(androidPushToken))
			throw new ApiException("3");

		RequestParams params = new RequestParams();
		params.addField("mobile", mobile);
		params.addField("androidPushToken", androidPushToken);
		params.addField("password", password);
		params.addField("iosPushToken", "");
		ResponseResult result = request(userLoginPath, null, null, params);
		if (result.getResultCode().equals("1")) {
			return GsonUtils.fromJson(result.getData(), Account.class);
		} else {
			throw new ApiException("0", result.getMessage());
		}
		
	}
	
	/**
	 * 用户登出
	 * @return
	 * @throws ApiException
	 */
	public boolean logout() throws ApiException {		
		if (account == null)
			throw new ApiException("3");

		// request replaces null with a fresh RequestParams, so logout sends only the common fields
		// and the session.
		RequestParams params = null;
		String userId = account.getUserId();
		String token = account.getToken();
		// isSuccess applies the same "1" rule that request already enforced.
		return request(userLogoutPath, userId, token, params).isSuccess();
	}
	
}
