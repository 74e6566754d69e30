/*
 * Displays one Message handed over as a serializable extra, and openMessage decides how a tapped
 * message is opened. openMessage first marks an unread message as read in the background, and when
 * that task ends it asks the message list and home screen to refresh. Order messages then open a
 * web order page, and all others start this activity. The overridden startActivity and finish use
 * fade transitions, while the back and close buttons request a slide.
 */
package io.brabevel.cashier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import io.brabevel.cashier.R;
import io.brabevel.cashier.entity.Message;
import io.brabevel.cashier.fragment.HomeFragment;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.helper.UrlManager;
import io.brabevel.cashier.task.BaseTask;
import io.brabevel.cashier.task.MessageReadTask;

import net.zenviza.android.util.NetworkUtils;
import net.zenviza.util.StringUtils;

/**
 * Shows the title, send time and content of the Message passed as the "message" extra; opened
 * through openMessage.
 */
public class MessageDetailActivity extends BaseCashierActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_detial);
        initView();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackBtnClick(View view) {
        finish();
        // Called after finish() has already requested its fade, so back and close end with the
        // slide instead.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onCloseTvClick(View view) {
        finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void initView() {
        findViewById(R.id.toolbar_back).setVisibility(View.VISIBLE);

        TextView tvTitle = (TextView) findViewById(R.id.toolbar_title);
        tvTitle.setText("消息详细");

        TextView titleTv = (TextView) findViewById(R.id.msg_detail_title);
        TextView timeTv = (TextView) findViewById(R.id.msg_detail_time);
        TextView contentTv = (TextView) findViewById(R.id.msg_detail_content);

        Message message = (Message) getIntent().getSerializableExtra("message");
        // Without the extra, the three text views keep their layout values.
        if (message != null) {
            String title = message.getTitle();
            String time = message.getSendTime();
            String content = message.getContent();

            titleTv.setText(title);
            timeTv.setText(time);
            contentTv.setText(content);
        }
    }

    public static void openMessage(final Context context, final Message message) {
        if (message != null) {
            // Marking as read is skipped when offline, and the message is opened either way
            // without waiting for the task.
            if (!message.isReaded()) {//标记已读
                if (NetworkUtils.isNetworkAvailable(context)) {
                    String messageId = message.getMessageId();
                    MessageReadTask readTask = new MessageReadTask(context);
                    readTask.setOnTaskFinishedListener( new BaseTask.TaskListener() {
                        @Override
                        public void onFinished(Context context, boolean success, Object... result) {
                            MessagesActivity.sendRefreshBroadcast(context);
                            HomeFragment.notifyNewMessage(context, message);
                        }
                    });
                    readTask.execute(messageId);
                }
            }
            if (message.getType() == Message.TYPE_ORDER) {//交易订单类型
                //订单ID
                double dbOrderId = (Double) message.getExtra().get("ourOrderId");
                String orderId = CommonUtils.formatMoney(dbOrderId);

                if (!StringUtils.isEmpty(orderId)) {
                    UrlManager.openPage(context, UrlManager.UrlPage.ORDER_DETAIL, orderId);
                }
            } else {
                Intent intent = new Intent(context, MessageDetailActivity.class);
                intent.putExtra("message", message);
                // Starting an activity from a context that is not an Activity needs
                // FLAG_ACTIVITY_NEW_TASK; the slide is applied only when the context is an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
            }

        }
    }

}
