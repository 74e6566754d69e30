/*
 * Shows a web page inside the app and lets its scripts call native features through a JsBridge
 * registered as "App". Every navigation goes through openUrl, including the first signed URL built
 * from the Intent extras. When online, URLs under the environment's H5 prefix load in the WebView
 * and others go to an ACTION_VIEW intent. When offline, a bundled error page loads and
 * errorPageCount grows. Bridge calls start photo picking, scanning or an area picker. Their
 * results arrive via onActivityResult, onRequestPermissionsResult or listeners and return to the
 * page as a JavaScript URL built from the stored callback names.
 */
package io.brabevel.cashier.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.EnvironmentSettings;
import io.brabevel.cashier.R;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.helper.IntentHelper;
import io.brabevel.cashier.helper.UrlManager;
import io.brabevel.cashier.entity.Area;
import io.brabevel.cashier.entity.ImageInfo;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.LoadListTask;
import io.brabevel.cashier.task.LogoUploadTask;
import io.brabevel.cashier.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.zenviza.ApiException;
import net.zenviza.AppException;
import net.zenviza.android.permission.AppPermission;
import net.zenviza.android.util.NetworkUtils;
import net.zenviza.android.util.ToastUtils;
import net.zenviza.android.util.UI.StatusBarUtil;
import net.zenviza.android.widget.wheel.OnWheelScrollListener;
import net.zenviza.android.widget.wheel.WheelDialog;
import net.zenviza.android.widget.wheel.WheelPickerDialog;
import net.zenviza.android.widget.wheel.WheelView;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.StringUtils;
import net.zenviza.zxing.OnGetCodeFinishListener;
import net.zenviza.zxing.Zxing;

/**
 * webViewActivity,用来显示所加载的网页
 */

public class WebViewActivity extends BaseCashierActivity implements View.OnClickListener
{
	/**
	 * Created in initView before the first load. The progress client shows it, and pause, destroy,
	 * back and close dismiss it.
	 */
	private LoadingDialog loadingDialog;
    private WebView webView;

    private Toolbar toolbar;
    private TextView titleView;
    private TextView refreshText;
	/**
	 * Replaced on every intercepted navigation, external ones too, so the refresh text always
	 * retries the last requested URL.
	 */
	private String currentUrl; //当前页面的URL
	private boolean loadFinished = false;
	/**
	 * 是否使用原图，用于设置拍摄和选择的图片的类型
	 */
    private boolean useOriginal = false;

    /**
     * Starts true because the first load begins in onCreate, before onResume, and its progress
     * callbacks must be able to show the dialog.
     */
    private boolean isResumed = true;

    /**
     * JavaScript function that receives the next upload result. When it is empty, the page's
     * App.addPhoto is called instead. It starts as "" because uploadPhoto calls isEmpty on it.
     */
    private String pendingCallback = "";
    /**
     * JavaScript function that the scanner listener passes each decoded code to. scan sets it
     * before the scanner opens.
     */
    private String scanCallback= "";

