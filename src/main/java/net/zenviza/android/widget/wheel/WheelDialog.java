package net.zenviza.android.widget.wheel;

/**
 * 滚轮对话框的回调
 */
public class WheelDialog {

	/**
	 * 点击确定
	 */
	public interface OnConfirmListener {

		/**
		 * @param values 每个滚轮选中的值，按滚轮的顺序；空滚轮为 ""
		 */
		void onClick(String[] values);
	}
}
