// Stand-in for the shop's API server (the one io.brabevel.cashier.api.BaseService posts to), which cannot be
// had here. It keeps users, merchants, SMS codes, orders, messages and images in memory, seeded from the
// JSON files beside it, and answers the app's calls from that state.
package apiserver;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.zenviza.util.CryptoUtils;

public class ApiServer {
	private static final String ACCESS_ID = "YOUR_ACCESS_ID";
	private static final String SIGN_KEY = "YOUR_SIGN_KEY";
	private static final Gson GSON = new Gson();

	private final HttpServer server;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<Integer, Shop> shops = new HashMap<>();
	private final Map<String, Area> areas = new LinkedHashMap<>();
	/** mobile -> {code, purpose}; the purpose is cleared once the code has been used. */
	private final Map<String, String[]> smsCodes = new HashMap<>();
	private final Set<String> usedAuthCodes = new HashSet<>();
	private final List<Order> orders = new ArrayList<>();
	private final List<Msg> messages = new ArrayList<>();
	private final Map<String, Img> images = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private Version latest;
	private long seq = 100000;

	private ApiServer() throws IOException {
		for (Area a : load("areas.json", Area[].class)) {
			// capitalFlag carries the level (Area.FLAG_PROVINCE 1 .. FLAG_VILLAGE 5); parents come first in the file
			Area parent = areas.get(a.parentCode);
			a.capitalFlag = String.valueOf(parent == null ? 1 : Integer.parseInt(parent.capitalFlag) + 1);
			areas.put(a.areaCode, a);
		}
		Seed seed = load("seed.json", Seed.class);
		for (User u : seed.users)
			users.put(u.userId, u);
		for (Shop s : seed.merchants) {
			s.province = resolve(s.province);
			s.city = resolve(s.city);
			s.district = resolve(s.district);
			s.town = resolve(s.town);
			s.village = resolve(s.village);
			s.history = s.balance;
			shops.put(s.merchantId, s);
		}
		latest = load("version.json", Version.class);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	/** Starts a server on a free loopback port. */
	public static ApiServer start() {
		try {
			ApiServer s = new ApiServer();
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last code texted to this mobile, as the SMS gateway would deliver it; null if none was sent. */
	public synchronized String smsCode(String mobile) {
		String[] sms = smsCodes.get(mobile);
		return sms == null ? null : sms[0];
	}

	/** Sets the version app/checkVersion offers to any app whose versionCode is lower. */
	public synchronized void setLatestVersion(int versionCode, String versionName, String downloadUrl) {
		latest = new Version();
		latest.versionCode = versionCode;
		latest.versionName = versionName;
		latest.downloadUrl = downloadUrl;
	}

	public static void main(String[] args) {
		// the HTTP dispatcher thread keeps the JVM running until it is killed
		System.out.println("ApiServer listening on port " + start().getPort());
	}

	// ---------------------------------------------------------------------
	// HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			// requests come through the JVM's proxy setting, in absolute form: route on the path only
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/images/")) {
				serveImage(ex, path.substring("/images/".length()));
				return;
			}
			Map<String, String> form = new HashMap<>();
			Map<String, Part> files = new HashMap<>();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data"))
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
			else
				parseForm(body, form);
			String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			JsonObject reply = new JsonObject();
			synchronized (this) {
				try {
					Object data = call(path.substring(1), form, files, base);
					reply.addProperty("resultCode", "1");
					reply.addProperty("message", "成功");
					if (data != null)
						reply.add("data", GSON.toJsonTree(data));
				} catch (Fail e) {
					reply.addProperty("resultCode", e.code);
					reply.addProperty("message", e.getMessage());
				}
			}
			send(ex, 200, "application/json;charset=utf-8", reply.toString().getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private void serveImage(HttpExchange ex, String name) throws IOException {
		boolean thumb = name.endsWith("/thumbnail");
		Img img;
		synchronized (this) {
			img = images.get(thumb ? name.substring(0, name.length() - "/thumbnail".length()) : name);
		}
		if (img == null)
			send(ex, 404, "text/plain", new byte[0]);
		else if (thumb && img.thumb != null)
			send(ex, 200, "image/png", img.thumb);
		else
			send(ex, 200, img.type, img.bytes);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** HttpUploader's form post: name=URL-encoded value pairs joined by '&'. */
	private static void parseForm(byte[] body, Map<String, String> form) {
		for (String pair : new String(body, ISO_8859_1).split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty())
				form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
		}
	}

	/** multipart/form-data: text parts go to form (UTF-8), parts with a filename to files. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> form, Map<String, Part> files) {
		byte[] delimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
		byte[] b = new byte[body.length + 2];
		b[0] = '\r';
		b[1] = '\n';
		System.arraycopy(body, 0, b, 2, body.length);
		int at = indexOf(b, delimiter, 0);
		// each part: delimiter, CRLF, headers, blank line, content, then the next delimiter ("--" after the last)
		while (at >= 0 && at + delimiter.length + 1 < b.length && b[at + delimiter.length] != '-') {
			int head = at + delimiter.length + 2;
			int start = indexOf(b, "\r\n\r\n".getBytes(ISO_8859_1), head) + 4;
			int end = indexOf(b, delimiter, start);
			if (start < 4 || end < 0)
				break;
			String headers = new String(b, head, start - 4 - head, UTF_8);
			byte[] content = Arrays.copyOfRange(b, start, end);
			String name = header(headers, "\\bname=\"([^\"]*)\"");
			if (header(headers, "filename=\"([^\"]*)\"") == null) {
				form.put(name, new String(content, UTF_8));
			} else {
				String type = header(headers, "(?i)content-type:\\s*([^\\r\\n;]+)");
				files.put(name, new Part(type == null ? "application/octet-stream" : type.trim(), content));
			}
			at = end;
		}
	}

	private static String header(String headers, String regex) {
		Matcher m = Pattern.compile(regex).matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------------
	// Calls

	private Object call(String path, Map<String, String> f, Map<String, Part> files, String base) {
		checkSign(f);
		switch (path) {
		case "app/checkVersion":
			return latest.versionCode > num(f, "versionCode") ? latest : null;
		case "app/updateToken":
			return updateToken(auth(f), f);
		case "app/uploadPhoto":
			return uploadPhoto(auth(f), files, base);
		case "app/messageList":
			return page(messagesOf(auth(f)), f);
		case "app/message":
			return message(auth(f), f.get("messageId"));
		case "app/setMessageReaded":
			return setMessageReaded(auth(f), f.get("messageId"));
		case "app/info":
			return info(auth(f));
		case "app/areas":
			auth(f);
			return areas(f.get("areaCode"));
		case "sms/register":
			return sendSms(f.get("mobile"), "register");
		case "sms/resetPassword":
			return sendSms(f.get("mobile"), "resetPassword");
		case "user/register":
			return register(f);
		case "user/login":
			return login(f);
		case "user/logout":
			auth(f).token = null;
			return null;
		case "user/modifyPassword":
			return modifyPassword(auth(f), f);
		case "user/forgetPassword":
			return forgetPassword(f);
		case "wallet/balance":
			return balance(shop(auth(f), f));
		case "wallet/points":
			return points(auth(f));
		case "merchant/info":
			return shop(auth(f), f);
		case "merchant/modifyName":
			return modifyName(shop(auth(f), f), f.get("name"));
		case "merchant/modifyAddress":
			return modifyAddress(shop(auth(f), f), f);
		case "merchant/modifyLogo":
			return modifyLogo(auth(f), f);
		case "pay/scanCollect":
			return scanCollect(auth(f), f);
		case "pay/qrcodeUrl":
			return qrcode(shop(auth(f), f), f, base);
		case "order/orderList":
			return orderList(shop(auth(f), f), f);
		default:
			throw new Fail("10004", "未知接口：" + path);
		}
	}

	/** BaseService's rule: every field but sign, sorted by name, name=value joined by '&', + key, md5 hex. */
	private static void checkSign(Map<String, String> f) {
		if (!ACCESS_ID.equals(f.get("accessId")))
			throw new Fail("10003", "accessId无效");
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(f).entrySet())
			if (!"sign".equals(e.getKey()))
				text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		if (!CryptoUtils.md5Hex(text + SIGN_KEY).equals(f.get("sign")))
			throw new Fail("10002", "签名错误");
	}

	/** 10021 unknown user, 10023 logged out (or password changed), 10022 a token that is not the current one. */
	private User auth(Map<String, String> f) {
		User u = users.get(f.get("userId"));
		if (u == null)
			throw new Fail("10021", "用户不存在，请重新登录");
		if (u.token == null)
			throw new Fail("10023", "您已退出登录，请重新登录");
		if (!u.token.equals(f.get("token")))
			throw new Fail("10022", "登录已过期，请重新登录");
		return u;
	}

	private Shop shop(User u, Map<String, String> f) {
		if (num(f, "merchantId") != u.merchantId)
			throw new Fail("10030", "无权操作该商户");
		return shops.get(u.merchantId);
	}

	private Object updateToken(User u, Map<String, String> f) {
		u.androidPushToken = f.get("androidPushToken");
		u.iosPushToken = f.get("iosPushToken");
		return null;
	}

	private Img uploadPhoto(User u, Map<String, Part> files, String base) {
		Part part = files.get("imageFile");
		if (part == null || part.data.length == 0)
			throw new Fail("10001", "请选择图片");
		Img img = new Img();
		img.imageId = String.valueOf(++seq);
		img.imageUrl = base + "images/" + img.imageId;
		img.thumbnailImageUrl = img.imageUrl + "/thumbnail";
		img.owner = u.userId;
		img.type = part.type;
		img.bytes = part.data;
		img.thumb = thumbnail(part.data);
		images.put(img.imageId, img);
		return img;
	}

	/** A PNG at most 200 px on its longer side; null when ImageIO cannot read the image (the original is served). */
	private static byte[] thumbnail(byte[] data) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null)
				return null;
			double k = Math.min(1, 200.0 / Math.max(src.getWidth(), src.getHeight()));
			int w = Math.max(1, (int) (src.getWidth() * k)), h = Math.max(1, (int) (src.getHeight() * k));
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = dst.createGraphics();
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			return null;
		}
	}

	/** The user's messages, newest first. */
	private List<Msg> messagesOf(User u) {
		List<Msg> list = new ArrayList<>();
		for (Msg m : messages)
			if (m.receiveUserId.equals(u.userId))
				list.add(m);
		Collections.reverse(list);
		return list;
	}

	private Msg message(User u, String messageId) {
		for (Msg m : messagesOf(u))
			if (m.messageId.equals(messageId))
				return m;
		throw new Fail("10040", "消息不存在");
	}

	private Object setMessageReaded(User u, String messageId) {
		if ("-1".equals(messageId))
			for (Msg m : messagesOf(u))
				m.isReaded = true;
		else
			message(u, messageId).isReaded = true;
		return null;
	}

	private Map<String, Object> info(User u) {
		List<Msg> list = messagesOf(u);
		int unread = 0;
		for (Msg m : list)
			unread += m.isReaded ? 0 : 1;
		Map<String, Object> info = new LinkedHashMap<>();
		info.put("messageCount", unread);
		info.put("lastMessage", list.isEmpty() ? null : list.get(0));
		return info;
	}

	private List<Area> areas(String parentCode) {
		List<Area> list = new ArrayList<>();
		for (Area a : areas.values())
			if (a.parentCode.equals(parentCode))
				list.add(a);
		return list;
	}

	private Object sendSms(String mobile, String purpose) {
		if (mobile == null || !mobile.matches("1\\d{10}"))
			throw new Fail("10001", "手机号码格式错误");
		if (purpose.equals("register") && byMobile(mobile) != null)
			throw new Fail("10014", "该手机号已注册");
		if (purpose.equals("resetPassword") && byMobile(mobile) == null)
			throw new Fail("10015", "该手机号未注册");
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(mobile, new String[] {code, purpose});
		System.out.println("[ApiServer] SMS to " + mobile + ": " + code);
		return null;
	}

	private void useSmsCode(String mobile, String purpose, String code) {
		String[] sms = smsCodes.get(mobile);
		if (sms == null || !purpose.equals(sms[1]) || !sms[0].equals(code))
			throw new Fail("10012", "验证码错误");
		sms[1] = "";
	}

	private User byMobile(String mobile) {
		for (User u : users.values())
			if (u.mobile.equals(mobile))
				return u;
		return null;
	}

	private Map<String, Object> account(User u) {
		Map<String, Object> account = new LinkedHashMap<>();
		account.put("userId", u.userId);
		account.put("token", u.token);
		account.put("merchantId", u.merchantId);
		account.put("mobile", u.mobile);
		return account;
	}

	private Object register(Map<String, String> f) {
		String mobile = f.get("mobile"), password = f.get("password");
		if (mobile == null || !mobile.matches("1\\d{10}"))
			throw new Fail("10001", "手机号码格式错误");
		if (byMobile(mobile) != null)
			throw new Fail("10014", "该手机号已注册");
		if (password == null || password.length() < 6)
			throw new Fail("10001", "密码不能少于6位");
		useSmsCode(mobile, "register", f.get("code"));
		Shop s = new Shop();
		s.merchantId = (int) ++seq;
		s.telephone = mobile;
		s.createTime = now();
		shops.put(s.merchantId, s);
		User u = new User();
		u.userId = String.valueOf(++seq);
		u.mobile = mobile;
		u.password = password;
		u.merchantId = s.merchantId;
		u.token = UUID.randomUUID().toString().replace("-", "");
		users.put(u.userId, u);
		return account(u);
	}

	private Object login(Map<String, String> f) {
		User u = byMobile(f.get("mobile"));
		if (u == null || !u.password.equals(f.get("password")))
			throw new Fail("10011", "手机号或密码错误");
		u.token = UUID.randomUUID().toString().replace("-", "");
		u.androidPushToken = f.get("androidPushToken");
		u.iosPushToken = f.get("iosPushToken");
		return account(u);
	}

	private Object modifyPassword(User u, Map<String, String> f) {
		if (!u.password.equals(f.get("oldPassword")))
			throw new Fail("10013", "原密码错误");
		setPassword(u, f.get("password"));
		return null;
	}

	private Object forgetPassword(Map<String, String> f) {
		User u = byMobile(f.get("mobile"));
		if (u == null)
			throw new Fail("10015", "该手机号未注册");
		useSmsCode(u.mobile, "resetPassword", f.get("code"));
		setPassword(u, f.get("password"));
		return null;
	}

	/** A new password ends the login: the old token answers 10023 until the user logs in again. */
	private static void setPassword(User u, String password) {
		if (password == null || password.length() < 6)
			throw new Fail("10001", "密码不能少于6位");
		u.password = password;
		u.token = null;
	}

	private static Map<String, Object> balance(Shop s) {
		Map<String, Object> balance = new LinkedHashMap<>();
		balance.put("merchantId", String.valueOf(s.merchantId));
		balance.put("availableBalance", String.valueOf(s.balance));
		balance.put("frozenBalance", "0");
		balance.put("privateBalance", "0");
		balance.put("historyBalance", String.valueOf(s.history));
		return balance;
	}

	private Map<String, Object> points(User u) {
		Shop s = shops.get(u.merchantId);
		Map<String, Object> points = new LinkedHashMap<>();
		points.put("userId", u.userId);
		points.put("availablePoints", String.valueOf(s.points));
		points.put("frozenPoints", "0");
		points.put("historyPoints", String.valueOf(s.points));
		return points;
	}

	private static Shop modifyName(Shop s, String name) {
		if (name == null || name.trim().isEmpty())
			throw new Fail("10001", "请输入门店名称");
		s.name = name;
		return s;
	}

	/** Each level must be a child of the one above; town and village may be left empty. */
	private Shop modifyAddress(Shop s, Map<String, String> f) {
		Area province = area(f, "provinceCode", "0");
		Area city = area(f, "cityCode", province.areaCode);
		Area district = area(f, "districtCode", city.areaCode);
		Area town = isEmpty(f.get("townCode")) ? null : area(f, "townCode", district.areaCode);
		Area village = isEmpty(f.get("villageCode")) ? null : area(f, "villageCode", town == null ? "" : town.areaCode);
		if (isEmpty(f.get("betterAddress")))
			throw new Fail("10001", "请输入详细地址");
		s.province = province;
		s.city = city;
		s.district = district;
		s.town = town;
		s.village = village;
		s.betterAddress = f.get("betterAddress");
		return s;
	}

	private Area area(Map<String, String> f, String field, String parentCode) {
		Area a = areas.get(f.get(field));
		if (a == null || !a.parentCode.equals(parentCode))
			throw new Fail("10050", "地区编码错误：" + field);
		return a;
	}

	private Object modifyLogo(User u, Map<String, String> f) {
		Shop s = shop(u, f);
		Img img = images.get(f.get("imageId"));
		if (img == null || !img.owner.equals(u.userId))
			throw new Fail("10060", "图片不存在");
		s.logoImage = img;
		return null;
	}

	/**
	 * A WeChat payment code is 18 digits starting 10..15, an Alipay one 18 digits starting 28 (the prefixes
	 * CommonUtils checks); each is good for one payment.
	 */
	private Map<String, Object> scanCollect(User u, Map<String, String> f) {
		Shop s = shop(u, f);
		String authCode = f.get("authCode");
		int fee = num(f, "fee");
		int channel = authCode == null ? 0
				: authCode.matches("1[0-5]\\d{16}") ? 1 : authCode.matches("28\\d{16}") ? 2 : 0;
		if (channel == 0)
			throw new Fail("20001", "付款码无效，请扫描微信/支付宝付款码");
		if (fee <= 0)
			throw new Fail("20002", "收款金额错误");
		if (!usedAuthCodes.add(authCode))
			throw new Fail("20003", "付款码已使用，请刷新付款码");
		Order o = new Order();
		o.createTime = o.payTime = now();
		o.ourOrderId = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + (++seq);
		o.outOrderId = (channel == 1 ? "wx" : "ali") + o.ourOrderId;
		o.userId = u.userId;
		o.merchantId = s.merchantId;
		o.fee = fee;
		o.totalFee = fee;
		o.type = o.payType = 2;
		o.payChannel = channel;
		o.body = f.get("body");
		o.status = 2;
		orders.add(o);
		s.balance += fee;
		s.history += fee;

		Map<String, Object> result = new LinkedHashMap<>();
		result.put("ourOrderId", Long.parseLong(o.ourOrderId));
		result.put("outOrderId", o.outOrderId);
		result.put("fee", fee);
		result.put("payChannel", channel);
		result.put("payTime", o.payTime);
		for (User receiver : users.values()) {
			if (receiver.merchantId != s.merchantId)
				continue;
			Msg m = new Msg();
			m.messageId = String.valueOf(++seq);
			m.title = "收款到账";
			m.content = (channel == 1 ? "微信" : "支付宝") + "收款" + String.format("%.2f", fee / 100.0) + "元";
			m.type = 2;
			m.sendTime = o.payTime;
			m.receiveUserId = receiver.userId;
			m.orderId = o.ourOrderId;
			m.extra = GSON.toJson(Collections.singletonMap("ourOrderId", result.get("ourOrderId")));
			messages.add(m);
		}
		return result;
	}

	/** fee in fen, as a double; a fee of 0 asks for the merchant's standing code (its oneCodeUrl). */
	private Map<String, Object> qrcode(Shop s, Map<String, String> f, String base) {
		double fee;
		try {
			fee = Double.parseDouble(f.get("fee"));
		} catch (RuntimeException e) {
			throw new Fail("10001", "参数错误：fee");
		}
		if (fee < 0)
			throw new Fail("20002", "收款金额错误");
		String url = fee == 0 && !isEmpty(s.oneCodeUrl) ? s.oneCodeUrl : base + "qrcode/" + (++seq);
		if (fee == 0)
			s.oneCodeUrl = url;
		Map<String, Object> qr = new LinkedHashMap<>();
		qr.put("body", f.get("body"));
		qr.put("qrcodeUrl", url);
		qr.put("qrcodeId", url.substring(url.lastIndexOf('/') + 1));
		qr.put("merchantId", String.valueOf(s.merchantId));
		qr.put("createTime", now());
		qr.put("fee", (int) Math.round(fee));
		return qr;
	}

	/** The merchant's orders between startDate and endDate (a bare date counts as the whole day), newest first. */
	private Map<String, Object> orderList(Shop s, Map<String, String> f) {
		String from = f.getOrDefault("startDate", ""), to = f.getOrDefault("endDate", ""), type = f.get("type");
		from += from.length() == 10 ? " 00:00:00" : "";
		to += to.length() == 10 ? " 23:59:59" : "";
		List<Order> list = new ArrayList<>();
		long total = 0;
		for (Order o : orders) {
			if (o.merchantId == s.merchantId && (from.isEmpty() || o.createTime.compareTo(from) >= 0)
					&& (to.isEmpty() || o.createTime.compareTo(to) <= 0)
					&& (isEmpty(type) || type.equals(String.valueOf(o.type)))) {
				list.add(o);
				total += o.status == 2 ? o.fee : 0;
			}
		}
		Collections.reverse(list);
		Map<String, Object> page = page(list, f);
		page.put("totalFee", total);
		return page;
	}

	/** The page BaseService.PageParser reads. */
	private static Map<String, Object> page(List<?> all, Map<String, String> f) {
		int index = num(f, "pageIndex"), size = num(f, "pageSize");
		if (index <= 0 || size <= 0)
			throw new Fail("10001", "分页参数错误");
		int from = (int) Math.min((long) (index - 1) * size, all.size());
		Map<String, Object> page = new LinkedHashMap<>();
		page.put("pageIndex", index);
		page.put("pageSize", size);
		page.put("pageCount", (all.size() + size - 1) / size);
		page.put("totalCount", all.size());
		page.put("list", new ArrayList<>(all.subList(from, Math.min(from + size, all.size()))));
		return page;
	}

	// ---------------------------------------------------------------------
	// Helpers

	private static int num(Map<String, String> f, String name) {
		try {
			return Integer.parseInt(f.get(name));
		} catch (NumberFormatException e) {
			throw new Fail("10001", "参数错误：" + name);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	private Area resolve(Area a) {
		return a == null ? null : areas.get(a.areaCode);
	}

	private static <T> T load(String name, Class<T> type) throws IOException {
		try (Reader in = new InputStreamReader(ApiServer.class.getResourceAsStream("/apiserver/" + name), UTF_8)) {
			return GSON.fromJson(in, type);
		}
	}

	/** An answer with a resultCode other than "1". */
	private static class Fail extends RuntimeException {
		final String code;

		Fail(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static class Part {
		final String type;
		final byte[] data;

		Part(String type, byte[] data) {
			this.type = type;
			this.data = data;
		}
	}

	// State; the fields that are not transient are the JSON the app reads (the entity's field names).

	private static class Seed {
		List<User> users;
		List<Shop> merchants;
	}

	private static class User {
		String userId, mobile, password, token, androidPushToken, iosPushToken;
		int merchantId;
	}

	/** io.brabevel.cashier.entity.Merchant; balance in fen. */
	private static class Shop {
		int merchantId, balance, points, status = 1, verifiedType = 1;
		String name = "", telephone = "", betterAddress = "", oneCodeUrl = "", isVerified = "0", isStore = "1",
				wxMpId = "", createTime;
		Area province, city, district, town, village;
		Img logoImage;
		List<Img> images = new ArrayList<>();
		List<String> stores = new ArrayList<>();
		transient long history;
	}

	/** entity.Area */
	private static class Area {
		String areaCode, areaName, parentCode, capitalFlag;
	}

	/** entity.ImageInfo */
	private static class Img {
		String imageId, imageUrl, thumbnailImageUrl;
		transient String owner, type;
		transient byte[] bytes, thumb;
	}

	/** entity.Message; extra is the JSON text Message.getExtra parses. */
	private static class Msg {
		String messageId, title, content, sendTime, receiveUserId, orderId, extra = "";
		int type;
		boolean isReaded;
	}

	/** entity.Order; fee and totalFee in fen. */
	private static class Order {
		String ourOrderId, outOrderId, userId, payTime, createTime, body;
		int merchantId, fee, type, payChannel, payType, status;
		double totalFee;
	}

	/** entity.VersionInfo */
	private static class Version {
		int versionCode;
		String versionName, downloadUrl;
	}
}
