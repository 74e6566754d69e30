/*
 * Calls the merchant endpoints to read a merchant's info and to change its name, address and logo.
 * Each method checks the account and its arguments locally, throwing ApiException code "3" on bad
 * input. It then sends the account's userId and token through BaseService.request. Reads and edits
 * parse the reply's data into a Merchant, while the logo change only reports success; any non-"1"
 * resultCode reaches the caller as an ApiException from request.
 */
package io.brabevel.cashier.api;

import android.content.Context;

import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Merchant;

import net.zenviza.ApiException;
import net.zenviza.http.RequestParams;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.StringUtils;

public class MerchantService extends BaseService {
	/**
	 * Source of userId and token; a null account makes every method throw before any request.
	 */
	private Account account;

	public MerchantService(Context context, Account account) {
		super(context);
		this.account = account;
	}
	
	/**
	 * 获取商户基本信息
	 * @param merchantId
	 * @return
	 * @throws ApiException
	 */
	public Merchant getMerchantInfo(int merchantId) throws ApiException{
		if (account == null || merchantId <=0)
			throw new ApiException("3");
		
		RequestParams params = new RequestParams();
		String userId = account.getUserId();
		String token = account.getToken();
		params.addObjectField("merchantId", merchantId);
		ResponseResult result = request(merchantInfoPath, userId, token, params);
		// request has already thrown for any code other than "1", so this parse runs on a
		// successful reply's data.
		if (result.getResultCode().equals("1"))
			return GsonUtils.fromJson(result.getData(), Merchant.class);
		else
			return null;
	}
	
	/**
	 * 修改商户名称
	 * @param merchantId
	 * @param name
	 * @return
	 * @throws ApiException
	 */
	public Merchant modifyMerchantName(int merchantId, String name) throws ApiException {		
		// name is checked only for emptiness; there is no length or content check here.
		if (account == null || merchantId <=0 || StringUtils.isEmpty(name))
			throw new ApiException("3");
		
		RequestParams params = new RequestParams();
		params.addObjectField("merchantId", merchantId);
		params.addField("name", name);
		String userId = account.getUserId();
		String token = account.getToken();
		ResponseResult result = request(merchantModifyNamePath, userId, token, params);
		if (result.getResultCode().equals("1"))
			return GsonUtils.fromJson(result.getData(), Merchant.class);
		else
			return null;
		
	}
	
	/**
	 * 修改商户地址
	 * @param merchantId
	 * @param provinceCode
	 * @param cityCode
	 * @param districtCode
	 * @param townCode
	 * @param villageCode
	 * @param betterAddress
	 * @return
	 * @throws ApiException
	 */
	public Merchant modifyMerchantAddress(int merchantId, String provinceCode,
			String cityCode, String districtCode, String townCode,
			String villageCode, String betterAddress) throws ApiException {
		// townCode and villageCode are optional and skip the check, while province, city, district
		// and the detailed address must be non-empty.
		if (account == null || merchantId <= 0 || StringUtils.isEmpty(provinceCode)
				|| StringUtils.isEmpty(cityCode) || StringUtils.isEmpty(districtCode)
				 || StringUtils.isEmpty(betterAddress))
			throw new ApiException("3");

		RequestParams params = new RequestParams();
		String userId = account.getUserId();
		String token = account.getToken();
		// Every address level is added, including the optional ones when they are null or empty.
		params.addObjectField("merchantId", merchantId);
		params.addField("provinceCode", provinceCode);
		params.addField("cityCode", cityCode);
		params.addField("districtCode", districtCode);
		params.addField("townCode", townCode);
		params.addField("villageCode", villageCode);
		params.addField("betterAddress", betterAddress);
		ResponseResult result = request(merchantModifyAddressPath, userId, token, params);
		if (result.getResultCode().equals("1"))
			return GsonUtils.fromJson(result.getData(), Merchant.class);
		else
			return null;
	}
	
	/**
	 * 修改商户Logo
	 * @param merchantId
	 * @param imageId 商户logo图片ID
	 * @return
	 * @throws ApiException
	 */
	public boolean modifyMerchantLogo(int merchantId, String imageId) throws ApiException {
		if (account == null || merchantId <= 0 || StringUtils.isEmpty(imageId))
			throw new ApiException("3");
		
		RequestParams params = new RequestParams();
		params.addObjectField("merchantId", merchantId);
		params.addField("imageId", imageId);
		String userId = account.getUserId();
		String token = account.getToken();
		// Returns whether resultCode is "1"; the reply's data is not read.
		return "1".equals(request(merchantModifyLogoPath, userId, token, params).getResultCode());
	}
}
