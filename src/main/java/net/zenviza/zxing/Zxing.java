/*
 * Builds QR code bitmaps, and collects the look and behaviour of the scan screen through chained
 * setters that each return this. Colour setters turn a resource id into a colour value at once
 * through the activity, while sizes, distances, texts and flags are stored as given. to() opens
 * the scan screen if the camera permission is already held; otherwise it asks for the permission
 * with requestCode. The caller must then pass the permission result to toOnGrantPermissions, which
 * opens the screen when access is granted. Opening stores this instance in the static running
 * field before starting CaptureActivity.
 */
package net.zenviza.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Collections;

import net.zenviza.android.permission.AppPermission;

/**
 * 二维码生成与扫码界面
 * <p>
 * 扫码界面的样式由各 set 方法设置（颜色为资源id，字体大小单位sp，距离单位dp），{@link #to()} 打开扫码界面。
 */
public class Zxing {

    /** 申请相机权限的请求码，即扫码用途的 {@link AppPermission#SCAN_QR} */
    public static final int requestCode = AppPermission.SCAN_QR.RequestCode();

    /** 当前打开的扫码设置（扫码界面从这里读取样式与监听器） */
    static Zxing running;

    /**
     * Used to resolve colour resources in the setters and to start the scan screen and request
     * permission.
     */
    private final Activity activity;

    /**
     * Fields keep their defaults until a setter runs; backBtnBackground and the three padding
     * fields start at 0.
     */
    int toolBarColor = Color.BLACK;
    String title = "";
    int titleTextSize = 17;
    int titleColor = Color.WHITE;
    int backBtnBackground;
    int scanBoxColor = Color.WHITE;
    float scanBoxScale = 0.8f;
    String topPromptText = "";
    int topPromptPaddingbottom;
    int topPromptTextSize = 48;
    String topPromptText2 = "";
    int topPromptPaddingbottom2;
    int topPromptTextSize2 = 13;
    String promptText = "";
    int promptTextSize = 14;
    int promptPaddingTop;
    boolean vibrate;
    boolean bee;
    OnGetCodeFinishListener listener;

    public Zxing(Activity activity) {
        this.activity = activity;
    }

    /**
     * 生成二维码图片
     *
     * @return 黑白二维码，内容无法编码时为 null
     */
    public static Bitmap createQRCode(String text, int width, int height) {
        // The UTF-8 character set hint lets text outside ASCII be encoded rather than failing.
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        } catch (WriterException e) {
            // Text the writer cannot encode gives null instead of an exception, so callers must
            // check the result.
            return null;
        }
        // The matrix size is read back rather than taken from width and height, so the bitmap
        // always matches the matrix.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major layout: for w = 200, module (x=3, y=2) goes to index 2*200+3 = 403,
                // the order setPixels below expects with stride w.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** toolbar与状态栏颜色 */
    public Zxing setToolBarAndStatusBarColor(int colorRes) {
        // The colour is resolved here, so the field holds the colour value, not the resource id.
        toolBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public Zxing setTitle(String title) {
        this.title = title;
        return this;
    }

    public Zxing setTitleTextSize(int size) {
        titleTextSize = size;
        return this;
    }

    public Zxing setTitleColor(int colorRes) {
        titleColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    /** toolbar上返回按钮背景（drawable资源id） */
    public Zxing setBackBtnBackground(int drawableRes) {
        // Unlike the colour setters, this keeps the raw drawable id.
        backBtnBackground = drawableRes;
        return this;
    }

    public Zxing setScanBoxColor(int colorRes) {
        scanBoxColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    /** 扫码框边长占屏幕宽度的比例 */
    public Zxing setScanBoxScale(float scale) {
        scanBoxScale = scale;
        return this;
    }

    /** 扫码框上方主提示文字 */
    public Zxing setTopPromptText(String text) {
        topPromptText = text;
        return this;
    }

    /** 主提示文字与toolbar的距离 */
    public Zxing setTopPromptPaddingbottom(int dp) {
        topPromptPaddingbottom = dp;
        return this;
    }

    public Zxing setTopPromptTextSize(int size) {
        topPromptTextSize = size;
        return this;
    }

    /** 扫码框上方次提示文字 */
    public Zxing setTopPromptText2(String text) {
        topPromptText2 = text;
        return this;
    }

    /** 主提示文字与次提示文字的距离 */
    public Zxing setTopPromptPaddingbottom2(int dp) {
        topPromptPaddingbottom2 = dp;
        return this;
    }

    public Zxing setTopPromptTextSize2(int size) {
        topPromptTextSize2 = size;
        return this;
    }

    /** 扫码框下方提示文字 */
    public Zxing setPromptText(String text) {
        promptText = text;
        return this;
    }

    public Zxing setPromptTextSize(int size) {
        promptTextSize = size;
        return this;
    }

    /** 下方提示文字与扫码框的距离 */
    public Zxing setPromptPaddingTop(int dp) {
        promptPaddingTop = dp;
        return this;
    }

    /** 扫到后是否振动 */
    public Zxing enableVibrate(boolean enable) {
        vibrate = enable;
        return this;
    }

    /** 扫到后是否蜂鸣 */
    public Zxing enableBee(boolean enable) {
        bee = enable;
        return this;
    }

    public Zxing setonGetCodeFinishListener(OnGetCodeFinishListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 打开扫码界面；没有相机权限时先以 {@link #requestCode} 申请权限
     */
    public void to() {
        // With permission already granted, the screen opens at once; otherwise only the request is
        // made, and the screen opens later through toOnGrantPermissions.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCode);
        } else {
            open();
        }
    }

    /**
     * 权限申请结果回来后调用：相机权限已授予时打开扫码界面
     *
     * @return 是否已授予相机权限（并已打开扫码界面）
     */
    public boolean toOnGrantPermissions(int code, int[] grantResults) {
        // Only the camera is requested, so only grantResults[0] is checked; an empty array from a
        // cancelled request returns false without opening.
        if (code == requestCode && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            open();
            return true;
        }
        return false;
    }

    private void open() {
        // Must be set before startActivity so the new screen finds these settings in running.
        running = this;
        activity.startActivity(new Intent(activity, CaptureActivity.class));
    }
}
