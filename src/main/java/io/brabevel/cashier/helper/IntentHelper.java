/*
 * Wraps the Android intents for picking an image from the gallery, taking a photo and cropping an
 * image, plus lookups that convert between file paths and media-store content URIs. Each flow
 * starts an activity for result with its own request code: 1101 for the camera, 1102 for the album
 * and 1103 for the crop. The result comes back to the calling activity's onActivityResult, which
 * can pass it to the matching helper. CaptureHelper and CropHelper keep the file or URI of the
 * flow in progress in static fields, so only one capture and one crop are tracked at a time and a
 * new start replaces the previous one.
 */
package io.brabevel.cashier.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import net.zenviza.android.util.BitmapUtils;
import net.zenviza.android.util.ToastUtils;
import net.zenviza.util.FileUtils;

public class IntentHelper {
    private static Logger log = LoggerFactory.getLogger("IntentTo");

    //================================ 获取相册文件真实地址

    public static String getRealPathFromUri(Uri contentUri, Activity context) {
        String realPath = null;
        if (contentUri == null) {
            return realPath;
        }

        String scheme = contentUri.getScheme();
        if (scheme == null) {
            realPath = contentUri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            realPath = contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        realPath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        log.debug("album Real File Path = {}", realPath);
        return realPath;
    }


    private static File createPhotoFile(Context context) {
        // Names the file the same way CommonUtils.createPhotoFile does, with a timestamped .jpg in
        // the cache directory; it only builds the path and creates nothing.
        String cachePath = FileUtils.getCachePath(context);
        String fileName = DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        String filePath = cachePath + File.separator + fileName;
        log.debug("拍照存储路径为： {}", filePath);
        return new File(filePath);
    }

    //================================= 获取某个常用位置的URI Start

    /**
     * 通过文件路径获取其Uri
     */
    public static Uri getImageUri(Context context, File imgFile) {
        Uri uri = null;
        String path = imgFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, "_data=? ", new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            uri = Uri.withAppendedPath(baseUri, "" + id);
        } else if (imgFile.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, path);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }



    //================================ 相册工具类

    public static class PickAlbumHelper {
        public static void openAlbum(Activity context) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            // Request code 1102 is how this result is matched in onActivityResult.
            context.startActivityForResult(intent, 1102);
        }

        /**
         * Turns an indexed image file URI into its media-store content URI first, then resolves
         * that URI to a filesystem path.
         */
        public static String getPathFromIntent(Activity context, Intent data) {
            Uri uri = resolveImageUri(context, data);
            return getRealPathFromUri(uri, context);
        }

