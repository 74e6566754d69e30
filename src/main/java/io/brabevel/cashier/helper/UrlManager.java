/*
 * Opens the app's H5 pages in WebViewActivity and builds signed query strings for them. openPage
 * joins the active environment's H5 prefix with a UrlPage path and starts the WebView from the
 * application context, applying a slide animation only when the caller is an Activity.
 * buildSignedUrl collects the login account, device info and request time as form fields, signs
 * them with an MD5 over the sign string plus a key, and appends every field, with the sign last,
 * as a URL-encoded query. If any step throws, the URL comes back unchanged.
 */
package io.brabevel.cashier.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.brabevel.cashier.EnvironmentSettings;
import io.brabevel.cashier.MyApplication;
import io.brabevel.cashier.R;
import io.brabevel.cashier.activity.WebViewActivity;
import io.brabevel.cashier.entity.Account;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.zenviza.util.CryptoUtils;
import net.zenviza.util.DateUtils;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.SignUtils;
import net.zenviza.util.StringUtils;
import net.zenviza.http.FormField;
import net.zenviza.http.RequestParams;

public class UrlManager {

    private static Logger log = LoggerFactory.getLogger("UrlManager");

    /**
     * The application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required.
     * ourOrderId may be null and is put into the extras either way.
     */
    private static void openWebView(String url, String ourOrderId) {
        log.debug("url = {}", url);
        Intent intent = new Intent(MyApplication.getInstance(), WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("ourOrderId", ourOrderId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApplication.getInstance().startActivity(intent);
    }


    public static String buildSignedUrl(Context context, String url, String ourOrderId) {
        try {
            Account account = LoginHelper.getLoginUserCopy();
            RequestParams params = new RequestParams();
            // ourOrderId is signed and sent only when it is non-empty.
            if (!StringUtils.isEmpty(ourOrderId)) {
                params.addField("ourOrderId", ourOrderId);
            }
            String userId = account.getUserId();
            String token = account.getToken();
            String accessId = "YOUR_ACCESS_ID";
            String key = "YOUR_SIGN_KEY";

            // When context is not an Activity, this is the last stored device info, which may be
            // empty.
            String clientInfoJson = GsonUtils.toJson(CommonUtils.loadDeviceInfo(context));
            params.addField("client", clientInfoJson);
            params.addField("userId", userId);
            params.addField("token", token);
            params.addField("accessId", accessId);
            params.addObjectField("merchantId", account.getMerchantId());
            params.addField("requestTime", DateUtils.formatDateTime(new Date()));

            // The signature covers a map of names to plain values built before sign is added, so
            // sign is not part of what it signs. A repeated field name would keep only its last
            // value in the map.
            Map<String, String> fields = new HashMap<>();
            for (FormField field : params.getFormFields()) {
                fields.put(field.getName(), field.getValue());
            }
            // The key is appended to the sign string only and is never added to params.
            String paramString = SignUtils.buildSignString(fields) + key;
            log.debug("签名参数-paramString: \n={}", paramString);
            String sign = CryptoUtils.md5Hex(paramString);
            params.addField("sign", sign);


            StringBuilder stringBuilder = new StringBuilder();
            Iterator<FormField> iterator = params.getFormFields().iterator();
            while (iterator.hasNext()) {
                FormField formField = iterator.next();
                // Values are URL-encoded as UTF-8, so spaces, quotes, '&' and '+' in the client JSON
                // or the request time reach the page as sent; the sign covers the plain values.
                stringBuilder.append(formField.getName()).append("=").append(URLEncoder.encode(formField.getValue(), "UTF-8")).append("&");
            }
            // Drops the trailing '&'. params holds at least the sign field at this point, so the
            // builder is not empty here.
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            String parameter = "?" + stringBuilder.toString();
            log.debug("请求参数：" + parameter);
            url = url + parameter;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }


    public static void openPage(Context context, UrlPage urlPage) {
        openPage(context, urlPage, null);
    }

    public static void openPage(Context context, UrlPage urlPage, String ourOrderId) {
        // The prefix comes from the current environment, so the same UrlPage path resolves against
        // whichever of release, test or development is active.
        String boltPrefixUrl = EnvironmentSettings.getEnvironment().getAppH5PrefixUrl();

        String url = boltPrefixUrl + urlPage.getUrl();

        openWebView(url, ourOrderId);

        //设置切换动画
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Runs after startActivity so the transition applies to the activity just started.
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }


    /**
     * Each constant holds a path relative to the H5 prefix; the strings are used exactly as
     * written, mixed case included.
     */
    public enum UrlPage {
        ORDER_QUERY("order/query"),
        ORDER_TREND("order/trend"),
        ORDER_DETAIL("order/detail"),
        ACTIVITY_BENEFIT("activity/benefit"),
        ACTIVITY_WITHDRAWAL("activity/withdrawal"),
        ACTIVITY_RATE("activity/rate"),
        ACTIVITY_INVATATION_CODE("activity/invatationCode"),
        ACTIVITY_IMPROVE_BENEFIT("activity/improve_benefit"),
        RECHARGE_GAME("recharge/game"),
        RECHARGE_QQ("recharge/qq"),
        RECHARGE_MOBILE("recharge/mobile"),
        RECHARGE_DATA_TRAFFIC("recharge/dataTraffic"),
        PAYMENT("payment/index"),
        POINTS_MALL("points_mall"),
        POINTS_TASK("Points/tasks"),
        MEMBER("Marketing/member"),
        USER_WITHDRAW("user/withdraw"),
        USER_CHARGE("user/charge"),
        USER_INOUT("user/inout"),
        USER_CERTIFY("cert/index"),
        FEEDBACK("feedback"),
        TERMS("Index/agreement");

        private String url;

        UrlPage(String url) {
            this.url = url;
        }


        public String getUrl() {
            return url;
        }

    }
}
