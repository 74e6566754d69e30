/*
 * Adapts a list of messages to rows and shows a date header above a row only when its send date
 * differs from the row before. getView sets the shared holder for the row and hides the header,
 * then bindView fills the row. The list passed in is kept by reference, so addMessages appends
 * into it.
 */
package io.brabevel.cashier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.brabevel.cashier.R;
import io.brabevel.cashier.entity.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 *
 */
public class MessageListAdapter extends BaseAdapter {
	private MessageViewHolder holder = null;
	private Context context = null;
	private List<Message> messages = new ArrayList<Message>();

	public MessageListAdapter(Context context, List<Message> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return (this.messages.size());
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message_listview, null);
			holder = new MessageViewHolder();
			holder.dateHeader = (TextView)convertView.findViewById(R.id.lv_item_date);
			holder.icon = (ImageView)convertView.findViewById(R.id.lv_item_icon);
			holder.unreadDot = (TextView)convertView.findViewById(R.id.lv_item_point);
			holder.title = (TextView)convertView.findViewById(R.id.lv_item_title);
			holder.content = (TextView)convertView.findViewById(R.id.lv_item_detail);
			holder.time = (TextView)convertView.findViewById(R.id.lv_item_time);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		// A recycled row may still show a header from an earlier position, so the header is hidden
		// first and bindView turns it on only where needed.
		holder.dateHeader.setVisibility(View.GONE);
		bindView(position);
		return convertView;
	}
	
	public void setMessages(List<Message> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	public void addMessages(List<Message> messages) {
		for(Message message : messages){
			this.messages.add(message);
		}
		notifyDataSetChanged();
	}

	public List<Message> getMessages() {
		return messages;
	}
	
	private void bindView(int position){
		Message message = this.messages.get(position);
		holder.icon.setImageResource(message.getTypeIcon());
		if(message.isReaded()) {
			holder.unreadDot.setVisibility(View.GONE);
		} else {
			holder.unreadDot.setVisibility(View.VISIBLE);
		}
		holder.title.setText(message.getTitle());
		String content = message.getContent();
		holder.content.setText(content);
		String sendTime = message.getSendTime();
		// The time view shows characters 5 to 15 of the send time and the date key uses characters
		// 5 to 9, so sendTime must be at least 16 characters long or substring throws.
		holder.time.setText(sendTime.substring(5,16));
		String date = sendTime.substring(5,10);
		// The first row always gets a header. A later row gets one only if characters 5 to 9 of
		// the previous message's send time differ from its own, so consecutive messages with the
		// same date share one header.
		if(position == 0) {
			holder.dateHeader.setVisibility(View.VISIBLE);
			holder.dateHeader.setText(date);
		} else {
			String previousDate = messages.get(position - 1).getSendTime().substring(5,10);
			if(!previousDate.equals(date)) {
				holder.dateHeader.setVisibility(View.VISIBLE);
				holder.dateHeader.setText(date);
			}
		}
	}

	private static class MessageViewHolder {
		private ImageView icon;
		private TextView title;
		private TextView content;
		private TextView time;
		private TextView unreadDot;
		private TextView dateHeader;
	}
}
