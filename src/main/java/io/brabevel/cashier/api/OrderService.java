/*
 * Fetches one page of orders: the date range, type, merchant id and paging values go to the order
 * list endpoint with the account's session. PageParser turns the paged data into a
 * PageList<Order>, and Gson syntax errors are rethrown as code "2020".
 */
package io.brabevel.cashier.api;

import android.content.Context;

import com.google.gson.JsonSyntaxException;

import io.brabevel.cashier.entity.Account;
import io.brabevel.cashier.entity.Order;

import net.zenviza.ApiException;
import net.zenviza.http.RequestParams;

public class OrderService extends BaseService {
	private Account account;

	public OrderService(Context context, Account account) {
		super(context);
		this.account = account;
	}
	
	/**
	 * 获取订单列表
	 * @param type
	 * @param startDate
	 * @param endDate
	 * @param pageIndex
	 * @param pageSize
	 * @param merchantId
	 * @return
	 * @throws ApiException
	 */
	public PageList<Order> getOrderList(String startDate, String endDate, String type, int merchantId, int pageIndex, int pageSize) throws ApiException{
		// Only the account and the paging values are checked; dates, type and merchantId are sent
		// as given, merchantId even when it is zero.
		if (account == null || pageIndex <= 0 || pageSize <= 0)
			throw new ApiException("3", "AppService.getCountList()@ param error");
		
		RequestParams params = new RequestParams();
		params.addField("startDate", startDate);
		params.addField("endDate", endDate);
		params.addField("type", type);
		params.addObjectField("pageIndex", pageIndex);
		params.addObjectField("pageSize", pageSize);
		params.addObjectField("merchantId", merchantId);
		String userId = account.getUserId();
		String token = account.getToken();
		ResponseResult result = request(orderListPath, userId, token, params);
		String json = result.getData();
		try {
			return PageParser.parsePage(jsonParser, json, Order.class);
		} catch (JsonSyntaxException e) {
		    throw new ApiException("2020", e);
		}
	}
	
}
