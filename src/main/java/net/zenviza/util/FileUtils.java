package net.zenviza.util;

import android.content.Context;
import android.os.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.nio.charset.Charset;

/**
 * 文件工具类
 */
public class FileUtils {
    private FileUtils() {
    }

    private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

    private static final Charset utf8 = Charset.forName("UTF-8");

    /**
     * 取得文件扩展名
     *
     * @param filePath 文件路径
     * @return 文件扩展名
     */
    public static String getFileExtension(String filePath) {
        if (filePath == null) {
            return null;
        }
        // Returns the text after the last dot in the final path segment. "a/b.txt" gives "txt",
        // while "a.b/c", "c" and "c." give "".
        int extensionPos = lastDotIndex(filePath);
        return extensionPos == -1 ? "" : filePath.substring(extensionPos + 1);
    }

    /**
     * 得到最后一个点号的位置,如果没有点或者不再文件名位置,返回-1
     *
     * @param filePath 文件路径
     * @return 最后一个点号的位置
     */
    private static int lastDotIndex(String filePath) {
        if (filePath == null)
            return -1;
        int lastDot = filePath.lastIndexOf(".");
        int lastSep = filePath.lastIndexOf("/");
        // A dot before the last "/" belongs to a directory name and does not count. Only "/" is
        // treated as a separator.
        return lastDot > lastSep ? lastDot : -1;
    }

    /**
     * Checks if External Storage is available for read and write
     * 检测設備上是否有外部存儲器
     *
     * @param context 上下文
     * @return 存儲路徑
     */
    public static String getCachePath(Context context) {
        // If storage is not mounted and is removable, internal files are used; in every other
        // case, the app's external Pictures directory is used.
        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (Environment.isExternalStorageRemovable()) { // 存储卡未挂载且可移除，使用本机内置存储器
                return context.getFilesDir().getPath();
            } else {
                // Emulated storage that is not available has no external files directory.
                File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                return dir == null ? context.getFilesDir().getPath() : dir.getPath();
            }
        } else {
            return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
        }
    }
}
