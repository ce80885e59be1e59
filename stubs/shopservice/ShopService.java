// Stand-in for the shop's SOAP web service: answers the app's calls from shop-data.json and from what the app has sent.
package shopservice;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ShopService implements HttpHandler {

	private static final String DATA_FILE = "stubs/shopservice/shop-data.json";
	private static final String SERVICE_PATH = "/Service.asmx";
	private static final int REVIEW_PAGE = 5;
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	private final HttpServer server;
	private final String base;
	private final JSONObject data;
	private final JSONObject shop;
	private final List<String[]> outbox = new ArrayList<String[]>();
	private final JSONArray shares = new JSONArray();
	private final Map<String, String> resetKeys = new HashMap<String, String>();
	private final Map<String, String> invitations = new HashMap<String, String>();

	/**
	 * Each start rereads the data file; every later change (orders, customers, reviews, promos,
	 * shares, reset keys) lives only in this object and is never written back.
	 */
	private ShopService() throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
		shop = data.getJSONObject("shop");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.start();
	}

	public static ShopService start() {
		try {
			return new ShopService();
		} catch (Exception e) {
			throw new IllegalStateException("Shop service could not start: " + e, e);
		}
	}

	public String url() {
		return base + SERVICE_PATH;
	}

	public void stop() {
		server.stop(0);
	}

	/** Mails the real service would have sent: {to, subject, body}. */
	public synchronized List<String[]> outbox() {
		return new ArrayList<String[]>(outbox);
	}

	/** Every order (the data file's and those placed since), flattened: its text fields plus deliveryAddress, billingAddress, lines and history. */
	public synchronized List<Map<String, String>> orders() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			for (JSONObject o : objects(data.getJSONArray("orders"))) {
				Map<String, String> map = new LinkedHashMap<String, String>();
				for (Iterator<String> keys = o.keys(); keys.hasNext();) {
					String key = keys.next();
					if (o.get(key) instanceof String) {
						map.put(key, o.getString(key));
					}
				}
				map.put("deliveryAddress", address(o.getJSONObject("delivery")));
				map.put("billingAddress", address(o.getJSONObject("billing")));
				StringBuilder lines = new StringBuilder();
				for (JSONObject l : objects(o.getJSONArray("lines"))) {
					lines.append(l.getString("name")).append(" (").append(l.getString("agentProductId")).append(") x ")
							.append(l.getString("qty")).append(" = ").append(l.getString("finalPrice")).append("; ");
				}
				map.put("lines", lines.toString());
				StringBuilder history = new StringBuilder();
				for (JSONObject h : objects(o.getJSONArray("history"))) {
					history.append(h.getString("status")).append(": ").append(h.getString("comment")).append("; ");
				}
				map.put("history", history.toString());
				list.add(map);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return list;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = ex.getRequestMethod();
		try {
			if (method.equals("HEAD")) {
				ex.sendResponseHeaders(403, -1);
			} else if (path.equals(SERVICE_PATH) && method.equals("POST")) {
				soap(ex);
			} else if (path.equals(SERVICE_PATH) && method.equals("GET")) {
				send(ex, 200, "text/html; charset=utf-8", homePage().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/") && path.endsWith(".png") && method.equals("GET")) {
				send(ex, 200, "image/png", png(path.substring(8, path.length() - 4)));
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex) throws IOException {
		String xml;
		int status = 200;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element envelope = factory.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element call = null;
			for (Element e : children(envelope, "Body")) {
				call = children(e, null).get(0);
			}
			String name = call.getLocalName();
			xml = "<ns1:" + name + "Response>" + write(answer(name, leaves(call), call)) + "</ns1:" + name + "Response>";
		} catch (Exception e) {
			status = 500;
			xml = "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
					+ "</faultstring></SOAP-ENV:Fault>";
		}
		String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
				+ " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:ns1=\"http://tempuri.org/\"><SOAP-ENV:Body>" + xml + "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
		send(ex, status, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
	}

	/** The reply element's children: a String is a leaf, a Map a record, a List an encoded array of records. */
	private Map<String, Object> answer(String method, Map<String, String> p, Element call) throws JSONException {
		String user = p.getOrDefault("UserId", "");
		switch (method) {
		case "GetCityList": {
			List<Object> rows = new ArrayList<Object>();
			for (JSONObject c : objects(data.getJSONArray("cities"))) {
				rows.add(map("City_Id", c.getString("id"), "City_Name", c.getString("name")));
			}
			return list(rows);
		}
		case "GetZoneByCityList": {
			List<Object> rows = new ArrayList<Object>();
			for (JSONObject c : objects(data.getJSONArray("cities"))) {
				if (c.getString("id").equals(p.get("CityId"))) {
					for (JSONObject z : objects(c.getJSONArray("zones"))) {
						rows.add(map("Zone_Id", z.getString("id"), "Zone_Name", z.getString("name")));
					}
				}
			}
			return list(rows);
		}
		case "GetDeliveryDateTimeList":
			return list(slots());
		case "GetLoginFunc": {
			JSONObject c = customerByEmail(p.get("Username"));
			return loginReply(c != null && c.getString("password").equals(p.get("Password")) ? c : null);
		}
		case "GetLoginAutoFunc":
			return loginReply(customer(p.get("Username")));
		case "GetUsersOtherDetails": {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (String key : new String[] { "isShippingCost", "shippingCost", "isFreeShippingOver", "freeShippingOver" }) {
				m.put(key, shop.getString(key));
			}
			m.put("fbCount", String.valueOf(shop.getInt("sharesBefore") + shares.length()));
			for (String key : new String[] { "FBSMessage", "FBSName", "FBSCaption", "FBSDescription" }) {
				m.put(key, shop.getString(key));
			}
			m.put("FBSPicture", image(shop.getString("FBSPicture")));
			m.put("FBSLink", shop.getString("FBSLink"));
			m.put("FBCanNotShareAgain", shop.getString("FBCanNotShareAgain"));
			m.put("ShowFBShareOnStartUp", shop.getString("ShowFBShareOnStartUp"));
			m.put("ShowFBShareOnStartUpUrl", image(shop.getString("ShowFBShareOnStartUpUrl")));
			List<Object> refs = new ArrayList<Object>();
			for (JSONObject r : objects(data.getJSONArray("references"))) {
				refs.add(map("Id", r.getString("Id"), "ReferenceBy", r.getString("ReferenceBy")));
			}
			m.put("ReferenceArr", refs);
			return m;
		}
		case "GetCategoryByList": {
			String zone = p.get("ZoneId");
			List<Object> rows = new ArrayList<Object>();
			for (JSONObject c : subCategories("", zone)) {
				rows.add(map("CategoryId", c.getString("id"), "CategoryName", c.getString("name"), "CategoryImage", image(c.getString("image")),
						"ChildCount", String.valueOf(subCategories(c.getString("id"), zone).size()), "AgentId", agent(zone)));
			}
			return list(rows);
		}
		case "GetSubCategoryByList": {
			String zone = p.get("ZoneId");
			List<Object> rows = new ArrayList<Object>();
			for (JSONObject c : subCategories(p.get("catId"), zone)) {
				List<Object> subs = new ArrayList<Object>();
				for (JSONObject s : subCategories(c.getString("id"), zone)) {
					subs.add(map("CategoryId", s.getString("id"), "CategoryName", s.getString("name"), "AgentId", agent(zone)));
				}
				rows.add(map("CategoryId", c.getString("id"), "CategoryName", c.getString("name"), "AgentId", agent(zone), "SubCategory", subs));
			}
			return list(rows);
		}
		case "GetProductByList": {
			List<Object> rows = new ArrayList<Object>();
			for (JSONObject pr : products(p.get("ZoneId"))) {
				if (pr.getString("category").equals(p.get("CategoryId"))) {
					rows.addAll(productRows(pr, false));
				}
			}
			return list(rows);
		}
		case "SearchProduct": {
			String text = p.getOrDefault("ProductName", "").trim().toLowerCase(Locale.ROOT);
			List<Object> rows = new ArrayList<Object>();
			for (JSONObject pr : products(p.get("ZoneId"))) {
				if (pr.getString("name").toLowerCase(Locale.ROOT).contains(text)) {
					rows.addAll(productRows(pr, false));
				}
			}
			return list(rows);
		}
		case "GetHomeProduct": {
			List<Object> rows = new ArrayList<Object>();
			for (JSONObject pr : products(p.get("ZoneId"))) {
				if (pr.getString("id").equals(p.get("ProductId"))) {
					rows.add(productRows(pr, true).get(0));
				}
			}
			return list(rows);
		}
		case "singleProductDetail":
			return map("description", product(p.get("ProductId")).getString("description"));
		case "getReviewsOfProduct": {
			List<JSONObject> all = new ArrayList<JSONObject>();
			for (JSONObject r : objects(data.getJSONArray("reviews"))) {
				if (r.getString("product").equals(p.get("ProductId"))) {
					all.add(0, r);
				}
			}
			List<Object> rows = new ArrayList<Object>();
			int from = Integer.parseInt(p.getOrDefault("lastCountId", "0").trim());
			for (int i = Math.max(from, 0); i < all.size() && rows.size() < REVIEW_PAGE; i++) {
				JSONObject r = all.get(i);
				rows.add(map("ReviewId", r.getString("id"), "ProductId", r.getString("product"), "DateAdded", r.getString("date"),
						"Description", r.getString("text"), "CustomerName", r.getString("name"), "Ratings", r.getString("rating")));
			}
			return list(rows);
		}
		case "addReviewOfProduct": {
			product(p.get("ProductId"));
			if (customer(user) == null || p.getOrDefault("Description", "").trim().isEmpty()) {
				throw new IllegalArgumentException("A review needs a signed-in customer and a text");
			}
			JSONArray reviews = data.getJSONArray("reviews");
			reviews.put(new JSONObject().put("id", nextId(reviews)).put("product", p.get("ProductId")).put("customer", user)
					.put("name", p.get("UserName")).put("rating", p.get("Rating")).put("text", p.get("Description"))
					.put("date", LocalDate.now().toString()));
			return map("response", "1");
		}
		case "specialOffers": {
			List<Object> rows = new ArrayList<Object>();
			for (JSONObject o : objects(data.getJSONArray("specialOffers"))) {
				rows.add(map("OffersId", o.getString("OffersId"), "OfferName", o.getString("OfferName"), "Description", o.getString("Description")));
			}
			return list(rows);
		}
		case "applyPromoCode":
			return applyPromo(p.getOrDefault("PromoCode", "").trim(), Double.parseDouble(p.get("OrderTotal")), user);
		case "PlaceOrderOfCustomer":
			return map("response", placeOrder(children(call, "OrderUpdateStatusArray").get(0)));
		case "GetMyOrders": {
			List<Object> rows = new ArrayList<Object>();
			for (JSONObject o : objects(data.getJSONArray("orders"))) {
				if (o.getString("customer").equals(user)) {
					rows.add(0, map("OrderId", o.getString("id"), "ShippedTo", o.getJSONObject("delivery").getString("name"), "OrderDate", o.getString("date"),
							"DeliveryDate", o.getString("deliveryDate"), "DeliveryTime", o.getString("deliveryTime"), "OrderCost", o.getString("total"),
							"NoOfProducts", String.valueOf(o.getJSONArray("lines").length()), "OrderStatus", o.getString("status")));
				}
			}
			return list(rows);
		}
		case "GetMyOrdersDetail": {
			JSONObject o = order(p.get("OrderId"));
			List<Object> lines = new ArrayList<Object>();
			for (JSONObject l : objects(o.getJSONArray("lines"))) {
				lines.add(map("ProductId", l.getString("productId"), "ProductName", l.getString("name"), "Qty", l.getString("qty"),
						"Price", l.getString("finalPrice"), "ProductQty", l.getString("unitQty"), "ProductUnitTitle", l.getString("unitTitle")));
			}
			List<Object> history = new ArrayList<Object>();
			int i = 1;
			for (JSONObject h : objects(o.getJSONArray("history"))) {
				history.add(map("HistoryId", String.valueOf(i++), "HistoryComments", h.getString("comment"), "HistoryDate", h.getString("date"),
						"HistoryStatus", h.getString("status")));
			}
			return list(List.<Object>of(map("OrderId", o.getString("id"), "DeliveryAddress", address(o.getJSONObject("delivery")),
					"BillingAddress", address(o.getJSONObject("billing")), "PaymentMethod", o.getString("payment"), "Subtotal", o.getString("subtotal"),
					"ShippingTotal", o.getString("shipping"), "CoupanDiscount", o.getString("discount"), "Total", o.getString("total"),
					"CurrentStatus", o.getString("status"), "Products", lines, "History", history)));
		}
		case "CancelUsersOrder": {
			JSONObject o = order(p.get("OrderId"));
			String status = o.getString("status");
			if (status.equalsIgnoreCase("delivered") || status.equalsIgnoreCase("completed") || status.equalsIgnoreCase("cancelled")) {
				throw new IllegalArgumentException("Order " + o.getString("id") + " is " + status + " and can not be cancelled");
			}
			o.put("status", "Cancelled");
			o.getJSONArray("history").put(history("Cancelled", p.getOrDefault("Comments", "")));
			return map("response", "1");
		}
		case "GetUserWalletSummery": {
			JSONObject c = customer(user);
			if (c == null) {
				throw new IllegalArgumentException("Unknown customer " + user);
			}
			int referred = 0;
			for (JSONObject other : objects(data.getJSONArray("customers"))) {
				if (user.equals(other.optString("referredBy"))) {
					referred++;
				}
			}
			double wallet = c.getDouble("wallet") + referred * shop.getDouble("referralCredit");
			return map("wallet", money(wallet), "date", LocalDate.now().toString());
		}
		case "RegisterNewCustomer":
			return map("response", register(p));
		case "ResetMyPassword": {
			JSONObject c = customerByEmail(p.get("EmailId"));
			if (c == null) {
				return map("response", "Invalid Email");
			}
			String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			resetKeys.put(key, c.getString("id"));
			outbox.add(new String[] { c.getString("email"), "Reset your FreshClub password",
					"Dear " + c.getString("firstName") + ",\n\nOpen this link to choose a new password:\n"
							+ "http://www.resetlink.example/?account=" + c.getString("id") + "&key=" + key + "\n" });
			return map("response", "No Error");
		}
		case "CheckResetKey": {
			String account = p.get("Account");
			return map("UserId", account != null && account.equals(resetKeys.get(p.get("Key"))) ? account : "0");
		}
		case "ResetUserPassword": {
			String account = p.get("Account");
			JSONObject c = customer(account);
			if (c == null || !account.equals(resetKeys.get(p.get("Key"))) || !account.equals(user)) {
				return map("response", "3");
			}
			String password = p.getOrDefault("NewPassword", "");
			if (password.isEmpty() || !password.equals(p.get("ConfirmPassword"))) {
				return map("response", "2");
			}
			c.put("password", password);
			resetKeys.remove(p.get("Key"));
			return map("response", "1");
		}
		case "ChangeUserPassword": {
			JSONObject c = customer(user);
			String password = p.getOrDefault("NewPassword", "");
			String code = c == null ? "0" : !c.getString("password").equals(p.get("OldPassword")) ? "2"
					: password.isEmpty() || !password.equals(p.get("ConfirmPassword")) ? "3" : "1";
			if (code.equals("1")) {
				c.put("password", password);
			}
			return map("response", code);
		}
		case "aboutUsInformation":
			return map("response", shop.getString("aboutUs"));
		case "GetPromoOnShare":
			return map("return", share(user, p.getOrDefault("FBResId", "")));
		case "GetReferralImages": {
			List<Object> rows = new ArrayList<Object>();
			for (int i = 0; i < data.getJSONArray("referralImages").length(); i++) {
				rows.add(map("ReferralImage", image(data.getJSONArray("referralImages").getString(i))));
			}
			return list(rows);
		}
		case "GetReferral": {
			if (customer(user) == null) {
				return map("Key", "", "ShareUrl", "", "DescriptionToShare", "");
			}
			return map("Key", "REF" + user, "ShareUrl", referralLink(user), "DescriptionToShare",
					shop.getString("referralText") + " " + referralLink(user));
		}
		case "SendEmailsToReferrance": {
			JSONObject c = customer(user);
			int sent = 0;
			for (String address : p.getOrDefault("EmailIds", "").split("[;,\\s]+")) {
				if (c != null && address.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					outbox.add(new String[] { address, c.getString("firstName") + " " + c.getString("lastName") + " invites you to FreshClub",
							p.getOrDefault("Message", "") + "\n\n" + referralLink(user) + "\n" });
					invitations.put(address.toLowerCase(Locale.ROOT), user);
					sent++;
				}
			}
			return map("Response", sent > 0 ? "1" : "0");
		}
		default:
			throw new IllegalArgumentException("Unknown method " + method);
		}
	}

	private Map<String, Object> loginReply(JSONObject c) throws JSONException {
		if (c == null) {
			return list(List.<Object>of(map("CustomerId", "invalid")));
		}
		String today = LocalDate.now().toString();
		String shared = "no";
		for (JSONObject s : objects(shares)) {
			if (s.getString("customer").equals(c.getString("id")) && s.getString("date").equals(today)) {
				shared = "yes";
			}
		}
		return list(List.<Object>of(map("CustomerId", c.getString("id"), "CustomerFirstName", c.getString("firstName"),
				"CustomerLastName", c.getString("lastName"), "CustomerStreetAddress", c.getString("street"), "CustomerPostcode", c.getString("postcode"),
				"CustomerCity", c.getString("city"), "EmailId", c.getString("email"), "TelephoneNumber", c.getString("phone"),
				"AddressBookId", c.getString("addressBookId"), "CustomerState", c.getString("state"), "CustomerCountry", c.getString("country"),
				"FBIsSharedToday", shared)));
	}

	/** 15 slots: 5 days from today, 3 a day; the data file's todayClosedSlots are inactive on the first day. */
	private List<Object> slots() throws JSONException {
		List<Object> rows = new ArrayList<Object>();
		JSONArray times = shop.getJSONArray("slots");
		JSONArray closed = shop.getJSONArray("todayClosedSlots");
		for (int d = 0; d < 5; d++) {
			LocalDate day = LocalDate.now().plusDays(d);
			for (int t = 0; t < times.length(); t++) {
				boolean active = true;
				for (int c = 0; d == 0 && c < closed.length(); c++) {
					active &= closed.getInt(c) != t;
				}
				rows.add(map("Date", day.toString(), "Time", times.getString(t),
						"DateTime", day.format(DateTimeFormatter.ofPattern("EEE dd MMM", Locale.ENGLISH)) + ", " + times.getString(t),
						"DateTimeId", String.valueOf(d * times.length() + t + 1),
						"DateTimeHeader", day.format(DateTimeFormatter.ofPattern("EEEE, dd MMMM yyyy", Locale.ENGLISH)), "IsActive", active ? "1" : "0"));
			}
		}
		return rows;
	}

	/** The categories under parent ("" for the top) that hold a product of the zone somewhere below them. */
	private List<JSONObject> subCategories(String parent, String zone) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : objects(data.getJSONArray("categories"))) {
			if (c.getString("parent").equals(parent) && stocked(c.getString("id"), zone)) {
				list.add(c);
			}
		}
		return list;
	}

	private boolean stocked(String category, String zone) throws JSONException {
		for (JSONObject pr : products(zone)) {
			if (pr.getString("category").equals(category)) {
				return true;
			}
		}
		for (JSONObject c : objects(data.getJSONArray("categories"))) {
			if (c.getString("parent").equals(category) && stocked(c.getString("id"), zone)) {
				return true;
			}
		}
		return false;
	}

	private String agent(String zone) throws JSONException {
		for (JSONObject c : objects(data.getJSONArray("cities"))) {
			for (JSONObject z : objects(c.getJSONArray("zones"))) {
				if (z.getString("id").equals(zone)) {
					return z.getString("agent");
				}
			}
		}
		return "";
	}

	/** The products sold in the zone: those without a zones list are sold in every zone the data file knows. */
	private List<JSONObject> products(String zone) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		if (agent(zone).isEmpty()) {
			return list;
		}
		for (JSONObject pr : objects(data.getJSONArray("products"))) {
			JSONArray zones = pr.optJSONArray("zones");
			if (zones == null || zones.toString().contains("\"" + zone + "\"")) {
				list.add(pr);
			}
		}
		return list;
	}

	private JSONObject product(String id) throws JSONException {
		for (JSONObject pr : objects(data.getJSONArray("products"))) {
			if (pr.getString("id").equals(id)) {
				return pr;
			}
		}
		throw new IllegalArgumentException("Unknown product " + id);
	}

	/** One row per variant, in order; variants share ProductId and NoOfProduct. */
	private List<Object> productRows(JSONObject pr, boolean withDescription) throws JSONException {
		List<Object> rows = new ArrayList<Object>();
		JSONArray variants = pr.getJSONArray("variants");
		for (JSONObject v : objects(variants)) {
			String unit = v.getString("unit");
			String title = data.getJSONObject("units").getString(unit);
			boolean limited = !v.getString("max").isEmpty();
			Map<String, Object> row = map("ProductId", pr.getString("id"), "ProductName", pr.getString("name"), "AgentProductId", v.getString("apid"),
					"NoOfProduct", String.valueOf(variants.length()), "ProductImage", image(pr.getString("image")), "CategoryId", pr.getString("category"),
					"ProductPrice", v.getString("price"), "ProductOldPrice", v.getString("old"), "ProductDiscountInPerc", v.getString("perc"),
					"MinUnitId", unit, "MinUnit", v.getString("min"), "MinUnitTitle", title,
					"MaxUnitId", limited ? unit : "", "MaxUnit", v.getString("max"), "MaxUnitTitle", limited ? title : "");
			if (withDescription) {
				row.put("description", pr.getString("description"));
			}
			rows.add(row);
		}
		return rows;
	}

	/** error "0" with an integer discount, or the rule broken: 1 expired, 2 not yet active, 3 below minimum, 4 used by you, 5 all used, 6 not yours; "invalid" for an unknown code. */
	private Map<String, Object> applyPromo(String code, double total, String user) throws JSONException {
		JSONObject promo = null;
		for (JSONObject p : objects(data.getJSONArray("promos"))) {
			if (p.getString("code").equalsIgnoreCase(code)) {
				promo = p;
			}
		}
		if (promo == null) {
			return map("error", "invalid", "discount", "0", "PromoCodeId", "");
		}
		int mine = 0, all = 0;
		for (JSONObject o : objects(data.getJSONArray("orders"))) {
			if (o.getString("promo").equalsIgnoreCase(code) && !o.getString("status").equalsIgnoreCase("cancelled")) {
				all++;
				if (o.getString("customer").equals(user)) {
					mine++;
				}
			}
		}
		if (promo.optBoolean("once")) {
			mine += promo.getInt("used");
		}
		String today = LocalDate.now().toString();
		String error = !promo.getString("customer").isEmpty() && !promo.getString("customer").equals(user) ? "6"
				: promo.getString("from").compareTo(today) > 0 ? "2"
				: promo.getString("to").compareTo(today) < 0 ? "1"
				: promo.getInt("perCustomer") > 0 && mine >= promo.getInt("perCustomer") ? "4"
				: promo.getInt("maxUses") > 0 && promo.getInt("used") + all >= promo.getInt("maxUses") ? "5"
				: total < promo.getDouble("minOrder") ? "3" : "0";
		if (!error.equals("0")) {
			return map("error", error, "discount", "0", "PromoCodeId", promo.getString("id"));
		}
		long discount = promo.getString("type").equals("percent") ? Math.round(total * promo.getDouble("value") / 100) : promo.getLong("value");
		if (promo.optBoolean("once")) {
			promo.put("used", promo.getInt("used") + 1);
		}
		return map("error", "0", "discount", String.valueOf(Math.min(discount, (long) total)), "PromoCodeId", promo.getString("id"));
	}

	/** "2" when the delivery date and time are not an active slot, "0" for an unknown customer or an empty cart, else stores the order and "1". */
	private String placeOrder(Element request) throws JSONException {
		Map<String, String> p = leaves(request);
		boolean slot = false;
		for (Object s : slots()) {
			Map<?, ?> m = (Map<?, ?>) s;
			slot |= m.get("Date").equals(p.get("DeliveryDate")) && m.get("Time").equals(p.get("DeliveryTime")) && m.get("IsActive").equals("1");
		}
		if (!slot) {
			return "2";
		}
		List<Element> rows = new ArrayList<Element>();
		for (Element e : children(request, null)) {
			if (e.getLocalName().equals("Products") || e.getLocalName().startsWith("ProductsArray")) {
				rows.add(e);
			}
		}
		if (customer(p.get("CustomerId")) == null || rows.isEmpty()) {
			return "0";
		}
		JSONArray lines = new JSONArray();
		for (Element e : rows) {
			Map<String, String> l = leaves(e);
			lines.put(new JSONObject().put("productId", l.get("ProductId")).put("name", l.get("ProductName")).put("agentProductId", l.get("AgentProductId"))
					.put("price", l.get("ProductPrice")).put("finalPrice", l.get("ProductFinalPrice")).put("qty", l.get("ProductQuantity"))
					.put("unitQty", l.get("ProductUnitQty")).put("unitId", l.get("ProductUnitId")).put("unitTitle", l.get("ProductUnitTitle")));
		}
		double shipping = Double.parseDouble(p.get("ShippingPrice"));
		double discount = Double.parseDouble(p.getOrDefault("PromoDiscount", "0"));
		JSONArray orders = data.getJSONArray("orders");
		orders.put(new JSONObject().put("id", nextId(orders)).put("customer", p.get("CustomerId")).put("date", LocalDate.now().toString())
				.put("deliveryDate", p.get("DeliveryDate")).put("deliveryTime", p.get("DeliveryTime")).put("status", "Pending")
				.put("payment", p.get("PaymentMethod")).put("zone", p.get("ZoneId"))
				.put("promo", discount > 0 ? p.get("PromoCode") : "").put("promoId", discount > 0 ? p.get("PromoCodeId") : "")
				.put("discount", discount > 0 ? money(discount) : "")
				.put("delivery", addressOf(p, "Delivery", p.get("DeliveryCountry"))).put("billing", addressOf(p, "Billing", p.get("DeliveryCountry")))
				.put("subtotal", p.get("SubTotalPrice")).put("shipping", shipping > 0 ? p.get("ShippingPrice") : "").put("total", p.get("TotalPrice"))
				.put("lines", lines).put("history", new JSONArray().put(history("Pending", "Order placed"))));
		return "1";
	}

	private String register(Map<String, String> p) throws JSONException {
		String email = p.getOrDefault("Email", "").trim();
		if (email.isEmpty() || p.getOrDefault("Password", "").isEmpty()) {
			return "0";
		}
		if (customerByEmail(email) != null) {
			return "2";
		}
		JSONArray customers = data.getJSONArray("customers");
		String id = nextId(customers);
		JSONObject c = new JSONObject().put("id", id).put("firstName", p.get("FirstName")).put("lastName", p.get("LastName")).put("email", email)
				.put("password", p.get("Password")).put("phone", p.get("Telephone")).put("street", p.get("Address")).put("city", p.get("City"))
				.put("postcode", p.get("PostCode")).put("state", p.get("State")).put("country", "India").put("addressBookId", id).put("wallet", 0);
		String referrer = invitations.get(email.toLowerCase(Locale.ROOT));
		if (referrer != null) {
			c.put("referredBy", referrer);
		}
		customers.put(c);
		return "1";
	}

	/** Records the share and returns the promo page with a fresh single-use code, or the "shared already" page when shared today. */
	private Map<String, Object> share(String user, String post) throws JSONException {
		if (customer(user) == null) {
			throw new IllegalArgumentException("Unknown customer " + user);
		}
		String today = LocalDate.now().toString();
		for (JSONObject s : objects(shares)) {
			if (s.getString("customer").equals(user) && s.getString("date").equals(today)) {
				return map("HtmlToDisp", shop.getString("FBCanNotShareAgain"), "PromoCode", "");
			}
		}
		shares.put(new JSONObject().put("customer", user).put("post", post).put("date", today));
		JSONObject rule = shop.getJSONObject("sharePromo");
		JSONArray promos = data.getJSONArray("promos");
		String code = "SHARE" + UUID.randomUUID().toString().replace("-", "").substring(0, 6).toUpperCase(Locale.ROOT);
		promos.put(new JSONObject().put("id", nextId(promos)).put("code", code).put("rule", "shared by " + user + ", once").put("type", rule.getString("type"))
				.put("value", rule.getInt("value")).put("from", today).put("to", LocalDate.now().plusDays(rule.getInt("days")).toString())
				.put("minOrder", 0).put("perCustomer", 1).put("maxUses", 0).put("used", 0).put("customer", user).put("once", true));
		String html = shop.getString("sharePromoHtml").replace("{code}", code).replace("{value}", String.valueOf(rule.getInt("value")))
				.replace("{days}", String.valueOf(rule.getInt("days")));
		return map("HtmlToDisp", html, "PromoCode", code);
	}

	private String homePage() throws JSONException {
		StringBuilder sb = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\"><style>"
				+ ".tile{display:inline-block;width:44%;margin:2%;padding:4px;border:1px solid #8bc34a;text-align:center}"
				+ ".tile img{width:100%}</style></head><body><h3>Fresh today</h3>");
		JSONArray ids = shop.getJSONArray("homeProducts");
		for (int i = 0; i < ids.length(); i++) {
			JSONObject pr = product(ids.getString(i));
			String id = pr.getString("id");
			sb.append("<div class=\"tile\" id=\"product-").append(id).append("\" ontouchstart=\"HTMLOUT.showHTML('").append(id)
					.append("')\" onclick=\"HTMLOUT.showHTML('").append(id).append("')\"><img src=\"").append(image(pr.getString("image")))
					.append("\"><p>").append(escape(pr.getString("name"))).append("</p><p>Rs. ")
					.append(pr.getJSONArray("variants").getJSONObject(0).getString("price")).append("</p></div>");
		}
		return sb.append("</body></html>").toString();
	}

	/**
	 * Serves no real pictures: every name gets one flat 120 by 120 colour taken from its hash, so
	 * different names can share a colour.
	 */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 120; x++) {
			for (int y = 0; y < 120; y++) {
				img.setRGB(x, y, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	private String image(String name) {
		return base + "/images/" + name + ".png";
	}

	private String referralLink(String user) throws JSONException {
		return shop.getString("referralLink") + "REF" + user;
	}

	private JSONObject customer(String id) throws JSONException {
		for (JSONObject c : objects(data.getJSONArray("customers"))) {
			if (c.getString("id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	private JSONObject customerByEmail(String email) throws JSONException {
		for (JSONObject c : objects(data.getJSONArray("customers"))) {
			if (email != null && c.getString("email").equalsIgnoreCase(email.trim())) {
				return c;
			}
		}
		return null;
	}

	private JSONObject order(String id) throws JSONException {
		for (JSONObject o : objects(data.getJSONArray("orders"))) {
			if (o.getString("id").equals(id)) {
				return o;
			}
		}
		throw new IllegalArgumentException("Unknown order " + id);
	}

	private static JSONObject addressOf(Map<String, String> p, String prefix, String country) throws JSONException {
		return new JSONObject().put("name", p.get(prefix + "Name")).put("street", p.get(prefix + "StreetAddress")).put("city", p.get(prefix + "City"))
				.put("postcode", p.get(prefix + "Postcode")).put("state", p.get(prefix + "State")).put("country", country);
	}

	private static String address(JSONObject a) throws JSONException {
		return a.getString("name") + ", " + a.getString("street") + ", " + a.getString("city") + " - " + a.getString("postcode") + ", "
				+ a.getString("state") + ", " + a.getString("country");
	}

	private static JSONObject history(String status, String comment) throws JSONException {
		return new JSONObject().put("date", LocalDateTime.now().format(STAMP)).put("status", status).put("comment", comment);
	}

	private static String nextId(JSONArray rows) throws JSONException {
		long max = 0;
		for (JSONObject r : objects(rows)) {
			max = Math.max(max, Long.parseLong(r.getString("id")));
		}
		return String.valueOf(max + 1);
	}

	private static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static List<JSONObject> objects(JSONArray array) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private static Map<String, Object> list(List<Object> rows) {
		return map("return", rows);
	}

	private static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The first text value of each child element that has no element children. */
	private static Map<String, String> leaves(Element parent) {
		Map<String, String> map = new HashMap<String, String>();
		for (Element e : children(parent, null)) {
			if (children(e, null).isEmpty()) {
				map.putIfAbsent(e.getLocalName(), e.getTextContent());
			}
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private static String write(Map<String, Object> fields) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> f : fields.entrySet()) {
			String k = f.getKey();
			Object v = f.getValue();
			if (v instanceof List) {
				List<Object> items = (List<Object>) v;
				sb.append("<").append(k).append(" xsi:type=\"SOAP-ENC:Array\" SOAP-ENC:arrayType=\"ns1:Row[").append(items.size()).append("]\">");
				for (Object item : items) {
					sb.append("<item>").append(write((Map<String, Object>) item)).append("</item>");
				}
			} else if (v instanceof Map) {
				sb.append("<").append(k).append(">").append(write((Map<String, Object>) v));
			} else {
				sb.append("<").append(k).append(" xsi:type=\"xsd:string\">").append(escape(String.valueOf(v)));
			}
			sb.append("</").append(k).append(">");
		}
		return sb.toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
