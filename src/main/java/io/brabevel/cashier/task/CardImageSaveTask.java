/*
 * Draws a printable counter card around a QR bitmap, saves it as a JPEG in a subfolder of the
 * public Pictures directory and registers it with the gallery. onPreExecute shows a progress
 * dialog, doInBackground renders and writes the image through renderCard, and onPostExecute toasts
 * the outcome, notifies the listener and triggers media scans. The static saveReady flag is shared
 * by all instances: renderCard clears it and only onPostExecute sets it again, so a save started
 * while another is running returns false at once.
 */
package io.brabevel.cashier.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.helper.AppDataHelper;

import net.zenviza.android.util.BitmapUtils;
import net.zenviza.android.util.ResourceUtils;
import net.zenviza.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 描述: 合成并保存台卡图片Task.<br>
 *
 */
public class CardImageSaveTask extends BaseTask {
  private static boolean saveReady = true;
  /**
   * Set by renderCard and read by onPostExecute for scanning and gallery insertion, so it always
   * refers to the file of the latest render.
   */
  File imageFile;
  private Bitmap cardBitmap;
  private String amount;

  /**
   * 构造方法，通过 context(用于显示必要的ui)、二维码图片及定额金额构造任务
   */
  public CardImageSaveTask(Activity context, Bitmap cardBitmap, String amount) {
    super(context);
    this.cardBitmap = cardBitmap;
    this.amount=amount;
  }

  @Override
  protected void onPreExecute() {
    log.debug("存储台卡图片-ing");
    super.onPreExecute();
    showProgress("保存中，请稍候！", true);
  }

  /**
   * 后台任务实现，在此方法内不可以访问UI，则在此方法中，最多更新进度，核心任务都不能依赖外界
   */
  protected Boolean saveCard(Object... params) {
    super.doInBackground(params);
    return renderCard((Activity) context, cardBitmap,amount);
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return saveCard(params);
  }

