/*
 * Shows the merchant's table-card QR code and lets it be saved as an image. initViews draws the
 * code from a locally stored URL when one exists; otherwise loadQrCodeFromServer asks the server
 * through CreateOrderTask and draws the returned URL. qrBitmap is the shared state: it feeds the
 * image view and the save task started by onSaveClick or onRequestPermissionsResult, and it is
 * recycled in onDestroy. While no code is shown, the image stays clickable so a tap retries the
 * server request.
 */
package io.brabevel.cashier.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.helper.AppDataHelper;
import io.brabevel.cashier.entity.QrCode;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.CardImageSaveTask;
import io.brabevel.cashier.task.CreateOrderTask;

import net.zenviza.android.permission.AppPermission;
import net.zenviza.android.util.NetworkUtils;
import net.zenviza.android.util.ResourceUtils;
import net.zenviza.android.util.ToastUtils;
import net.zenviza.util.StringUtils;
import net.zenviza.zxing.Zxing;

public class DeccaActivity extends BaseCashierActivity implements View.OnClickListener {

    private ImageView qrImageView;
    /**
     * Null until a code is drawn; onSaveClick refuses to save while it is null.
     */
    private Bitmap qrBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentBackground(ResourceUtils.getColor(this, R.color.orange));
        setContentView(R.layout.activity_decca);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (qrBitmap != null && !qrBitmap.isRecycled()){
            // Recycled only once the activity is destroyed, because the image view displays this
            // bitmap until then.
            qrBitmap.recycle();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.decca_decca_iv:
                loadQrCodeFromServer();
                break;

            default:
                break;
        }


    }


    /**
     * Saves only when a bitmap exists and requestPermission returns true; otherwise a toast shows,
     * and a grant reported later to onRequestPermissionsResult starts the same save task.
     */
    public void onSaveClick(View view){
        if (qrBitmap == null){
            Toast.makeText(DeccaActivity.this, "二维码加载失败，请点击重新加载！", Toast.LENGTH_LONG).show();
            return;
        }

        if (AppPermission.WRITE_EXTERNAL_STORAGE.requestPermission(DeccaActivity.this)) {

            // 生成图片任务
            new CardImageSaveTask(DeccaActivity.this, qrBitmap, "").execute();
        }
        else{
            Toast.makeText(DeccaActivity.this, "存储权限被禁止，请开启！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first entry of grantResults is read, and the request code decides whether
        // anything happens. An empty result, as from a cancelled request, counts as refused.
        boolean result = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (result) {
            // Any other request code is ignored, even when granted.
            if (requestCode == AppPermission.WRITE_EXTERNAL_STORAGE.RequestCode()) {
                // 生成图片任务
                new CardImageSaveTask(DeccaActivity.this, qrBitmap, "").execute();
            }
        } else {
            if (requestCode == AppPermission.WRITE_EXTERNAL_STORAGE.RequestCode()) {
                ToastUtils.show("读写存储卡权限被禁用，请更改权限");
                log.warn("读写存储卡被禁用，无法打开相册");
            }
        }
    }

    //**********************************************************************************************
    // private methods
    //**********************************************************************************************

    private void initViews(){

        ((TextView)findViewById(R.id.toolbar_title)).setText("我的台卡");
        ((Button)findViewById(R.id.toolbar_back)).setVisibility(View.VISIBLE);

        qrImageView = (ImageView)findViewById(R.id.decca_decca_iv);
        qrImageView.setOnClickListener(this);

        // get local cached qr card code
        String localCodeUrl = AppDataHelper.loadAppInfo().getOneCodeUrl();
        log.debug("获取本地台卡二维码..");
        if (StringUtils.isEmpty(localCodeUrl)){
            log.debug("本地台卡二维码为空..");
            loadQrCodeFromServer();
        }
        else {
            // A stored URL is encoded locally at 900 x 900 pixels without any network call, and
            // the view is made unclickable because there is nothing to retry.
            qrBitmap = Zxing.createQRCode(localCodeUrl, 900, 900);
            qrImageView.setPadding(0, 0, 0, 0);
            qrImageView.setBackgroundColor(ResourceUtils.getColor(this, R.color.white));
            qrImageView.setImageBitmap(qrBitmap);
            qrImageView.setClickable(false);
        }
    }

    private void loadQrCodeFromServer(){
        // Offline, nothing happens and the view stays clickable, so the user can tap again once
        // connected.
        if (NetworkUtils.isNetworkAvailable(this)) {
            CreateOrderTask createOrderTask = new CreateOrderTask(DeccaActivity.this);
            createOrderTask.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context context, boolean isSucceed, Object... result) {
                    if (isSucceed) {
                        QrCode qrCode = (QrCode) result[0];
                        qrBitmap = Zxing.createQRCode(qrCode.getQrcodeUrl(), 900, 900);
                        qrImageView.setImageBitmap(qrBitmap);
                        qrImageView.setPadding(0, 0, 0, 0);
                        qrImageView.setClickable(false);
                        // The styling matches the cached path in initViews, so both paths show the
                        // code the same way.
                        qrImageView.setBackgroundColor(ResourceUtils.getColor(DeccaActivity.this, R.color.white));
                    } else {
                        // failure then set clickable true for great a try
                        qrImageView.setClickable(true);
                    }
                }
            });
            // The order is created with amount 0.0, and the QR code URL in the result is what gets
            // drawn.
            createOrderTask.execute(0.0);
        }
    }
}
