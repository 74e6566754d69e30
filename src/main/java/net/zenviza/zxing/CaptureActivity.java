/*
 * A scan screen that takes its settings from the static Zxing.running and finishes at once if
 * there is none. onCreate builds the layout in code: a toolbar, then a camera preview with a
 * ScanView overlay. The camera is opened in onResume and released in onPause. The preview display
 * is attached by whichever of onResume and surfaceCreated runs second, so it needs both camera and
 * surface. Each preview frame is decoded; the first success stops frames, vibrates or beeps if
 * set, calls the listener and finishes. onDestroy clears Zxing.running when the screen is
 * finishing.
 */
package net.zenviza.zxing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫码界面：相机预览 + 扫码框，解出内容后交给 {@link OnGetCodeFinishListener} 并关闭
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private Zxing zxing;
    private SurfaceHolder holder;
    /**
     * Set and cleared by the surface callbacks, so showPreview runs only while the holder has a
     * surface.
     */
    private boolean hasSurface;
    private Camera camera;
    /**
     * Read in onResume and used in onPreviewFrame to interpret the raw frame bytes.
     */
    private int previewWidth;
    private int previewHeight;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Only created when zxing.bee is set; onDestroy releases it.
     */
    private ToneGenerator tone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Settings are handed over through a static field, not the intent, so they must be set
        // before this screen starts.
        zxing = Zxing.running;
        if (zxing == null) {
            finish();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar color needs API 21 or later; older versions keep the default.
            getWindow().setStatusBarColor(zxing.toolBarColor);
        }

        FrameLayout bar = new FrameLayout(this);
        bar.setBackgroundColor(zxing.toolBarColor);
        ImageView back = new ImageView(this);
        back.setBackgroundResource(zxing.backBtnBackground);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        backParams.leftMargin = dp(12);
        bar.addView(back, backParams);
        TextView title = new TextView(this);
        title.setText(zxing.title);
        title.setTextSize(zxing.titleTextSize);
        title.setTextColor(zxing.titleColor);
        bar.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        FrameLayout content = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        content.addView(preview);
        content.addView(new ScanView(this, zxing));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Toolbar is 56dp high; the preview area fills the rest.
        root.addView(bar, ViewGroup.LayoutParams.MATCH_PARENT, dp(56));
        root.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);

        holder = preview.getHolder();
        // Surface events arrive later, after layout, through surfaceCreated.
        holder.addCallback(this);
        if (zxing.bee) {
            tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws when the camera is busy and returns null when there is no back
            // camera; both cases close the screen.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            finish();
            return;
        }
        Camera.Parameters params = camera.getParameters();
        // Continuous focus is set only when the device supports it; otherwise the default mode
        // stays.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(params);
        }
        Camera.Size size = params.getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        // Rotates only the on-screen preview for portrait; the frame bytes passed to
        // onPreviewFrame stay in sensor orientation.
        camera.setDisplayOrientation(90);
        camera.setPreviewCallback(this);
        // On a resume the surface may already exist and surfaceCreated won't fire again, so the
        // display is attached here.
        if (hasSurface) {
            showPreview();
        }
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The callback is cleared before stopping and releasing, so no frame reaches a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (tone != null) {
            tone.release();
        }
        // Cleared only when finishing and only if it still holds this screen's settings, so a
        // rotation or a newer scan keeps its config.
        if (isFinishing() && Zxing.running == zxing) {
            Zxing.running = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void showPreview() {
        try {
            // If the surface can't host the preview, the screen closes.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            finish();
        }
    }

    /**
     * 解码一帧 NV21 预览（取整帧亮度），解出后振动/蜂鸣，回调监听器并关闭界面
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        // Uses the whole frame, not just the scan box: in NV21 the first width × height bytes are
        // luminance, e.g. 921600 bytes for 1280×720.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewWidth, previewHeight,
                0, 0, previewWidth, previewHeight, false);
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame; return and wait for the next one.
            return;
        }
        // Stops further frames so only one result reaches the listener.
        cam.setPreviewCallback(null);
        if (zxing.vibrate) {
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200);
        }
        if (tone != null) {
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
        }
        // The listener runs on the frame callback before finish.
        zxing.listener.onGetCodeFinish(this, result.getText());
        finish();
    }

    private int dp(float value) {
        // Converts dp to pixels, e.g. 12dp at density 3 gives 36.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 扫码框：框外半透明遮罩，框上方主/次提示文字，框下方提示文字
     */
    private static class ScanView extends View {

        private final Zxing zxing;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ScanView(Context context, Zxing zxing) {
            super(context);
            this.zxing = zxing;
            paint.setTextAlign(Paint.Align.CENTER);
        }

        private float px(int unit, float value) {
            return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            int dp = TypedValue.COMPLEX_UNIT_DIP;
            int sp = TypedValue.COMPLEX_UNIT_SP;
            // top1 and top2 are text baselines: each is the gap above the text plus its size,
            // stacked one after the other.
            float top1 = px(dp, zxing.topPromptPaddingbottom) + px(sp, zxing.topPromptTextSize);
            float top2 = top1 + px(dp, zxing.topPromptPaddingbottom2) + px(sp, zxing.topPromptTextSize2);
            // E.g. 1080×1600 at scale 0.7 gives a side of 756 and left 162; with top2 200, top is
            // (200 + 1600 - 756) / 2 = 522, which centers the box between top2 and the bottom
            // edge.
            float side = Math.min(w, h) * zxing.scanBoxScale;
            float left = (w - side) / 2;
            float top = (top2 + h - side) / 2;
            float right = left + side;
            float bottom = top + side;

            paint.setStyle(Paint.Style.FILL);
            // Half-transparent black (alpha 0x80) darkens the area outside the box.
            paint.setColor(0x80000000);
            canvas.drawRect(0, 0, w, top, paint);
            canvas.drawRect(0, bottom, w, h, paint);
            // The side strips span only the box height, so they don't overlap the top and bottom
            // strips.
            canvas.drawRect(0, top, left, bottom, paint);
            canvas.drawRect(right, top, w, bottom, paint);

            // Prompt text and the box outline share scanBoxColor.
            paint.setColor(zxing.scanBoxColor);
            paint.setTextSize(px(sp, zxing.topPromptTextSize));
            canvas.drawText(zxing.topPromptText, w / 2f, top1, paint);
            paint.setTextSize(px(sp, zxing.topPromptTextSize2));
            canvas.drawText(zxing.topPromptText2, w / 2f, top2, paint);
            paint.setTextSize(px(sp, zxing.promptTextSize));
            // Baseline sits below the box by the padding plus the text size.
            canvas.drawText(zxing.promptText, w / 2f,
                    bottom + px(dp, zxing.promptPaddingTop) + px(sp, zxing.promptTextSize), paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(px(dp, 2));
            // The 2dp stroke is centered on the box edges, half inside and half outside.
            canvas.drawRect(left, top, right, bottom, paint);
        }
    }
}
