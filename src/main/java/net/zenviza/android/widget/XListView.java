package net.zenviza.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header and a pull-up "load more" footer, both made in code.
 * The header is list position 0, so adapter item i is at position i + 1; the footer is the last
 * position. Neither can be clicked as an item.
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    // Footer states. The screens set normal, all loaded and empty; loading is set here.
    public static final int FOOTER_NORMAL = 0;
    public static final int FOOTER_LOADING = 2;
    public static final int FOOTER_ALL_LOADED = 3;
    public static final int FOOTER_EMPTY = 4;

    private final TextView headerText;
    private final TextView footerText;
    /** Header height while refreshing, and how far it must be pulled for a release to refresh. */
    private final int refreshHeight;

    private XListViewListener listener;
    private boolean pullRefreshEnable;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private int footerState;
    private float lastY = -1;
    private boolean pulledUp;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

        // The texts sit in wrapping layouts so that a zero height really hides them.
        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        header.addView(headerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setVisibility(GONE);
        footer.addView(footerText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight));
        addFooterView(footer, null, false);
        setFooterState(FOOTER_NORMAL);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    /**
     * Shows or hides the footer together with pull-up loading.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    /**
     * Scrolls to the top and starts a refresh as if the user had pulled.
     */
    public void autoRefresh() {
        setSelection(0);
        refresh();
    }

    /**
     * Shows the refreshing header and calls onRefresh, unless a refresh is already running; it
     * lasts until stopRefresh.
     */
    public void refresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        setHeaderHeight(refreshHeight);
        headerText.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    /**
     * 0 normal (pull up to load more), 3 all loaded, 4 empty; 2 while loading. Only in state 0
     * does a pull-up call onLoadMore.
     */
    public void setFooterState(int state) {
        footerState = state;
        switch (state) {
            case FOOTER_LOADING:
                footerText.setText("正在加载...");
                break;
            case FOOTER_ALL_LOADED:
                footerText.setText("已加载全部");
                break;
            case FOOTER_EMPTY:
                footerText.setText("暂无数据");
                break;
            default:
                footerText.setText("上拉加载更多");
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down event may have gone to a child; the first event seen then starts the drag.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulledUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (deltaY < 0) {
                    pulledUp = true;
                }
                int headerHeight = headerText.getLayoutParams().height;
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || deltaY > 0)) {
                    // Half the finger's travel, so the header follows with some resistance.
                    setHeaderHeight(headerHeight + (int) (deltaY / 2));
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing) {
                    if (pullRefreshEnable && getFirstVisiblePosition() == 0
                            && headerText.getLayoutParams().height >= refreshHeight) {
                        refresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                if (pulledUp && pullLoadEnable && footerState == FOOTER_NORMAL
                        && getLastVisiblePosition() == getCount() - 1) {
                    setFooterState(FOOTER_LOADING);
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
                pulledUp = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerText.getLayoutParams();
        lp.height = Math.max(0, height);
        headerText.setLayoutParams(lp);
        if (!refreshing) {
            headerText.setText(lp.height >= refreshHeight ? "松开刷新" : "下拉刷新");
        }
    }
}
