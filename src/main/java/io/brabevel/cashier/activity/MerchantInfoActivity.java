/*
 * Shows the shop's stored details (name, province-city-district address, code URL and verification
 * type) with its logo, and each row opens its edit screen or a web page. The rows are refilled
 * from AppDataHelper in every onResume, so changes made in the edit screens show on return, while
 * the logo is loaded once in initView. Changing the logo runs through several callbacks. A tap
 * opens the photo pick dialog, and a permission grant starts the camera or the album.
 * onActivityResult sends the chosen image to cropping and then the cropped file to uploadLogo,
 * whose listener shows the new thumbnail and runs DisableStoreTask with the new image id.
 */
package io.brabevel.cashier.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.adapter.ImageLoaderUtil;
import io.brabevel.cashier.entity.CertifyType;
import io.brabevel.cashier.entity.ImageInfo;
import io.brabevel.cashier.entity.Merchant;
import io.brabevel.cashier.helper.AppDataHelper;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.helper.IntentHelper;
import io.brabevel.cashier.helper.UrlManager;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.DisableStoreTask;
import io.brabevel.cashier.task.LogoUploadTask;
import io.brabevel.cashier.view.InfoItem;

import net.zenviza.android.util.ToastUtils;

import java.io.File;

/**
 * 店铺信息的界面。
 */
public class MerchantInfoActivity extends BaseCashierActivity implements View.OnClickListener {

