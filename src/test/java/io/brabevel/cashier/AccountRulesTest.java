/*
 * Plain JUnit tests with no Android runtime for two pure helpers. One checks
 * SignUtils.buildSignString; the other checks CertifyType.SwitchName.
 */
package io.brabevel.cashier;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import io.brabevel.cashier.entity.CertifyType;

import net.zenviza.util.SignUtils;

import org.junit.Test;

/** The request signing string and the certification names the merchant screens show. */
public class AccountRulesTest {

	@Test
	public void signStringSortsByNameAndJoinsNameValuePairs() {
		Map<String, String> params = new HashMap<>();
		params.put("token", "t1");
		params.put("mobile", "13800138000");
		params.put("accessId", "A");
		params.put("iosPushToken", null);
		params.put("Zone", "z");
		// Keys sort by code point, so upper-case "Zone" comes before "accessId"; a null value is
		// written as an empty string after '='. An empty map gives "".
		assertEquals("Zone=z&accessId=A&iosPushToken=&mobile=13800138000&token=t1", SignUtils.buildSignString(params));
		assertEquals("", SignUtils.buildSignString(new HashMap<>()));
	}

	@Test
	public void certifyTypeNamesByCodeAndEmptyForUnknownCodes() {
		assertEquals("未认证", CertifyType.SwitchName(1));
		assertEquals("个人认证", CertifyType.SwitchName(2));
		assertEquals("个体户认证", CertifyType.SwitchName(3));
		assertEquals("企业认证", CertifyType.SwitchName(4));
		// Codes outside 1 to 4, here 0 and 5, give an empty name rather than an error.
		assertEquals("", CertifyType.SwitchName(0));
		assertEquals("", CertifyType.SwitchName(5));
	}
}
