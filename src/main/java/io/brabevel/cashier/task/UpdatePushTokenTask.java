/*
 * Sends the device's push token to the server for the logged-in account; MyJfbPushReceiver starts
 * it after a successful registration. doInBackground delegates to updateToken, which returns a
 * Boolean. onPostExecute only logs a true result and calls no listener.
 */
package io.brabevel.cashier.task;

import android.content.Context;

import io.brabevel.cashier.api.AppService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.helper.LoginHelper;
import net.zenviza.android.util.NetworkUtils;

/**
 * 更新推送Token
 * 
 *
 */
public class UpdatePushTokenTask extends BaseTask {

    public UpdatePushTokenTask(Context context) {
        super(context);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return updateToken(params);
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("正在更新推送token-ing");
    }

    protected Boolean updateToken(Object... params) {
        super.doInBackground(params);
        boolean isSuccess = false;
        
        // With no network, false is returned before params is read or the service is called.
        if(!NetworkUtils.isNetworkAvailable(context)){
            return false;
        }
        
        try {
            // params[0] must be the push token as a String.
            String token = (String) params[0];
            
            Account account = LoginHelper.getLoginUserCopy();
            AppService service = new AppService(context, account);
            isSuccess = service.updatePushToken(token);
        } catch (net.zenviza.ApiException e) {
            log.error("更新推送token-fail");
            // Passes false to handleError, while the other tasks here pass true.
            handleError(e, false);
        }catch (Exception e) {
            // Other exceptions are printed and leave the result false.
            e.printStackTrace();
        }
        
        return isSuccess;
    }
    
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // Only a true Boolean result is logged; false or failure produces no message here.
        if(failed == false 
                && result instanceof Boolean 
                && (Boolean) result){
            log.debug("更新推送token-success");
        }
    }

}
