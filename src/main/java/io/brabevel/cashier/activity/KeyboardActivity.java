/*
 * Lets a cashier key in an amount in yuan on an on-screen keypad, then either scan a customer's
 * payment code to collect it or open a QR-code screen for a fixed amount, depending on the boolean
 * passed to start(). The amount exists only as the text of feeView: every key press rewrites it
 * through KeyboardKeyListener, and the scan button, the permission callback and the payment
 * callback each parse it again. In collect mode the scan button opens a scanner built by
 * buildScanner(), whose callback passes the code to handleScanResult(). That method starts a
 * PaymentTask in fen and, on success, posts an order message, shows a dialog and resets the amount
 * to "0".
 */
package io.brabevel.cashier.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.fragment.HomeFragment;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.entity.Message;
import io.brabevel.cashier.entity.PayResult;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.PaymentTask;

import net.zenviza.android.util.NetworkUtils;
import net.zenviza.util.DateUtils;
import net.zenviza.util.StringUtils;
import net.zenviza.zxing.OnGetCodeFinishListener;
import net.zenviza.zxing.Zxing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 键盘输入页面
 */
public class KeyboardActivity extends BaseCashierActivity {

    /**
     * Sole holder of the entered amount. It is parsed with Double.parseDouble in several places,
     * so every write keeps it a parseable number such as "0", "12." or "12.5", and it still holds
     * the paid amount when the payment callback builds its message text.
     */
    private TextView feeView;
    /**
     * True selects scan-to-collect mode and false selects fixed-amount QR mode. The value is also
     * used as the fallback when the intent carries no extra.
     */
    private boolean collectType = true;//intent传递进来的收款方式

    /**
     * The extra key "isCollectType" must match the one read in onCreate, or the screen silently
     * falls back to collect mode.
     */
    public static void start(Context c, boolean isCollectType) {
        Intent intent = new Intent(c, KeyboardActivity.class);
        intent.putExtra("isCollectType", isCollectType);
        c.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keyboard);
        
