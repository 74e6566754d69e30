/*
 * Adapts a list of orders to list rows. getView inflates or reuses a row, stores that row's holder
 * in a shared field, and then bindView fills the holder from the order at that position. The list
 * given to the constructor or to setOrders is kept by reference, so addOrders appends into the
 * caller's own list.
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
import io.brabevel.cashier.entity.Order;

import java.util.ArrayList;
import java.util.List;

import net.zenviza.android.util.ResourceUtils;

public class AccountListAdapter extends BaseAdapter {
	private AccountViewHolder holder = null;
	private Context context = null;
	private List<Order> orders = new ArrayList<Order>();

	public AccountListAdapter(Context context, List<Order> orders) {
		this.context = context;
		this.orders = orders;
	}

	@Override
	public int getCount() {
		return (this.orders.size());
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
		// A new row gets a fresh holder tagged onto it, while a recycled row hands back its tagged
		// holder, so bindView always writes into the views of the row being returned.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_account_listview, null);
			holder = new AccountViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.lv_item_icon);
			holder.title = (TextView) convertView.findViewById(R.id.lv_item_title);
			holder.detail = (TextView) convertView.findViewById(R.id.lv_item_detail);
			holder.time = (TextView) convertView.findViewById(R.id.lv_item_time);
			holder.status = (TextView) convertView.findViewById(R.id.lv_item_status);
			holder.fee = (TextView) convertView.findViewById(R.id.lv_item_fee);
			convertView.setTag(holder);
		} else {
			holder = (AccountViewHolder) convertView.getTag();
		}
		bindView(position);
		return convertView;
	}
	
	public void setOrders(List<Order> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}

	public void addOrders(List<Order> orders) {
		for(Order order : orders){
			this.orders.add(order);
		}
		notifyDataSetChanged();
	}

	public List<Order> getOrders() {
		return orders;
	}
	
	/**
	 * Relies on getView having just set holder for this same row.
	 */
	private void bindView(int position){ 
		Order order = this.orders.get(position);
		holder.icon.setImageResource(order.getPayChannelIcon());
		int status = order.getStatus();
		int payType = order.getPayType();
		// The fee is held in hundredths, so 1250 becomes 12.5 and is shown as "¥ 12.5".
		double fee = order.getFee() / 100.0;
		String title = "";
		// Pay types other than 1 and 2 leave the title empty.
		if(1 == payType) {
			title = "一码付收款";
		} else if(2 == payType) {
			title = "扫码收款";
		}
		holder.title.setText(title);

		// Keeps characters 11 to 15 of the creation time; the string must be at least 16
		// characters long or substring throws.
		String timeString = order.getCreateTime().substring(11,16);
		holder.time.setText(timeString);
		
		String desc = order.getBody();
		if(desc != null) {
			holder.detail.setText(desc);
		} else {
			holder.detail.setText("");
		}

		int color = ResourceUtils.getColor(context,R.color.orange);
		int statusVisibility = View.VISIBLE;
		// Status 7 and 8 show the refunding or refunded label and keep the fee orange. Any other
		// status hides the label and gives the fee the main text color.
		if(status == 7){
			holder.status.setText("退款中");
		} else if(status == 8) {
			holder.status.setText("已退款");
		} else {
			color = ResourceUtils.getColor(context,R.color.textcolor_main_black3);
			statusVisibility = View.GONE;
		}
		holder.status.setVisibility(statusVisibility);

		holder.fee.setTextColor(color);
		holder.fee.setText("¥ " + fee);
	}

	private static class AccountViewHolder {
		ImageView icon;
		TextView title;
		TextView detail;
		TextView time;
		TextView status;
		TextView fee;
		
	}
}
