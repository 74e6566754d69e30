/*
 * Fetches the logged-in user's points balance in the background and passes it to the listener.
 * queryPoints reads a copy of the login account and asks WalletApi for points by the account's
 * user id, where the balance task uses the merchant id. onPostExecute calls the listener only when
 * failed is unset and the result is a PointsBalance.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import io.brabevel.cashier.api.WalletApi;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.PointsBalance;
import io.brabevel.cashier.helper.LoginHelper;

import net.zenviza.ApiException;

/**
 * 描述: 查询积分Task.<br>
 *
 */
public class PointsQueryTask extends BaseTask {
  /**
   * 构造方法，通过 context(用于显示必要的ui) 构造任务
   */
  public PointsQueryTask(Activity context) {
    super(context);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    log.debug("查询积分-start");
  }

  /**
   * 后台任务实现，在此方法内不可以访问UI，则在此方法中，最多更新进度，核心任务都不能依赖外界
   */
  protected PointsBalance queryPoints(Object... params) {
    super.doInBackground(params);
    // Stays null on any exception, and the instanceof check in onPostExecute then skips the
    // listener.
    PointsBalance result = null;
    try {
      Account account = LoginHelper.getLoginUserCopy();
      result = new WalletApi(context, account).getPoints(account.getUserId());
    } catch (ApiException e) {
      // Only ApiException reaches handleError; any other exception is just printed and logged.
      handleError(e, true);
      log.debug("查询积分-fail");
    } catch (Exception e) {
      e.printStackTrace();
      log.debug("查询积分-fail");
    }
    return result;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return queryPoints(params);
  }

  /**
   * 在 doInBackground 执行完成后，此方法被调用，当前方法运行在UI主线程，用于更新UI。<br>
   * 提示：如果 task 被取消掉了，则此方法不会被调用
   */
  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    if (!failed && result instanceof PointsBalance) {
      log.debug("查询积分-success");
      PointsBalance points = (PointsBalance) result;
      if (listener != null) {
        listener.onFinished(context, true, points);
      }
    }
  }

}
