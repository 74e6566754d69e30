/*
 * Fetches the logged-in merchant's wallet balance off the UI thread and hands it to the task
 * listener. doInBackground delegates to queryBalance, which reads a copy of the login account and
 * asks WalletApi for the balance under that account's merchant id. onPostExecute passes the
 * balance on only when failed is unset and the result really is a MerchantBalance.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import io.brabevel.cashier.api.WalletApi;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.MerchantBalance;
import io.brabevel.cashier.helper.LoginHelper;

import net.zenviza.ApiException;

/**
 * 描述: 查询余额Task.<br>
 *
 */
public class BalanceQueryTask extends BaseTask {
  /**
   * 构造方法，通过 context(用于显示必要的ui) 构造任务
   */
  public BalanceQueryTask(Activity context) {
    super(context);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    log.debug("查询余额-start");
  }

  /**
   * 后台任务实现，在此方法内不可以访问UI，则在此方法中，最多更新进度，核心任务都不能依赖外界
   */
  protected MerchantBalance queryBalance(Object... params) {
    super.doInBackground(params);
    // Stays null on any exception, and onPostExecute's instanceof check then skips the listener,
    // so a failed query produces no callback at all.
    MerchantBalance result = null;
    try {
      Account account = LoginHelper.getLoginUserCopy();
      result = new WalletApi(context, account).getBalance(account.getMerchantId());
    } catch (ApiException e) {
      // Only ApiException reaches handleError; any other exception is just printed and logged.
      handleError(e, true);
      log.debug("查询余额-fail");
    } catch (Exception e) {
      e.printStackTrace();
      log.debug("查询余额-fail");
    }
    return result;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return queryBalance(params);
  }

  /**
   * 在 doInBackground 执行完成后，此方法被调用，当前方法运行在UI主线程，用于更新UI。<br>
   * 提示：如果 task 被取消掉了，则此方法不会被调用
   */
  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    if (!failed && result instanceof MerchantBalance) {
      log.debug("查询余额-success");
      MerchantBalance mb = (MerchantBalance) result;
      if (listener != null) {
        listener.onFinished(context, true, mb);
      }
    }
  }

}
