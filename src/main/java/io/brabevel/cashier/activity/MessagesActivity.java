/*
 * Lists messages page by page in a pull-to-refresh XListView, and shows an empty view with a retry
 * tap when there are none or the network is off. The idle flag allows one load at a time: refresh
 * and load-more start a task only while it is true, and each load task's listener sets it back.
 * Paging state is kept in pageIndex, pageCount and pageSize, the last sized from the screen
 * height. A receiver registered in onCreate and removed in onDestroy reloads the list on the
 * broadcast from sendRefreshBroadcast, which openMessage sends after marking a message read.
 */
package io.brabevel.cashier.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.brabevel.cashier.R;
import io.brabevel.cashier.adapter.MessageListAdapter;
import io.brabevel.cashier.api.PageList;
import io.brabevel.cashier.entity.Message;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.LoadPageTask;
import io.brabevel.cashier.task.MessageReadTask;

import net.zenviza.android.util.NetworkUtils;
import net.zenviza.android.widget.XListView;

/**
 * 个人消息界面
 */
public class MessagesActivity extends BaseCashierActivity implements XListView.XListViewListener {
    private MessageListAdapter adapter;//适配器

    private TextView emptyText, markAllButton;
    private RelativeLayout emptyLayout;
    private XListView listView;

    /**
     * False while a LoadPageTask runs; refresh and load-more then only reset the list's indicators
     * until the task's listener sets this back to true.
     */
    private boolean idle = true;

    /**
     * updateEmptyState tests only this object for emptiness.
     */
    private PageList<Message> messages = new PageList<>();
    /**
     * pageIndex is the last page loaded (0 before any) and pageCount the total the server
     * reported. pageCount starts at 1 so the first load-more is allowed. pageSize is set by
     * computePageSize.
     */
    private int pageIndex = 0, pageCount = 1, pageSize = 0;
    /**
     * Mirrors the last result of updateEmptyState.
     */
    boolean hasMessages = false;