        private static Uri resolveImageUri(Activity context, Intent data) {
            Uri uri = data.getData();
            String type = data.getType();
            // Only file-scheme URIs with an image MIME type are looked up; any other URI, content
            // URIs included, is returned unchanged.
            if (uri.getScheme().equals("file") && type != null && (type.contains("image/"))) {
                String path = uri.getEncodedPath();
                if (path != null) {
                    path = Uri.decode(path);
                    ContentResolver cr = context.getContentResolver();
                    StringBuffer buff = new StringBuffer();
                    // 路径作为查询参数传入，避免路径中的引号破坏查询语句
                    buff.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=").append("?").append(")");
                    Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, buff.toString(), new String[]{path}, null);
                    int index = 0;
                    // If several rows match, the id of the last row wins. With no rows, index
                    // stays 0 and the original file URI is returned.
                    for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                        index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                        index = cur.getInt(index);
                    }
                    cur.close();
                    if (index != 0) {
                        Uri u = Uri.parse("content://media/external/images/media/" + index);
                        if (u != null) {
                            return u;
                        }
                    }
                }
            }
            return uri;
        }
    }


    //================================ 拍照工具类

    public static class CaptureHelper {
        /**
         * Shared between capturePhoto and handleCaptureResult across the camera round trip; each
         * capturePhoto call replaces it.
         */
        private static File photoFile;
        /**
         * A value of 1 means the camera was given photoFile as its output. A value of 0 means the
         * camera was started without an output and only a thumbnail comes back in the result
         * extras.
         */
        private static int captureState;

        /**
         * In state 1, returns photoFile without checking it, since the camera was given it as its
         * output. In state 0, saves the thumbnail Bitmap from the data extra into photoFile and
         * shows a toast if no file results. The same File is returned either way, so callers must
         * check exists().
         */
        public static File handleCaptureResult(Intent data) throws Exception {
            //如果成功拍摄picture且sdcard不可用，返回的是拍照的缩略图
            if (captureState == 0) {
                if (data != null) {
                    if (data.hasExtra("data")) {
                        Bitmap thumbnail = (Bitmap) data.getParcelableExtra("data");
                        //把bitmap转为file
                        BitmapUtils.saveToFile(thumbnail, photoFile);
                    }
                    if (!photoFile.exists()) {
                        ToastUtils.show("拍照出错，拍照图片无效");
                        return photoFile;
                    }
                }
            }
            return photoFile;
        }

        public static File getPhotoFile() {
            return photoFile;
        }


        public static void capturePhoto(Activity activity) {
            photoFile = IntentHelper.createPhotoFile(activity);
            // Output goes to the file when external storage is mounted or is not removable; only
            // removable, unmounted storage falls back to thumbnail mode.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                startCameraIntent(photoFile, activity);
                captureState = 1;
            } else {
                // 当SD卡不可用时，调用拍照的时候不设置拍照图片输出位置，直接取缩略图
                startCameraIntentWithoutOutput(activity);
                captureState = 0;
            }
        }


        private static void startCameraIntent(File file, Activity activity) {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = null;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                //老方式
                uri = Uri.fromFile(file);
            } else {
                //用file创建一个ContentValues的内容，再创建一个URI，就是调用拍照后保存照片的位置。
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // 请求拍照的Activity会把照片保存在这个指定的Uri路径下
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Both camera starts use request code 1101, so onActivityResult can tell capture
            // results apart from album and crop results.
            activity.startActivityForResult(captureIntent, 1101);
        }


        // 当SD卡不可用时，调用拍照的时候不设置拍照图片输出位置，直接取缩略图
        private static void startCameraIntentWithoutOutput(Activity activity) {
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            activity.startActivityForResult(captureIntent, 1101);
        }

    }


    //================================ 裁剪工具类

    public static class CropHelper {
        /**
         * Holds the state of the crop in progress. startCrop sets it, and getOutputUri and
         * deleteSourceFile read it once the crop returns.
         */
        private static Uri outputUri;
        private static File sourceFile;
        private static boolean deleteSource = false;

        /**
         * Resolves the source to a content URI through getImageUri, which gives null when the file
         * is neither indexed nor present. It then asks an external crop activity to write its JPEG
         * to a new timestamped cache file, whose URI is kept in outputUri.
         */
        public static void startCrop(final Activity activity, String sourceFilePath, boolean deleteSrc) {
            CropHelper.sourceFile = new File(sourceFilePath);
            CropHelper.deleteSource = deleteSrc;
            Uri sourceUri = getImageUri(activity, CropHelper.sourceFile);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(sourceUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);// 这两项为裁剪框的比例.
            intent.putExtra("aspectY", 1);// x:y=1:1
            intent.putExtra("outputX", 300);//图片输出大小
            intent.putExtra("outputY", 300);
            outputUri = Uri.fromFile(createPhotoFile(activity));
            intent.putExtra("return-data", false);//输出是否需要给其返回值
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // Request code 1103 identifies the crop result.
            activity.startActivityForResult(intent, 1103);
        }

        public static Uri getOutputUri() {
            return outputUri;
        }


        //通常用完后就可以直接调用这个删除
        public static void deleteSourceFile() {
            // Deletes only when the last startCrop asked for it. This must follow a startCrop
            // call, since sourceFile is null before the first one.
            if (sourceFile.exists() && deleteSource) {
                boolean result = sourceFile.delete();
                log.debug("删除源图片：{}", result);
            }
        }
    }


}
