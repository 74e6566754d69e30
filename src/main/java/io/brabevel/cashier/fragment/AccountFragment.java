/*
 * Shows a pull-to-refresh, page-by-page list of orders with a count and total-fee summary, and
 * opens the detail, trend and query pages on taps. BaseFragment's visibility callbacks and the
 * resume, pause, stop and destroy callbacks drive onVisible and onInvisible, which register or
 * drop a broadcast receiver and reload the list. loadNextPage appends one page of pageSize rows
 * per request and advances pageIndex. refreshOrders instead refetches every row loaded so far as a
 * single page 1 and replaces the adapter's contents. Both paths share the idle flag, so the pull
 * gestures start no request while one is running, and sendRefreshBroadcast lets other code trigger
 * refreshOrders.
 */
package io.brabevel.cashier.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.brabevel.cashier.R;
import io.brabevel.cashier.adapter.AccountListAdapter;
import io.brabevel.cashier.api.PageList;
import io.brabevel.cashier.entity.Order;
import io.brabevel.cashier.helper.UrlManager;
import io.brabevel.cashier.helper.UrlManager.UrlPage;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.LoadTradePageTask;

import net.zenviza.android.util.NetworkUtils;
import net.zenviza.android.util.ResourceUtils;
import net.zenviza.android.widget.XListView;

public class AccountFragment extends BaseFragment  implements View.OnClickListener, XListView.XListViewListener {

