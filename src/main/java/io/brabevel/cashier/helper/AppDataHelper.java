/*
 * Keeps the merchant record as a JSON string under the key app_info in the interface_data
 * preference store, along with a static flag, cached, that loadAppInfo sets from whether that
 * string is empty. Saving, clearing and loading all go through this one store. fetchAppInfo first
 * calls loadAppInfo to refresh the flag. Only when nothing is stored and the network is available
 * does it start a MerchantInfoTask, whose success callback writes the returned merchant back
 * through saveAppInfo.
 */
package io.brabevel.cashier.helper;

import android.app.Activity;
import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.brabevel.cashier.MyApplication;
import io.brabevel.cashier.entity.Merchant;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.MerchantInfoTask;

import net.zenviza.android.util.NetworkUtils;
import net.zenviza.android.util.PreferenceHelper;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.StringUtils;

public class AppDataHelper {
    private static Logger log = LoggerFactory.getLogger("AppDataHelper");
    /**
     * Set true by every save, including an empty one; reset by clearAppInfo and by loadAppInfo
     * when the stored string is empty.
     */
    private static boolean cached = false;


    public static void saveAppInfo(String json) {
        if (StringUtils.isEmpty(json)) {
            log.debug("清空本地商家信息..");
        } else {
            log.debug("存储商家信息到本地..");
        }
        PreferenceHelper prefs = new PreferenceHelper(MyApplication.getInstance(), "interface_data");
        prefs.put("app_info", json);
        cached = true;
    }

    public static void saveAppInfo(Merchant merchant) {
        String json = GsonUtils.toJson(merchant);
        saveAppInfo(json);
    }

    public static void clearAppInfo() {
        // saveAppInfo sets cached to true even for an empty string, so the flag must be reset
        // after this call, not before it.
        saveAppInfo("");
        cached = false;
    }

    public static Merchant loadAppInfo() {
        log.debug("获取local商家信息..");
        // Returned unchanged when nothing is stored, so a missing record gives callers an empty
        // Merchant rather than null.
        Merchant merchant = new Merchant();

        PreferenceHelper prefs = new PreferenceHelper(MyApplication.getInstance(), "interface_data");
        String json = prefs.get("app_info");
        if (StringUtils.isEmpty(json)) {
            cached = false;
        } else {
            merchant = GsonUtils.fromJson(json, Merchant.class);
            cached = true;
        }
        return merchant;
    }


    public static void fetchAppInfo(Activity activity) {
        // Called only for its effect on cached; the returned merchant is discarded.
        loadAppInfo();
        if (!cached) {
            log.debug("本地不存在商家信息，重新获取..");
            if (NetworkUtils.isNetworkAvailable(activity)) {
                MerchantInfoTask task = new MerchantInfoTask(activity);
                task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                    @Override
                    public void onFinished(Context ctx, boolean success, Object... params) {
                        if (success) {
                            Merchant merchant = (Merchant) params[0];
                            if (merchant != null) {
                                saveAppInfo(GsonUtils.toJson(merchant));
                            }
                        }
                    }
                });
                // Runs asynchronously. The merchant is persisted only when success is true and
                // params[0] is non-null. On failure, or when there is no network, nothing is
                // stored and cached stays false.
                task.execute();
            }
        }
    }
}
