/*
 * Robolectric tests that drive the message and push features end to end, judged by what the user
 * sees and by what the server stores. Each test makes a user with AppTestSupport.newUser and
 * usually a few payments, which leave messages on the server. It then opens a screen, delivers a
 * push payload through PushReceiver or starts a service, and polls with AppTestSupport.waitFor
 * until the background work settles. Results are read back from the list adapter, views, toasts,
 * notifications and started intents, and from the server through AppService or by reflection into
 * ApiServer. The static helpers build push payload bytes, read a stored push token and unwrap the
 * list's adapter.
 */
package io.brabevel.cashier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hms.support.api.push.PushReceiver;
import com.iflytek.cloud.SpeechSynthesizer;
import com.tencent.stat.m;

import apiserver.ApiServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.brabevel.cashier.activity.MainActivity;
import io.brabevel.cashier.activity.MessageDetailActivity;
import io.brabevel.cashier.activity.MessagesActivity;
import io.brabevel.cashier.activity.WebViewActivity;
import io.brabevel.cashier.adapter.MessageListAdapter;
import io.brabevel.cashier.api.AppService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Message;
import io.brabevel.cashier.task.LoadDetailTask;

import net.zenviza.push.JfbPushManager;
import net.zenviza.push.Platform;
import net.zenviza.push.common.RingStatus;
import net.zenviza.push.common.VibrateStatus;

