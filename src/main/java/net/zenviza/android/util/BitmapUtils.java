/*
 * Writes a bitmap to a file, choosing PNG or JPEG from the file name, and always closes the
 * stream.
 */
package net.zenviza.android.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类
 */
public class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * 将bitmap写入file（已存在则覆盖）：文件名以png结尾存为PNG，否则存为质量100的JPEG。
     *
     * @return 写入成功返回true
     */
    public static boolean saveToFile(Bitmap bitmap, File file) {
        // The test ignores case and has no dot: "a.PNG" gives PNG, while "a.webp" or "a.jpg" gives
        // JPEG.
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith("png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The quality of 100 matters only for JPEG, since PNG is lossless; compress reports
            // failure through its return value, not by throwing.
            boolean saved = bitmap.compress(format, 100, out);
            out.flush();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // close runs in finally even after a failed compress or an IOException, and a close
            // failure does not change the value already returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
