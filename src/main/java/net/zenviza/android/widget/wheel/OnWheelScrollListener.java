package net.zenviza.android.widget.wheel;

/**
 * 滚轮滚动的监听
 */
public interface OnWheelScrollListener {

	/**
	 * 开始滚动
	 */
	void onScrollStarted(WheelView wheel);

	/**
	 * 滚动停下，且已对齐到一项
	 */
	void onScrollFinished(WheelView wheel);
}
