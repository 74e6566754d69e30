/*
 * Wraps two wallet queries, a merchant balance by merchant id and a points balance by phone, as
 * blocking calls signed with the user id and token of the account given to the constructor. Each
 * method checks its input, builds request params, calls the inherited request method, and parses
 * the response data from JSON only when the result code equals "1"; any other code returns null
 * rather than throwing.
 */
package io.brabevel.cashier.api;

import android.content.Context;

import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.MerchantBalance;
import io.brabevel.cashier.entity.PointsBalance;

import net.zenviza.ApiException;
import net.zenviza.http.RequestParams;
import net.zenviza.util.GsonUtils;
import net.zenviza.util.StringUtils;

public class WalletApi extends BaseService {

    // ---------------------------------------------------------------------
    // 成员变量
    private Account session;

    // ---------------------------------------------------------------------
    // 构造函数
    public WalletApi(Context context, Account account) {
        super(context);
        session = account;
    }


    // ---------------------------------------------------------------------
    // 查看账户的积分余额
    public MerchantBalance getBalance(int merchantId) throws ApiException {
        // 检查参数
        if (session == null || merchantId <= 0) {
            // A merchant id of 0 or below is refused here with code "3" before any network call is
            // made.
            throw new ApiException("3");
        }

        // 拼装参数
        RequestParams params = new RequestParams();
        params.addObjectField("merchantId", merchantId);

        // 调用API
        ResponseResult res = request(walletBalancePath, session.getUserId(), session.getToken(), params);

        // 解析结果
        if (res.getResultCode().equals("1")) {
            return GsonUtils.fromJson(res.getData(), MerchantBalance.class);
        }

        return null;
    }

    public PointsBalance getPoints(String phone) throws ApiException {
        // 检查参数
        if (session == null || StringUtils.isEmpty(phone)) {
            throw new ApiException("3");
        }

        // 拼装参数
        RequestParams params = new RequestParams();
        params.addField("phone", phone);

        // 调用API
        ResponseResult res = request(walletPointsPath, session.getUserId(), session.getToken(), params);

        // 解析结果
        if (res.getResultCode().equals("1")) {
            return GsonUtils.fromJson(res.getData(), PointsBalance.class);
        }

        return null;
    }
}
