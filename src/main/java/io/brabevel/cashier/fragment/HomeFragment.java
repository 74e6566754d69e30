/*
 * Home screen that shows the most recent saved message as a timestamped notice, a red dot when the
 * server reports messages, and shortcut entries that open other activities and pages. The last
 * message is kept as JSON in the "notify" preferences. refreshNotice renders that message and,
 * while the static shouldFetch flag is set, asks HomeInfoTask for a fresh summary.
 * notifyNewMessage saves a message, sets shouldFetch and broadcasts an action that HomeReceiver
 * turns into another refreshNotice while the fragment is visible. Registration follows
 * BaseFragment visibility and the resume, pause, stop and destroy callbacks.
 */
package io.brabevel.cashier.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import io.brabevel.cashier.R;
import io.brabevel.cashier.activity.DeccaActivity;
import io.brabevel.cashier.activity.KeyboardActivity;
import io.brabevel.cashier.activity.MerchantInfoActivity;
import io.brabevel.cashier.activity.MessageDetailActivity;
import io.brabevel.cashier.activity.MessagesActivity;
import io.brabevel.cashier.adapter.HomeGridAdapter;
import io.brabevel.cashier.entity.Message;
import io.brabevel.cashier.entity.MessageSummary;
import io.brabevel.cashier.helper.UrlManager;
import io.brabevel.cashier.helper.UrlManager.UrlPage;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.HomeInfoTask;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.zenviza.android.util.PreferenceHelper;
import net.zenviza.util.DateUtils;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.StringUtils;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Logger logger = LoggerFactory.getLogger(getClass());
    private TextView contentView;
    private Button redPointButton;
    /**
     * Last message from the server summary, opened when the notice text is tapped. It stays null
     * until a fetch succeeds, and also when the summary has none.
     */
    private Message lastMessage;
    /**
     * Static, so it is shared by every instance and can be set from the static notifyNewMessage.
     * It is cleared when a fetch starts and set again whenever the fragment is hidden or a new
     * message is stored.
     */
    private static boolean shouldFetch = true;
    private boolean receiverRegistered = false;
    private HomeReceiver notifyReceiver=new HomeReceiver();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews() {
        View view = getView();
        if (view != null) {
            Button button = (Button) view.findViewById(R.id.home_toolbar_msg);
            redPointButton = (Button) view.findViewById(R.id.home_toolbar_red_point);
            button.setOnClickListener(this);
            LinearLayout scanView = (LinearLayout) view.findViewById(R.id.fragment_home_scan);
            LinearLayout deccaView = (LinearLayout) view.findViewById(R.id.fragment_home_decca);
            scanView.setOnClickListener(this);
            deccaView.setOnClickListener(this);

            contentView = (TextView) view.findViewById(R.id.fragment_home_content);
            Drawable drawable = getResources().getDrawable(R.drawable.i_notify);
            //注意，setBounds一定要在setCompoundDrawables之前
            drawable.setBounds(6, 0, 58, 49);
            contentView.setCompoundDrawables(drawable, null, null, null);
            contentView.setOnClickListener(this);

            GridView gridView = (GridView) getView().findViewById(R.id.homepage_gv);
            int[] res = new int[]{
                    R.drawable.i_merchant, R.drawable.i_stat,
                    R.drawable.i_integral_task, R.drawable.i_decca_blue};
            String[] fun = new String[]{
                    "我的门店", "流水统计",
                    "流水查询", "定额台卡"};
            // Icons and labels are matched by index, and those indexes are the positions
            // onItemClick switches on.
            HomeGridAdapter homeGridAdapter = new HomeGridAdapter(getActivity(), res, fun, 1);
            gridView.setAdapter(homeGridAdapter);
            gridView.setOnItemClickListener(this);
        }
    }

    @Override
    protected void onVisible() {
        registerNotifyReceiver();
        refreshNotice();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Forces a fetch the next time the fragment becomes visible or resumes.
        shouldFetch=true;
        unregisterNotifyReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause has already run onInvisible, which set shouldFetch, so resuming a visible
        // fragment re-registers the receiver and fetches again.
        if(active && shouldFetch){
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_home_scan:
                KeyboardActivity.start(getActivity(), true);
                break;
            case R.id.fragment_home_decca:
                Intent intent = new Intent(getActivity(), DeccaActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case R.id.fragment_home_content:
                MessageDetailActivity.openMessage(getActivity(), lastMessage);
                break;
            case R.id.home_toolbar_msg:
                getActivity().startActivity(new Intent(getActivity(), MessagesActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 3 follow the order of the arrays built in initViews.
        switch (position) {
            case 0://我的门店
                Intent intent = new Intent(getActivity(), MerchantInfoActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                break;
            case 1://流水统计
                UrlManager.openPage(getActivity(), UrlPage.ORDER_TREND);
                break;
            case 2://流水查询
                UrlManager.openPage(getActivity(), UrlPage.ORDER_QUERY);
                break;
            case 3://定额台卡
                KeyboardActivity.start(getActivity(), false);
                break;
            case 4:
                UrlManager.openPage(getActivity(), UrlPage.RECHARGE_GAME);
                break;
            case 5:
                UrlManager.openPage(getActivity(), UrlPage.PAYMENT);
                break;
            case 6:
                UrlManager.openPage(getActivity(), UrlPage.RECHARGE_MOBILE);
                break;
            default:
                break;
        }
    }

    private void refreshNotice() {
        Message savedMessage = readLastMessage(getActivity());
        if (savedMessage != null) {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            ParsePosition pos = new ParsePosition(0);
            // Parsing starts at index 0 of the stored send time, which is expected in yyyy-MM-dd
            // HH:mm:ss form.
            Date sendDate = format.parse(savedMessage.getSendTime(), pos);
            Date currentDate = DateUtils.now();
            String text = null;
            // A message from the same day gets a relative or time-only label; an older one gets a
            // month, day and time label.
            if (DateUtils.formatDate(sendDate).equals(DateUtils.formatDate(currentDate))) {

                long sendMillis = sendDate.getTime();
                long nowMillis = currentDate.getTime();
                // Elapsed time in whole seconds and minutes, truncated. A message sent 125 s ago
                // gives minutes = 2 and the text 2分钟前, and one sent 59 s ago gives 59秒前.
                long seconds = (nowMillis - sendMillis) / 1000;
                long minutes = seconds / 60;

                if (seconds < 60) {
                    // 0 seconds is shown as 1, so the label never reads 0秒前.
                    seconds = (seconds == 0) ? 1 : seconds;
                    text = seconds + "秒前";
                } else if (minutes < 60) {
                    text = minutes + "分钟前";
                } else {
                    // A message sent an hour or more earlier today shows only its time, such as
                    // 09:05.
                    format = new SimpleDateFormat("HH:mm", Locale.CHINA);
                    text = format.format(sendDate);
                }
            } else {
                // Month, day and time, separated by two spaces.
                format = new SimpleDateFormat("MM-dd  HH:mm", Locale.CHINA);
                text = format.format(sendDate);
            }

            String content = savedMessage.getContent();
            // With empty content, the notice keeps its previous text.
            if (!StringUtils.isEmpty(content)) {
                content = text + "  " + content;
                contentView.setText(content);
            }
        }

        // Cleared before the request, so refreshNotice calls that arrive while it runs only
        // re-render the saved message.
        if(shouldFetch){
            shouldFetch=false;
            HomeInfoTask task = new HomeInfoTask(getActivity());
            task.setOnTaskFinishedListener(new BaseTask.TaskListener() {
                @Override
                public void onFinished(Context context, boolean success, Object... objects) {
                    if (success) {
                        MessageSummary summary = (MessageSummary) objects[0];
                        int totalCount = summary.getMessageCount();
                        // The red dot shows only for a non-zero message count.
                        int visibility = (totalCount == 0) ? View.GONE : View.VISIBLE;
                        redPointButton.setVisibility(visibility);
                        lastMessage = summary.getLastMessage();
                        Message lastMsg = readLastMessage(context);
                        // The server's last message is stored and broadcast only when nothing is
                        // saved yet. The broadcast path sets shouldFetch again, so the resulting
                        // refreshNotice shows the notice and fetches once more; that second fetch
                        // finds a saved message and stops there.
                        if (lastMsg == null && lastMessage != null) {
                            HomeFragment.notifyNewMessage(context, lastMessage);
                        }
                    }
                }
            });
            task.execute();
        }
    }

    private static void saveLastMessage(Context context, Message message) {
        PreferenceHelper preferences = new PreferenceHelper(context, "notify");
        // The whole message is stored as JSON under one key, replacing any earlier one.
        preferences.put("Message", GsonUtils.toJson(message));
    }

    private Message readLastMessage(Context context) {
        PreferenceHelper preferences = new PreferenceHelper(context, "notify");
        String json = preferences.get("Message");
        // Any string that StringUtils.isEmpty accepts yields null, which refreshNotice treats as
        // no notice.
        return (!StringUtils.isEmpty(json)) ? GsonUtils.fromJson(json, Message.class) : null;
    }

    public static void clearLastMessage(Context context) {
        PreferenceHelper preferences = new PreferenceHelper(context, "notify");
        // Overwrites the saved JSON with an empty string, the value readLastMessage checks with
        // StringUtils.isEmpty before parsing.
        preferences.put("Message", "");
    }

    public static void notifyNewMessage(Context context, Message message) {
        // Set before broadcasting, so the receiver's refreshNotice also fetches a new summary.
        shouldFetch=true;
        saveLastMessage(context, message);
        // Must match the action registered in registerNotifyReceiver.
        Intent intent = new Intent("IO.BRABEVEL.CASHIER.ACTION_RE_FRESH_HOME_NOTIFY");
        context.sendBroadcast(intent);
    }

    private void registerNotifyReceiver() {
        if (!receiverRegistered) {
            logger.debug("注册【刷新首页通知】广播！");
            getActivity().registerReceiver(notifyReceiver,
                    new IntentFilter("IO.BRABEVEL.CASHIER.ACTION_RE_FRESH_HOME_NOTIFY"));
            receiverRegistered = true;
        }
    }

    private void unregisterNotifyReceiver() {
        if (receiverRegistered) {
            logger.debug("注销【刷新首页通知】广播接收..");
            receiverRegistered = false;
            // The flag is cleared first, so the later onStop and onDestroy calls skip this block.
            getActivity().unregisterReceiver(notifyReceiver);
        }
    }

    private class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("接收到【刷新首页通知】广播..");
            // Re-renders from preferences, where notifyNewMessage has already stored the message,
            // and fetches when shouldFetch is set.
            refreshNotice();
        }
    }
}