  /**
   * 在 doInBackground 执行完成后，此方法被调用，当前方法运行在UI主线程，用于更新UI。<br>
   * 提示：如果 task 被取消掉了，则此方法不会被调用
   */
  @Override
  protected void onPostExecute(Object result) {
    boolean success = (boolean) result;
    String msg = success ?
        ("台卡已保存到" + getSaveDir().getAbsolutePath()) :
        "台卡保存失败，请重试";
    // Re-armed on both outcomes, including renderCard failures that happened after it had cleared
    // the flag.
    saveReady = true;
    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    super.onPostExecute(result);
    if (success) {
      if (listener != null) {
        listener.onFinished(context, true);
      }
      log.debug("存储台卡图片-success");
      context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + getSaveDir())));
      context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imageFile.getAbsolutePath())));

      try {
        // 其次把文件插入到系统图库
        MediaStore.Images.Media.insertImage(context.getContentResolver(),
            imageFile.getAbsolutePath(), imageFile.getName(), null);
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    } else {
      log.debug("存储台卡图片-fail");
    }
  }
  private File getSaveDir() {
    File sysDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    return new File(sysDir.getAbsolutePath() + "/壹收银");
  }

  /**
   * 合成台卡图案并保存到文件
   *
   * @param act    用于读取资源的 Activity
   * @param bitmap 二维码图片
   * @param amount 定额金额，可为空
   * @return 是否保存成功
   */
  private boolean renderCard(Activity act, Bitmap bitmap, String amount) {
    // The flag is cleared before any file work, so any later call made during this save is
    // rejected.
    if (!saveReady) return false;

    saveReady = false;
    File dir = getSaveDir();
    if (!dir.exists()) {
      boolean created = dir.mkdirs();
      if (!created) return false;
    }
    String amountPart="";
    if(!StringUtils.isEmpty(amount)){
      amountPart="-定额"+amount;
    }
    // For amount "50" the name becomes the app name followed by "-台卡-定额50.jpg"; an existing file
    // with that name is reused rather than recreated.
    String fileName = AppDataHelper.loadAppInfo().getName() + "-台卡" +amountPart+ ".jpg";
    imageFile = new File(dir, fileName);
    if (!imageFile.exists()) {
      try {
        // A false from createNewFile aborts with false, but an IOException is only printed and
        // drawing continues.
        boolean created = imageFile.createNewFile();
        if (!created) return false;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    int qrImgPixW = bitmap.getScaledWidth(new Canvas());
    // Layout numbers are design units on a 375 × 528.5 card, scaled so the QR's real width matches
    // 210 units: a 420 px QR gives factor 2 and a 750 × 1057 px card.
    float factor = qrImgPixW / 210f;

    int cardPixH = (int) (528.5 * factor);
    int cardPixW = (int) (375F * factor);
    Bitmap cardBackground = Bitmap.createBitmap(cardPixW, cardPixH, Bitmap.Config.ARGB_8888);// 背景
    Canvas drawer = new Canvas();
    drawer.setBitmap(cardBackground);
    Paint paint = new Paint();

    // 背景画刷
    paint.setColor(Color.rgb(255, 98, 68));
    // Fills the card with the header colour; the white rectangle drawn next covers everything from
    // 90 units down, leaving only a top band.
    drawer.drawRect(0, 0, 375F * factor, cardPixH * factor, paint);

    // 整体背景
    paint.setColor(Color.WHITE);
    drawer.drawRect(0, 90F * factor, 375F * factor, cardPixH * factor, paint);

    // 顶部 logo
    paint.setColor(ResourceUtils.getColor(act, R.color.orange));
    Bitmap bintLogo = BitmapFactory.decodeResource(act.getResources(), R.drawable.i_logo2);
    int logoPixW = bintLogo.getScaledWidth(new Canvas());
    // Scales the logo to 48 units wide: with factor 2 and a 192 px logo, logoFactor is 2 and the
    // result is 96 px. The crop uses the width as both sides.
    float logoFactor = logoPixW / (48F * factor);
    Matrix logoMatrix = new Matrix();
    logoMatrix.postScale(1 / logoFactor, 1 / logoFactor);
    bintLogo = Bitmap.createBitmap(bintLogo, 0, 0, logoPixW, logoPixW, logoMatrix, true);
    drawer.drawBitmap(bintLogo, (75F+45F) * factor, 26F * factor, paint);

    // 顶部标题
    paint.setColor(Color.WHITE);
    paint.setTextSize(28F * factor);
    drawer.drawText("壹收银", (88F+95F) * factor, 60F * factor, paint);

    // 二维码
    Matrix qrMatrix = new Matrix();
    qrMatrix.postScale(1.6F, 1.6F);
    // Enlarges the QR 1.6 times and centres it: with factor 2, 420 px becomes 672 px and
    // childSpace is (750 − 672) / 2 = 39.
    Bitmap qrBitmap = Bitmap.createBitmap(bitmap, 0, 0, qrImgPixW, qrImgPixW, qrMatrix, true);
    int qrPixW = qrBitmap.getScaledWidth(new Canvas());
    int childSpace = (cardPixW - qrPixW) / 2;
    paint.setColor(Color.WHITE);
    drawer.drawRect(childSpace, (51F + 117F) * factor, childSpace + qrPixW, qrPixW + (51F + 117F) * factor, paint);
    paint.setColor(Color.BLACK);
    drawer.drawBitmap(qrBitmap, childSpace, (117F) * factor, paint);

    // 扫码提示
    paint.setColor(Color.BLACK);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(30F * factor);
    // From here text is centre-aligned, so x is the midpoint; cardPixW / 2 is integer division.
    drawer.drawText("支付宝、微信扫一扫", cardPixW / 2, (34F + 100F) * factor, paint);

    if(!StringUtils.isEmpty(amount)){
      paint.setColor(ResourceUtils.getColor(act, R.color.orange));
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setTextSize(30F * factor);
      drawer.drawText(amount, cardPixW / 2, 452F * factor, paint);
    }

    // 底部支付方式
    Bitmap wechatLogo = BitmapFactory.decodeResource(act.getResources(), R.drawable.i_wechat_logo_blue);
    drawer.drawBitmap(wechatLogo, (10F + 45F) * factor, (470F + 15F) * factor, paint);

    paint.setColor(Color.BLACK);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(20F * factor);
    drawer.drawText("微信支付", (20F + 25F + 88F) * factor, 504F * factor, paint);

    Bitmap zfbLogo = BitmapFactory.decodeResource(act.getResources(), R.drawable.i_alipay);
    drawer.drawBitmap(zfbLogo, (180F + 25F) * factor, (470F + 15F) * factor, paint);
    paint.setColor(Color.BLACK);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(20F * factor);
    drawer.drawText("支付宝", (210F + 56F) * factor, 504F * factor, paint);

    paint.setColor(Color.BLACK);
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(15F * factor);
    drawer.drawText("|", cardPixW / 2, 504F * factor, paint);


    drawer.save(Canvas.ALL_SAVE_FLAG);
    drawer.restore();

    // This write result is what renderCard returns and what onPostExecute reports.
    boolean savedToFile = BitmapUtils.saveToFile(cardBackground, imageFile);

    // Re-points the canvas at a throwaway 1×1 bitmap so it no longer targets the card bitmap
    // before that is recycled.
    Bitmap dfImg = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    drawer.setBitmap(dfImg);
    dfImg.recycle();
    zfbLogo.recycle();
    cardBackground.recycle();
    System.gc();
    return savedToFile;
  }
}
