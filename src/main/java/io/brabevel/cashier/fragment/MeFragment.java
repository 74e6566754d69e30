/*
 * Runs the merchant's "Me" tab. It shows the logo, name, phone, balance, available points and
 * certification label, and opens the matching screen or page when an item is tapped. initViews
 * binds the views and shows the merchant cached by AppDataHelper. When the fragment becomes
 * visible, loadMerchantAndPoints fetches fresh merchant and points data in two background tasks.
 * The canLoad flag is cleared by a fetch and set again by onInvisible on pause, stop or destroy,
 * which limits fetching to once per visible period. A fetched merchant is cached as JSON before
 * being shown, while points are only shown.
 */
package io.brabevel.cashier.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.brabevel.cashier.R;
import io.brabevel.cashier.activity.AboutActivity;
import io.brabevel.cashier.activity.BalanceActivity;
import io.brabevel.cashier.activity.LoginActivity;
import io.brabevel.cashier.activity.MerchantInfoActivity;
import io.brabevel.cashier.activity.ModifyPwdActivity;
import io.brabevel.cashier.activity.SettingsActivity;
import io.brabevel.cashier.adapter.ImageLoaderUtil;
import io.brabevel.cashier.entity.CertifyType;
import io.brabevel.cashier.entity.ImageInfo;
import io.brabevel.cashier.entity.Merchant;
import io.brabevel.cashier.entity.PointsBalance;
import io.brabevel.cashier.helper.AppDataHelper;
import io.brabevel.cashier.helper.UrlManager;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.MerchantInfoTask;
import io.brabevel.cashier.task.PointsQueryTask;
import io.brabevel.cashier.view.InfoItem;

import net.zenviza.android.util.NetworkUtils;
import net.zenviza.util.GsonUtils;

