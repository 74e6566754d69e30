/*
 * Resets a password from phone, new password and captcha in the background, with a progress dialog
 * meanwhile. resetPassword casts the three params in that order and calls UserService with a null
 * account, returning its boolean. When failed is unset, onPostExecute finishes the Activity after
 * a success toast on true and shows a retry toast on false; the listener is never called.
 */
package io.brabevel.cashier.task;

import android.app.Activity;
import android.widget.Toast;

import io.brabevel.cashier.api.UserService;

import net.zenviza.ApiException;

/**
 * 描述: 重置密码Task.<br>
 */
public class ResetPasswordTask extends BaseTask {
  /**
   * 构造方法，通过 context(用于显示必要的ui) 构造任务
   */
  public ResetPasswordTask(Activity context) {
    super(context);
  }

  @Override
  protected void onPreExecute() {
    log.debug("重置密码-ing");
    super.onPreExecute();
    showProgress("正在重置密码，请稍候！", true);
  }

  /**
   * 后台任务实现，在此方法内不可以访问UI，则在此方法中，最多更新进度，核心任务都不能依赖外界
   */
  protected Boolean resetPassword(Object... params) {
    super.doInBackground(params);
    // Also returned when a non-API exception is caught, so unless failed is set that case shows
    // the retry toast.
    boolean result = false;
    try {
      String phone = (String) params[0];
      String password = (String) params[1];
      String captcha = (String) params[2];
      UserService uService = new UserService(context, null);
      result = uService.resetPassword(phone, password, captcha);
    } catch (ApiException e) {
      log.warn("重置密码-fail");
      handleError(e, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return resetPassword(params);
  }

  /**
   * 在 doInBackground 执行完成后，此方法被调用，当前方法运行在UI主线程，用于更新UI。<br>
   * 提示：如果 task 被取消掉了，则此方法不会被调用
   */
  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    if (!failed && result instanceof Boolean) {
      boolean bool = (boolean) result;
      if (bool) {
        Toast.makeText(context, "重置密码成功，请登录！", Toast.LENGTH_SHORT).show();
        log.debug("重置密码-success");
        Activity act = (Activity) context;
        act.finish();
      } else {
        Toast.makeText(context, "重置密码失败，请重试！", Toast.LENGTH_SHORT).show();
      }
    }
  }

}
