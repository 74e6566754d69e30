/*
 * Provides the shared transport for every API service. request builds a signed form POST to the
 * environment's API prefix plus a path, sends it through one HttpUploader and unpacks the JSON
 * reply into a ResponseResult. Each call appends device info, an optional userId and token, an
 * access id and a timestamp. It then signs all form fields with an MD5 over a sign string plus a
 * key, so sign must be the last field added. A reply whose resultCode is not "1", and any
 * transport or parse failure, is logged and thrown as ApiException; PageParser and PageList turn
 * paged data into lists with page metadata.
 */
package io.brabevel.cashier.api;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.brabevel.cashier.EnvironmentSettings;
import io.brabevel.cashier.entity.DeviceInfo;
import io.brabevel.cashier.helper.CommonUtils;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.zenviza.ApiException;
import net.zenviza.http.FormField;
import net.zenviza.http.HttpUploader;
import net.zenviza.http.RequestParams;
import net.zenviza.http.UploadResponse;
import net.zenviza.util.CryptoUtils;
import net.zenviza.util.DateUtils;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.SignUtils;
import net.zenviza.util.StringUtils;

public abstract class BaseService {
	/**
	 * getClass() gives the concrete subclass, so log lines name the service that made the call.
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());
	protected Context context;

	private final String charset = "utf-8";
	/**
	 * Shared by all calls on one service instance; its timeouts are static fields set in the
	 * constructor.
	 */
	private HttpUploader uploader = new HttpUploader();

	// App
	/**app/checkVersion*/
	protected final String checkVersionPath = "app/checkVersion";
	/**app/updateToken*/
	protected final String updateTokenPath = "app/updateToken";
	/**app/uploadPhoto*/
	protected final String uploadPhotoPath = "app/uploadPhoto";
	/**app/messageList*/
	protected final String messageListPath = "app/messageList";
	/**app/message*/
	protected final String messagePath = "app/message";
	/**app/setMessageReaded*/
	protected final String setMessageReadedPath = "app/setMessageReaded";
	/**app/areas*/
	protected final String areasPath = "app/areas";
	
	// Sms
	/**sms/register*/
	protected final String smsRegisterPath = "sms/register";
	/**sms/resetPassword*/
	protected final String smsResetPasswordPath = "sms/resetPassword";

	// User
	
	/**user/register*/
	protected final String userRegisterPath = "user/register";
	/**user/login*/
	protected final String userLoginPath = "user/login";
	/**user/logout*/
	protected final String userLogoutPath = "user/logout";
	/**user/modifyPassword*/
	protected final String userModifyPasswordPath = "user/modifyPassword";
	/**user/forgetPassword*/
	protected final String userForgetPasswordPath = "user/forgetPassword";

	// Wallet
	
	/**wallet/balance*/
	protected final String walletBalancePath = "wallet/balance";
	/**wallet/points*/
	protected final String walletPointsPath = "wallet/points";

	// Merchant
	
	/**merchant/info*/
	protected final String merchantInfoPath = "merchant/info";
	/**merchant/modifyName*/
	protected final String merchantModifyNamePath = "merchant/modifyName";
	/**merchant/modifyAddress*/
	protected final String merchantModifyAddressPath = "merchant/modifyAddress";
	/**merchant/applyDecca*/
	protected final String merchantApplyDeccaPath = "merchant/applyDecca";
	/**merchant/modifyLogo*/
	protected final String merchantModifyLogoPath = "merchant/modifyLogo";

	// Pay
	
	/**pay/scanCollect*/
	protected final String payScanCollectPath = "pay/scanCollect";
	/**pay/queryOrder*/
	protected final String payQueryOrderPath = "pay/queryOrder";
	/**pay/cancelOrder*/
	protected final String payCancelOrderPath = "pay/cancelOrder";
	/**pay/refundOrder*/
	protected final String payRefundOrderPath = "pay/refundOrder";
	/**pay/qrcodeUrl*/
	protected final String payQrcodeUrlPath = "pay/qrcodeUrl";

	// Order
	
	/**order/orderList*/
	protected final String orderListPath = "order/orderList";


	/**
	 * Serialized to JSON as the client field of every request; loaded once per service instance.
	 */
	private DeviceInfo deviceInfo = null;	
	/**
	 * Reused for the response envelope and passed by subclasses to PageParser.
	 */
	protected JsonParser jsonParser = new JsonParser();

