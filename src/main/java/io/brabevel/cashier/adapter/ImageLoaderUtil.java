package io.brabevel.cashier.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.b.a.b.a.g;
import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

public class ImageLoaderUtil {
	public static void displayImage(String imageUrl,ImageView imageView) {
		d_2.a().a(imageUrl, imageView);
	}
	
	/**
	 * 初始化ImageLoader
	 *
	 * @param context 上下文
	 * @param stubImage 空图像
	 * @param imageOnFail 错误图像
	 * @param imageOnEmpty 空cache图像
	 */
	public static void initImageLoader(Context context,int stubImage,int imageOnFail,int imageOnEmpty) {
        // 全局的ImageLoader初始化配置
        c_2 options = new c_2.a_2()
                .a(stubImage)
                .b(imageOnFail)
                .c(imageOnEmpty)
                .a(true)
                .b(true)
                .a(new com.b.a.b.c.b_2(0))
                .a();
		// The options built above are passed in through a(options), so they must be built first.
		e_2 config = new e_2.a_2(context)
                .a(options)
                .a(3)
                .a()
                .a(new com.b.a.a.a.b.c())
                .a(g.LIFO).b();
        // 获取单例ImageLoader，并初始化
     	d_2 imageLoader = d_2.a();
		// d() runs only when b() returns true, and always before a(config).
		if (imageLoader.b()) {
			imageLoader.d();
		}
		imageLoader.a(config);
	}
}
