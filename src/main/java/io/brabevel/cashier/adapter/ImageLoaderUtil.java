package io.brabevel.cashier.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderUtil {
	public static void displayImage(String imageUrl,ImageView imageView) {
		ImageLoader.getInstance().displayImage(imageUrl, imageView);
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
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(stubImage)
                .showImageOnFail(imageOnFail)
                .showImageForEmptyUri(imageOnEmpty)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(0))
                .build();
		// The options built above are passed in through defaultDisplayImageOptions(options), so they must be built first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(options)
                .threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        // 获取单例ImageLoader，并初始化
     	ImageLoader imageLoader = ImageLoader.getInstance();
		// destroy() runs only when isInited() returns true, and always before init(config).
		if (imageLoader.isInited()) {
			imageLoader.destroy();
		}
		imageLoader.init(config);
	}
}
