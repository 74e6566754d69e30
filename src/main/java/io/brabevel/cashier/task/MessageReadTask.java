/*
 * Marks one message as read on the server through AppService.setMessageRead and passes the boolean
 * result to the listener. doInBackground delegates to markRead. Only an ApiException goes through
 * handleError; any other exception is printed and leaves the result false.
 */
package io.brabevel.cashier.task;

import android.content.Context;

import io.brabevel.cashier.api.AppService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.helper.LoginHelper;

/**
 * 消息设置为已读
 * 
 *
 */
public class MessageReadTask extends BaseTask {

    public MessageReadTask(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Boxed Boolean, unboxed again in onPostExecute.
        return markRead(params);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("更新消息为已读-ing");
    }

    protected Boolean markRead(Object... params) {
        super.doInBackground(params);
        // params[0] must be the message id as a String. It is read outside the try, so a bad
        // argument is not caught below.
        String messageId = (String) params[0];
        boolean isSuccess = false;
        
        try {
            Account account = LoginHelper.getLoginUserCopy();
            AppService service = new AppService(context, account);
            isSuccess = service.setMessageRead(messageId);
        } catch (net.zenviza.ApiException e) {
            handleError(e, true);
            log.warn("更新消息为已读-fail");
        }catch (Exception e) {
            // This branch skips handleError, so the listener can still be called with false.
            e.printStackTrace();
        }
        
        return isSuccess;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if(failed == false){
            // The result is unboxed here, and isSuccess is passed on unchanged, including false.
            boolean isSuccess = (boolean) result;
            log.debug("更新消息为已读-success:{}", isSuccess);
            if(listener != null){
                listener.onFinished(context, isSuccess);
            }
        }
    }

}
