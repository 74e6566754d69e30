/*
 * Builds a dialog with a confirm button above a row of side-by-side wheels, and fills those wheels
 * later by their ids. Calls must come in order: setWheels before create, because create builds one
 * wheel per id, then create before show, setItems or setItemsAndSelect, because those use the
 * dialog and wheels that create makes. Confirm reads each wheel's current item, closes the dialog
 * and passes the values to the listener in wheel order.
 */
package net.zenviza.android.widget.wheel;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import net.zenviza.AppException;

/**
 * 多个滚轮并排的选择对话框，滚轮按 id 找。先 setWheels 等，再 create、show，之后用 setItems 填入各滚轮。
 */
public class WheelPickerDialog {

	private final Context context;

	/**
	 * Read only in create, so changing it after create has no effect on existing wheels.
	 */
	private int visibleItems = 5;

	/**
	 * ids and indexes are parallel: entry i of each belongs to wheel i, and setWheels keeps their
	 * lengths equal.
	 */
	private int[] ids;

	private int[] indexes;

	/**
	 * Null until create; setItemsAndSelect loops over it, so it needs create to have run.
	 */
	private WheelView[] wheels;

	private WheelDialog.OnConfirmListener confirmListener;

	private OnWheelScrollListener scrollListener;

	private Dialog dialog;

	public WheelPickerDialog(Context context) {
		this.context = context;
	}

	/**
	 * 每个滚轮显示的行数
	 */
	public WheelPickerDialog setVisibleItems(int visibleItems) {
		this.visibleItems = visibleItems;
		return this;
	}

	/**
	 * @param count 滚轮个数
	 * @param ids 各滚轮的 id（WheelView.getId()）
	 * @param indexes 各滚轮的初始选中项
	 * @throws AppException ids 或 indexes 的个数不是 count
	 */
	public WheelPickerDialog setWheels(int count, int[] ids, int[] indexes) throws AppException {
		if (ids.length != count || indexes.length != count) {
			throw new AppException("滚轮个数与 id 或初始选中项的个数不符");
		}
		this.ids = ids;
		this.indexes = indexes;
		return this;
	}

	public WheelPickerDialog setOnConfirmListener(WheelDialog.OnConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
		return this;
	}

	public WheelPickerDialog setOnWheelScrollListener(OnWheelScrollListener scrollListener) {
		this.scrollListener = scrollListener;
		return this;
	}

	/**
	 * 建出对话框：上面是确定按钮，下面是并排的空滚轮
	 */
	public WheelPickerDialog create() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		Button confirmBtn = new Button(context);
		confirmBtn.setText("确定");
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// values follows the order of wheels, which follows ids, so values[i] belongs to
				// ids[i].
				String[] values = new String[wheels.length];
				for (int i = 0; i < wheels.length; i++) {
					// An empty wheel has no item to read, so it yields "" instead of asking the
					// adapter for a position.
					values[i] = wheels[i].getCount() == 0 ? "" : (String) wheels[i].getItemAtPosition(wheels[i].getCurrentItem());
				}
				// The dialog is dismissed before the listener runs, so the listener sees it
				// already closed.
				dialog.dismiss();
				confirmListener.onClick(values);
			}
		});
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		btnParams.gravity = Gravity.END;
		root.addView(confirmBtn, btnParams);

		LinearLayout wheelRow = new LinearLayout(context);
		// The initial index is stored in each empty wheel here, but setItems later passes 0, so
		// only setItemsAndSelect keeps a chosen start row.
		wheels = new WheelView[ids.length];
		for (int i = 0; i < ids.length; i++) {
			wheels[i] = new WheelView(context, visibleItems, scrollListener);
			wheels[i].setId(ids[i]);
			wheels[i].setItems(new String[0], indexes[i]);
			// Width 0 with weight 1 splits the row equally, e.g. three wheels each take a third.
			wheelRow.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(wheelRow);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		return this;
	}

	/**
	 * 在屏幕底部以全宽显示
	 */
	public void show() {
		dialog.show();
		// The window is widened and moved to the bottom after show.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
	}

	/**
	 * 换掉 id 滚轮的内容，选中第一项
	 */
	public void setItems(int id, String[] values) {
		setItemsAndSelect(id, values, 0);
	}

	/**
	 * 换掉 id 滚轮的内容，选中第 index 项
	 */
	public void setItemsAndSelect(int id, String[] values, int index) {
		for (WheelView wheel : wheels) {
			// Every wheel with a matching id is updated; an unknown id changes nothing.
			if (wheel.getId() == id) {
				wheel.setItems(values, index);
			}
		}
	}
}