    private MessageReceiver refreshReceiver = new MessageReceiver();
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered, which Android rejects with an exception.
     */
    private boolean receiverRegistered = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_list);

        initView();
        listView.autoRefresh();

        updateEmptyState();
        registerRefreshReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterRefreshReceiver();
    }

    /**
     * 刷新事件
     */
    @Override
    public void onRefresh() {
        // 判断网络是否打开
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Offline, the pull indicator is just stopped so the list does not stay in the
            // refreshing state.
            listView.stopRefresh();
        } else {
            if (idle) {
                refreshMessages();
            } else {
                listView.stopRefresh();
                log.debug("未登录或正在加载中，无法刷新消息");
            }
        }
    }

    /**
     * 加载更多事件
     */
    @Override
    public void onLoadMore() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // 判断网络是否打开
            listView.setFooterState(XListView.FOOTER_NORMAL);
        } else {
            // For example, at the start 0 < 1 lets the first page load; once the server reports
            // page 2 of 2, 2 >= 2 and the footer shows all loaded.
            boolean messageListFull = pageIndex >= pageCount ? true : false;
            if (!messageListFull && idle) {
                // 存在新消息，此时可执行加载更多操作
                log.debug("-\n当前未加载完所有消息,加载更多..");
                loadMessages();
            } else {
                // 当前已加载完全部消息
                log.debug("-\n当前已加载完所有消息");
                listView.setFooterState(XListView.FOOTER_ALL_LOADED);
            }
        }
    }

    public void initView() {

        findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText("消息");

        markAllButton = (TextView) findViewById(R.id.toolbar_clickable_text);
        markAllButton.setText("全部已读");
        markAllButton.setVisibility(View.VISIBLE);
        markAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.showDialog(MessagesActivity.this, "操作提示", "是否将所有消息设置为已读？", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Offline, the confirmation does nothing. The task is given "-1" instead
                        // of a single message id, and only a successful reply reloads the list.
                        if (NetworkUtils.isNetworkAvailable(MessagesActivity.this)) {
                            MessageReadTask readTask = new MessageReadTask(MessagesActivity.this);
                            readTask.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                                @Override
                                public void onFinished(Context context, boolean success, Object... result) {
                                    if(success) {
                                        refreshMessages();
                                    }
                                }
                            });
                            readTask.execute("-1");

                        }
                    }
                }, "取消", null);
            }
        });

        emptyText = (TextView) findViewById(R.id.message_none);
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadMessages();
            }
        });
        emptyLayout = (RelativeLayout) findViewById(R.id.message_none_layout);

        listView = (XListView) findViewById(R.id.message_listview);

        adapter = new MessageListAdapter(this, messages);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter index is position minus one, so position 0 never maps to a message.
                Message message = adapter.getMessages().get(position - 1);
                MessageDetailActivity.openMessage(MessagesActivity.this, message);
            }
        });

        listView.setPullLoadEnable(true);//上拉
        listView.setPullRefreshEnable(true);//下拉刷新页面
        listView.setXListViewListener(this);

        listView.setFooterDividersEnabled(false);

        computePageSize();//计算出页面最大可以展示的消息数
    }

    /**
     * 更新空页面显示
     */
    private boolean updateEmptyState() {
        boolean hasMsg = false;
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(this);
        // This parses as (network and messages) or loading. While a load runs with no messages,
        // neither branch touches the empty view, so it stays as it was. Once idle with no messages
        // or no network, the empty view is shown with a retry icon and the matching text.
        if (networkAvailable && !messages.isEmpty() || !idle) {
            // 存在消息或正在加载，则显示消息
            if (!messages.isEmpty()) {
                hasMsg = true;
                // 隐藏空页面
                emptyLayout.setVisibility(View.GONE);
                log.debug("当前显示信息列表");
            }
        } else {
            hasMsg = false;
            // 空页面显示
            emptyLayout.setVisibility(View.VISIBLE);
            Drawable emptyDrawable = getResources().getDrawable(R.drawable.ic_replay_black_24dp);
            emptyDrawable.setBounds(0, 0, 300, 300);
            emptyText.setCompoundDrawables(null, emptyDrawable, null, null);
            if (!networkAvailable) {
                emptyText.setText("当前网络不可用");
                log.debug("当前网络不可用");
            } else {
                Toast.makeText(this,"当前暂无消息", Toast.LENGTH_SHORT).show();
                emptyText.setText("当前暂无消息");
            }
        }


        // The mark-all button is visible only while messages are shown.
        int vis = hasMsg ? View.VISIBLE : View.GONE;
        markAllButton.setVisibility(vis);
        if (hasMsg != hasMessages) {
            hasMessages = hasMsg;

        }
        return hasMsg;
    }

    /**
     * 计算出消息列表页显示最大消息数
     *
     * @return 每页消息数
     */
    private int computePageSize() {
        DisplayMetrics dm = new DisplayMetrics();// 屏幕的高度
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int heightPixels = dm.heightPixels;

        float messageHeight = getResources().getDimension(R.dimen.message_item_height);
        float toolbarHeight = getResources().getDimension(R.dimen.item_height);

        // Integer division: for example, a 1920 px screen, a 168 px toolbar and 160 px rows give
        // (1920 - 168) / 160 = 10 messages per page, and any partial row is dropped.
        pageSize = (heightPixels - (int) toolbarHeight) / (int) messageHeight;
        return pageSize;
    }

    /**
     * 刷新消息
     */
    private void refreshMessages() {
        //尚未加载过消息则先加载，否则刷新已经获取的消息
        if (pageIndex == 0) {
            loadMessages();
        } else {
            log.debug("刷新已获取的消息..");
            // Reloads everything fetched so far as one request from page 1; for example, pageSize
            // 10 and pageIndex 3 ask for 30 messages, which replace the adapter's contents.
            // pageIndex, pageCount and the messages field are left unchanged.
            int newSize = pageSize * pageIndex;
            // A zero size is recomputed from the screen before the request is sent.
            if (newSize == 0) {
                newSize = computePageSize();
            }
            idle = false;//正在加载
            LoadPageTask loadPageTask = new LoadPageTask(MessagesActivity.this);
            loadPageTask.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context context, boolean success, Object... result) {
                    idle = true;//结束加载
                    listView.stopRefresh();
                    listView.setFooterState(XListView.FOOTER_NORMAL);
                    if (success) {
                        PageList<Message> pageList = (PageList<Message>) result[0];
                        adapter.setMessages(pageList);
                        updateEmptyState();
                        log.debug("刷新已获取的消息-success");

                        boolean messageListFull = pageList.getPageIndex() >= pageList.getPageCount() ? true : false;
                        if (messageListFull) {
                            listView.setFooterState(XListView.FOOTER_ALL_LOADED);
                        }
                    } else {
                        log.debug("刷新已获取的消息—fail");
                    }
                }
            });
            // 加载消息
            loadPageTask.execute(1, newSize);
        }
    }

    private void loadMessages() {
        // pageIndex goes up before the request and is then set from the server's reply on success,
        // or put back on failure so that the next load-more asks for the same page again.
        idle = false;
        // 加载消息列表
        log.debug("加载消息列表..");
        int newPageIndex = ++pageIndex;
        int newPageSize = pageSize;
        LoadPageTask loadTask = new LoadPageTask(this);
        loadTask.setOnTaskFinishedListener(new BaseTask.TaskListener() {
            @Override
            public void onFinished(Context context, boolean success, Object... result) {
                idle = true;
                listView.stopRefresh();// 停止刷新
                listView.setFooterState(XListView.FOOTER_NORMAL);
                if (success) {
                    PageList<Message> pageList = (PageList<Message>) result[0];
                    pageIndex = pageList.getPageIndex();
                    pageCount = pageList.getPageCount();//总页数
                    adapter.addMessages(pageList);
                    // New messages were appended to the adapter above, while after this line the
                    // field holds just the newest page.
                    messages = pageList;
                    updateEmptyState();
                    log.debug("刷新已获取的消息-success");

                    boolean messageListFull = pageIndex >= pageCount ? true : false;
                    if (messageListFull) {
                        log.info("已获取完所有列表");
                        listView.setFooterState(XListView.FOOTER_ALL_LOADED);
                    }
                } else {
                    pageIndex = newPageIndex - 1;
                    log.debug("刷新已获取的消息—fail");
                }
            }
        });
        // 加载消息
        loadTask.execute(newPageIndex, newPageSize);
    }



    /**
     * 重新加载消息
     */
    private void reloadMessages() {
        // The empty view is updated straight away rather than when the load started by refresh()
        // finishes.
        listView.refresh();
        updateEmptyState();
    }


    /**
     * 发送广播刷新消息
     * @param context 上下文
     */
    public static void sendRefreshBroadcast(Context context) {
        // The action string must equal the one in registerRefreshReceiver and MessageReceiver, or
        // the broadcast does not reach this screen's receiver.
        context.sendBroadcast(new Intent("IO.BRABEVEL.CASHIER.ACTION_MESSAGE_NOTIFICATION"));
        System.out.print("发送刷新消息列表广播");
    }

    private void registerRefreshReceiver() {
        if (!receiverRegistered) {
            // 注册刷新页面广播
            log.debug("注册【刷新消息列表】广播！");
            IntentFilter intentFilter = new IntentFilter("IO.BRABEVEL.CASHIER.ACTION_MESSAGE_NOTIFICATION");
            registerReceiver(refreshReceiver, intentFilter);
            receiverRegistered = true;
        }
    }

    private void unregisterRefreshReceiver() {
        if (receiverRegistered) {
            // 去除注册刷新页面广播
            log.debug("注销【刷新消息列表】广播接收..");
            receiverRegistered = false;
            unregisterReceiver(refreshReceiver);
        }
    }

    private class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            log.debug("接收到广播");
            // Only the refresh action is handled; a receiver registered this way runs on the main
            // thread, so reloading the list here touches views on that thread.
            if (intent.getAction().equals("IO.BRABEVEL.CASHIER.ACTION_MESSAGE_NOTIFICATION")) {
                // 刷新消息列表
                reloadMessages();
                log.debug("接收到刷新界面消息");
            }
        }
    }

}