	/**
	 * 断网情况下加载断网页面的计数，达到2时按返回会后退两步
	 */
	private int errorPageCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clearing the flag stops onProgressChanged from reopening the dialog while the activity
        // is in the background.
        isResumed = false;
        loadingDialog.dismiss();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        loadingDialog.dismiss();
        isResumed = false;
        // clearCache(true) also deletes the disk cache. destroy must come last because the WebView
        // is unusable afterwards.
        webView.clearCache(true);
        webView.destroy();
    }

    public void initView()
	{
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        Button backBtn = (Button)  findViewById(R.id.toolbar_back);
        backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);

        TextView tv = (TextView) findViewById(R.id.toolbar_close);
        tv.setVisibility(View.VISIBLE);

        titleView = (TextView) findViewById(R.id.toolbar_title);

        refreshText = (TextView) findViewById(R.id.toolbar_clickable_text);
        refreshText.setOnClickListener(this);
        refreshText.setText("刷新");

		loadingDialog = new LoadingDialog(this);

		Intent intent = getIntent();

        // The raw url and ourOrderId extras go through UrlManager.buildSignedUrl, and only the
        // returned URL is loaded.
        String url = UrlManager.buildSignedUrl(this,intent.getStringExtra("url"),intent.getStringExtra("ourOrderId"));

        log.debug("url = {}", url);

        initWebView(url);
	}

	/**
	 * 初始化html加载控件
	 * @param url，加载的地址
	 */
	private void initWebView(String url)
	{
		currentUrl = url;

		webView = (WebView) findViewById(R.id.webview);
		webView.setVerticalScrollBarEnabled(false);
		WebSettings settings = webView.getSettings();

        settings.setUseWideViewPort(true);//设置webview推荐使用的窗口。使用html的viewport标签或者在内容中使用宽度
        settings.setLoadWithOverviewMode(true);//设置webview加载的页面的模式，也设置为true

        //开启dom storage功能
        settings.setDomStorageEnabled(true);

		// LOAD_DEFAULT reuses cached responses when the HTTP cache headers allow it.
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setLoadsImagesAutomatically(true); //s设置是否加载图片资源

		//创建对象，并进行加载配置
		webView.setWebViewClient(new CashierWebViewClient());
		webView.setWebChromeClient(new CashierChromeClient());
		settings.setJavaScriptEnabled(true);
        // Page scripts reach the bridge as window.App, and only its @JavascriptInterface methods
        // are callable. They run on a WebView background thread, which is why the UI work inside
        // them is posted with runOnUiThread.
        webView.addJavascriptInterface(new JsBridge(this), "App");

        // only for debug
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && EnvironmentSettings.getEnvironment() != EnvironmentSettings.Environment.Release) {
            WebView.setWebContentsDebuggingEnabled(true);
            // Only Dev gets the query parameter; other non-Release builds only enable remote
            // WebView debugging. Example: page?a=1 becomes page?a=1&XDEBUG_SESSION_START=PHPSTORM,
            // while page becomes page?XDEBUG_SESSION_START=PHPSTORM.
            if (!StringUtils.isEmpty(currentUrl)
                    && EnvironmentSettings.getEnvironment() == EnvironmentSettings.Environment.Dev) {

                if (currentUrl.contains("?")) {
                    currentUrl = currentUrl + "&XDEBUG_SESSION_START=PHPSTORM";
                } else {
                    currentUrl = currentUrl + "?XDEBUG_SESSION_START=PHPSTORM";
                }
            }
        }

        openUrl(currentUrl, webView);
	}

	/**
	 * Both the first load and every link click end here, so network state and the URL prefix are
	 * rechecked on each navigation.
	 */
	private void openUrl(String url, WebView view){

        //检测网络环境 ,加载相应页面
        if (NetworkUtils.isNetworkAvailable(this)) {

			// 站外网页交给浏览器打开，不在带 App 接口的本页面中加载
			if (url.startsWith("mailto:") || url.startsWith("geo:0,0?q=") || url.startsWith("tel:")
					|| !url.startsWith(EnvironmentSettings.getEnvironment().getAppH5PrefixUrl())) {
				log.debug("调用邮件、地理位置、电话、浏览器调用相应activity");
				// mailto, geo and tel URLs take this path too, and ACTION_VIEW lets the system
				// pick the app that opens them.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// If no app can handle the URL, nothing opens and only a warning is logged.
					log.warn("没有可以打开 {} 的应用", url);
				}
			} else {
				view.loadUrl(url);
			}

            // When online the refresh text is hidden. When offline it is shown so the user can
            // retry openUrl with currentUrl.
            refreshText.setVisibility(View.INVISIBLE);

        } else {

            //这里显示断网状态下的页面
            refreshText.setVisibility(View.VISIBLE);
            webView.loadUrl("file:///android_asset/netbreak.html");
            // Each offline attempt loads the error page again and counts it, and onBackBtnClick
            // uses the count to skip error entries.
            errorPageCount++;
        }
    }

	/**
	 * 用于判断按返回按钮时回退到上一个网页还是关闭当前页面
	 * @param view 返回按钮
	 */
	@Override
	public void onBackBtnClick(View view) {

        if(null != loadingDialog){
            loadingDialog.dismiss();
        }

		// When offline, or when there is no history, back closes the page instead of navigating.
		if (webView.canGoBack() && NetworkUtils.isNetworkAvailable(this)) {

			// Example: after two offline attempts the count is 2, so back moves two entries at
			// once and resets the count. With a count of 0 or 1 it steps back once.
			if (errorPageCount >= 2) {
				webView.goBackOrForward(-2);
				errorPageCount = 0;
			} else {
				webView.goBack();
			}
		} else {
			onCloseBtnClick(null);
		}
	}

	/**
	 * 关闭当前网页功能
	 * @param view 关闭按钮
	 */
	public void onCloseBtnClick(View view)
	{
        loadingDialog.dismiss();
		finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the back key is consumed (true). Other keys return false without reaching
        // super.onKeyDown.
        boolean flag = false;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK://按返回键
                onBackBtnClick(null);
                flag = true;
                break;
        }
        return flag;
    }

	private class CashierWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			log.debug("加载的url: {}", url);
            // Returning true stops the WebView from loading the link itself, so openUrl decides
            // whether it loads here, opens externally or shows the offline page.
            currentUrl = url;
            openUrl(currentUrl, view);
			return true;
		}
	}

	private class CashierChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			super.onProgressChanged(view, newProgress);

            // Progress is ignored once onPause has run, so the dialog stays dismissed.
            if(!isResumed){
                return;
            }

			// TODO 需要加入页面已经加载情况下的逻辑
			if (newProgress == 100 || loadFinished) {
				loadingDialog.dismiss();
            } else {
				loadingDialog.show("加载中，请稍候..",true);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title)
		{
			super.onReceivedTitle(view, title);
			// An empty title keeps the previous toolbar text.
			if (!title.isEmpty()) {
                titleView.setText(title);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or pick returns here and leaves pendingCallback set for the next
        // upload.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1101: // 拍照返回
                File file = null;

                try {
                    // Failures are reported and leave file null, so nothing is uploaded.
                    file = IntentHelper.CaptureHelper.handleCaptureResult(data);
                } catch (Exception e) {
                    CommonUtils.reportException("4", e);
                }

                if (file != null && file.exists()) {
                    uploadPhoto(file.getAbsolutePath());
                }
                break;
            case 1102: // 相册选取返回
                String uriPath = IntentHelper.PickAlbumHelper.getPathFromIntent(this, data);
                File pickedFile = uriPath == null ? null : new File(uriPath);
                // uriPath is checked before pickedFile, which is null whenever uriPath is. An
                // unresolved path and a missing file both show the same toast.
                if (uriPath != null && pickedFile.exists()) {
                    uploadPhoto(uriPath);
                } else {
                    Toast.makeText(this, "图片无效，请选取其它或通过拍照", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                onBackBtnClick(null);
                break;
            case R.id.toolbar_clickable_text:
                // Refresh re-enters openUrl. When the device is still offline, it loads the error
                // page again and raises errorPageCount.
                openUrl(currentUrl, webView);
                break;
            default:
                break;
        }
    }

    /**
     * The photo and scan methods store the page's callback name in the activity's fields before
     * starting a native action, and the activity later passes the result to that name. The area
     * picker keeps its callback inside the dialog's confirm listener instead.
     */
    private class JsBridge implements DialogInterface.OnClickListener {
        Context context;

        JsBridge(Context ctx) {
            this.context = ctx;
        }

        /**
         * @param from 1-从相册选(默认) 2-直接拍 3-直接选
         * @param callback 回调函数名
         */
        @JavascriptInterface
        public void takePhoto(String from, String callback) {
            // A from of "1" or empty opens the pick dialog, "2" the camera and "3" the album. Any
            // other value starts nothing but still stores the callback. onRequestPermissionsResult
            // starts the same action when a grant for that request code arrives.
            if (StringUtils.isEmpty(from) || from.equals("1")) {
                CommonUtils.showPhotoPickDialog(WebViewActivity.this);
            } else if (from.equals("2")) {
                if (AppPermission.CAMERA.requestPermission(WebViewActivity.this)) {
                    IntentHelper.CaptureHelper.capturePhoto(WebViewActivity.this);
                }
            } else if (from.equals("3")) {
                if (AppPermission.WRITE_EXTERNAL_STORAGE.requestPermission(WebViewActivity.this)) {
                    IntentHelper.PickAlbumHelper.openAlbum(WebViewActivity.this);
                }
            }
            // Storing the callback after the start still precedes the result, which arrives later
            // through onActivityResult and uploadPhoto.
            pendingCallback = callback;
        }

        /**
         * @param callback 回调函数名
         */
        @JavascriptInterface
        public void takePhoto(String callback) {
            takePhoto("1", callback);
        }

        @JavascriptInterface
        public void startTakePhoto() {
            // Clearing the callback routes the upload result to App.addPhoto.
            pendingCallback = "";
            CommonUtils.showPhotoPickDialog(WebViewActivity.this);
        }

        @JavascriptInterface
        public void showReLoginView(String cause) {
            // The page is closed before the re-login broadcast carrying cause is sent.
            onCloseBtnClick(null);

            MainActivity.sendReLoginBroadcast(WebViewActivity.this, cause);
        }

        @JavascriptInterface
        public void close() {
            onCloseBtnClick(null);
        }

        @JavascriptInterface
        public void scanEnable(final boolean enable) {
            scanCallback = "";
            //放到主线程中运行
            ((WebViewActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (enable) {
                        //TODO 启用扫描功能
                    }
                }
            });
        }

        @JavascriptInterface
        public void scanEnable(boolean enable, String callback) {
            scanCallback = callback;
            scanEnable(enable);
        }

        @JavascriptInterface
        public void scan(String callback) {
            // The callback is stored before the scanner opens, and createScanner's listener reads
            // it when a code is decoded.
            scanCallback = callback;
            createScanner().to();
        }

        /**
         * 短地址加载器
         * @param titleTxt  标题
         * @param regionId  初始值
         * @param minLevel  省 、（省、市）
         * @param maxLevel  最大显示级别 2，3 省市 & 省市区 all
         * @param callback  回调函数名
         */
        @JavascriptInterface
        public void selectAreas(final String titleTxt, final String regionId, final int minLevel, final int maxLevel, final String callback) {

            //放到主线程中运行
            ((WebViewActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The dialog is built on the UI thread. This overload passes an empty
                        // extra, and any ApiException goes to CommonUtils.reportApiError.
                        showAreaPicker(titleTxt, regionId, minLevel, maxLevel, callback, "");
                    } catch (ApiException apiException) {
                        CommonUtils.reportApiError(apiException);
                    }
                }
            });

        }

        @JavascriptInterface
        public void selectAreas(final String titleTxt, final String regionId, final int minLevel, final int maxLevel, final String extra, final String callback) {

            //放到主线程中运行
            ((WebViewActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Same as the five-argument form, except that extra is forwarded to the
                        // callback along with the chosen areas.
                        showAreaPicker(titleTxt, regionId, minLevel, maxLevel, callback, extra);
                    } catch (ApiException apiException) {
                        CommonUtils.reportApiError(apiException);
                    }
                }
            });
        }


        private void showAreaPicker(String titleTxt, final String regionId, int minLevel, int maxLevel, final String callback, final String extra) throws ApiException
        {
            // 滚轮 id 与地区级别相同：1 省 2 市 3 区 4 乡镇 5 村
            final int levelCount = Math.min(maxLevel, Area.FLAG_VILLAGE);
            // 各滚轮上的地区，下标为滚轮 id - 1
            final List<List<Area>> wheelAreas = new ArrayList<>();
            // Example: maxLevel 3 gives ids {1, 2, 3} and three empty area lists, one per wheel.
            int[] ids = new int[levelCount];
            for (int i = 0; i < levelCount; i++) {
                ids[i] = i + 1;
                wheelAreas.add(new ArrayList<Area>());
            }
            final WheelPickerDialog dialog = new WheelPickerDialog(WebViewActivity.this);

            // A local class lets load and fill call each other while sharing dialog, wheelAreas,
            // levelCount and regionId.
            class AreaLoader {
                // 载入 parentCode 下的地区到滚轮 level（同 ModifyMerchantAddrActivity 用 LoadListTask）
                void load(final int level, String parentCode) {
                    LoadListTask task = new LoadListTask(WebViewActivity.this, parentCode);
                    // The list arrives asynchronously as the task's first result, and a failed
                    // load leaves the wheel unchanged.
                    task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                        @Override
                        @SuppressWarnings("unchecked")
                        public void onFinished(Context _context, boolean _success, Object... _params) {
                            if (_success) {
                                fill(level, (List<Area>) _params[0]);
                            }
                        }
                    });
                    task.execute();
                }

                // 填入滚轮 level 并选中 regionId（在列表中时），再载入下一级；没有地区时下一级也清空
                void fill(int level, List<Area> areas) {
                    wheelAreas.set(level - 1, areas);
                    String[] names = new String[areas.size()];
                    // regionId is compared on every wheel, so it only moves the wheel whose list
                    // holds that code. Other wheels fall back to item 0, and a later duplicate
                    // code wins.
                    int index = 0;
                    for (int i = 0; i < areas.size(); i++) {
                        names[i] = areas.get(i).getAreaName();
                        if (areas.get(i).getAreaCode().equals(regionId)) {
                            index = i;
                        }
                    }
                    dialog.setItemsAndSelect(level, names, index);
                    // Example with levelCount 3: load(1) fills wheel 1, then wheel 2 is loaded
                    // from the selected area, which loads wheel 3, where the chain stops because 3
                    // is not below 3.
                    if (level < levelCount) {
                        if (areas.isEmpty()) {
                            fill(level + 1, areas);
                        } else {
                            load(level + 1, areas.get(index).getAreaCode());
                        }
                    }
                }
            }
            final AreaLoader loader = new AreaLoader();

            try {
                dialog.setVisibleItems(10).setWheels(levelCount, ids, new int[levelCount])
                        .setOnWheelScrollListener(new OnWheelScrollListener() {
                            @Override
                            public void onScrollStarted(WheelView _wheel) {
                            }

                            @Override
                            public void onScrollFinished(WheelView _wheel) {
                                // Wheel ids start at 1, so id - 1 indexes wheelAreas. Scrolling
                                // the last wheel or an empty one loads nothing.
                                List<Area> areas = wheelAreas.get(_wheel.getId() - 1);
                                if (_wheel.getId() < levelCount && !areas.isEmpty()) {
                                    loader.load(_wheel.getId() + 1, areas.get(_wheel.getCurrentItem()).getAreaCode());
                                }
                            }
                        }).setOnConfirmListener(new WheelDialog.OnConfirmListener() {
                            @Override
                            public void onClick(String[] _values) {
                                // 按名称找回各级选中的地区（编码和名称），空滚轮没有
                                List<Area> chosen = new ArrayList<>();
                                // Areas are matched by display name, so the first of two
                                // same-named areas on a wheel wins, and the JSON array sent to the
                                // callback can be shorter than the wheel count.
                                for (int i = 0; i < _values.length; i++) {
                                    for (Area area : wheelAreas.get(i)) {
                                        if (area.getAreaName().equals(_values[i])) {
                                            chosen.add(area);
                                            break;
                                        }
                                    }
                                }
                                webView.loadUrl(CommonUtils.buildJsUrl(callback, GsonUtils.toJson(chosen), extra));
                            }
                        }).create().show();
            } catch (AppException e) {
                e.printStackTrace();
                return;
            }
            // The cascade starts only after the dialog is shown, from wheel 1 with parent code
            // "0".
            loader.load(1, "0");
        }

        @JavascriptInterface
        public void clearCache() {
            //放到主线程中运行
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // WebView methods must run on the UI thread, hence the post.
                    webView.clearCache(true);
                }
            });
        }

        @JavascriptInterface
        public void setStatusBarColor(String r, String g, String b, String alpha) {
            // Parsing runs on the bridge thread and throws NumberFormatException on non-numeric
            // input; only the UI update is posted. Example: r 255, g 128, b 0, alpha 255 gives
            // 0xFFFF8000.
            final int red = Integer.parseInt(r);
            final int green = Integer.parseInt(g);
            final int blue = Integer.parseInt(b);
            final int alphaValue = Integer.parseInt(alpha);

            final int argb = Color.argb(alphaValue, red, green, blue);
            //放到主线程中运行
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StatusBarUtil.setColor(WebViewActivity.this, argb, 10);
                    // The toolbar gets the same ARGB value as the status bar.
                    toolbar.setBackgroundColor(argb);
                }
            });
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Choice 0 opens the album and choice 1 the camera, each only when requestPermission
            // returns true. The dialog is dismissed for any choice.
            if (which == 0) {
                if (AppPermission.WRITE_EXTERNAL_STORAGE.requestPermission(WebViewActivity.this)) {
                    IntentHelper.PickAlbumHelper.openAlbum(WebViewActivity.this);
                }
            } else if (which == 1) {
                if (AppPermission.CAMERA.requestPermission(WebViewActivity.this)) {
                    IntentHelper.CaptureHelper.capturePhoto(WebViewActivity.this);
                }
            }
            dialog.dismiss();
        }
    }

    /**
     * A new Zxing is built on every call, so onRequestPermissionsResult creates a fresh one to
     * resume a scan after the camera grant.
     */
    private Zxing createScanner() {
        log.debug("调用扫码界面");
        // Color resource ids, not color values, are passed to the builder's setters.
        int barScanBoxColor = R.color.white;
        Zxing zxing = new Zxing(this);
        //设置titleLayout
        zxing.setToolBarAndStatusBarColor(R.color.black)   //设置toolbar颜色
                .setTitle("扫码")                   //设置标题
                .setTitleTextSize(17)                   //设置标题字体大小
                .setTitleColor(R.color.white)     //设置标题颜色
                .setBackBtnBackground(R.drawable.i_back_normal)//设置toolbar上返回箭头按钮背景
                //扫码框部分
                .setScanBoxColor(barScanBoxColor)                  //设置扫码框颜色
                .setScanBoxScale(0.8f)                 //设置扫码框大小占屏幕大小比
                .setTopPromptPaddingbottom(64)        //距离toolbar的距离
                .setTopPromptTextSize(48)              //扫码框上方主提示文字大小
                .setTopPromptText2("")                        //扫码框上方次提示文字
                .setTopPromptPaddingbottom2(42)       //主提示文字与次提示文字的距离
                .setTopPromptTextSize2(13)            //扫码框上方次提示文字大小

                //主界面扫码框下提示文字部分
                .setPromptText("请将用户出示的微信或支付宝付款码放置框中")
                .setPromptTextSize(14)
                .setPromptPaddingTop(12)

                //扫码声音
                .enableVibrate(true)                   //设置是否开启振动
                .enableBee(true);                      //设置是否开启蜂鸣声

        //绑定事件监听器
        zxing.setonGetCodeFinishListener(new OnGetCodeFinishListener() {
            @Override
            public void onGetCodeFinish(Context context, String data) {
                log.debug("onGetCodeFinish = {}", data);
                // Each decoded code goes to whatever scanCallback holds at that moment.
                webView.loadUrl(CommonUtils.buildJsUrl(scanCallback, data));
            }
        });
        return zxing;
    }

    public static void clearCookies(){
        CookieManager cookieManager = CookieManager.getInstance();
        // From Lollipop on, removeAllCookies runs asynchronously with no callback. Older versions
        // use the synchronous removeAllCookie.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);

        } else {
            cookieManager.removeAllCookie();
        }
    }

    /**
     * LogoUploadTask receives the path and useOriginal, and on success result[0] is the ImageInfo.
     */
    private void uploadPhoto(final String path) {
        LogoUploadTask task = new LogoUploadTask(this);
        task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
            @Override
            public void onFinished(Context context, boolean success, Object... result) {
                if(success){
                    ImageInfo img = (ImageInfo) result[0];
                    String url;
                    // Without a callback, App.addPhoto gets the image id and then its URL twice.
                    // With a callback, that function gets the whole ImageInfo as JSON.
                    if(pendingCallback.isEmpty()){
                        url = CommonUtils.buildJsUrl("App.addPhoto",
                                img.getImageId(), img.getImageUrl(), img.getImageUrl());
                        webView.loadUrl(url);
                    }else{
                        String json = GsonUtils.toJson(img);
                        url = CommonUtils.buildJsUrl(pendingCallback,json);
                        webView.loadUrl(url);
                    }
                    // The callback is cleared only after a successful upload, so a failed upload
                    // keeps it for the next one.
                    pendingCallback = "";
                }
            }
        });
        task.execute(path,useOriginal);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is read, and an empty array counts as denied.
        boolean isOn = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (isOn) {
            if (requestCode == AppPermission.CAMERA.RequestCode()) {
                IntentHelper.CaptureHelper.capturePhoto(WebViewActivity.this);
            } else if (requestCode == AppPermission.WRITE_EXTERNAL_STORAGE.RequestCode()) {
                IntentHelper.PickAlbumHelper.openAlbum(WebViewActivity.this);
            } else if (requestCode == Zxing.requestCode) {
                // A fresh scanner finishes the interrupted scan, and a false return shows the
                // camera-denied toast.
                if (!createScanner().toOnGrantPermissions(requestCode, grantResults)) {
                    Toast.makeText(WebViewActivity.this, "您拒绝了相机权限，本次扫码无法打开", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            // A denial only shows a toast and logs a warning, and any stored callback stays set.
            if (requestCode == AppPermission.LOCATION.RequestCode()) {
                ToastUtils.show("GPS权限被禁用无法定位，请更改权限！");
                log.warn("GPS权限被禁用无法定位");

            } else if (requestCode == AppPermission.CAMERA.RequestCode()) {
                ToastUtils.show("相机被禁用，无法拍照");
                log.warn("相机被禁用，无法拍照");
            } else if (requestCode == AppPermission.WRITE_EXTERNAL_STORAGE.RequestCode()) {
                ToastUtils.show("读写存储卡权限被禁用，请更改权限");
                log.warn("读写存储卡被禁用，无法打开相册");
            } else if (requestCode == AppPermission.SCAN_QR.RequestCode()) {
                ToastUtils.show("相机被禁用，无法扫码");
                log.warn("相机被禁用，无法扫码");
            }
        }
    }
}