    private Logger logger = LoggerFactory.getLogger(getClass());
    private TextView countView;
    private TextView totalFeeView;
    /**
     * Number of pages loaded so far. Requests are 1-based, so the first load asks for page 1, and
     * 0 means nothing has loaded yet, which makes refreshOrders load rather than reload.
     */
    private int pageIndex = 0;
    /**
     * Page total reported by the last appended page; starting at 1 lets the first onLoadMore pass
     * the pageIndex >= pageCount check.
     */
    private int pageCount = 1;
    /**
     * Rows per request, set by computePageSize from the screen height.
     */
    private int pageSize = 0;
    private PageList<Order> orders = new PageList<>();
    private XListView listView;
    private AccountListAdapter adapter;
    /**
     * False from the start of a load or reload until its task reports back; onRefresh and
     * onLoadMore start requests only while it is true.
     */
    private boolean idle = true;
    /**
     * Prevents a second registration when both dispatchVisibility and onResume call onVisible, and
     * a second unregistration across onPause, onStop and onDestroy.
     */
    private boolean receiverRegistered = false;
    private AccountReceiver refreshReceiver = new AccountReceiver();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_account;
    }

    @Override
    public void initViews() {
       // Everything below needs the inflated root; without it, no view field is set.
       if(getView()!=null) {
           getView().findViewById(R.id.toolbar_back).setVisibility(View.GONE);
           ((TextView) getView().findViewById(R.id.toolbar_title)).setText("流水");

           TextView textView = (TextView) getView().findViewById(R.id.toolbar_clickable_text);
           textView.setText("查询");
           textView.setVisibility(View.VISIBLE);
           textView.setTextColor(ResourceUtils.getColor(getActivity(), R.color.textcolor_white));
           textView.setClickable(true);
           textView.setOnClickListener(this);

           countView = (TextView) getView().findViewById(R.id.count_num);
           totalFeeView = (TextView) getView().findViewById(R.id.count_total_fee);
           countView.setText("0笔");
           totalFeeView.setText("0元");

           TextView orderTrend = (TextView) getView().findViewById(R.id.account_trend_tv);
           ImageView orderTrendIcon = (ImageView) getView().findViewById(R.id.account_trend_iv);
           orderTrend.setOnClickListener(this);
           orderTrendIcon.setOnClickListener(this);

           listView = (XListView) getView().findViewById(R.id.count_lv);
           adapter = new AccountListAdapter(getActivity(), orders);
           listView.setAdapter(adapter);
           listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
               @Override
               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                   // The list position is one higher than the order's index in the adapter, hence
                   // the subtraction.
                   Order order = adapter.getOrders().get(position - 1);
                   UrlManager.openPage(getActivity(), UrlPage.ORDER_DETAIL, order.getOurOrderId());
               }
           });
           listView.setPullLoadEnable(true);
           listView.setPullRefreshEnable(true);
           listView.setXListViewListener(this);
           listView.setFooterDividersEnabled(false);

           // Sets pageSize before the first request, which BaseFragment triggers through onVisible
           // right after initViews.
           computePageSize();
       }
    }

    @Override
    protected void onVisible() {
        registerRefreshReceiver();
        refreshOrders();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        unregisterRefreshReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // active becomes true only after a visible dispatch, so resuming while hidden neither
        // registers the receiver nor reloads.
        if(active){
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // All three teardown callbacks lead to onInvisible. Repeated calls do nothing extra
        // because unregisterRefreshReceiver checks receiverRegistered.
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

    @Override
    public void onRefresh() {
        // With no network, the pull indicator is just stopped. While a request is already running,
        // the pull is dropped rather than queued.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            listView.stopRefresh();
        } else if (idle) {
            refreshOrders();
        } else {
            listView.stopRefresh();
            logger.info("已在加载，无法刷新消息..");
        }
    }

    @Override
    public void onLoadMore() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            listView.setFooterState(XListView.FOOTER_NORMAL);
        } else {
            // pageIndex reaching pageCount means the server has no further page. A load that is
            // still running also lands in the else branch, which shows the all-loaded footer.
            boolean finished = pageIndex >= pageCount;
            if (!finished && idle) {
                logger.info("onLoadMore：当前未加载完所有流水,加载更多..");
                loadNextPage();
            } else {
                logger.info("onLoadMore：当前已加载完所有流水");
                listView.setFooterState(XListView.FOOTER_ALL_LOADED);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_trend_tv:
                UrlManager.openPage(getActivity(), UrlPage.ORDER_TREND);
                break;
            case R.id.account_trend_iv:
                UrlManager.openPage(getActivity(), UrlPage.ORDER_TREND);
                break;
            case R.id.toolbar_clickable_text:
                UrlManager.openPage(getActivity(), UrlPage.ORDER_QUERY);
                break;
        }
    }

    private int computePageSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        float itemHeight = getResources().getDimension(R.dimen.message_item_height);
        int toolbarHeight = (int) getResources().getDimension(R.dimen.item_height);
        // Number of whole rows that fit below the toolbar, with the item height truncated first: a
        // 1920 px screen, 96 px toolbar and 160 px item give (1920 - 96) / 160 = 11.
        pageSize = (height - toolbarHeight) / (int) itemHeight;
        return pageSize;
    }

    private void loadNextPage() {

        logger.info("加载流水列表..");
        // Set back to true in the listener whichever way the task ends.
        idle = false;
        // Advanced before the request, so the listener compares pageCount against the page just
        // asked for; a failed request puts it back, so that page is asked for again.
        pageIndex += 1;

        LoadTradePageTask task = new LoadTradePageTask(getActivity());
        task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
            @Override
            public void onFinished(Context context, boolean success, Object... objects) {
                // Resets both the pull header and the footer first, so the branches below can
                // override the footer state.
                idle = true;
                listView.stopRefresh();
                listView.setFooterState(XListView.FOOTER_NORMAL);

                if(success){
                    logger.debug("加载流水表-success");
                    // objects[0] is taken to be the page of orders the task produced.
                    PageList page = (PageList<Order>) objects[0];
                    boolean isEmpty = updateSummary(page);

                    if (!isEmpty) {
                        adapter.addOrders((page));
                        // pageCount changes only from a non-empty page. With 3 pages reported and
                        // pageIndex now 3, the footer switches to all loaded.
                        pageCount = page.getPageCount();
                        boolean finished = pageIndex >= pageCount;
                        if (finished) {
                            listView.setFooterState(XListView.FOOTER_ALL_LOADED);
                        }
                    }
                }else{
                    pageIndex -= 1;
                    logger.debug("加载流水表—fail");
                }
            }
        });
        // Arguments are the 1-based page number and the rows per page.
        task.execute(pageIndex, pageSize);
    }

    private void refreshOrders() {

        logger.debug("刷新已获取的流水..");
        idle = false;

        // Nothing has loaded yet, so a refresh is simply the first page.
        if (pageIndex == 0) {
            loadNextPage();
        } else {
            // Reloads every row shown so far in one request. After 3 pages of 11 rows, page 1 is
            // fetched with 33 rows, so the list keeps as many rows as it had.
            final int modSize = pageIndex * pageSize;
            // modSize can be 0 here only when pageSize is 0; recomputing then gives the reload a
            // size based on the current screen.
            final int size = (modSize == 0) ? computePageSize() : modSize;

            LoadTradePageTask task = new LoadTradePageTask(getActivity());
            task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context context, boolean success, Object... objects) {
                    idle = true;
                    listView.stopRefresh();
                    listView.setFooterState(XListView.FOOTER_NORMAL);

                    if(success){
                        logger.debug("刷新流水表-success");
                        PageList page = (PageList<Order>) objects[0];
                        boolean isEmpty = updateSummary(page);

                        if (!isEmpty) {
                            // Replaces the rows rather than appending them, and leaves pageIndex
                            // and pageCount unchanged, so a later onLoadMore continues with the
                            // page after the reloaded rows.
                            adapter.setOrders(page);
                            // With 33 rows requested and a total of 30, everything is already
                            // shown, so the footer reads all loaded.
                            boolean finished=size >= page.getTotalCount();
                            if (finished) {
                                logger.info("已获取完所有列表");
                                listView.setFooterState(XListView.FOOTER_ALL_LOADED);
                            } else {
                                // The empty footer appears here only when rows arrived but the
                                // server reports a total of 0.
                                if (page.getTotalCount() == 0) {
                                    listView.setFooterState(XListView.FOOTER_EMPTY);
                                }
                            }
                        }
                    }else{
                        logger.debug("刷新流水表—fail");
                    }

                }
            });
            // Page 1 with the combined size covers all rows from the first onward.
            task.execute(1, size);
        }
    }

    private boolean updateSummary(PageList<Order> page) {
        // Returns true for a null or empty page and switches the footer to the empty state; both
        // callers then leave the adapter as it was.
        boolean isEmpty = true;
        if (page == null || page.size() < 1) {
            logger.debug("流水列表为空");
            listView.setFooterState(XListView.FOOTER_EMPTY);
        } else {
            isEmpty = false;
            // A total of 0 leaves the previous count text, which starts as 0笔.
            if (page.getTotalCount() != 0) {
                countView.setText(page.getTotalCount() + "笔");
            }
            if (page.getTotalExt() != null) {
                // Divides the parsed total by 100, so "12345" shows as 123.45元 and "100" as 1.0元
                // through double-to-string conversion. A non-numeric string makes parseDouble
                // throw NumberFormatException.
                double money = Double.parseDouble(page.getTotalExt()) / 100;
                totalFeeView.setText(money + "元");
            }
        }
        return isEmpty;
    }

    public static void sendRefreshBroadcast(Context context) {
        // Must match the action registered in registerRefreshReceiver.
        Intent intent = new Intent("IO.BRABEVEL.CASHIER.ACTION_RE_FRESH_ACCOUNT_LIST");
        // Any context may call this; the fragment reacts only while its receiver is registered,
        // between onVisible and onInvisible.
        context.sendBroadcast(intent);
    }

    private void registerRefreshReceiver() {
        if (!receiverRegistered) {
            logger.debug("注册【刷新流水列表】广播！");
            // Registered on the hosting activity, so it must be unregistered on that same
            // activity.
            getActivity().registerReceiver(refreshReceiver,
                    new IntentFilter("IO.BRABEVEL.CASHIER.ACTION_RE_FRESH_ACCOUNT_LIST"));
            receiverRegistered = true;
        }
    }

    private void unregisterRefreshReceiver() {
        if (receiverRegistered) {
            logger.debug("注销【刷新流水列表】广播接收..");
            // The flag is cleared first, so a further onInvisible call skips this block.
            receiverRegistered = false;
            getActivity().unregisterReceiver(refreshReceiver);
        }
    }

    private class AccountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("接收到【刷新流水列表】广播..");
            // A receiver registered this way gets onReceive on the main thread, where
            // refreshOrders may update views.
            refreshOrders();
        }
    }
}
