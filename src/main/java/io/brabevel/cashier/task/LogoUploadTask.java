/*
 * Compresses a picture, fixes its rotation, uploads it and hands the server's ImageInfo to the
 * listener. doInBackground calls compress, which either scales the picture into a new photo file
 * (source outside the cache directory) or scales it in place (source inside). compress then
 * rotates the file by its stored angle, and when the size is limited and the result is still over
 * 800 KB it recompresses once. The resulting file is uploaded with AppService and deleted in
 * finally. When the source was already in the cache, the deleted file is that source file itself.
 */
package io.brabevel.cashier.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.brabevel.cashier.api.AppService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.ImageInfo;
import io.brabevel.cashier.helper.CommonUtils;
import io.brabevel.cashier.helper.LoginHelper;
import net.zenviza.ApiException;
import net.zenviza.android.util.BitmapUtils;
import net.zenviza.android.util.ImageUtils;
import net.zenviza.util.FileUtils;
import net.zenviza.util.StringUtils;

import java.io.File;

/**
 * 图片上传
 * 
 *
 */
public class LogoUploadTask extends BaseTask {

    /**
     * The timer fields only feed logged durations and are reset at several steps.
     */
    private long timerStart = 0L;
    private long timerEnd = 0L;
    /**
     * Limits the size-driven second compression to one per task instance.
     */
    private int retryCount = 0;
    /**
     * Width cap in pixels, used when the picture size is not limited.
     */
    private int maxWidth = 900;
    
    public LogoUploadTask(Activity activity) {
        super(activity);
    }
    
    /** 压缩图片 */
    private File compress(String picFilePath, boolean limitPicSize) {
        /** 1 读取图片旋转角度 */
        int degree = ImageUtils.readPictureDegree(picFilePath);
        log.debug("degree = " + degree);
        File destFile = null;
        
        timerStart = System.currentTimeMillis();
        /**
         * 2 压缩
         */
        //如果不在缓存目录中则进行图片另存
        if(!picFilePath.contains(FileUtils.getCachePath(context))){
            File srcFile = new File(picFilePath);
            destFile = CommonUtils.createPhotoFile(context);
            
            // Example: limited gives width 400; unlimited with a 1200 px source gives 900;
            // unlimited with a 600 px source keeps 600.
            int destWidth = 400;
            if(!limitPicSize){
                // The whole bitmap is decoded only to read its width.
                Bitmap srcBm = BitmapFactory.decodeFile(picFilePath);    
                //srcFile.getWidth<=maxWidth, 保持原有宽度
                if(srcBm.getWidth() > maxWidth){
                    destWidth = maxWidth;
                }else{
                    destWidth = srcBm.getWidth();
                }
            }
                
            boolean isScaleSuccess = ImageUtils.scaleImage(srcFile, destFile, destWidth);
            
            log.debug("isScaleSuccess: {}", isScaleSuccess);
            timerEnd = System.currentTimeMillis();
            double useTime = (double)(timerEnd - timerStart) / 1000;
            log.debug("【相册】图片【另存】耗费时间 = {}mS", useTime);
            // The later rotation and size check work on the copy, so the original outside the
            // cache is not rewritten.
            picFilePath = destFile.getPath();
        }else{
            File srcFile = new File(picFilePath);
            // Here the source is scaled onto itself, to 400 or to the full 900 px cap, without
            // reading its width first.
            int destWidth = 400;
            if(!limitPicSize){
                destWidth = maxWidth;
            }
            
            boolean isScaleSuccess = ImageUtils.scaleImage(srcFile, srcFile, destWidth);
            
            log.debug("isScaleSuccess: {}", isScaleSuccess);
        }
        
        
        File file = new File(picFilePath);
        //需要旋转时
        if (degree != 0) {
            // Rotation overwrites the file at the same path with the rotated bitmap.
            Bitmap bm = BitmapFactory.decodeFile(picFilePath, null); 
            Bitmap newBm = ImageUtils.rotateBitmap(bm, degree);
            BitmapUtils.saveToFile(newBm, new File(picFilePath));
            newBm.recycle();
        }
        timerEnd = System.currentTimeMillis();
        double useTime = (double)(timerEnd - timerStart) / 1000;
        log.debug("图片【压缩旋转】耗费时间 = {}S", useTime);
        
        long fileSize = fileSizeKb(picFilePath);
        //超过800KB时再压缩1次
        if (fileSize > 800 && retryCount == 0 && limitPicSize == true) {
            retryCount++;
            file = compress(file.getPath());
        }
        
        return file;
    }
    
    private File compress(String picFilePath){
        return compress(picFilePath, true);
    }
    
    private long fileSizeKb(String picFilePath){
        File file = new File(picFilePath);
        // Integer division truncates, so 820223 bytes gives 800 KB, which does not pass the check
        // for more than 800.
        long kbSize = file.length() / 1024;
        log.debug("file size = {}", kbSize);
        return kbSize;
    }

    @Override
    protected void onPreExecute() {
        log.debug("图片上传-ing");
        super.onPreExecute();
        // The start time is taken here for the whole task, then reset inside compress and before
        // the upload.
        timerStart = System.currentTimeMillis();
        showProgress("图片上传中，请稍候！", true);
        
    }

    
    /**
     * params[0]: 源文件地址
     * params[1]: boolean isLimitPicSize
     */
    @Override
    protected Object doInBackground(Object[] params) {
        super.doInBackground(params);
        ImageInfo imageInfo = null;
        
        String picFilePath = (String) params[0];//源文件地址
        File file;
        // params[1] is optional. A null or non-Boolean value falls back to the limited size.
        if(params[1] != null && params[1] instanceof Boolean){
            boolean isLimitPicSize = (Boolean)params[1];
            file = compress(picFilePath, isLimitPicSize);
        }else{
            file = compress(picFilePath);
        }
        
        try {
            // The upload uses a copy of the logged-in account.
            Account account = LoginHelper.getLoginUserCopy();
            
            //开始上传
            timerStart = System.currentTimeMillis();
            AppService service = new AppService(context, account);
            imageInfo = service.uploadPhoto(file);
            timerEnd = System.currentTimeMillis();
            double useTime = (double)(timerEnd - timerStart) / 1000;
            log.debug("图片【上传】耗费时间 = {}s", useTime);
        
        } catch (ApiException e) {
            log.warn("图片上传-fail", e);
            // An empty server error text is replaced with a generic retry message before
            // handleError.
            if (StringUtils.isEmpty(e.getErrorDescr())) {
                e.setErrorDescr("图片上传失败，请重试！");
            }
            handleError(e, true);
        } catch (Exception e) {
            // Any other exception is wrapped as an ApiException with code "1102".
            handleError(new ApiException("1102", e), true);
        }finally{
            // The compressed file is deleted whether or not the upload succeeded.
            if(file != null && file.exists()){
                boolean isDeleted = file.delete();
                log.warn("图片上传结束，原图删除:", isDeleted);
            }
        }
        return imageInfo;
    }
    
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // The listener is called only on success with an ImageInfo; this method does not report a
        // failure to it.
        if(failed == false && result instanceof ImageInfo){
            log.debug("图片上传-success");
            ImageInfo imageInfo = (ImageInfo) result;
            if(listener != null){
                listener.onFinished(context, true, imageInfo);
            }
        }
    }
    
}