/**
 * <p>
 * 我的界面
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    //头像
    private ImageView merchantIcon;
    //店面名称
    private TextView merchantName;
    //手机号码
    private TextView merchantPhone;
    //进帐
    private InfoItem financeItem;
    //积分
    private InfoItem integralItem;
    //认证
    private InfoItem certifyItem;

    /**
     * True when the next visible period may fetch. loadMerchantAndPoints clears it and onInvisible
     * sets it again, so repeated onVisible or onResume calls while visible send no duplicate
     * requests.
     */
    private boolean canLoad = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    public void initViews() {
        // Without a root view nothing is bound, yet bindMerchant and the points callback later
        // need these view fields set.
        if (null == getView()) {
            return;
        }
        //标题栏
        getView().findViewById(R.id.toolbar_back).setVisibility(View.GONE);
        ((TextView) getView().findViewById(R.id.toolbar_title)).setText("我的");
        //商家图像，名称，电话
        merchantIcon = (ImageView) getView().findViewById(R.id.fragment_me_merchant_icon);
        merchantName = (TextView) getView().findViewById(R.id.fragment_me_merchant_name);
        merchantPhone = (TextView) getView().findViewById(R.id.fragment_me_merchant_phone);
        getView().findViewById(R.id.fragment_me_merchant_layout).setOnClickListener(this);
        //进帐，积分，认证
        financeItem = (InfoItem) getView().findViewById(R.id.fragment_me_finance);
        financeItem.setOnClickListener(this);
        integralItem = (InfoItem) getView().findViewById(R.id.fragment_me_integral);
        integralItem.setOnClickListener(this);
        certifyItem = (InfoItem) getView().findViewById(R.id.fragment_me_certify);
        certifyItem.setOnClickListener(this);
        //修改密码，设置，关于
        getView().findViewById(R.id.fragment_me_modify_pwd).setOnClickListener(this);
        getView().findViewById(R.id.fragment_me_settings).setOnClickListener(this);
        getView().findViewById(R.id.fragment_me_about).setOnClickListener(this);
        //申请成为代理商
        getView().findViewById(R.id.fragment_me_apply_proxy).setOnClickListener(this);
        getView().findViewById(R.id.fragment_me_proxy_earnings).setOnClickListener(this);
        getView().findViewById(R.id.fragment_me_proxy_open_merchant).setOnClickListener(this);
        // Configures the loader with one placeholder drawable before bindMerchant below can ask it
        // to display the logo.
        ImageLoaderUtil.initImageLoader(getActivity(), R.drawable.i_merchant_logo2,
                R.drawable.i_merchant_logo2, R.drawable.i_merchant_logo2);
        // Shows the merchant cached by the last successful fetch right away, before the network
        // refresh in loadMerchantAndPoints replaces it.
        Merchant merchant = AppDataHelper.loadAppInfo();
        if (merchant != null) {
            bindMerchant(merchant);
        }
    }

    @Override
    protected void onVisible() {
        // Also reached from onResume; the fetch itself is guarded by canLoad.
        loadMerchantAndPoints();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        canLoad = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetch only when the active flag is set and no fetch has run since the fragment was last
        // hidden.
        if (active && canLoad) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause, stop and destroy each reset canLoad through onInvisible; calling it several times
        // just sets the flag true again.
        onInvisible();
    }

    @Override
    public void onStop() {
        super.onStop();
        onInvisible();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onInvisible();
    }

    /**
     * <p> 有网络时加载商家信息与积分信息，再次不可见之前只加载一次
     */
    private synchronized void loadMerchantAndPoints() {
        // The method is synchronized on this fragment, so two callers cannot both see canLoad
        // true. With no network canLoad stays true and the next onResume tries again.
        if (NetworkUtils.isNetworkAvailable(this.getActivity()) && canLoad) {
            // Cleared before the tasks start, whatever their outcome, so a failed fetch is retried
            // only after the fragment is hidden and shown again.
            canLoad = false;
            //商家信息
            MerchantInfoTask merchantTask = new MerchantInfoTask(this.getActivity());
            merchantTask.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context context, boolean success, Object... params) {
                    if (success) {
                        Merchant merchant = (Merchant) params[0];
                        if (merchant != null) {
                            // Caches before binding, so the next initViews shows this merchant
                            // straight away. A failed or empty result leaves the earlier display
                            // as it was.
                            AppDataHelper.saveAppInfo(GsonUtils.toJson(merchant));
                            bindMerchant(merchant);
                        }
                    }
                }
            });
            // Both tasks run without waiting on each other; they update separate views, so either
            // may finish first.
            merchantTask.execute();
            //积分信息
            PointsQueryTask pointsTask = new PointsQueryTask(this.getActivity());
            pointsTask.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context context, boolean success, Object... params) {
                    if (success) {
                        PointsBalance pointsBalance = (PointsBalance) params[0];
                        // Points are not cached, unlike the merchant, so only a successful query
                        // fills this item.
                        integralItem.setValue(String.valueOf(pointsBalance.getAvailablePoints()));
                    }
                }
            });
            pointsTask.execute();
        }
    }

    /**
     * <p> 事件绑定
     */
    @Override
    public void onClick(View v) {
        // Each tapped item opens its screen; the points mall and certification are opened through
        // UrlManager.openPage.
        switch (v.getId()) {
            case R.id.fragment_me_merchant_layout://商户信息
                getActivity().startActivity(new Intent(getActivity(), MerchantInfoActivity.class));
                break;
            case R.id.fragment_me_finance://账户金额
                getActivity().startActivity(new Intent(getActivity(), BalanceActivity.class));
                break;
            case R.id.fragment_me_integral://积分商城
                UrlManager.openPage(getActivity(), UrlManager.UrlPage.POINTS_MALL);
                break;
            case R.id.fragment_me_certify://开通认证
                UrlManager.openPage(getActivity(), UrlManager.UrlPage.USER_CERTIFY);
                break;
            case R.id.fragment_me_modify_pwd://修改密码
                ModifyPwdActivity.start(getActivity(), new ModifyPwdActivity.PasswordChangeCallback() {
                    @Override
                    public void onPasswordChanged() {
                        // After a password change the login screen starts and the hosting activity
                        // finishes, so the user must sign in again; logout below does the same.
                        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                });
                break;
            case R.id.fragment_me_settings://设置
                SettingsActivity.launch(getActivity(), new SettingsActivity.OnLogoutListener() {
                    @Override
                    public void onLogoutClick() {
                        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                        getActivity().finish();
                    }
                });
                break;
            case R.id.fragment_me_about://关于
                getActivity().startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * <p> 适配商家信息 <br/>
     *
     * @param merchant 商家信息
     */
    private void bindMerchant(Merchant merchant) {
        logger.debug("适配商家信息");
        if (merchant == null) {
            logger.warn("商家信息为空..");
            return;
        }
        // Merchant.getLogoImage substitutes an empty ImageInfo for null, so this check passes for
        // every merchant.
        ImageInfo logoImage = merchant.getLogoImage();
        if (logoImage != null) {
            ImageLoaderUtil.displayImage(logoImage.getThumbnailImageUrl(), merchantIcon);
        }
        // Balance is an integer divided by 100: 12345 becomes 123.45 and shows as "123.45元", while
        // 1000 shows as "10.0元" because String.valueOf on a double always keeps a fractional
        // digit.
        double balanceYuan = (double) merchant.getBalance() / 100;
        merchantName.setText(merchant.getName());
        // getTelephone never returns null, so at worst only the prefix is shown.
        merchantPhone.setText("手机号：" + merchant.getTelephone());
        financeItem.setValue(String.valueOf(balanceYuan) + "元");
        // Verified types 1 to 4 show their label; any other value leaves the item empty.
        certifyItem.setValue(CertifyType.SwitchName(merchant.getVerifiedType()));
    }

}
