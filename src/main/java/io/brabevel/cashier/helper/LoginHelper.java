/*
 * Keeps the signed-in account in a static field, backed by JSON under user_info in the login_user
 * preference store, alongside the last used phone number. Readers use the in-memory account first
 * and fall back to loading the stored JSON, while saving writes to both places. logout blanks the
 * stored JSON, clears the field, clears the merchant data through AppDataHelper and clears the
 * WebView cookies.
 */
package io.brabevel.cashier.helper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.brabevel.cashier.MyApplication;
import io.brabevel.cashier.activity.WebViewActivity;
import io.brabevel.cashier.entity.Account;

import net.zenviza.android.util.PreferenceHelper;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.StringUtils;

public class LoginHelper {

    private static Logger log = LoggerFactory.getLogger("LoginHelper");
    /**
     * Null until loaded or saved. loadLoginUserLocal never sets it back to null; only logout does.
     */
    private static Account loginUser;


    public static boolean isLoggedIn() {
        if (loginUser == null) {
            loadLoginUserLocal();
        }
        return loginUser != null ? true : false;
    }

    /**
     * Returns false and leaves loginUser as it was when the stored string is empty.
     */
    public static boolean loadLoginUserLocal() {
        PreferenceHelper prefs = new PreferenceHelper(MyApplication.getInstance(), "login_user");
        String userJson = prefs.get("user_info");
        boolean success = false;
        if (!StringUtils.isEmpty(userJson)) {
            log.debug("获取本地存储的用户信息-success");
            loginUser = GsonUtils.fromJson(userJson, Account.class);
            success = true;
        }
        return success;
    }

    public static void saveLoginUser(Account account) {
        PreferenceHelper prefs = new PreferenceHelper(MyApplication.getInstance(), "login_user");
        loginUser = account;
        log.debug("saveUserData2Local - {}", loginUser);
        prefs.put("user_info", GsonUtils.toJson(account));
    }


    public static void savePhone(String phone) {
        PreferenceHelper prefs = new PreferenceHelper(MyApplication.getInstance(), "login_user");
        prefs.put("login_user_phone", phone);
    }

    public static String getSavedPhone() {
        PreferenceHelper prefs = new PreferenceHelper(MyApplication.getInstance(), "login_user");
        return prefs.get("login_user_phone");
    }


    public static void logout() {
        log.debug("清空登录用户信息");
        PreferenceHelper prefs = new PreferenceHelper(MyApplication.getInstance(), "login_user");
        loginUser = null;
        // Logged-out is marked by an empty string rather than a removed key, and
        // loadLoginUserLocal treats it as no user.
        prefs.put("user_info", "");
        AppDataHelper.clearAppInfo();  //同步情空商家的AppInfo

        //清空h5的登录
        WebViewActivity.clearCookies();
    }


    /**
     * Returns a clone, so callers can change it without touching the cached account. With no
     * stored user, or if cloning throws, the result is a blank new Account rather than null.
     */
    public static Account getLoginUserCopy() {
        Account loginUserCopy = new Account();
        try {
            if (loginUser == null) {
                loadLoginUserLocal();
                if (loginUser == null) {
                    log.error("获取的本地loginUser为空");
                    return loginUserCopy;
                }
                loginUserCopy = loginUser.clone();
            } else {
                loginUserCopy = loginUser.clone();
            }

        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return loginUserCopy;
    }


}