	BaseService(Context context) {
		this.context = context;
		// Device info is read once here and sent unchanged with each later request.
		deviceInfo = CommonUtils.loadDeviceInfo(this.context);
		// These are static fields on HttpUploader, so constructing any service with a Context
		// resets them for every uploader in the process.
		HttpUploader.readTimeout = 90000;
		HttpUploader.connectTimeout = 100000;
	}
	
	// 用于测试
	public BaseService(){
		// The no-argument constructor fills in a fixed test device and leaves context null and the
		// HttpUploader timeouts untouched.
		this.deviceInfo = new DeviceInfo();
		this.deviceInfo.setDeviceId("a000005584eefe");
		this.deviceInfo.setHeight(1830);
		this.deviceInfo.setWidth(1080);
		this.deviceInfo.setOsVersion("6.0");
		this.deviceInfo.setOs(1);
		this.deviceInfo.setDeviceModel("HUAWEI MT7-CL00");
		log.warn("生成测试设备信息，deviceInfo = " + this.deviceInfo.toString());
	}

	// Methods
	
	protected ResponseResult request(String requestPath, String userId,
			String token, RequestParams clientRequest) throws ApiException {
		// The base URL is read on each call, so a change in EnvironmentSettings takes effect on
		// the next request.
		String url = EnvironmentSettings.getEnvironment().getApiPrefixUrl() + requestPath;
		try {
			// Callers such as logout pass null; a fresh RequestParams then carries only the common
			// fields.
			if (clientRequest == null)
				clientRequest = new RequestParams();

			clientRequest.addField("client", GsonUtils.toJson(deviceInfo));
			// Session fields are added only when a userId is given; a userId without a token fails
			// with code "4" before anything is sent.
			if (!StringUtils.isEmpty(userId)) {
				clientRequest.addField("userId", userId);
				if(StringUtils.isEmpty(token))
					throw new ApiException("4");
				clientRequest.addField("token", token);
			}
			clientRequest.addField("accessId", "YOUR_ACCESS_ID");
			clientRequest.addField("requestTime", DateUtils.formatDateTime(new Date()));
			// The sign is computed over a name-to-value map of every field added so far; if a name
			// appears twice, only its last value enters the map.
			Map <String, String> params = new HashMap <>();
			for (FormField field : clientRequest.getFormFields()) {
				params.put(field.getName(), field.getValue());
			}
			
			String signString = SignUtils.buildSignString(params);
			// Added after the map was built, so sign is not part of its own input; any field added
			// after this line would be sent without being signed.
			clientRequest.addField("sign", CryptoUtils.md5Hex(signString + "YOUR_SIGN_KEY"));

			// A null response, a non-200 HTTP status and a null body each get their own error
			// code, so callers can tell these transport failures apart.
			UploadResponse httpResp = uploader.post(url, clientRequest, charset);
			if (httpResp == null)
				throw new ApiException("1100", "服务器异常(10001),请重试");
			if (httpResp.getStatusCode() != HttpURLConnection.HTTP_OK) {
				throw new ApiException("1102", "httpResp StatusCode = " + httpResp.getStatusCode());
			}

			String responseData = httpResp.readBody(charset);
			if (responseData == null)
				throw new ApiException("2030", "服务器异常(10002),请重试");
			
			// The body must be a JSON object; anything else throws from parse or getAsJsonObject
			// and ends up as code "1102" in the catch below.
			JsonObject serverGson = jsonParser.parse(responseData).getAsJsonObject();
			// A missing resultCode or message becomes the empty string, so a reply without a
			// resultCode is treated as a failure below.
			String resultCode = (!serverGson.has("resultCode") || serverGson.get("resultCode") == null) ? "" : serverGson.get("resultCode").getAsString();
			
			String message = (!serverGson.has("message") || serverGson.get("message") == null) ? "" : serverGson.get("message").getAsString();
			
			// data keeps its raw JSON text through toString: an object stays object text for Gson,
			// a JSON null becomes "null" and a missing field becomes "".
			String data = (!serverGson.has("data") || serverGson.get("data") == null) ? "" : serverGson.get("data").toString();

			ResponseResult serverResp = new ResponseResult();
			serverResp.setResultCode(resultCode);
			serverResp.setMessage(message);
			serverResp.setData(data);

			// data may carry the session token, so it is left out of the log
			log.debug("服务端-response: \n= {}", "resultCode='" + serverResp.getResultCode()
					+ "', message='" + serverResp.getMessage() + "'");

			// Only resultCode "1" counts as success; any other code is thrown with the server's
			// own code and message, so the caller sees the server's reason.
			if (!"1".equals(serverResp.getResultCode())) {
				ApiException e = new ApiException(serverResp.getResultCode(), serverResp.getMessage());
				e.setErrorDescr(serverResp.getMessage());
				throw e;
			}

			return serverResp;
		} catch (Exception e) {
			// Every failure is logged once here. ApiExceptions raised above are rethrown
			// unchanged, and any other exception is wrapped with code "1102".
			log.error(e.getMessage(), e);
			if (e instanceof ApiException) {
				throw (ApiException) e;
			} else {
				throw new ApiException("1102", e);
			}
		}
	}
	

