/*
 * Shows a payment QR code for the amount passed in the launching intent's "fee" extra. It asks the
 * server for an order through CreateOrderTask, draws the returned URL as a 900×900 bitmap, and
 * lets the user save it as a card image or move on to DeccaActivity. qrBitmap is shared between
 * the order callback and both save paths. It stays null until an order succeeds, so a save is
 * refused until then. A failed order leaves the image clickable, so tapping it asks for the order
 * again.
 */
package io.brabevel.cashier.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.entity.QrCode;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.CardImageSaveTask;
import io.brabevel.cashier.task.CreateOrderTask;

import net.zenviza.android.permission.AppPermission;
import net.zenviza.android.util.NetworkUtils;
import net.zenviza.android.util.ResourceUtils;
import net.zenviza.android.util.ToastUtils;
import net.zenviza.zxing.Zxing;

public class QrCodeInfoActivity extends BaseCashierActivity implements View.OnClickListener {


	private Bitmap qrBitmap;
	/**
	 * Amount as read from the intent. It is shown with a "¥ " prefix, put on the saved card, and
	 * multiplied by 100 before it is sent to the order task.
	 */
	private double fee;

	private ImageView qrImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentBackground(ResourceUtils.getColor(this, R.color.orange));
		setContentView(R.layout.activity_qr);
		initViews();
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish, including the one right after DeccaActivity is opened, so each
		// exit from this page fades.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.qr_qr_iv:
				requestQrCode();
				break;

			case R.id.qr_decca:
				startActivity(new Intent(this, DeccaActivity.class));
				finish();
				break;

			case R.id.qr_save:
				if (qrBitmap == null) {
					Toast.makeText(this, "二维码加载失败，请点击重新加载！", Toast.LENGTH_LONG).show();
					return;
				}
				// If requestPermission returns true, the card is saved at once. Otherwise a toast
				// is shown, and a grant that arrives later starts the same save from
				// onRequestPermissionsResult.
				if (AppPermission.WRITE_EXTERNAL_STORAGE.requestPermission(this)) {
					new CardImageSaveTask(this, qrBitmap, "¥ " + fee).execute();
				} else {
					Toast.makeText(this, "存储权限被禁止，请开启！", Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[]
			grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as when the request is cancelled, counts as denied. Only the
		// first entry is checked, because the request asks for a single permission.
		boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
		if (granted) {
			if (requestCode == AppPermission.WRITE_EXTERNAL_STORAGE.RequestCode()) {
				new CardImageSaveTask(this, qrBitmap, "¥ " + fee).execute();
			}
		} else {
			if (requestCode == AppPermission.WRITE_EXTERNAL_STORAGE.RequestCode()) {
				ToastUtils.show("读写存储卡权限被禁用，请更改权限");
				log.warn("读写存储卡被禁用，无法打开相册");
			}
		}
	}

	private void initViews() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setBackgroundResource(R.color.orange);

		TextView title = (TextView) findViewById(R.id.toolbar_title);
		title.setText("收款二维码");
		title.setTextColor(Color.WHITE);

		Button backBtn = (Button) findViewById(R.id.toolbar_back);
		backBtn.setVisibility(View.VISIBLE);

		TextView feeView = (TextView) findViewById(R.id.qr_fee);
		qrImageView = (ImageView) findViewById(R.id.qr_qr_iv);
		qrImageView.setOnClickListener(this);
		// The assignment stores fee before it is formatted. A missing extra gives 0, so the page
		// then shows and orders a zero amount.
		feeView.setText("¥ " + CommonUtils.formatMoney(this.fee = getIntent().getDoubleExtra("fee", 0)));

		log.debug("接收到金额：{}", feeView.getText().toString());
		requestQrCode();
	}

	private void requestQrCode() {

		// With no network the method returns without a request or a message. The image keeps
		// whatever clickable state it had, so the user can tap again later.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			return;
		}
		CreateOrderTask task = new CreateOrderTask(this);
		task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
			@Override
			public void onFinished(Context context, boolean success, Object... results) {
				if (success) {
					QrCode qrcode = (QrCode) results[0];
					qrBitmap = Zxing.createQRCode(qrcode.getQrcodeUrl(), 900, 900);
					qrImageView.setImageBitmap(qrBitmap);
					qrImageView.setPadding(0, 0, 0, 0);
					// After a code is shown, a tap on it no longer creates a new order.
					qrImageView.setClickable(false);
					qrImageView.setBackgroundColor(ResourceUtils.getColor(QrCodeInfoActivity.this, R.color.white));
				} else {
					qrImageView.setClickable(true);
				}
			}
		});
		// Sends the amount in hundredths, for example a fee of 12.5 is passed as 1250.0.
		task.execute(fee * 100);
	}
}
