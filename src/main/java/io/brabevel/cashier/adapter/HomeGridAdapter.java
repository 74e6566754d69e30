/*
 * Feeds a grid of icon-and-label cells from two parallel arrays passed to the constructor, which
 * replace the field defaults. The cell count comes from names, so icons must have at least as many
 * entries, and getView reuses rows through a holder kept in a shared field.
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

public class HomeGridAdapter extends BaseAdapter {
	private Context context;
	private int[] icons = { R.drawable.i_logo1};
	private String[] names = { "测试"};
	private HomeGridViewHolder holder = null;
	private int gridType = 0;

	public HomeGridAdapter(Context context, int[] icons, String[] names,int gridType) {
		this.context = context;
		this.icons = icons;
		this.names = names;
		this.gridType = gridType;
	}

	@Override
	public int getCount() {
		return (this.names.length);
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Builds the id as gridType followed by a two-digit position. With gridType 3, position 5
		// gives "305" and position 12 gives "312"; from position 100 upward the position adds more
		// digits, so position 100 gives 3100.
		StringBuilder idBuilder = new StringBuilder();
		idBuilder.append(gridType);
		if (position < 10) {
			idBuilder.append(0).append(position);
		} else {
			idBuilder.append(position);
		}
		return Integer.parseInt(idBuilder.toString());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_home_gridview, null);
			holder = new HomeGridViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.action_item_tv_name);
			holder.icon = (ImageView)convertView.findViewById(R.id.action_item_iv);
			convertView.setTag(holder);
		} else {
			holder = (HomeGridViewHolder) convertView.getTag();
		}
		bindView(position);
		return convertView;
	}

	/**
	 * Uses the holder that getView set just before this call.
	 */
	private void bindView(int position) {
		holder.icon.setImageResource(icons[position]);
		holder.name.setText(names[position]);
	}

	private static class HomeGridViewHolder {
		ImageView icon;
		TextView name;
	}
}