	/**
	 * Holds the three envelope parts of a reply; data is the JSON text of the data field, ready
	 * for Gson or PageParser.
	 */
	public static class ResponseResult {
		private String resultCode;
		private String message;
		private String data;

		@Override
		public String toString() {
			return "ResponseResult{" +
					"resultCode='" + resultCode + '\'' +
					", message='" + message + '\'' +
					", data='" + data + '\'' +
					'}';
		}

		public String getResultCode() {
			return resultCode;
		}
		
		/**
		 * Applies the same success rule as request, which only returns results that pass it.
		 */
		public boolean isSuccess() {
			return "1".equals(resultCode);
		}

		public void setResultCode(String resultCode) {
			this.resultCode = resultCode;
		}

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public String getData() {
			return data;
		}

		public void setData(String data) {
			this.data = data;
		}
	}
	

	/**
	 * Converts data text in the paged shape shown below into a PageList.
	 */
	static class PageParser {
		/***
		 * 分页对象
		 * <p/>
		 * {
		 * "pageIndex", 6,
		 * "pageSize", 2,
		 * "pageCount", 3,
		 * "totalCount", 5,
		 * "list", []
		 * "totalFee", 3000
		 * }
		 * 
		 * @param parser
		 * @param json
		 * @param clazz
		 * @param <T>
		 * @return
		 */
		public static <T> PageList<T> parsePage(JsonParser parser, String json,
				Class<T> clazz) {
			// Blank, "null" or empty input returns an empty list with every page field left at 0,
			// so hasNexPage reports false.
			PageList<T> pageList = new PageList<T>();
			if (json == null || json.trim().equals("")
					|| json.trim().equals("null") || StringUtils.isEmpty(json))
				return pageList;

			JsonObject jsonObject = parser.parse(json).getAsJsonObject();
			// pageIndex, pageSize, pageCount, totalCount and list must all be present; for a
			// missing key get returns null and the chained call fails.
			int pageIndex = jsonObject.get("pageIndex").getAsInt();
			int pageSize = jsonObject.get("pageSize").getAsInt();
			int pageCount = jsonObject.get("pageCount").getAsInt();
			int totalCount = jsonObject.get("totalCount").getAsInt();
			// A JSON null list leaves the page empty but still records the counters.
			if (!jsonObject.get("list").isJsonNull()) {
				com.google.gson.JsonArray jsonArray = jsonObject.get("list").getAsJsonArray();
				for (int i = 0; i < jsonArray.size(); ++i) {
					// Each element is serialized back to text and parsed on its own into clazz,
					// keeping the server's order.
					T t = GsonUtils.fromJson(jsonArray.get(i).toString(), clazz);
					pageList.add(t);
				}
			}

			pageList.setPageIndex(pageIndex);
			pageList.setPageSize(pageSize);
			pageList.setPageCount(pageCount);
			pageList.setTotalCount(totalCount);

			// 解析totalExt数据（目前仅用于统计对端商户交易流水钱额totalFee)
			if (jsonObject.has("totalFee")) {
				// totalFee is kept as raw JSON text, so a number 3000 is stored as "3000" and a
				// string value keeps its quotes.
				pageList.setTotalExt(jsonObject.get("totalFee").toString());
			}
			return pageList;
		}
	}
}
