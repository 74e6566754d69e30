/*
 * Sends an SMS verification code to the phone number in params[0]. The purpose, registration or
 * password reset, is fixed by the SmsType given to the constructor. The boolean outcome goes to
 * the listener when the task has not failed.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import io.brabevel.cashier.api.SmsService;

/**
 * 发送短信验证码
 *
 */
public class SendCodeTask extends BaseTask {

    private SmsType smsType;
    
    public SendCodeTask(Activity activity, SmsType smsType){
        super(activity);
        this.smsType = smsType;
    }
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        log.debug("获取验证码-ing");
        showProgress("正在获取验证码，请稍候！", true);
    }

    /**
     * 手机号码在params中
     */
    @Override
    protected Object doInBackground(Object... params) {
        super.doInBackground(params);
        
        // Stays false when a call throws.
        boolean isSuccess = false;
        try {
            // params[0] must be the phone number as a String.
            String phone = (String) params[0];
            
            SmsService service = new SmsService(context);
            // Numeric codes pick the call: 1 sends a registration SMS, 2 sends a password-reset
            // SMS.
            if (smsType.getType() == SmsType.register.getType()) {
                isSuccess = service.sendRegisterSms(phone);
            }else if(smsType.getType() == SmsType.resetPwd.getType()){
                isSuccess = service.sendResetPasswordSms(phone);
            } 
        } catch (net.zenviza.ApiException e) {
            log.warn("获取验证码-fail");
            handleError(e, true);
        }catch (Exception e) {
            // Non-API exceptions are only printed and skip handleError, so the listener may
            // receive false.
            e.printStackTrace();
        }
        
        return isSuccess;
    }
    
    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if(failed == false){
            log.debug("获取验证码-success");
            boolean isSuccess = (Boolean) result;
            if(listener != null){
                listener.onFinished(context, isSuccess);
            }
        }
    }
    

    /**
     * Numeric codes that doInBackground compares to choose the SMS call.
     */
    public static enum SmsType {
        register(1),
        resetPwd(2);
        
        private int type;
        
        SmsType(int type){
            this.type = type;
        }

        public int getType() {
            return type;
        }
        
    }
}
