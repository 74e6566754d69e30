/*
 * A settings row that inflates its own layout into itself, fills the title, value and toggle from
 * XML attributes, and passes switch clicks to one listener. setValue and setCheck change the row
 * from code, and a click on the switch calls the listener with the switch's new state and this
 * row.
 */
package io.brabevel.cashier.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.brabevel.cashier.R;

/**
 * 信息/设置条目：左侧标题，右侧内容，可选开关。
 * Attributes: app:itemTitle, app:itemValue, app:showToggle (see attrs.xml).
 */
public class InfoItem extends LinearLayout {

    /**
     * 开关被点击时回调；isChecked 为点击后的状态
     */
    public interface OnToggleListener {
        void onToggle(Context context, boolean isChecked, InfoItem item);
    }

    private TextView valueView;
    private SwitchCompat toggle;
    private OnToggleListener onToggleListener;

    public InfoItem(Context context) {
        this(context, null);
    }

    public InfoItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot is true, so the layout's views become children of this LinearLayout, and
        // the findViewById calls below only work after this step.
        LayoutInflater.from(context).inflate(R.layout.view_info_item, this, true);
        TextView titleView = (TextView) findViewById(R.id.info_item_title);
        valueView = (TextView) findViewById(R.id.info_item_value);
        toggle = (SwitchCompat) findViewById(R.id.info_item_toggle);

        // The TypedArray must be recycled after its values are read, which happens once the three
        // attributes are applied.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InfoItem);
        titleView.setText(a.getString(R.styleable.InfoItem_itemTitle));
        valueView.setText(a.getString(R.styleable.InfoItem_itemValue));
        // GONE unless showToggle is true, so a row without a switch leaves no empty space for it.
        toggle.setVisibility(a.getBoolean(R.styleable.InfoItem_showToggle, false) ? VISIBLE : GONE);
        a.recycle();

        // Only a click by the user reports; setCheck does not.
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click made before a listener is set is dropped, although the switch still
                // changes state.
                if (onToggleListener != null) {
                    onToggleListener.onToggle(getContext(), toggle.isChecked(), InfoItem.this);
                }
            }
        });
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public void setCheck(boolean checked) {
        toggle.setChecked(checked);
    }

    /**
     * Only one listener is held; a new call replaces the old one, and null stops the reports.
     */
    public void setOnToggleBtnClickListener(OnToggleListener listener) {
        onToggleListener = listener;
    }
}
