/*
 * Submits an old and a new password for the logged-in account in the background, with a progress
 * dialog shown from onPreExecute. doInBackground reads the two strings from params, calls
 * UserService.modifyPassword with a copy of the login account and returns its boolean.
 * onPostExecute notifies the listener only for a true result while failed is unset, so a false
 * reply from the service produces no callback.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import io.brabevel.cashier.api.UserService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.helper.LoginHelper;

import net.zenviza.ApiException;

/**
 * 描述: 修改密码Task.<br>
 */
public class ChangePasswordTask extends BaseTask {
  /**
   * 构造方法，通过 context(用于显示必要的ui) 构造任务，执行参数为(旧密码, 新密码)
   */
  public ChangePasswordTask(Activity context) {
    super(context);
  }

  @Override
  protected void onPreExecute() {
    log.debug("正在修改密码-ing");
    super.onPreExecute();
    showProgress("正在提交修改，请稍候！", true);
  }

  /**
   * 后台任务实现，在此方法内不可以访问UI，则在此方法中，最多更新进度，核心任务都不能依赖外界
   */
  @Override
  protected Object doInBackground(Object... params) {
    super.doInBackground(params);
    // This default false is what comes back when the params do not pass the check or any call
    // throws.
    boolean result = false;
    try {
      if (params[0] instanceof String || params[1] instanceof String) {
        Account account = LoginHelper.getLoginUserCopy();
        String oldPassword = (String) params[0];
        String newPassword = (String) params[1];
        result = new UserService(context, account).modifyPassword(oldPassword, newPassword);
      }
    } catch (ApiException e) {
      // Only ApiException reaches handleError; any other exception is just printed and logged.
      handleError(e, true);
      log.warn("修改密码-fail");
    } catch (Exception e) {
      e.printStackTrace();
      log.warn("修改密码-fail");
    }
    return result;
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
        log.debug("修改密码-success");
        if (listener != null) {
          listener.onFinished(context, true);
        }
      }
    }
  }

}