        collectType = getIntent().getBooleanExtra("isCollectType",collectType);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The scanner shows the amount in its prompt, so a fresh scanner is built with it and
        // handed the permission outcome. A false return from toOnGrantPermissions is reported to
        // the user as a denied camera permission.
        double fee = Double.parseDouble(feeView.getText().toString());
        boolean result = buildScanner()
                .setTopPromptText("¥ " + fee)
                .toOnGrantPermissions(requestCode, grantResults);

        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        if (!result) {
            Toast.makeText(this, "您禁止了相机权限，如需扫码请到设置更改权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wires every keypad button to a KeyboardKeyListener and sets the labels for the current mode.
     * It must run after setContentView and before any key press, because the listener reads
     * feeView.
     */
    private void initViews() {
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        findViewById(R.id.keyboard_btn_0).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_00).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_1).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_2).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_3).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_4).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_5).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_6).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_7).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_8).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_9).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_delete).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_clean).setOnClickListener(new KeyboardKeyListener());
        findViewById(R.id.keyboard_btn_point).setOnClickListener(new KeyboardKeyListener());
        ((Button) findViewById(R.id.keyboard_btn_scan)).setOnClickListener(new KeyboardKeyListener());

        feeView = (TextView) findViewById(R.id.keyboard_fee);

        TextView explainView = (TextView) findViewById(R.id.keyboard_explain);
        TextView amountTxtView = (TextView) findViewById(R.id.textView);
        Button btn = ((Button) findViewById(R.id.keyboard_btn_scan));
        // Collect mode hides the explanation and labels the action button as collect. QR mode
        // shows the explanation and labels the button to generate a QR code.
        if(collectType){//是扫码收款跳转进来的
            explainView.setVisibility(View.GONE);
            btn.setText("收 款");
            toolbarTitle.setText("扫码收款");
            amountTxtView.setText("扫码金额");
        }else{
            explainView.setVisibility(View.VISIBLE);
            btn.setText("生成\r\n二维码");
            toolbarTitle.setText("定额台卡");
            amountTxtView.setText("收款金额");
        }
    }

    /**
     * Keeps no state of its own and reads and writes only feeView. That is why a separate instance
     * per button behaves the same as one shared instance.
     */
    private class KeyboardKeyListener implements View.OnClickListener {

        /**
         * Applies one key ("0"–"9", "00" or ".") to the amount. A second decimal point is dropped.
         * A zero amount without a point is replaced rather than appended to. Input past two
         * decimals is dropped, and any result of 100000 or more is refused with a toast.
         */
        private void appendKey(String key) {
            String feeStr = feeView.getText().toString();//输入框内原有的值
            double fee = 0;

            if (StringUtils.isBlank(feeStr)) {
                fee = 0;
            } else {
                //当已经存在小数点，又按小数点时，直接返回
                if (feeStr.contains(".") && key.equals(".")) {
                    return;
                } else {
                    fee = Double.parseDouble(feeStr);
                }
            }

            // For example, "0" followed by "7" becomes "7", not "07", and "0" followed by "."
            // becomes "0.". A text of "0.0" already contains a point, so it takes the append
            // branch even though its value is 0, and "5" then gives "0.05".
            if (fee == 0 && !feeStr.contains(".")) {//当前的金额为0且之前未无小数点时，重新赋值
                if(key.equals(".")){
                    feeStr = "0.";
                }else{
                    feeStr = key;
                }
                feeView.setText(feeStr);
            } else {//金额不为0或已经存在小数点时，检查上限后叠加字符
                //当已经存在小数点时，需要约束小数位
                if (feeStr.contains(".")) {
                   // Keys that would give more than two decimals are ignored: "1.25" takes no
                   // more digits, and "1.2" takes "0" but not "00".
                    if(feeStr.length() - feeStr.indexOf('.') - 1 + key.length() > 2){//如果超过两位小数，则不允许继续输入字符
                        return;
                    }
                }
                // Parses the text as it would look after the key; Java accepts a trailing point,
                // so "12." parses as 12.0. For example, "9999" plus "9" gives 99999 and is
                // accepted, while "99999" plus "0" gives 999990 and is refused. The largest
                // reachable amount is 99999.99.
                double feePrev = Double.parseDouble(feeStr + key);
                if (feePrev >= 1E5) {
                    Toast.makeText(KeyboardActivity.this, "超过限制金额", Toast.LENGTH_SHORT).show();
                } else {
                    feeView.append(key);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Digit and point keys go through appendKey, while clean and delete edit feeView
            // directly. Every path except an early return then falls through to the text-size
            // check at the end.
            switch (v.getId()) {
                case R.id.keyboard_btn_0:
                    appendKey("0");
                    break;
                case R.id.keyboard_btn_00:
                    appendKey("00");
                    break;
                case R.id.keyboard_btn_1:
                    appendKey("1");
                    break;
                case R.id.keyboard_btn_2:
                    appendKey("2");
                    break;
                case R.id.keyboard_btn_3:
                    appendKey("3");
                    break;
                case R.id.keyboard_btn_4:
                    appendKey("4");
                    break;
                case R.id.keyboard_btn_5:
                    appendKey("5");
                    break;
                case R.id.keyboard_btn_6:
                    appendKey("6");
                    break;
                case R.id.keyboard_btn_7:
                    appendKey("7");
                    break;
                case R.id.keyboard_btn_8:
                    appendKey("8");
                    break;
                case R.id.keyboard_btn_9:
                    appendKey("9");
                    break;
                case R.id.keyboard_btn_clean:
                    feeView.setText("0");
                    break;
                case R.id.keyboard_btn_point:
                    appendKey(".");
                    break;
                case R.id.keyboard_btn_delete:
                    String feeStr = feeView.getText().toString();
                    if (!StringUtils.isBlank(feeStr)) {
                        // Removes the last character, so "12.5" becomes "12." and "12." becomes
                        // "12". Emptying the field restores "0" so later parsing never sees a
                        // blank string.
                        feeStr = feeStr.substring(0, feeStr.length() - 1);
                        if (feeStr.length() == 0) {
                            feeStr = "0";
                        }
                        feeView.setText(feeStr);
                    }
                    break;
                //跳转扫码收款
                case R.id.keyboard_btn_scan: {
                    // Refuses an amount of zero or less; for example, "0." parses to 0.0 and only
                    // shows a toast. In QR mode the amount goes to QrCodeInfoActivity as the
                    // double extra "fee" and this screen finishes, so going back does not return
                    // here. The fade transition follows either branch.
                    double fee = Double.parseDouble(feeView.getText().toString());

                    if (fee <= 0) {
                        Toast.makeText(KeyboardActivity.this, "请先输入金额", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if(collectType){//是扫码收款跳转进来的
                        buildScanner().setTopPromptText("¥ " + fee).to();
                    }else{//生成二维码
                        Intent intent = new Intent(KeyboardActivity.this, QrCodeInfoActivity.class);
                        intent.putExtra("fee",fee);
                        startActivity(intent);
                        finish();//结束本Activity
                    }
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    break;
                }
                default:
                    break;
            }
            // Shrinks the font for long amounts. "12345.67" has 8 characters and gets 32sp, while
            // "9999.99" has 7 and stays at 64sp. The early return for a zero amount skips this
            // step.
            if (feeView.getText().length() > 7) {
                feeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,32);
            } else {
                feeView.setTextSize(TypedValue.COMPLEX_UNIT_SP,64);
            }
        }
    }

    /**
     * Builds a new scanner with fixed styling each time it is called, from both the scan button
     * and the permission callback. Its code callback forwards to handleScanResult only when a
     * network is available; otherwise the scanned code is only logged and dropped.
     */
    private Zxing buildScanner() {
        Zxing aiScan = new Zxing(this);
        aiScan.setToolBarAndStatusBarColor(R.color.black)
                .setTitle("请用户出示付款码")
                .setTitleTextSize(17)
                .setTitleColor(R.color.white)
                .setBackBtnBackground(R.drawable.i_back_normal)
                .setScanBoxColor(R.color.white)
                .setScanBoxScale(0.8f)
                .setTopPromptPaddingbottom(64)
                .setTopPromptTextSize(48)
                .setTopPromptText2("应收金额")
                .setTopPromptPaddingbottom2(42)
                .setTopPromptTextSize2(13)
                .setPromptText("请将用户出示的微信/支付宝-付款码-放置框中")
                .setPromptTextSize(14)
                .setPromptPaddingTop(12)
                .enableVibrate(true)
                .enableBee(true)
                .setonGetCodeFinishListener(new OnGetCodeFinishListener() {
                    @Override
                    public void onGetCodeFinish(Context context, String resultStr) {
                        log.debug("onGetCodeFinish = {}", resultStr);
                        if (NetworkUtils.isNetworkAvailable(context)) {
                            handleScanResult(resultStr);
                        }
                    }
                });
        return aiScan;
    }

    /**
     * An empty or null code only produces a toast and a log entry. A code is acted on only in
     * collect mode and only when one of the two CommonUtils prefix checks accepts it; other codes
     * get a long toast.
     */
    private void handleScanResult(final String result) {
        if (result == null || result.isEmpty()) {
            Toast.makeText(this, "扫码信息错误,请重试", Toast.LENGTH_SHORT).show();
            log.warn("扫码信息错误,请重试");
        } else {
            if (collectType) {//获取收款方式为扫码收款，则发送扫码请求
                if (CommonUtils.isSpecialIdPrefix(result) || CommonUtils.isSpecialRegionPrefix(result)) {//请求收款
                    log.warn("请求收款");
                    // Converts yuan to fen by rounding rather than casting, so a floating-point
                    // product landing just below a whole number is not truncated; for example,
                    // 12.34 gives 1234.
                    int totalFee = (int) Math.round(Double.parseDouble(feeView.getText().toString()) * 100);//元为单位--分为单位
                    PaymentTask task = new PaymentTask(this, result, totalFee, "无");
                    task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                        @Override
                        public void onFinished(Context c, boolean isSuccess, Object... args) {
                            // Failure is not handled here. On success args[0] is taken as the
                            // PayResult, and its order id goes into the message's JSON extra under
                            // "ourOrderId".
                            if (isSuccess) {
                                try {
                                    PayResult payResult = (PayResult) args[0];
                                    Message message = new Message();
                                    JSONObject extra = new JSONObject();
                                    //设置额外的信息
                                    extra.put("ourOrderId", payResult.getOurOrderId());
                                    message.setExtra(extra.toString());
                                    message.setType(Message.TYPE_ORDER);
                                    message.setReaded(true);
                                    // Reads the amount before feeView is reset to "0" further
                                    // down. Reversing these steps would record "扫码收款0元".
                                    message.setContent("扫码收款" + feeView.getText().toString() + "元");
                                    message.setSendTime(DateUtils.formatDateTime(DateUtils.now()));
                                    HomeFragment.notifyNewMessage(KeyboardActivity.this, message);
                                    // "返回" finishes this screen; "继续收款" has no listener, so the
                                    // cashier stays on the keypad with the amount already reset
                                    // for the next sale.
                                    CommonUtils.showDialog(KeyboardActivity.this, "提示", "扫码收款成功", "返回",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    },"继续收款",null);

                                    feeView.setText("0");
                                } catch (JSONException e) {
                                    // Only extra.put declares JSONException. If it throws, the
                                    // notification, the dialog and the reset are all skipped.
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                    task.execute();
                } else {
                    Toast.makeText(this, "请扫描微信/支付宝付款码", Toast.LENGTH_LONG).show();
                    log.warn("扫码信息错误,请扫描微信/支付宝付款码");
                }
            }
        }
    }

}
