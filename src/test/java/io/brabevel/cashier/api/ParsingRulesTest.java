/*
 * Runs as plain JUnit, with no Android runtime. It checks how GsonUtils and BaseService.PageParser
 * turn the server's JSON into dates, merchants, messages and pages. Each test feeds literal JSON
 * and asserts on the resulting objects.
 */
package io.brabevel.cashier.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import io.brabevel.cashier.R;
import io.brabevel.cashier.entity.Merchant;
import io.brabevel.cashier.entity.Message;
import io.brabevel.cashier.entity.Order;

import java.util.Date;
import java.util.GregorianCalendar;

import net.zenviza.util.GsonUtils;

import org.junit.Test;

/** The parsing rules the screens rest on: dates, merchants and messages in the app's JSON, and the server's pages. */
public class ParsingRulesTest {

	@Test
	public void datesParseFromSecondsNumericStringsAndBothTextForms() {
		// Seconds become milliseconds: 1399515082 × 1000.
		assertEquals(1399515082000L, GsonUtils.fromJson("1399515082", Date.class).getTime());
		assertEquals(1399515082000L, GsonUtils.fromJson("\"1399515082\"", Date.class).getTime());
		// The plain text form is read in the JVM's default zone, and Calendar's month 4 is May.
		assertEquals(new GregorianCalendar(2014, 4, 8, 10, 11, 22).getTime(),
				GsonUtils.fromJson("\"2014-05-08 10:11:22\"", Date.class));
		// The GMT form is a fixed instant. 1399543882 − 1399515082 = 28800 s, so the numeric form
		// equals 10:11:22 at UTC+8.
		assertEquals(1399543882000L, GsonUtils.fromJson("\"Thu May 8 10:11:22 GMT 2014\"", Date.class).getTime());
		// Writing drops the milliseconds rather than rounding: 999 ms does not carry to the next
		// second.
		assertEquals("1399515082", GsonUtils.toJson(new Date(1399515082999L)));
		try {
			// A string that fits no form throws rather than giving null.
			GsonUtils.fromJson("\"yesterday\"", Date.class);
			fail("a bad date string must throw");
		} catch (JsonParseException expected) {
		}
	}

	@Test
	public void merchantsSentWithoutImagesOrStoresCompareWithoutFailing() {
		Merchant bare = GsonUtils.fromJson("{\"merchantId\":7,\"name\":\"小店\"}", Merchant.class);
		Merchant same = GsonUtils.fromJson("{\"merchantId\":7,\"name\":\"小店\"}", Merchant.class);
		Merchant full = GsonUtils.fromJson("{\"merchantId\":7,\"name\":\"小店\",\"images\":[],\"stores\":[\"1\"]}", Merchant.class);
		// Equality is checked in both directions, so a merchant missing its lists must compare on
		// either side without throwing.
		assertTrue(bare.equals(same));
		assertFalse(bare.equals(full));
		assertFalse(full.equals(bare));
	}

	@Test
	public void messageExtrasReadFromTextObjectsOrNothingAndUnknownTypesShowTheSystemIcon() {
		// Gson reads an untyped number as Double, hence 12.0.
		assertEquals(12.0, GsonUtils.fromJson("{\"extra\":\"{\\\"ourOrderId\\\":12}\"}", Message.class).getExtra().get("ourOrderId"));
		// An object form keeps a string value as it stands, spaces and '&' included.
		assertEquals("P 1&2", GsonUtils.fromJson("{\"extra\":{\"orderId\":\"P 1&2\"}}", Message.class).getExtra().get("orderId"));
		// No extra gives an empty map, not null.
		assertTrue(GsonUtils.fromJson("{\"type\":2}", Message.class).getExtra().isEmpty());
		assertEquals(R.drawable.i_refund, GsonUtils.fromJson("{\"type\":3}", Message.class).getTypeIcon());
		// Types 0 and 6 fall back to the system icon.
		assertEquals(R.drawable.i_notify_system, GsonUtils.fromJson("{\"type\":0}", Message.class).getTypeIcon());
		assertEquals(R.drawable.i_notify_system, GsonUtils.fromJson("{\"type\":6}", Message.class).getTypeIcon());
	}

	@Test
	public void pagesCarryCountsListAndTotalFeeAndEmptyAnswersGiveEmptyPages() {
		JsonParser parser = new JsonParser();
		PageList<Order> page = BaseService.PageParser.parsePage(parser, "{\"pageIndex\":2,\"pageSize\":3,\"pageCount\":4,"
				+ "\"totalCount\":11,\"list\":[{\"ourOrderId\":\"a\",\"fee\":5},{\"ourOrderId\":\"b\"}],\"totalFee\":945}", Order.class);
		assertEquals(2, page.size());
		assertEquals("a", page.get(0).getOurOrderId());
		assertEquals(5, page.get(0).getFee());
		assertEquals(2, page.getPageIndex());
		assertEquals(3, page.getPageSize());
		assertEquals(4, page.getPageCount());
		assertEquals(11, page.getTotalCount());
		// totalFee comes back as the text "945" through getTotalExt.
		assertEquals("945", page.getTotalExt());

		page = BaseService.PageParser.parsePage(parser,
				"{\"pageIndex\":1,\"pageSize\":3,\"pageCount\":0,\"totalCount\":0,\"list\":null}", Order.class);
		assertTrue(page.isEmpty());
		assertEquals(1, page.getPageIndex());
		assertNull(page.getTotalExt());

		// null, empty, blank and "null" answers each give an empty page with pageCount 0.
		for (String empty : new String[] {null, "", " ", "null"}) {
			page = BaseService.PageParser.parsePage(parser, empty, Order.class);
			assertTrue(page.isEmpty());
			assertEquals(0, page.getPageCount());
		}
	}
}
