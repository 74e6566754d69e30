/*
 * Shows the merchant's available balance, first from a preference cache and then refreshed from
 * the server each time the screen resumes. initViews fills balanceView from the cache, onResume
 * runs BalanceQueryTask, and its listener writes the new raw value back under the same cache name
 * and key before displaying it, so the next launch starts from the last known figure. Amounts are
 * stored as raw strings and divided by 100 only for display. The buttons and the toolbar text open
 * withdraw, top-up and detail pages through UrlManager.
 */
package io.brabevel.cashier.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import io.brabevel.cashier.R;
import io.brabevel.cashier.helper.UrlManager;
import io.brabevel.cashier.entity.MerchantBalance;
import io.brabevel.cashier.task.BalanceQueryTask;
import io.brabevel.cashier.task.BaseTask;

import net.zenviza.android.util.NetworkUtils;
import net.zenviza.android.util.PreferenceHelper;
import net.zenviza.util.StringUtils;

public class BalanceActivity extends BaseCashierActivity implements View.OnClickListener {

    /**
     * The cache name and key are shared by initViews, which reads, and the query listener, which
     * writes; changing either orphans the stored balance.
     */
    private final String cacheName = "Balance";
    private final String cacheKey = "balance";
    private TextView balanceView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying in onResume rather than onCreate refreshes the figure each time the user comes
        // back to this screen, for example after the top-up page.
        if (NetworkUtils.isNetworkAvailable(this)) {
            BalanceQueryTask balanceQueryTask = new BalanceQueryTask(BalanceActivity.this);
            balanceQueryTask.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context context, boolean isSucceed, Object... result) {
                    // After onDestroy, log and balanceView are null and the answer is dropped.
                    if (isSucceed && balanceView != null) {
                        MerchantBalance merchantBalance = (MerchantBalance)result[0];
                        log.debug("余额 = {}",merchantBalance.toString());
                        String balance = merchantBalance.getAvailableBalance();
                        // cache balance
                        new PreferenceHelper(BalanceActivity.this, cacheName)
                                .put(cacheKey, balance);
                        showBalance(balance);
                    }
                }
            });
            balanceQueryTask.execute();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log = null;
        balanceView = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.balance_withdraw:
                UrlManager.openPage(this, UrlManager.UrlPage.USER_WITHDRAW);
                break;
            case R.id.balance_top_up:
                UrlManager.openPage(this, UrlManager.UrlPage.USER_CHARGE);
                break;
            case R.id.toolbar_clickable_text:
                UrlManager.openPage(this, UrlManager.UrlPage.USER_INOUT);
                break;
            default:
                break;
        }
    }

    //**********************************************************************************************
    // private methods
    //**********************************************************************************************

    private void initViews(){

        ((TextView)findViewById(R.id.toolbar_title)).setText("账户余额");
        ((Button)findViewById(R.id.toolbar_back)).setVisibility(View.VISIBLE);

        TextView detail = (TextView)findViewById(R.id.toolbar_clickable_text);
        detail.setVisibility(View.VISIBLE);
        detail.setTextColor(Color.WHITE);
        detail.setText("明细");
        // Clicks on the toolbar text go to onClick and open the in/out detail page.
        detail.setOnClickListener(this);
        balanceView = (TextView)findViewById(R.id.balance_balance);

        // show local balance if have then set the value of it.
        log.debug("获取本地余额缓存..");
        String localBalance = new PreferenceHelper(this,cacheName)
                .get(cacheKey);
        if (!StringUtils.isEmpty(localBalance)){
            log.debug("显示本地余额缓存..");
            // The cached value is divided by 100, so "12345" shows as 123.45; String.valueOf fixes
            // no decimals, so "1000" shows as 10.0, while the empty case shows 0.00. A non-numeric
            // cache value throws NumberFormatException here.
            String value = String.valueOf(Double.parseDouble(localBalance)/100);
            balanceView.setText(value);
        }
        else {
            log.debug("本地余额缓存不存在，设置为0");
            balanceView.setText("0.00");
        }
    }

    /**
     * An empty value changes nothing and leaves the cached figure on screen; otherwise this
     * applies the same divide-by-100 conversion as initViews.
     */
    private void showBalance(String availableBalance){
        if (!StringUtils.isEmpty(availableBalance)) {
            double amount = Double.parseDouble(availableBalance) / 100;
            String balance = String.valueOf(amount);
            balanceView.setText(balance);
        }
    }
}
