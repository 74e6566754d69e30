/*
 * Loads the home-screen message summary for the logged-in account in the background and passes it
 * to the listener. queryHomeInfo calls AppService.getAppInfo only when the network is available;
 * offline it returns null without making any request. onPostExecute forwards the summary only when
 * failed is unset and the result is a MessageSummary, so a null result gives no callback.
 */
package io.brabevel.cashier.task;

import android.content.Context;

import io.brabevel.cashier.api.AppService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.MessageSummary;
import io.brabevel.cashier.helper.LoginHelper;

import net.zenviza.ApiException;
import net.zenviza.android.util.NetworkUtils;

/**
 * 描述: 获取首页相关信息Task.<br>
 *
 */
public class HomeInfoTask extends BaseTask {
  /**
   * 构造方法，通过 context(用于显示必要的ui) 构造任务
   */
  public HomeInfoTask(Context context) {
    super(context);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    log.debug("获取首页相关信息-ing");
  }

  /**
   * 后台任务实现，在此方法内不可以访问UI，则在此方法中，最多更新进度，核心任务都不能依赖外界
   */
  protected MessageSummary queryHomeInfo(Object... params) {
    super.doInBackground(params);
    MessageSummary result = null;
    if (NetworkUtils.isNetworkAvailable(context)) {
      try {
        Account account = LoginHelper.getLoginUserCopy();
        result = new AppService(context, account).getAppInfo();
      } catch (ApiException e) {
        log.error("获取首页相关信息-fail");
        // The flag passed here is false, where the balance and points tasks pass true; other
        // exceptions are only printed.
        handleError(e, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return result;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return queryHomeInfo(params);
  }

  /**
   * 在 doInBackground 执行完成后，此方法被调用，当前方法运行在UI主线程，用于更新UI。<br>
   * 提示：如果 task 被取消掉了，则此方法不会被调用
   */
  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    if (!failed && result instanceof MessageSummary) {
      log.debug("获取首页相关信息-success");
      MessageSummary summary = (MessageSummary) result;
      if (listener != null) {
        listener.onFinished(context, true, summary);
      }
    }
  }

}
