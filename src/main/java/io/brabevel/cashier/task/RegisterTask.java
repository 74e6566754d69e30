/*
 * Registers a new account from phone, password and captcha in the background, with a progress
 * dialog meanwhile. register casts the three params to String in that order and calls UserService
 * with a null account. For an Account result with failed unset, onPostExecute toasts success and
 * finishes the hosting Activity; the listener is not called.
 */
package io.brabevel.cashier.task;

import android.app.Activity;
import android.widget.Toast;

import io.brabevel.cashier.api.UserService;
import io.brabevel.cashier.entity.Account;

import net.zenviza.ApiException;

/**
 * 描述: 注册Task.<br>
 *
 */
public class RegisterTask extends BaseTask {

  /**
   * 构造方法，通过 context(用于显示必要的ui) 构造任务
   */
  public RegisterTask(Activity context) {
    super(context);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    log.debug("注册-ing");
    showProgress("正在注册，请稍候！", true);
  }

  /**
   * 后台任务实现，在此方法内不可以访问UI，则在此方法中，最多更新进度，核心任务都不能依赖外界
   */
  protected Account register(Object... params) {
    super.doInBackground(params);
    Account account = null;
    try {
      // A param of the wrong type throws ClassCastException, which is caught below and only
      // printed, so the result stays null.
      String phone = (String) params[0];
      String password = (String) params[1];
      String captcha = (String) params[2];
      UserService uService = new UserService(context, null);
      account = uService.register(phone, password, captcha);
    } catch (ApiException e) {
      log.warn("注册-fail");
      handleError(e, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return account;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return register(params);
  }

  /**
   * 在 doInBackground 执行完成后，此方法被调用，当前方法运行在UI主线程，用于更新UI。<br>
   * 提示：如果 task 被取消掉了，则此方法不会被调用
   */
  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    if (!failed && result instanceof Account) {
      Toast.makeText(context, "注册成功，请登录！", Toast.LENGTH_SHORT).show();
      log.debug("注册-success");
      Activity act = (Activity) context;
      act.finish();
    }
  }

}
