/*
 * Fetches the logged-in merchant's profile in the background and passes it to the listener.
 * queryMerchantInfo reads a copy of the login account and asks MerchantService for the merchant by
 * its id. Every exception reaches handleError: an ApiException directly, any other wrapped with
 * code "1102". onPostExecute logs success whenever failed is unset, but calls the listener only
 * for a Merchant result.
 */
package io.brabevel.cashier.task;

import android.app.Activity;

import io.brabevel.cashier.api.MerchantService;
import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Merchant;
import io.brabevel.cashier.helper.LoginHelper;

import net.zenviza.ApiException;

/**
 * 描述: 查询商家信息Task.<br>
 *
 */
public class MerchantInfoTask extends BaseTask {
  /**
   * 构造方法，通过 context(用于显示必要的ui) 构造任务
   */
  public MerchantInfoTask(Activity context) {
    super(context);
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    log.debug("查询商家信息-start");
  }

  /**
   * 后台任务实现，在此方法内不可以访问UI，则在此方法中，最多更新进度，核心任务都不能依赖外界
   */
  protected Merchant queryMerchantInfo(Object... params) {
    super.doInBackground(params);
    // Null on any exception, so no listener call follows even if failed stays unset.
    Merchant result = null;
    log.debug("查询商家信息-ing");
    try {
      Account account = LoginHelper.getLoginUserCopy();
      result = new MerchantService(context, account).getMerchantInfo(account.getMerchantId());
    } catch (ApiException e) {
      handleError(e, true);
      log.warn("查询商家信息-fail");
    } catch (Exception e) {
      // Any other exception fails the task as a failed request ("1102"), as BaseService reports one.
      handleError(new ApiException("1102", e), true);
      log.warn("查询商家信息-fail");
    }
    return result;
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return queryMerchantInfo(params);
  }

  /**
   * 在 doInBackground 执行完成后，此方法被调用，当前方法运行在UI主线程，用于更新UI。<br>
   * 提示：如果 task 被取消掉了，则此方法不会被调用
   */
  @Override
  protected void onPostExecute(Object result) {
    super.onPostExecute(result);
    if (!failed) {
      log.warn("查询商家信息-success");
      if (result instanceof Merchant) {
        Merchant data = (Merchant) result;
        if (listener != null) {
          listener.onFinished(context, true, data);
        }
      }
    }
  }

}