import zenviza.net.iflytek.PlayVoiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessagePushJobsTest {
	/**
	 * Reads the server's message list through a fresh AppService for the account, so assertions
	 * compare what the server holds with what the list shows, independent of any screen state.
	 */
	static List<Message> serverMessages(Context context, Account account) throws Exception {
		return new AppService(context, account).getMessageList(1, 20);
	}

	/**
	 * The ListView wraps its MessageListAdapter in a HeaderViewListAdapter, so the cast fails on a
	 * list without that wrapper; the unwrapped adapter's getCount leaves out header and footer
	 * rows, which is why counts below equal the number of payments.
	 */
	static MessageListAdapter adapterOf(ListView list) {
		return (MessageListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void messagesListShowsMessagesAndMarkAllReadMarksThemOnServerAndList() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = AppTestSupport.newUser(app, "secret1");
		// Each payment leaves one message for the account, so the list is expected to settle at
		// exactly two rows.
		AppTestSupport.pay(app, account, 100);
		AppTestSupport.pay(app, account, 100);

		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.message_listview);
		// The list loads in the background, so the count is polled rather than asserted straight
		// after setup.
		AppTestSupport.waitFor(() -> adapterOf(list).getCount() == 2);
		TextView markAll = activity.findViewById(R.id.toolbar_clickable_text);
		assertEquals("全部已读", markAll.getText().toString());
		assertEquals(View.VISIBLE, markAll.getVisibility());
		// A fresh message is unread, and its row shows that with the lv_item_point marker visible.
		assertEquals(View.VISIBLE, adapterOf(list).getView(0, null, list).findViewById(R.id.lv_item_point).getVisibility());

		// Mark-all first asks for confirmation in an AlertDialog; the positive button is what goes
		// on to mark the messages.
		markAll.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until every adapter message reads as read, then checks that no row was dropped,
		// that the markers are hidden and that the server agrees, so the change is applied both
		// locally and remotely.
		AppTestSupport.waitFor(() -> adapterOf(list).getMessages().stream().allMatch(Message::isReaded));
		assertEquals(2, adapterOf(list).getCount());
		assertEquals(View.GONE, adapterOf(list).getView(0, null, list).findViewById(R.id.lv_item_point).getVisibility());
		assertTrue(serverMessages(app, account).stream().allMatch(Message::isReaded));
	}

	@Test
	public void aLoadMoreThatFailsIsAskedForAgainByTheNextPullUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = AppTestSupport.newUser(app, "secret1");
		// Nine messages are more than one page, which the assertion below checks, so a second page
		// exists to load.
		for (int i = 0; i < 9; i++)
			AppTestSupport.pay(app, account, 100);
		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.message_listview);
		AppTestSupport.waitFor(() -> adapterOf(list).getCount() > 0);
		int firstPage = adapterOf(list).getCount();
		assertTrue("one page holds fewer messages than were sent", firstPage < 9);

		// With the server unreachable the first load-more fails; waiting on the activity's private
		// idle flag makes sure that failed request has ended before AppTestSupport.server() is
		// called again.
		AppTestSupport.serverUnreachable();
		activity.onLoadMore(); // what the list's pull-up calls
		AppTestSupport.waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "idle"));
		AppTestSupport.server();
		// The retry has to ask for the page that failed: with a first page of 5 the list must
		// reach min(9, 10) = 9 rows, and with a first page of 8 it must reach 9, not skip ahead.
		activity.onLoadMore();
		AppTestSupport.waitFor(() -> adapterOf(list).getCount() > firstPage);
		assertEquals(Math.min(9, 2 * firstPage), adapterOf(list).getCount());
	}

	@Test
	public void tappingAnOrderMessageMarksItReadAndOpensItsOrderPageAndOtherMessagesOpenTheDetail() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = AppTestSupport.newUser(app, "secret1");
		AppTestSupport.pay(app, account, 100);
		Message sent = serverMessages(app, account).get(0);

		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.message_listview);
		AppTestSupport.waitFor(() -> adapterOf(list).getCount() == 1);
		// The ListView position is 1 while the row view came from adapter index 0, because the
		// wrapper puts one row ahead of the messages.
		list.performItemClick(adapterOf(list).getView(0, null, list), 1, 0);

		// An order message opens WebViewActivity on a URL ending in order/detail, with the
		// message's order id passed as ourOrderId, and is marked read both in the adapter and on
		// the server.
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").endsWith("order/detail"));
		assertEquals(sent.getOrderId(), page.getStringExtra("ourOrderId"));
		AppTestSupport.waitFor(() -> adapterOf(list).getMessages().get(0).isReaded());
		assertTrue(serverMessages(app, account).get(0).isReaded());

		// A system-type message built in memory, not fetched, is opened through
		// MessageDetailActivity.openMessage; the intent that call starts is fed to a new
		// MessageDetailActivity to check that title and content reach its views.
		Message notice = new Message();
		notice.setType(Message.TYPE_SYSTEM);
		notice.setReaded(true);
		notice.setTitle("系统通知");
		notice.setSendTime("2024-05-02 10:00:00");
		notice.setContent("明日系统维护");
		MessageDetailActivity.openMessage(activity, notice);
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("系统通知", ((TextView) detail.findViewById(R.id.msg_detail_title)).getText().toString());
		assertEquals("明日系统维护", ((TextView) detail.findViewById(R.id.msg_detail_content)).getText().toString());
	}

	@Test
	public void appStartRegistersPushAndUploadsTheTokenForTheLoggedInUser() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// MyApplication.onCreate has asked for a token; the user logs in before the SDK answers.
		Account account = AppTestSupport.newUser(app, "secret1");
		// The token reaches the server at some point after login, so the server's copy is polled,
		// and the token must then be exactly the one JfbPushManager reports.
		AppTestSupport.waitFor(() -> serverPushToken(account.getUserId()) != null);
		String token = JfbPushManager.getToken(app);
		// Expected shape: the prefix xg_, 32 lowercase hex digits and a five-digit suffix of
		// status digits.
		assertTrue(token, token.matches("xg_[0-9a-f]{32}_11010"));
		assertEquals(token, serverPushToken(account.getUserId()));
	}

	@Test
	public void aPushedPaymentNoticeIsShownRefreshesTheListsIsReadAloudAndUpdatesTheHomeNotice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = AppTestSupport.newUser(app, "secret1");
		// spoken is a static list that can keep entries from earlier tests, so it is cleared
		// before this test counts what is read aloud.
		SpeechSynthesizer.spoken.clear();
		// MainActivity is set up first so that its home notice view exists to receive the update.
		TextView home = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.fragment_home_content);
		MessagesActivity activity = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.message_listview);
		// An empty list shows the no-messages toast; waiting for it makes sure the first load has
		// finished, so the later count of 1 can only come from the push-triggered refresh.
		AppTestSupport.waitFor(() -> "当前暂无消息".equals(ShadowToast.getTextOfLatestToast()));
		AppTestSupport.pay(app, account, 100);
		Message sent = serverMessages(app, account).get(0);
		// Registers media info for the default notification sound, because ShadowMediaPlayer
		// rejects a data source with none registered and the notice below asks for sound.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));

		// Sent with sound 1; the wait covers both the list refresh and the home notice, because
		// they update separately.
		PushReceiver.sendPushMessage(app, notice(sent, 1));
		AppTestSupport.waitFor(() -> adapterOf(list).getCount() == 1 && home.getText().toString().endsWith(sent.getContent()));
		// Exactly one utterance, the message content, and exactly one system notification titled
		// 收款到账 that carries the same content.
		assertEquals(List.of(sent.getContent()), SpeechSynthesizer.spoken);
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("收款到账", shadowOf(shown.get(0)).getContentTitle());
		assertEquals(sent.getContent(), shadowOf(shown.get(0)).getContentText());
	}

	@Test
	public void tappingANoticeOpensTheAppAndTheNoticesOrderPage() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Account account = AppTestSupport.newUser(app, "secret1");
		AppTestSupport.pay(app, account, 100);
		Message sent = serverMessages(app, account).get(0);
		// Sent with sound 0, and unlike the test above no media info is registered for the
		// notification sound.
		PushReceiver.sendPushMessage(app, notice(sent, 0));
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		AppTestSupport.waitFor(() -> shadowOf(manager).size() == 1);

		// Sending the notification's content intent starts MainActivity and then, in a separate
		// step, WebViewActivity for the order; each start is awaited with peek and only then taken
		// with getNextStartedActivity, so the two are checked in that order.
		shadowOf(manager).getAllNotifications().get(0).contentIntent.send();
		AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(sent.getOrderId(), page.getStringExtra("ourOrderId"));
	}

	@Test
	public void playVoiceServiceSpeaksItsPromptsThroughIflytek() {
		AppTestSupport.useStandIn(RuntimeEnvironment.getApplication());
		SpeechSynthesizer.spoken.clear();
		ServiceController<PlayVoiceService> service = Robolectric.buildService(PlayVoiceService.class).create();
		// The service speaks two prompts once created; waiting for both before comparing checks
		// their order as well as their text.
		AppTestSupport.waitFor(() -> SpeechSynthesizer.spoken.size() == 2);
		assertEquals(List.of("接收到通知", "一收银收到通知"), SpeechSynthesizer.spoken);
		service.destroy();
	}

	@Test
	public void aFailedRequestIsReportedToMta() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppTestSupport.newUser(app, "secret1");
		// Asks for detail id "0", which the server answers with error 10040; m.errors is copied
		// into a new list before streaming so each poll reads a snapshot rather than the live
		// collection.
		new LoadDetailTask(app).execute("0");
		AppTestSupport.waitFor(() -> new ArrayList<>(m.errors).stream().anyMatch(e -> e.startsWith("environment：develop v: 0.9.7-build-18 ")
				&& e.contains("errorInfo = errorCode: 10040; des: 消息不存在")));
	}

	@Test
	public void pushTokenCarriesThePlatformPrefixAndTheRingAndVibrateBits() {
		Application app = RuntimeEnvironment.getApplication();
		AppTestSupport.useStandIn(app);
		// With ring off, every platform's token ends in _01010; after ring on and vibrate off it
		// ends in _10010, so the first digit follows the ring setting and the second the vibrate
		// setting.
		RingStatus.saveRingStatus(app, false);
		for (Platform platform : Platform.values()) {
			JfbPushManager.testPushRegister(app, platform);
			AppTestSupport.waitFor(() -> JfbPushManager.getToken(app) != null);
			// The expected prefix is the lower-cased Platform name plus an underscore.
			String prefix = platform.name().toLowerCase() + "_";
			assertTrue(JfbPushManager.getToken(app), JfbPushManager.getToken(app).matches(prefix + "[0-9a-f]{32}_01010"));
		}
		RingStatus.saveRingStatus(app, true);
		VibrateStatus.saveVibrateStatus(app, false);
		// No new registration happens here, so getToken reflects the ring and vibrate settings as
		// they are now.
		assertTrue(JfbPushManager.getToken(app).endsWith("_10010"));
	}

	@Test
	public void messageRowsShowTheTimeAndADateHeaderOnlyWhereTheDateChanges() {
		AppTestSupport.useStandIn(RuntimeEnvironment.getApplication());
		List<Message> messages = new ArrayList<>();
		// Three order messages in descending send time: the first two share a day and the third
		// falls on the day before.
		for (String time : new String[] {"2024-05-02 10:00:00", "2024-05-02 09:30:00", "2024-05-01 23:59:00"}) {
			Message message = new Message();
			message.setType(Message.TYPE_ORDER);
			message.setSendTime(time);
			messages.add(message);
		}
		MessageListAdapter adapter = new MessageListAdapter(RuntimeEnvironment.getApplication(), messages);
		// Row 0 always gets a date header; reusing row 0's view for row 1 checks that the adapter
		// hides a header it showed before, not just leaves a fresh view's default.
		View first = adapter.getView(0, null, null);
		TextView header = first.findViewById(R.id.lv_item_date);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertEquals("05-02", header.getText().toString());
		assertEquals("05-02 10:00", ((TextView) first.findViewById(R.id.lv_item_time)).getText().toString());
		// The same date below: no header, even on the recycled first row.
		assertEquals(View.GONE, adapter.getView(1, first, null).findViewById(R.id.lv_item_date).getVisibility());
		// Row 2 starts a new day, so its header shows again, with that earlier month-day.
		TextView next = adapter.getView(2, null, null).findViewById(R.id.lv_item_date);
		assertEquals(View.VISIBLE, next.getVisibility());
		assertEquals("05-01", next.getText().toString());
	}

	/** The pass-through JSON the push service delivers for a message (non-ASCII escaped, so no charset matters). */
	static byte[] notice(Message message, int sound) {
		// The style block's sound field takes the sound argument (1 or 0 in these tests), and
		// customMap repeats the content and adds type 2 and the messageId.
		String json = "{\"title\":\"" + message.getTitle() + "\",\"content\":\"" + message.getContent()
				+ "\",\"action\":\"OPEN_APP\",\"style\":{\"clearable\":1,\"notifyId\":7,\"vibrate\":1,\"sound\":" + sound
				+ "},\"customMap\":{\"type\":2,\"content\":\"" + message.getContent() + "\",\"messageId\":\"" + message.getMessageId() + "\"}}";
		StringBuilder ascii = new StringBuilder();
		for (char c : json.toCharArray()) {
			ascii.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		}
		return ascii.toString().getBytes();
	}

	/** The android push token the stand-in keeps for the user (it offers no hook, so read its state). */
	static String serverPushToken(String userId) {
		try {
			// Reads ApiServer's private users map, keyed by user id, from the server that
			// AppTestSupport.server() returns, then that user's androidPushToken field; the value
			// stays null until an upload arrives, and the poll above relies on that.
			Field users = ApiServer.class.getDeclaredField("users");
			users.setAccessible(true);
			Object user = ((Map<?, ?>) users.get(AppTestSupport.server())).get(userId);
			// An id missing from the map leaves user null, so getClass throws NullPointerException
			// rather than the AssertionError below.
			Field token = user.getClass().getDeclaredField("androidPushToken");
			token.setAccessible(true);
			return (String) token.get(user);
		} catch (ReflectiveOperationException e) {
			// Reflection failures, such as a renamed field, become an AssertionError so the test
			// fails without callers handling checked exceptions.
			throw new AssertionError(e);
		}
	}
}