    /**
     * Row views are looked up once in initView and filled in onResume; logoView is also updated
     * from the upload task's callback.
     */
    private ImageView logoView;
    private InfoItem nameItem;
    private InfoItem addrItem;
    private InfoItem deccaItem;
    private InfoItem certifyItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_merchant);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read afresh on every resume, so values changed in the name or address screens opened
        // from onClick show when the user comes back here.
        Merchant merchant = AppDataHelper.loadAppInfo();
        if (merchant == null) {
            log.warn("本地数据为空，逻辑错误！！！");
        } else {
            nameItem.setValue(merchant.getName());

            // Joined as province-city-district; for example, area names A, B and C give "A-B-C".
            String pca = merchant.getProvince().getAreaName()
                    + "-" + merchant.getCity().getAreaName()
                    + "-" + merchant.getDistrict().getAreaName();
            addrItem.setValue(pca);

            deccaItem.setValue(merchant.getOneCodeUrl());

            int certifyType = merchant.getVerifiedType();
            // The stored numeric type is shown as a name through CertifyType.SwitchName rather
            // than as the raw number.
            certifyItem.setValue(CertifyType.SwitchName(certifyType));

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merchant_item://点击更换Logo
                // Starts the logo change, which this class continues in onActivityResult once
                // capture, album pick or cropping returns.
                CommonUtils.showPhotoPickDialog(this);
                break;
            case R.id.merchant_name://商家名称
                startActivity(new Intent(this, ModifyMerchantNameActivity.class));
                break;
            case R.id.merchant_addr://商家地址
                startActivity(new Intent(this, ModifyMerchantAddrActivity.class));
                break;
            case R.id.merchant_decca://商家德卡
                startActivity(new Intent(this, DeccaActivity.class));
                break;
            case R.id.merchant_certify://商家认证类型
                //跳转到网页
                UrlManager.openPage(this, UrlManager.UrlPage.USER_CERTIFY);
                break;
            default:
                break;
        }
    }

    /**
     * Only the first result is read, so each request code must ask for exactly one permission. An
     * empty result, as from a cancelled request, counts as refused.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            // A grant starts the matching source directly: camera permission opens photo capture,
            // and storage permission opens the album.
            if (requestCode == net.zenviza.android.permission.AppPermission.CAMERA.RequestCode()) {
                IntentHelper.CaptureHelper.capturePhoto(this);

            } else if (requestCode == net.zenviza.android.permission.AppPermission.WRITE_EXTERNAL_STORAGE.RequestCode()) {
                IntentHelper.PickAlbumHelper.openAlbum(this);
            }
        } else {
            if (requestCode == net.zenviza.android.permission.AppPermission.CAMERA.RequestCode()) {
                ToastUtils.show("相机被禁用，无法拍照");
                log.warn("相机被禁用，无法拍照");
            } else if (requestCode == net.zenviza.android.permission.AppPermission.WRITE_EXTERNAL_STORAGE.RequestCode()) {
                ToastUtils.show("读写存储卡权限被禁用，请更改权限");
                log.warn("读写存储卡被禁用，无法打开相册");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled capture, pick or crop, is ignored and the
        // current logo stays.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1101: // 拍照
                    File photo = IntentHelper.CaptureHelper.getPhotoFile();
                    if (photo != null && photo.exists()) {
                        // Both capture and album pick go through cropping; only the last flag
                        // differs, true here and false for the album.
                        IntentHelper.CropHelper.startCrop(this, photo.getAbsolutePath(), true);
                    } else {
                        Toast.makeText(this, "图片不存在！", Toast.LENGTH_SHORT).show();
                        log.warn("图片不存在！");
                    }
                    break;

                case 1102: // 从相册选取
                    String path = IntentHelper.PickAlbumHelper.getPathFromIntent(this, data);
                    File file = new File(path);

                    if (file.exists()) {
                        IntentHelper.CropHelper.startCrop(this, file.getAbsolutePath(), false);
                    } else {
                        Toast.makeText(this, "图片无效，请选取其它或通过拍照", Toast.LENGTH_LONG).show();
                    }
                    break;

                case 1103: // 裁剪
                    // 清除原来的拍照文件
                    IntentHelper.CropHelper.deleteSourceFile();
                    // A null output URI means there is no cropped file to send, so nothing is
                    // uploaded.
                    Uri uri = IntentHelper.CropHelper.getOutputUri();
                    if (uri == null) {
                        Toast.makeText(this, "图片裁剪失败", Toast.LENGTH_LONG).show();
                    } else {
                        uploadLogo(uri.getPath());
                    }

                    break;
            }
        }
    }

    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.toolbar_title);
        titleTv.setText("我的门店");
        logoView = (ImageView) findViewById(R.id.merchant_icon);
        nameItem = (InfoItem) findViewById(R.id.merchant_name);
        addrItem = (InfoItem) findViewById(R.id.merchant_addr);
        deccaItem = (InfoItem) findViewById(R.id.merchant_decca);
        certifyItem = (InfoItem) findViewById(R.id.merchant_certify);

        // 初始化logo图片加载的占位图
        ImageLoaderUtil.initImageLoader(this, R.drawable.i_merchant_logo, R.drawable.i_merchant_logo, R.drawable.i_merchant_logo);

        // The logo is loaded only here, once per creation; onResume does not reload it, so a new
        // logo appears only through the upload callback.
        ImageInfo logoImage = AppDataHelper.loadAppInfo().getLogoImage();
        if (logoImage != null) {
            ImageLoaderUtil.displayImage(logoImage.getThumbnailImageUrl(), logoView);
        }


    }

    private void uploadLogo(String imagePath) {
        //上传新的Logo
        //更新UI
        if (net.zenviza.android.util.NetworkUtils.isNetworkAvailable(this)) {
            LogoUploadTask task = new LogoUploadTask(this);
            task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context context, boolean success, Object... result) {
                    if (success) {
                        // On success the task's first result is the new ImageInfo. Its thumbnail
                        // URL replaces the shown logo, and its image id is passed to
                        // DisableStoreTask.
                        ImageInfo imageInfo = (ImageInfo) result[0];
                        ImageLoaderUtil.displayImage(imageInfo.getThumbnailImageUrl(), logoView);
                        DisableStoreTask disableStoreTask = new DisableStoreTask(MerchantInfoActivity.this, imageInfo.getImageId());
                        disableStoreTask.execute();
                    }
                }
            });
            task.execute(imagePath, true);
        }
    }

}
