/*
 * Three separate static bitmap helpers: reading the camera rotation from Exif, scaling a file down
 * to a set width, and rotating a bitmap. scaleImage writes through BitmapUtils.saveToFile, and
 * both it and rotateBitmap recycle the bitmaps they no longer need.
 */
package net.zenviza.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;

/**
 * 图片处理：读取拍照角度、按宽度缩放、旋转
 */
public class ImageUtils {
    private ImageUtils() {
    }

    /**
     * 读取图片Exif中的旋转角度：0、90、180或270；读不到时为0
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag gives ORIENTATION_NORMAL.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall to the default and count as 0.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 将srcFile缩放为destWidth宽（高按比例）后写入destFile，两者可以是同一文件。
     *
     * @return 源图无法解码或写入失败时返回false
     */
    public static boolean scaleImage(File srcFile, File destFile, int destWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode allocates no pixels and only fills outWidth and outHeight; a file
        // that cannot be decoded fails the check below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcFile.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return false;
        }
        // Decode at the smallest power-of-two reduction that is still at least destWidth wide.
        int sampleSize = 1;
        // Example: 4000 wide with destWidth 1000: 2000 ≥ 1000 gives 2, 1000 ≥ 1000 gives 4, 500 <
        // 1000 stops, so sampleSize is 4 and the decoded image is about 1000 wide.
        while (options.outWidth / (sampleSize * 2) >= destWidth) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap src = BitmapFactory.decodeFile(srcFile.getPath(), options);
        if (src == null) {
            return false;
        }
        // Uses the decoded size: a 1000×750 decode with destWidth 800 gives 600; max keeps very
        // wide images at least 1 pixel high.
        int destHeight = Math.max(1, Math.round((float) src.getHeight() * destWidth / src.getWidth()));
        // createScaledBitmap can return src itself when the size already matches, so recycle it
        // only when it is a different object.
        Bitmap dest = Bitmap.createScaledBitmap(src, destWidth, destHeight, true);
        boolean saved = BitmapUtils.saveToFile(dest, destFile);
        if (dest != src) {
            dest.recycle();
        }
        // src is fully decoded before saveToFile opens destFile, which is why the source and
        // destination may be the same file.
        src.recycle();
        return saved;
    }

    /**
     * 按顺时针degree度旋转；生成新图时原图被回收
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // filter true smooths the rotated pixels. createBitmap may hand back the same object, so
        // the input is recycled only when a new bitmap was made, and callers must use the returned
        // bitmap from then on.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
