/*
 * Wraps the app-level endpoints on top of BaseService.request: version check, push-token upload,
 * photo upload, message list and detail, read marking, summary info and area lookup. Every call
 * except the version check first requires an Account and sends its userId and token, which request
 * adds as signed form fields. request returns only when the server's resultCode is "1", so
 * failures arrive as ApiException. The reply's data text is then parsed into an entity, and Gson
 * syntax errors are rethrown as ApiException code "2020".
 */
package io.brabevel.cashier.api;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Area;
import io.brabevel.cashier.entity.ImageInfo;
import io.brabevel.cashier.entity.Message;
import io.brabevel.cashier.entity.MessageSummary;
import io.brabevel.cashier.entity.VersionInfo;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import net.zenviza.ApiException;
import net.zenviza.http.RequestParams;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.StringUtils;

public class AppService extends BaseService {
	/**
	 * Supplies userId and token for every authenticated call; a null account makes those methods
	 * throw code "3" before any network work.
	 */
	private Account account;

	// Constructors

	public AppService(Context context, Account account) {
		super(context);
		this.account = account;
	}

	// Methods

	public VersionInfo getVersionInfo() throws ApiException{
		// The version check sends no userId or token, so request adds no session fields;
		// versionCode, os and versionName are fixed literals here.
		RequestParams params = new RequestParams();
		params.addObjectField("versionCode", 18);
		params.addObjectField("os", 1);
		params.addField("versionName", "0.9.7");
		
		ResponseResult result = request(checkVersionPath, null, null, params);
		if (result.getResultCode().equals("1"))
			return GsonUtils.fromJson(result.getData(), VersionInfo.class);
		else
			return null;
	}
	
	/**
	 * 上传androidPushToken和iosPushToken
	 * @param pushToken
	 * @return
	 * @throws ApiException
	 */
	public boolean updatePushToken(String pushToken) throws ApiException {
		if (account == null || StringUtils.isEmpty(pushToken))
			throw new ApiException("3");
		
		RequestParams params = new RequestParams();
		String userId = account.getUserId();
		String token = account.getToken();
		params.addField("androidPushToken", pushToken);
		// The iOS field is sent as an empty string next to the given token.
		params.addField("iosPushToken", "");
		return "1".equals(request(updateTokenPath, userId, token, params).getResultCode());
	}
	
	/**
	 * 上传图片
	 * @param file
	 * @return
	 * @throws ApiException
	 */
	public ImageInfo uploadPhoto(File file) throws ApiException {
		if (account == null || file == null || !file.exists())
			throw new ApiException("3", "AppService.uploadPhoto()@ param error");
		
		RequestParams params = new RequestParams();
	    // The file goes as the multipart field imageFile; the guard above has already thrown code
	    // "3" if it is null or does not exist.
	    params.addFile("imageFile", file);
		String userId = account.getUserId();
		String token = account.getToken();
		ResponseResult result = request(uploadPhotoPath, userId, token, params);
		try{
			return GsonUtils.fromJson(result.getData(), ImageInfo.class);
		}catch(JsonSyntaxException e){
		    throw new ApiException("2020", e);
		}		
	}
	
	/**
	 * pageIndex and pageSize must both be at least 1. PageParser turns the paged JSON into a
	 * PageList, and an empty or "null" data text gives an empty list.
	 */
	public PageList<Message> getMessageList(int pageIndex, int pageSize) throws ApiException{
		if (account == null || pageIndex <= 0 || pageSize <= 0)
			throw new ApiException("3", "AppService.getCountList()@ param error");
		
		RequestParams params = new RequestParams();
		params.addObjectField("pageIndex", pageIndex);
		params.addObjectField("pageSize", pageSize);
		String userId = account.getUserId();
		String token = account.getToken();
		ResponseResult result = request(messageListPath, userId, token, params);
		String json = result.getData();   
		try {
			return PageParser.parsePage(jsonParser, json, Message.class);
		} catch (JsonSyntaxException e) {
		    throw new ApiException("2020", e);
		}
	}
	
	public Message getMessage(String messageId) throws ApiException{
		if (account == null || StringUtils.isEmpty(messageId))
			throw new ApiException("3");
		
		RequestParams params = new RequestParams();
		params.addField("messageId", messageId);
		String userId = account.getUserId();
		String token = account.getToken();
		ResponseResult result = request(messagePath, userId, token, params);
		String json = result.getData();   
		try {
			return GsonUtils.fromJson(json, Message.class);
		} catch (JsonSyntaxException e) {
		    throw new ApiException("2020", e);
		}
	}
	
	public MessageSummary getAppInfo() throws ApiException{
		if (account == null)
			throw new ApiException("3");
		
		RequestParams params = new RequestParams();
		String userId = account.getUserId();
		String token = account.getToken();
		// Uses the literal path "app/info" rather than one of the BaseService path constants.
		ResponseResult result = request("app/info", userId, token, params);
		String json = result.getData();   
		try {
			return GsonUtils.fromJson(json, MessageSummary.class);
		} catch (JsonSyntaxException e) {
		    throw new ApiException("2020", e);
		}
	}

	public boolean setMessageRead(String messageId) throws ApiException{
		if (account == null || StringUtils.isEmpty(messageId))
			throw new ApiException("3", "AppService.updateMessageReaded()@ param error");
		
		RequestParams params = new RequestParams();
		params.addField("messageId", messageId);
		String userId = account.getUserId();
		String token = account.getToken();
		// True only for resultCode "1"; request throws on any other code, so a call that completes
		// returns true.
		return "1".equals(request(setMessageReadedPath, userId, token, params).getResultCode());
	}

	public List<Area> getAreaList(String areaCode) throws ApiException {
		if (account == null)
			throw new ApiException("3", "AppService.getAreaList()@ param error");
		
		RequestParams params = new RequestParams();
		// areaCode is not checked here and is passed to addField as given.
		params.addField("areaCode", areaCode);
		String userId = account.getUserId();
		String token = account.getToken();
		ResponseResult result = request(areasPath, userId, token, params);
		// A TypeToken subclass captures the generic List<Area> type, which a plain Class literal
		// cannot express, so Gson builds a list of Area objects.
		Type type = new com.google.gson.reflect.TypeToken<List<Area>>() {}.getType();
		try {
			return GsonUtils.fromJson(result.getData(), type);
		} catch (JsonSyntaxException e) {
		    throw new ApiException("2020", e);
		}
	}
}
