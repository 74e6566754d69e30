/*
 * Gathers static helpers used across the app: 18-character ID-number prefix checks, building a
 * javascript: URL for a WebView call, naming a timestamped photo file, reporting errors with an
 * environment label, collecting and caching device details, showing photo-source and generic
 * dialogs, and formatting money. The photo choosers pass the user's pick through
 * AppPermission.requestPermission before handing off to IntentHelper's album or camera helpers,
 * whose results arrive later in the calling activity. loadDeviceInfo writes DeviceInfo JSON to the
 * DeviceInfo preference store when given an Activity and reads it back otherwise, so a
 * non-Activity context only sees what an earlier Activity call saved.
 */
package io.brabevel.cashier.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.brabevel.cashier.EnvironmentSettings;
import io.brabevel.cashier.MyApplication;
import io.brabevel.cashier.R;
import io.brabevel.cashier.entity.DeviceInfo;

import java.io.File;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;

import zenviza.net.tencentmta.MtaAnalytics;

import net.zenviza.ApiException;
import net.zenviza.android.enums.OsType;
import net.zenviza.android.permission.AppPermission;
import net.zenviza.android.util.DeviceUtils;
import net.zenviza.android.util.PreferenceHelper;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.FileUtils;
import net.zenviza.util.StringUtils;

public class CommonUtils {
    private static Logger log = LoggerFactory.getLogger("io.brabevel.cashier.common.CommonUtils");

    /**
     * Returns true only for an 18-character string starting with one of the six listed two-digit
     * prefixes. Any other length returns false without looking at the prefix, so an 18-character
     * value starting with 13 gives true while a 15-character one starting with 13 gives false.
     */
    public static boolean isSpecialRegionPrefix(String IdNumber) {
        if (IdNumber.length() == 18) {
            String[] prefix = new String[]{"10", "11", "12", "13", "14", "15"};
            for (String p : prefix) {
                if (IdNumber.startsWith(p)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Uses the same length rule as isSpecialRegionPrefix, but with the single prefix 28.
     */
    public static boolean isSpecialIdPrefix(String IdNumber) {
        if (IdNumber.length() == 18 && IdNumber.startsWith("28")) {
            return true;
        }
        return false;
    }


    /**
     * Wraps each parameter in single quotes and separates them with commas, so buildJsUrl("f",
     * "a", "b") yields javascript:f('a','b') and a call with no parameters yields javascript:f().
     */
    public static String buildJsUrl(String function, String... params) {
        StringBuilder sb = new StringBuilder("javascript:");
        sb.append(function).append("(");
        for (int i = 0; i < params.length; i++) {
            sb.append("'" + params[i] + "'");
            if (i != (params.length - 1)) {
                sb.append(",");
            }
        }
        sb.append(")");
        String url = sb.toString();
        log.debug("jsUrl = {}", url);
        return url;
    }


    public static File createPhotoFile(Context context) {
        String cachePath = FileUtils.getCachePath(context);
        // The pattern yyyyMMddHHmmss gives a 14-digit name at one-second resolution, so two calls
        // within the same second return the same path. Only a File path is built here; nothing is
        // created on disk.
        String fileName = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        String filePath = cachePath + File.separator + fileName;
        log.debug("拍照存储路径为： {}", filePath);
        return new File(filePath);
    }

    public static void reportApiError(ApiException apiError) {
        // The message is the error code, with the description appended after "; des: " only when
        // it is non-empty.
        String msg = "errorCode: " + apiError.getErrorCode();
        if (!StringUtils.isEmpty(apiError.getErrorDescr())) {
            msg += "; des: " + apiError.getErrorDescr();
        }
        reportException(msg, apiError);
    }


    public static void reportException(String msg, Exception e) {
        Context context = MyApplication.getInstance().getApplicationContext();
        // If the environment is none of the three checked values, the label stays as the bare
        // prefix with no suffix.
        String env = "environment：";
        if (EnvironmentSettings.getEnvironment() == EnvironmentSettings.Environment.Release) {
            env += "release";
        } else if (EnvironmentSettings.getEnvironment() == EnvironmentSettings.Environment.Test) {
            env += "test";
        } else if (EnvironmentSettings.getEnvironment() == EnvironmentSettings.Environment.Dev) {
            env += "develop";
        }
        MtaAnalytics.reportError(msg, e, context, "0.9.7", 18, env);
    }


    public static void reportMessage(String msg) {
        Context context = MyApplication.getInstance().getApplicationContext();
        String env = "environment：";
        if (EnvironmentSettings.getEnvironment() == EnvironmentSettings.Environment.Release) {
            env += "release";
        } else if (EnvironmentSettings.getEnvironment() == EnvironmentSettings.Environment.Test) {
            env += "test";
        } else if (EnvironmentSettings.getEnvironment() == EnvironmentSettings.Environment.Dev) {
            env += "develop";
        }
        // A fresh Exception is created so that a plain message can go through the same
        // error-reporting call; its stack trace points at this method.
        MtaAnalytics.reportError(msg, new Exception(), context, "0.9.7", 18, env);
    }


    /**
     * With an Activity, reads the screen size from the default display and the device fields from
     * Build, stores them as JSON and returns them. With any other context, returns the last stored
     * copy, or an empty DeviceInfo if nothing was stored.
     */
    public static DeviceInfo loadDeviceInfo(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        DeviceInfo device = new DeviceInfo();
        PreferenceHelper prefs = new PreferenceHelper(context, "DeviceInfo");

        if (context instanceof Activity) {
            Activity act = (Activity) context;
            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;

            // Build.SERIAL is kept as the device id whenever DeviceUtils.getDeviceId throws
            // SecurityException.
            String uuid = Build.SERIAL;
            try {
                uuid = DeviceUtils.getDeviceId(context);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            device.setDeviceId(uuid);
            device.setHeight(screenHeight);
            device.setWidth(screenWidth);
            device.setOsVersion(Build.VERSION.RELEASE);
            device.setOs(OsType.Android.getOsNo());
            device.setDeviceModel(Build.MODEL);

            prefs.put("device", GsonUtils.toJson(device));
        } else {
            String deviceJson = prefs.get("device");
            device = StringUtils.isEmpty(deviceJson) ? device : GsonUtils.fromJson(deviceJson, DeviceInfo.class);
        }
        return device;
    }

    /**
     * Builds a non-cancelable list dialog with the album at index 0 and the camera at index 1.
     * Both the items and the cancel button go through onPhotoSourceChosen, which tells them apart
     * by which.
     */
    public static void showPhotoChooser(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_title, null);
        TextView title = (TextView) view.findViewById(R.id.view_title);
        title.setText("选择照片");

        final String[] datas = new String[]{"相册", "拍照"};
        new AlertDialog.Builder(activity).setCustomTitle(view).setCancelable(false).setItems(datas, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPhotoSourceChosen(activity, dialog, which);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPhotoSourceChosen(activity, dialog, which);
            }
        }).show();
    }

    /**
     * The negative button passes DialogInterface.BUTTON_NEGATIVE (-2), which matches neither
     * branch and only dismisses. When requestPermission returns false the helper is not started,
     * yet the dialog still closes, so the user has to open the chooser again after granting.
     */
    private static void onPhotoSourceChosen(final Activity activity, DialogInterface dialog, int which) {
        //选择相册
        if (which == 0) {
            if (AppPermission.WRITE_EXTERNAL_STORAGE.requestPermission(activity)) {
                IntentHelper.PickAlbumHelper.openAlbum(activity);
            }
        } else if (which == 1) {
            if (AppPermission.CAMERA.requestPermission(activity)) {
                IntentHelper.CaptureHelper.capturePhoto(activity);
            }
        }
        dialog.dismiss();
    }


    /**
     * Shows a dialog built from view_photo_pick_up, anchored to the bottom and as wide as the
     * window. If the dialog has no window, it falls back to showPhotoChooser instead.
     */
    public static void showPhotoPickDialog(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.view_photo_pick_up, null);
        Button takePhotoBtn = (Button) view.findViewById(R.id.take_photo);
        Button openAlbumBtn = (Button) view.findViewById(R.id.open_album);
        Button cancelBtn = (Button) view.findViewById(R.id.dismiss);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window == null) {
            showPhotoChooser(activity);
            return;
        }
        window.setWindowAnimations(R.style.photoChooserStyle);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.width = window.getWindowManager().getDefaultDisplay().getWidth();
        attrs.gravity = Gravity.BOTTOM;
        attrs.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attrs);

        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike showPhotoChooser, the dialog stays open when requestPermission returns
                // false, so the user can tap again after granting.
                if (AppPermission.CAMERA.requestPermission(activity)) {
                    IntentHelper.CaptureHelper.capturePhoto(activity);
                    dialog.dismiss();
                }
            }
        });
        openAlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPermission.WRITE_EXTERNAL_STORAGE.requestPermission(activity)) {
                    IntentHelper.PickAlbumHelper.openAlbum(activity);
                    dialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Only an Activity context shows the dialog; any other context is logged and ignored. The
     * dialog is non-cancelable, so it closes only through one of its buttons.
     */
    public static void showDialog(Context context, String title, String message, String positiveButtonTxt, DialogInterface.OnClickListener positiveListener, String negativeButtonTxt, DialogInterface.OnClickListener negativeListener) {
        if (!(context instanceof Activity)) {
            log.warn("传入的content不是activity对象，无法显示对话框");
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.view_title, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.view_title);
        titleTextView.setText(title);

        new AlertDialog.Builder(context).setCancelable(false).setCustomTitle(view).setMessage(message).setPositiveButton(positiveButtonTxt, positiveListener).setNegativeButton(negativeButtonTxt, negativeListener).show();
    }

    /**
     * 仅显示一个确认对话框
     */
    public static void showConfirmDialog(Context context, String title, String message, DialogInterface.OnClickListener positiveListener) {
        // Passes the single labelled button and an empty negative label with no listener.
        showDialog(context, title, message, "确定", positiveListener, "", null);
    }


    /**
     * Uses the default locale's format with no grouping and at most two fraction digits. So 1234.5
     * gives 1234.5, 1234.567 gives 1234.57, and 3.0 gives 3; a null argument makes
     * NumberFormat.format throw.
     */
    public static String formatMoney(Double money) {
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setMaximumFractionDigits(2);
        return format.format(money);
    }

}
