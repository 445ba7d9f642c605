// Stand-in for the Taskkers backend's web services: one method per service_xxx path, each reading
// the form parameters the app sends and answering with the keys the app reads (notes/server-api-1.md
// and server-api-2.md), working on the in-memory state in Db.
package backend;

import backend.Db.Comment;
import backend.Db.Earning;
import backend.Db.Job;
import backend.Db.Quote;
import backend.Db.Review;
import backend.Db.Template;
import backend.Db.User;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Services routes each service path to a static method of the same name. call() first answers code
 * 7 when the user_id parameter names a blocked user. It sends the multipart attachment upload to
 * upload(), and for any other name it looks up a static method taking a Map by reflection,
 * returning null when there is none (a 404 in BackendServer). Services read parameters through
 * s(), which turns a missing value or the text "null" into "". They answer through reply(), which
 * sets response_code and message, and lists come back in pages of PAGE rows via page() and list().
 * State lives in Db's static lists, and BackendServer holds its class lock around each call.
 */
@SuppressWarnings("unused") // services are found by name
class Services {
	static final int PAGE = 10;

	static JSONObject call(String name, Map<String, String> p, byte[] body) throws Exception {
		User me = Db.user(s(p, "user_id"));
		if (me != null && me.blocked)
			return reply("7", "Your account has been blocked. Please contact Taskkers support.");
		if (name.equals("service_browse_work_attachment_upload"))
			return upload(p, body);
		try {
			Method m = Services.class.getDeclaredMethod(name, Map.class);
			return (JSONObject) m.invoke(null, p);
		} catch (NoSuchMethodException e) {
			return null;
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	// helpers

	static String s(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.equals("null") ? "" : v;
	}

	static JSONObject obj(Object... kv) throws Exception {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			Object v = kv[i + 1];
			o.put((String) kv[i], v == null ? JSONObject.NULL : v instanceof JSONArray || v instanceof JSONObject ? v : String.valueOf(v));
		}
		return o;
	}

	static JSONObject reply(String code, String message, Object... kv) throws Exception {
		JSONObject o = obj(kv);
		o.put("response_code", code);
		o.put("message", message);
		return o;
	}

	/** A list reply: code 0 with the message when a first page is empty, else code 1 with data. */
	static JSONObject list(Map<String, String> p, JSONArray data, String empty, Object... kv) throws Exception {
		boolean first = Db.toInt(s(p, "start_limit")) == 0 && Db.toInt(s(p, "last_id")) == 0;
		if (data.length() == 0 && first)
			return reply("0", empty, kv);
		JSONObject o = reply("1", "Success", kv);
		o.put("data", data);
		return o;
	}

	/** One page of rows (already in display order): after last_id when given (ids descending), else from start_limit. */
	static <T> List<T> page(List<T> rows, Map<String, String> p, Function<T, String> id) {
		int last = Db.toInt(s(p, "last_id")), skip = Db.toInt(s(p, "start_limit"));
		boolean byId = id != null && last > 0;
		List<T> out = new ArrayList<T>();
		for (T r : rows) {
			if (byId ? Db.toInt(id.apply(r)) >= last : skip-- > 0)
				continue;
			if (out.size() < PAGE)
				out.add(r);
		}
		return out;
	}

	static <T> List<T> reversed(List<T> rows) {
		List<T> list = new ArrayList<T>(rows);
		Collections.reverse(list);
		return list;
	}

	static String link(String path) {
		return BackendServer.base() + path;
	}

	/** Key of a user's file in Db.files; served under userdoc/. */
	static String doc(String user, String file) {
		return "user_" + user + "/" + file;
	}

	static JSONObject userJson(User u) throws Exception {
		boolean b = u.isBusiness();
		JSONObject country = Db.row("countries", u.country_id);
		String catNames = "";
		for (String id : Db.ids(u.categoryid))
			catNames += (catNames.length() > 0 ? "," : "") + Db.field("categories", id, "name");
		return obj("id", u.id, "fname", u.fname, "lname", u.lname, "emailid", u.email, "pwd", u.pwd.length() > 0 ? "********" : null,
				"contactno", u.contactno, "businessname", b ? u.businessname : null, "bphoto", u.bphoto, "babout", b ? u.babout : null,
				"weburl", u.weburl, "timezone", u.timezone.length() > 0 ? u.timezone : null,
				"country_code", country == null ? null : country.optString("code"), "countryid", country == null ? null : u.country_id,
				"countryname", country == null ? null : country.optString("name"), "categoryid", b ? u.categoryid : null,
				"is_temp_job_available", u.temp_job != null ? "yes" : "no", "workkm", b ? u.workkm : null, "area_id", b ? u.area_id : null,
				"area", b ? Db.areaText(u.area_id) : null, "categoryname", b ? catNames : null, "is_get_newtask_mail", u.is_get_newtask_mail,
				"user_type", u.user_type, "display_name", u.display_name, "unit", u.unit, "price", u.price, "currency_id", u.currency_id,
				"symbol", Db.field("rates", u.currency_id, "symbol"));
	}

	static JSONArray catlist(User u) throws Exception {
		JSONArray a = new JSONArray();
		for (String id : Db.ids(u.categoryid))
			a.put(obj("cat_id", id, "cat_name", Db.field("categories", id, "name")));
		return a;
	}

	/** A work composed as a guest and sent with login or sign-up becomes the user's pending work. */
	static void keepTempJob(User u, Map<String, String> p) throws Exception {
		if (s(p, "is_task_available").equals("0") && s(p, "category_id").length() > 0)
			u.temp_job = obj("job_title", s(p, "job_title"), "job_desc", s(p, "job_desc"), "category_id", s(p, "category_id"),
					"subcategory_id", s(p, "subcategory_id"), "areaid", s(p, "areaid"), "address", s(p, "address"), "is_mobile", s(p, "is_mobile"));
	}

	static User newUser(Map<String, String> p) {
		User u = new User();
		u.id = Db.newId();
		u.fname = s(p, "first_name").trim();
		u.lname = s(p, "last_name").trim();
		u.email = s(p, "email_id").trim();
		u.contactno = s(p, "contactno").trim();
		u.country_id = s(p, "country_id");
		u.device_token = s(p, "device_token");
		u.free = Db.toInt(Db.ref.optString("free_quotes"));
		Db.users.add(u);
		return u;
	}

	static void sendActivation(User u) {
		u.activation = UUID.randomUUID().toString();
		BackendServer.mail(u.email, "Activate your Taskkers account", "Hi " + u.fname + ", open this link to activate your account:",
				link("activate?code=" + u.activation));
	}

	static boolean validEmail(String e) {
		return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	// accounts

	static JSONObject service_login(Map<String, String> p) throws Exception {
		User u = Db.userByEmail(s(p, "email_id"));
		if (u == null || u.pwd.length() == 0 || !u.pwd.equals(s(p, "password")))
			return reply("0", "Invalid E-mail or Password");
		if (u.blocked)
			return reply("7", "Your account has been blocked. Please contact Taskkers support.");
		if (!u.active)
			return reply("2", "Your account is not activated yet. Please check your e-mail for the activation link.");
		if (s(p, "device_token").length() > 0)
			u.device_token = s(p, "device_token");
		keepTempJob(u, p);
		return reply("1", "Login successful", "data", new JSONArray().put(userJson(u)));
	}

	static JSONObject service_register_customer(Map<String, String> p) throws Exception {
		if (!validEmail(s(p, "email_id").trim()) || s(p, "first_name").trim().length() == 0 || s(p, "password").length() == 0)
			return reply("0", "Please enter your name, a valid e-mail and a password");
		if (Db.userByEmail(s(p, "email_id")) != null)
			return reply("0", "This E-mail is already registered with Taskkers");
		User u = newUser(p);
		u.pwd = s(p, "password");
		keepTempJob(u, p);
		if (s(p, "sp_code").length() > 0)
			applyReferral(u, s(p, "sp_code").trim());
		sendActivation(u);
		return reply("1", "Thank you for registering. We have sent an activation link to " + u.email + ". Please activate your account to sign in.",
				"display_msg", "1");
	}

	static JSONObject service_sign_up_business_system(Map<String, String> p) throws Exception {
		if (Db.userByEmail(s(p, "email_id")) != null)
			return reply("2", "This E-mail is already registered with Taskkers. Please sign in.");
		if (!validEmail(s(p, "email_id").trim()) || s(p, "password").length() == 0 || s(p, "company_name").trim().length() == 0
				|| Db.row("areas", s(p, "area_id")) == null || Db.ids(s(p, "category_id")).isEmpty())
			return reply("0", "Please fill in all the details of your business");
		User u = newUser(p);
		u.pwd = s(p, "password");
		u.businessname = s(p, "company_name").trim();
		u.babout = s(p, "b_about").trim();
		u.area_id = s(p, "area_id");
		u.categoryid = s(p, "category_id");
		u.workkm = s(p, "workkm");
		u.user_type = "1";
		if (s(p, "sp_code").length() > 0)
			applyReferral(u, s(p, "sp_code").trim());
		sendActivation(u);
		return reply("1", "Thank you for registering your business. We have sent an activation link to " + u.email + ". Please activate your account to sign in.",
				"display_msg", "1");
	}

	static JSONObject service_sign_up_sign_in_fb_gmail(Map<String, String> p) throws Exception {
		String email = s(p, "email_id").trim();
		if (!validEmail(email))
			return reply("0", "We could not get your e-mail address. Please sign up with your e-mail.");
		User u = Db.userByEmail(email);
		boolean created = u == null;
		if (created) {
			u = newUser(p);
			u.bphoto = s(p, "profile_pic");
			u.register_from = s(p, "register_from");
		}
		if (u.blocked)
			return reply("7", "Your account has been blocked. Please contact Taskkers support.");
		u.active = true;
		if (s(p, "device_token").length() > 0)
			u.device_token = s(p, "device_token");
		keepTempJob(u, p);
		return reply("1", "Login successful", "contest_live", Db.contestLive() ? "0" : "1", "display_msg", created ? "1" : "0",
				"data", new JSONArray().put(userJson(u)));
	}

	static JSONObject service_resend_activation_link(Map<String, String> p) throws Exception {
		User u = Db.userByEmail(s(p, "email_id"));
		if (u == null)
			return reply("0", "This E-mail is not registered with Taskkers");
		if (u.active)
			return reply("0", "Your account is already activated. Please sign in.");
		sendActivation(u);
		return reply("1", "We have sent the activation link to " + u.email + ". Please check your inbox.");
	}

	static JSONObject service_forgotpassword(Map<String, String> p) throws Exception {
		User u = Db.userByEmail(s(p, "email_id"));
		if (u == null)
			return reply("0", "This E-mail is not registered with Taskkers");
		u.reset = UUID.randomUUID().toString();
		BackendServer.mail(u.email, "Reset your Taskkers password", "Hi " + u.fname + ", open this link to get a new password:",
				link("reset_password?code=" + u.reset));
		return reply("1", "We have sent a link to reset your password to " + u.email + ".");
	}

	static JSONObject service_change_password(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null)
			return reply("0", "User not found");
		if (s(p, "type").equals("1") && !u.pwd.equals(s(p, "old_pswd")))
			return reply("0", "Old password is wrong");
		if (s(p, "new_pswd").length() == 0)
			return reply("0", "Enter New Password");
		u.pwd = s(p, "new_pswd");
		return reply("1", s(p, "type").equals("1") ? "Your password has been changed" : "Your password has been set");
	}

	static JSONObject service_check_display_name(Map<String, String> p) throws Exception {
		String name = s(p, "display_name").trim();
		for (User u : Db.users)
			if (!u.id.equals(s(p, "user_id")) && u.display_name.equalsIgnoreCase(name))
				return reply("0", "This name is not available");
		return reply(name.length() >= 3 ? "1" : "0", name.length() >= 3 ? "This name is available" : "Too short");
	}

	static JSONObject service_primary_email_request_check(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null || u.pending_email.length() == 0)
			return reply("0", "No pending e-mail change");
		return reply("1", "Please Check Your Inbox/Spambox To Activate Your Email ID", "temp_email_id", u.pending_email);
	}

	static JSONObject service_primary_email_request_change(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		String email = s(p, "new_email_id").trim();
		if (u == null)
			return reply("0", "User not found");
		if (!validEmail(email))
			return reply("0", "Invalid Email ID");
		if (Db.userByEmail(email) != null)
			return reply("0", "This E-mail is already registered with Taskkers");
		u.pending_email = email;
		u.pending_code = UUID.randomUUID().toString();
		BackendServer.mail(email, "Confirm your new Taskkers e-mail", "Hi " + u.fname + ", open this link to make " + email + " your primary e-mail:",
				link("confirm_email?code=" + u.pending_code));
		return reply("1", "We have sent a confirmation link to " + email + ". Please open it to change your primary e-mail.");
	}

	static JSONObject service_primary_email_request_delete(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null || u.pending_email.length() == 0)
			return reply("0", "No pending e-mail change");
		u.pending_email = u.pending_code = "";
		return reply("1", "Your e-mail change request has been cancelled");
	}

	static JSONObject service_user_profile_get(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null)
			return reply("0", "User not found");
		return reply("1", "Success", "data", new JSONArray().put(userJson(u)), "catlist", catlist(u));
	}

	static JSONObject service_user_profile_edit_business(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null)
			return reply("0", "User not found");
		String name = s(p, "display_name").trim();
		for (User o : Db.users)
			if (o != u && name.length() > 0 && o.display_name.equalsIgnoreCase(name))
				return reply("0", "This display name is not available");
		if (s(p, "b_name").trim().length() == 0 || Db.row("areas", s(p, "area_id")) == null || Db.ids(s(p, "category_id")).isEmpty())
			return reply("0", "Please fill in all the details of your business");
		u.country_id = s(p, "country_id");
		u.contactno = s(p, "contactno").trim();
		u.businessname = s(p, "b_name").trim();
		u.babout = s(p, "b_about").trim();
		u.weburl = s(p, "weburl").trim();
		u.workkm = s(p, "workkm");
		u.area_id = s(p, "area_id");
		u.timezone = s(p, "timezone");
		u.display_name = name;
		u.currency_id = s(p, "currency");
		u.price = s(p, "price").trim();
		u.unit = s(p, "unit").trim();
		u.categoryid = s(p, "category_id");
		u.user_type = s(p, "user_type").length() > 0 ? s(p, "user_type") : u.user_type;
		u.is_get_newtask_mail = s(p, "is_get_newtask_mail");
		return reply("1", "Your business profile has been updated", "data", new JSONArray().put(userJson(u)), "catlist", catlist(u));
	}

	static JSONObject service_timezone_update(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null || s(p, "timezone").length() == 0 || Db.row("countries", s(p, "country_id")) == null)
			return reply("0", "Select Country and Timezone");
		u.timezone = s(p, "timezone");
		u.country_id = s(p, "country_id");
		return reply("1", "Your country and timezone have been saved");
	}

	static JSONObject service_update_device_token(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u != null)
			u.device_token = s(p, "device_token");
		return reply(u == null ? "0" : "1", u == null ? "User not found" : "Device token saved");
	}

	static JSONObject service_user_message(Map<String, String> p) throws Exception {
		if (s(p, "message").trim().length() == 0)
			return reply("0", "Enter your message");
		Db.messages.add(obj("kind", s(p, "message_type").equals("1") ? "suggestion" : "issue", "user_id", s(p, "user_id"), "message", s(p, "message"), "time", Db.now()));
		return reply("1", s(p, "message_type").equals("1") ? "Thank you for your suggestion" : "Thank you for reporting the issue");
	}

	static JSONObject service_request_area(Map<String, String> p) throws Exception {
		if (Db.row("countries", s(p, "countryid")) == null || s(p, "area").trim().length() == 0 || s(p, "pincode").trim().length() == 0)
			return reply("0", "Please fill in all the details of your area");
		Db.messages.add(obj("kind", "area_request", "user_id", s(p, "user_id"), "email_id", s(p, "email_id"), "countryid", s(p, "countryid"),
				"state", s(p, "state"), "city", s(p, "city"), "area", s(p, "area"), "pincode", s(p, "pincode"), "time", Db.now()));
		return reply("1", "Thank you. Your request to add " + s(p, "area").trim() + " has been sent. We will add it soon.");
	}

	// reference data

	static JSONObject service_get_category_list(Map<String, String> p) throws Exception {
		return categories(p, "");
	}

	static JSONObject service_search_category(Map<String, String> p) throws Exception {
		return categories(p, s(p, "search_text").trim().toLowerCase());
	}

	static JSONObject categories(Map<String, String> p, String search) throws Exception {
		JSONArray data = new JSONArray();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : Db.rows("categories"))
			if (c.optString("name").toLowerCase().contains(search))
				rows.add(c);
		for (JSONObject c : page(rows, p, null))
			data.put(obj("category_id", c.optString("id"), "category_name", c.optString("name"), "image_name", c.optString("image")));
		// past the last page too: the category grids' endless scroll stops only on a code other than 1
		return data.length() == 0 ? reply("0", "No category available") : list(p, data, "No category available");
	}

	static JSONObject service_get_subcategory_list(Map<String, String> p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject c : Db.rows("subcategories"))
			if (c.optString("category_id").equals(s(p, "category_id")))
				data.put(obj("subcategory_id", c.optString("id"), "subcategory_name", c.optString("name")));
		return list(p, data, "No subcategory available");
	}

	static JSONObject service_get_country_list(Map<String, String> p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject c : Db.rows("countries"))
			if (c.optString("name").toLowerCase().contains(s(p, "search_text").trim().toLowerCase()))
				data.put(obj("country_id", c.optString("id"), "country_name", c.optString("name"), "country_code", c.optString("code")));
		return list(p, data, "No country found");
	}

	static JSONObject service_get_timezone(Map<String, String> p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject t : Db.rows("timezones"))
			if (t.optString("country_id").equals(s(p, "country_id")) || Db.row("countries", s(p, "country_id")) == null)
				data.put(obj("timezone_id", t.optString("id"), "timezone", t.optString("timezone")));
		return list(p, data, "No timezone found");
	}

	static JSONObject service_get_rate_list(Map<String, String> p) throws Exception {
		JSONArray data = new JSONArray();
		for (JSONObject r : Db.rows("rates"))
			data.put(obj("id", r.optString("id"), "symbol", r.optString("symbol")));
		return list(p, data, "No currency found");
	}

	static JSONObject service_search_areaname_pincode(Map<String, String> p) throws Exception {
		String q = s(p, "search_text").trim().toLowerCase();
		JSONArray data = new JSONArray();
		for (JSONObject a : Db.rows("areas"))
			if ((s(p, "country_id").length() == 0 || a.optString("country_id").equals(s(p, "country_id")))
					&& (a.optString("name") + " " + a.optString("pincode") + " " + a.optString("city")).toLowerCase().contains(q))
				data.put(obj("text", Db.areaText(a.optString("id")), "area_id", a.optString("id")));
		return list(p, data, "The Pincode or Area you have entered doesn't exist in our system");
	}

	static JSONObject service_get_area_from_latlong(Map<String, String> p) throws Exception {
		JSONObject best = null;
		double bestKm = 50;
		try {
			double lat = Double.parseDouble(s(p, "latitude")), lng = Double.parseDouble(s(p, "longitude"));
			for (JSONObject a : Db.rows("areas")) {
				double d = Db.km(lat, lng, a.optDouble("lat"), a.optDouble("lng"));
				if (d <= bestKm) {
					bestKm = d;
					best = a;
				}
			}
		} catch (NumberFormatException e) {
			// no position: no area
		}
		if (best == null)
			return reply("0", "Your area is not available in our system. Would you like us to add it?");
		JSONObject c = Db.row("countries", best.optString("country_id"));
		return reply("1", "Success", "area_id", best.optString("id"), "area_name", Db.areaText(best.optString("id")),
				"country_id", c.optString("id"), "country_name", c.optString("name"), "country_code", c.optString("code"));
	}

	// the customer's works

	static String hireStatus(Job j) {
		User b = Db.user(j.hired);
		return b == null ? "" : "Waiting for " + b.name() + " to accept";
	}

	static String jobStatus(Job j) {
		return j.status.equals("closed") ? "Closed" : j.status.equals("stopped") ? "Quoting Stopped" : "Open";
	}

	static int quoteCount(Job j) {
		int n = 0;
		for (Quote q : Db.quotes)
			if (q.job_id.equals(j.id))
				n++;
		return n;
	}

	static JSONObject service_posted_task_list(Map<String, String> p) throws Exception {
		String type = s(p, "type"), status = type.equals("1") ? "closed" : type.equals("2") ? "stopped" : "open";
		int[] cnt = new int[3];
		List<Job> mine = new ArrayList<Job>();
		for (Job j : reversed(Db.jobs))
			if (j.owner.equals(s(p, "user_id"))) {
				cnt[j.status.equals("open") ? 0 : j.status.equals("closed") ? 1 : 2]++;
				if (j.status.equals(status))
					mine.add(j);
			}
		JSONArray data = new JSONArray();
		for (Job j : page(mine, p, type.equals("1") ? null : (Job j) -> j.id))
			data.put(obj("job_id", j.id, "jobtitle", j.title, "cat_image_name", Db.field("categories", j.category_id, "image"),
					"category_name", Db.field("categories", j.category_id, "name"), "jobhirestatus", hireStatus(j),
					"total_suggestions", Db.suggestedBusinesses(j).size(), "total_quotes", quoteCount(j), "jobstatus", jobStatus(j)));
		return list(p, data, "No work available", "cnt_open", cnt[0], "cnt_close", cnt[1], "cnt_discard", cnt[2]);
	}

	static JSONObject service_posted_task_add(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null)
			return reply("0", "Please sign in to post a work");
		if (s(p, "job_title").trim().length() == 0 || s(p, "job_desc").trim().length() == 0)
			return reply("0", "Enter the title and description of your work");
		if (Db.row("categories", s(p, "category_id")) == null)
			return reply("0", "Select Category");
		if (Db.row("areas", s(p, "areaid")) == null)
			return reply("0", "Select your area from the list");
		Job j = new Job();
		j.id = Db.newId();
		j.owner = u.id;
		j.title = s(p, "job_title").trim();
		j.desc = s(p, "job_desc").trim();
		j.category_id = s(p, "category_id");
		j.subcategory_id = s(p, "subcategory_id");
		j.area_id = s(p, "areaid");
		j.address = s(p, "address").trim();
		j.is_mobile = s(p, "is_mobile").equals("0") ? "0" : "1";
		j.posted = Db.now();
		Db.jobs.add(j);
		u.temp_job = null;
		return reply("1", "Your work has been posted. Businesses near you will send you quotes.", "job_id", j.id);
	}

	static JSONObject service_posted_task_temp_get(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null || u.temp_job == null)
			return reply("0", "No pending work");
		JSONObject t = u.temp_job;
		JSONArray subs = new JSONArray();
		for (String id : Db.ids(t.optString("subcategory_id")))
			subs.put(obj("subcategory_id", id, "subcategory_name", Db.field("subcategories", id, "name")));
		JSONObject work = obj("job_title", t.optString("job_title"), "job_desc", t.optString("job_desc"), "category_id", t.optString("category_id"),
				"category_name", Db.field("categories", t.optString("category_id"), "name"), "subcategories", subs,
				"area_id", t.optString("areaid"), "area_name", Db.areaText(t.optString("areaid")), "address", t.optString("address"),
				"is_mobile", t.optString("is_mobile"));
		return reply("1", "Success", "data", new JSONArray().put(work));
	}

	static JSONObject service_delete_resume_task(Map<String, String> p) throws Exception {
		Job j = Db.job(s(p, "job_id"));
		if (j == null || !j.owner.equals(s(p, "user_id")))
			return reply("0", "Work not found");
		boolean stop = s(p, "type").equals("1");
		if (j.status.equals("closed") || (stop && j.hired.length() > 0) || j.status.equals(stop ? "stopped" : "open"))
			return reply("6", j.status.equals("closed") ? "This work is already closed" : j.hired.length() > 0
					? "You have hired a business for this work. Unhire it before you stop quoting." : "Nothing to change for this work");
		j.status = stop ? "stopped" : "open";
		return reply("1", stop ? "Quoting stopped for this work" : "Quoting started again for this work");
	}

	static JSONObject bidJson(Job j, User b, Quote q, String viewer) throws Exception {
		String[] r = Db.rating(b.id, "0");
		return obj("q_id", q == null ? "" : q.id, "block", b.blocked ? "Blocked" : "", "business_id", b.id,
				"is_hire", j.hired.equals(b.id) ? "0" : "1", "per_rating", r[0], "star_rating", r[1],
				"b_contactno", b.contactno.length() > 0 ? b.contactno : "Not Available", "b_name", b.name(), "b_photo", b.bphoto,
				"b_price", q == null ? "" : q.price, "b_quote_time", q == null ? "" : q.time,
				"total_comment", unread(j.id, b.id, viewer), "jobhirestatus", hireStatus(j));
	}

	static JSONObject service_posted_task_bids_list(Map<String, String> p) throws Exception {
		Job j = Db.job(s(p, "job_id"));
		if (j == null || !j.owner.equals(s(p, "user_id")))
			return reply("0", "Work not found");
		JSONArray data = new JSONArray();
		if (s(p, "type").equals("1")) {
			for (User b : page(Db.suggestedBusinesses(j), p, null))
				data.put(bidJson(j, b, Db.quote(j.id, b.id), j.owner));
			return list(p, data, "No suggested businesses yet");
		}
		List<Quote> list = new ArrayList<Quote>();
		for (Quote q : reversed(Db.quotes))
			if (q.job_id.equals(j.id))
				list.add(q);
		for (Quote q : page(list, p, null))
			data.put(bidJson(j, Db.user(q.business), q, j.owner));
		return list(p, data, "No quotes yet");
	}

	static JSONObject service_posted_task_hire_unhire(Map<String, String> p) throws Exception {
		Job j = Db.job(s(p, "job_id"));
		User b = Db.user(s(p, "assign_user_id"));
		if (j == null || !j.owner.equals(s(p, "user_id")) || b == null)
			return reply("0", "Work not found");
		if (j.status.equals("closed"))
			return reply("2", "This work is already closed");
		if (Db.quote(j.id, b.id) == null)
			return reply("6", "Only a business that sent a quote can be hired");
		if (s(p, "type").equals("0")) {
			if (j.status.equals("stopped"))
				return reply("6", "Start quoting on this work before you hire");
			j.hired = b.id;
			return reply("1", "Your request has been sent to " + b.name() + ". Waiting for the business to accept.");
		}
		if (!j.hired.equals(b.id))
			return reply("6", b.name() + " is not hired for this work");
		j.hired = "";
		return reply("1", b.name() + " has been unhired");
	}

	static JSONObject service_closed_task_detail(Map<String, String> p) throws Exception {
		Job j = Db.job(s(p, "job_id"));
		if (j == null || !j.status.equals("closed") || !j.owner.equals(s(p, "user_id")))
			return reply("0", "Work not found");
		User b = Db.user(j.closed_by);
		String[] r = Db.rating(b.id, "0");
		return reply("1", "Success", "data", new JSONArray().put(obj("job_id", j.id, "business_id", b.id, "jobtitle", j.title,
				"jobdesc", j.desc, "closeddate", j.closed_time, "b_name", b.name(), "per_rating", r[0], "star_rating", r[1], "b_photo", b.bphoto)));
	}

	/** The owner's number, for the business that won the work, when the customer chose to share it. */
	static String contactFor(Job j, String viewer) {
		if (!j.closed_by.equals(viewer) || j.closed_by.length() == 0)
			return "Restricted";
		User o = Db.user(j.owner);
		return j.is_mobile.equals("0") && o.contactno.length() > 0 ? o.contactno : "Not Available";
	}

	static JSONObject service_posted_task_job_detail_get(Map<String, String> p) throws Exception {
		Job j = Db.job(s(p, "job_id"));
		if (j == null)
			return reply("0", "This work is no longer available");
		User o = Db.user(j.owner);
		String subs = "";
		for (String id : Db.ids(j.subcategory_id))
			subs += (subs.length() > 0 ? ", " : "") + Db.field("subcategories", id, "name");
		boolean won = j.closed_by.equals(s(p, "user_id")) && j.closed_by.length() > 0;
		return reply("1", "Success", "data", new JSONArray().put(obj("job_title", j.title, "posted_time", j.posted, "job_desc", j.desc,
				"contact_no", contactFor(j, s(p, "user_id")), "email_id", o.email, "ismobile", j.is_mobile,
				"category_name", Db.field("categories", j.category_id, "name"), "subcategory_name", subs,
				"address", won ? j.address + ", " + Db.areaText(j.area_id) : "Restricted", "job_start_time", "", "area_name", Db.areaText(j.area_id),
				"contact_time", "", "dropbox_link", "", "attached_file", j.attachment, "is_attached", j.attachment.length() > 0 ? "0" : "1")));
	}

	// the business's work lists

	static JSONObject workJson(Job j, String[] discard) throws Exception {
		User o = Db.user(j.owner);
		JSONObject w = obj("job_id", j.id, "job_title", j.title, "category_image", Db.field("categories", j.category_id, "image"),
				"job_start", "", "address", Db.areaText(j.area_id), "job_posted_time", j.posted, "email_id", o.email, "user_id", o.id);
		if (discard != null)
			w.put("d_id", discard[0]);
		return w;
	}

	static JSONObject service_browse_work_alltask_list_without_login(Map<String, String> p) throws Exception {
		JSONArray data = new JSONArray();
		List<Job> open = new ArrayList<Job>();
		for (Job j : reversed(Db.jobs))
			if (j.status.equals("open"))
				open.add(j);
		for (Job j : page(open, p, null))
			data.put(workJson(j, null));
		return list(p, data, "No work available", "remaining_service", "0");
	}

	static JSONObject service_browse_work_suggestions_alltask_list(Map<String, String> p) throws Exception {
		User me = Db.user(s(p, "user_id"));
		if (me == null)
			return reply("0", "Please sign in", "remaining_service", "0");
		String type = s(p, "type");
		JSONArray data = new JSONArray();
		if (type.equals("2")) {
			List<String[]> mine = new ArrayList<String[]>();
			for (String[] d : reversed(Db.discards))
				if (d[1].equals(me.id) && !Db.job(d[2]).status.equals("closed"))
					mine.add(d);
			for (String[] d : page(mine, p, (String[] d) -> d[0]))
				data.put(workJson(Db.job(d[2]), d));
			return list(p, data, "No discarded work");
		}
		List<String> cats = Db.ids(type.equals("0") ? (s(p, "category_id").length() > 0 ? s(p, "category_id") : me.categoryid) : s(p, "category_id"));
		String name = s(p, "work_name").trim().toLowerCase();
		boolean byKm = type.equals("0") || s(p, "work_km").length() > 0;
		int km = Db.toInt(s(p, "work_km"));
		List<Job> found = new ArrayList<Job>();
		for (Job j : reversed(Db.jobs)) {
			if (!j.status.equals("open") || j.owner.equals(me.id) || Db.discard(me.id, j.id) != null || Db.quote(j.id, me.id) != null)
				continue;
			if ((type.equals("0") || !cats.isEmpty()) && !cats.contains(j.category_id))
				continue;
			if (!j.title.toLowerCase().contains(name))
				continue;
			if (s(p, "country_id").length() > 0 && !Db.field("areas", j.area_id, "country_id").equals(s(p, "country_id")))
				continue;
			double d = Db.km(me.area_id, j.area_id);
			if (byKm && d >= 0 && d > km || byKm && type.equals("0") && d < 0)
				continue;
			found.add(j);
		}
		for (Job j : page(found, p, null))
			data.put(workJson(j, null));
		return list(p, data, "No work available", "remaining_service", me.free);
	}

	static JSONObject service_browse_work_suggestions_alltask_discard_resume(Map<String, String> p) throws Exception {
		Job j = Db.job(s(p, "job_id"));
		String me = s(p, "user_id");
		if (j == null)
			return reply("6", "This work is no longer available");
		String[] d = Db.discard(me, j.id);
		if (s(p, "type").equals("0")) {
			if (!j.status.equals("open"))
				return reply("6", "This work is no longer available");
			if (d != null)
				return reply("0", "You have already discarded this work");
			Db.discards.add(new String[]{Db.newId(), me, j.id});
			return reply("1", "Work discarded");
		}
		if (d == null)
			return reply("0", "This work is not in your discarded list");
		Db.discards.remove(d);
		if (!j.status.equals("open"))
			return reply("6", "This work is no longer available");
		return reply("1", "Work resumed");
	}

	static JSONObject service_browse_work_apply(Map<String, String> p) throws Exception {
		User me = Db.user(s(p, "user_id"));
		Job j = Db.job(s(p, "job_id"));
		if (me == null || !me.isBusiness())
			return reply("0", "Complete your business profile before you send quotes");
		if (j == null || !j.status.equals("open"))
			return reply("0", "This work is no longer available", "remaining_service", me.free);
		if (j.owner.equals(me.id))
			return reply("0", "You can not quote on your own work", "remaining_service", me.free);
		if (Db.quote(j.id, me.id) != null)
			return reply("0", "You have already sent a quote for this work", "remaining_service", me.free);
		if (s(p, "price").trim().length() == 0 || s(p, "message").trim().length() == 0)
			return reply("0", "Enter your price and message", "remaining_service", me.free);
		if (me.free <= 0)
			return reply("0", "You have no free quotes left. Earn more by sharing your referral code or buying contest points.", "remaining_service", "0");
		Quote q = new Quote();
		q.id = Db.newId();
		q.job_id = j.id;
		q.business = me.id;
		String symbol = Db.field("rates", me.currency_id, "symbol");
		q.price = (symbol.length() > 0 ? symbol + " " : "") + s(p, "price").trim();
		q.time = Db.now();
		Db.quotes.add(q);
		me.free--;
		Db.discards.remove(Db.discard(me.id, j.id));
		return reply("1", "Your quote has been sent to the customer", "remaining_service", me.free);
	}

	static JSONObject service_browse_work_mail(Map<String, String> p) throws Exception {
		User me = Db.user(s(p, "user_id"));
		Job j = Db.job(s(p, "job_id"));
		if (me == null || j == null)
			return reply("0", "Work not found");
		if (s(p, "subject").trim().length() == 0 || s(p, "message").trim().length() == 0)
			return reply("0", "Enter subject and message");
		String to = s(p, "customer_email").length() > 0 ? s(p, "customer_email") : Db.user(j.owner).email;
		String file = s(p, "attachment");
		BackendServer.mail(to, s(p, "subject").trim(), "From " + me.name() + " (" + me.email + ") about your work \"" + j.title + "\":\n" + s(p, "message").trim(),
				file.length() > 0 ? link("userdoc/" + doc(me.id, file)) : "");
		return reply("1", "Your mail has been sent to the customer");
	}

	static int unread(String jobId, String from, String to) {
		int n = 0;
		for (Comment c : Db.comments)
			if (c.job_id.equals(jobId) && c.from.equals(from) && c.to.equals(to) && !c.read)
				n++;
		return n;
	}

	static Object[] counts(String me) {
		int confirm = 0, current = 0, won = 0;
		for (Job j : Db.jobs)
			if (j.hired.equals(me) && j.status.equals("open"))
				confirm++;
			else if (j.closed_by.equals(me))
				won++;
		for (Quote q : Db.quotes)
			if (q.business.equals(me) && !Db.job(q.job_id).closed_by.equals(me))
				current++;
		return new Object[]{"count_confirm_job", confirm, "count_current_job", current, "count_won_job", won};
	}

	static JSONObject service_browse_work_current_won_list(Map<String, String> p) throws Exception {
		String me = s(p, "user_id");
		boolean wonTab = s(p, "type").equals("1");
		List<Quote> rows = new ArrayList<Quote>();
		for (Quote q : reversed(Db.quotes))
			if (q.business.equals(me) && Db.job(q.job_id).closed_by.equals(me) == wonTab)
				rows.add(q);
		JSONArray data = new JSONArray();
		for (Quote q : page(rows, p, wonTab ? null : (Quote q) -> q.id)) {
			Job j = Db.job(q.job_id);
			User o = Db.user(j.owner);
			String status = j.closed_by.equals(me) ? "Won" : j.status.equals("closed") ? "Closed" : j.hired.equals(me) ? "Hire request pending"
					: j.status.equals("stopped") ? "Quoting Stopped" : "Open";
			data.put(obj("q_id", q.id, "job_id", j.id, "job_title", j.title, "cat_image", Db.field("categories", j.category_id, "image"),
					"address", wonTab ? j.address + ", " + Db.areaText(j.area_id) : Db.areaText(j.area_id), "price", q.price, "job_status", status,
					"qttime", q.time, "c_emailid", o.email, "c_contactno", contactFor(j, me), "user_id", o.id, "customer_name", o.name(),
					"total_comment", unread(j.id, o.id, me)));
		}
		return list(p, data, wonTab ? "No won work yet" : "No current work", counts(me));
	}

	static JSONObject service_browse_work_confirm_list(Map<String, String> p) throws Exception {
		String me = s(p, "user_id");
		List<Job> rows = new ArrayList<Job>();
		for (Job j : reversed(Db.jobs))
			if (j.hired.equals(me) && j.status.equals("open"))
				rows.add(j);
		JSONArray data = new JSONArray();
		for (Job j : page(rows, p, null))
			data.put(obj("user_id", j.owner, "job_id", j.id, "job_title", j.title, "cat_image", Db.field("categories", j.category_id, "image"), "job_desc", j.desc));
		return list(p, data, "No work to confirm", counts(me));
	}

	static JSONObject service_browse_work_confirms_job(Map<String, String> p) throws Exception {
		Job j = Db.job(s(p, "job_id"));
		String me = s(p, "user_id");
		if (j == null || !j.hired.equals(me) || !j.status.equals("open"))
			return reply("2", "The customer has withdrawn the request or the work is no longer available");
		j.status = "closed";
		j.closed_by = me;
		j.closed_time = Db.now();
		j.hired = "";
		return reply("1", "Congratulations! The work \"" + j.title + "\" is yours.");
	}

	static JSONObject service_browse_work_cancel_job(Map<String, String> p) throws Exception {
		Job j = Db.job(s(p, "job_id"));
		if (j == null || !j.hired.equals(s(p, "user_id")))
			return reply("0", "There is no request to cancel for this work");
		j.hired = "";
		return reply("1", "You have declined this work");
	}

	// portfolios and feedback

	static JSONObject reviewJson(Review r, String nameKey, String photoKey) throws Exception {
		User from = Db.user(r.from);
		return obj("f_id", r.id, nameKey, from.name(), photoKey, from.bphoto, "per_rate", r.percent + "%",
				"star_rate", String.valueOf(Db.toInt(r.percent) / 20f), "feedback", r.comment);
	}

	static List<Review> reviewsAbout(String userId, String type) {
		List<Review> list = new ArrayList<Review>();
		for (Review r : reversed(Db.reviews))
			if (r.to.equals(userId) && r.type.equals(type))
				list.add(r);
		return list;
	}

	static JSONObject service_business_portfolio_get(Map<String, String> p) throws Exception {
		User b = Db.user(s(p, "b_id"));
		if (b == null)
			return reply("0", "Business not found");
		JSONArray data = new JSONArray();
		for (Review r : page(reviewsAbout(b.id, "0"), p, (Review r) -> r.id))
			data.put(reviewJson(r, "c_name", "c_photo"));
		int done = 0;
		for (Job j : Db.jobs)
			if (j.closed_by.equals(b.id))
				done++;
		String[] r = Db.rating(b.id, "0");
		String symbol = Db.field("rates", b.currency_id, "symbol");
		return reply("1", "Success", "businessname", b.name(), "emailid", b.email, "bphoto", b.bphoto, "area", Db.areaText(b.area_id),
				"babout", b.babout, "jobs_done", done, "per_rating", r[0], "star_rating", r[1], "contactno", b.contactno,
				"lat", Db.field("areas", b.area_id, "lat"), "lng", Db.field("areas", b.area_id, "lng"),
				"rate", b.price.length() > 0 ? (symbol + " " + b.price + " / " + b.unit).trim() : "", "display_name", b.display_name, "data", data);
	}

	static JSONObject service_customer_portfolio_get(Map<String, String> p) throws Exception {
		User c = Db.user(s(p, "customer_id"));
		if (c == null)
			return reply("0", "Customer not found");
		int total = 0, completed = 0;
		for (Job j : Db.jobs)
			if (j.owner.equals(c.id)) {
				total++;
				completed += j.status.equals("closed") ? 1 : 0;
			}
		JSONArray data = new JSONArray();
		for (Review r : reviewsAbout(c.id, "1"))
			data.put(reviewJson(r, "b_name", "b_photo"));
		String[] r = Db.rating(c.id, "1");
		return reply("1", "Success", "fname", c.fname, "lname", c.lname, "emailid", c.email, "bphoto", c.bphoto, "completed", completed,
				"total", total, "per_rating", r[0], "star_rating", r[1], "data", data);
	}

	static JSONObject feedbackJson(User other, String jobId, Review r) throws Exception {
		return obj("otheruser", other.id, "job_id", jobId, "block", other.blocked ? "Blocked" : "", "feedback_id", r == null ? "" : r.id,
				"b_name", other.name(), "b_photo", other.bphoto, "per_rating", (r == null ? "0" : r.percent) + "%",
				"star_rating", r == null ? "0" : String.valueOf(Db.toInt(r.percent) / 20f), "postedtime", r == null ? "" : r.time,
				"feedback", r == null ? "" : r.comment);
	}

	static JSONObject service_feedback_get_list(Map<String, String> p) throws Exception {
		JSONArray data = new JSONArray();
		for (Review r : page(reviewsAbout(s(p, "user_id"), s(p, "type").equals("0") ? "0" : "1"), p, (Review r) -> r.id))
			data.put(feedbackJson(Db.user(r.from), "", r));
		return list(p, data, "No feedback yet");
	}

	static Review review(String from, String to, String type) {
		for (Review r : Db.reviews)
			if (r.from.equals(from) && r.to.equals(to) && r.type.equals(type))
				return r;
		return null;
	}

	/** The closed work linking a business and a customer, or null. */
	static Job closedBetween(String business, String customer) {
		for (Job j : reversed(Db.jobs))
			if (j.closed_by.equals(business) && j.owner.equals(customer))
				return j;
		return null;
	}

	static JSONObject service_feedback_give_review_list(Map<String, String> p) throws Exception {
		String me = s(p, "user_id");
		boolean asBusiness = s(p, "type").equals("0");
		JSONArray data = new JSONArray();
		List<String> seen = new ArrayList<String>();
		if (Db.toInt(s(p, "start_limit")) == 0)
			for (Job j : reversed(Db.jobs)) {
				String other = asBusiness ? j.owner : j.closed_by;
				if (j.closed_by.length() == 0 || !(asBusiness ? j.closed_by : j.owner).equals(me) || seen.contains(other))
					continue;
				seen.add(other);
				data.put(feedbackJson(Db.user(other), j.id, review(me, other, asBusiness ? "1" : "0")));
			}
		return list(p, data, "No one to review yet");
	}

	static JSONObject service_feedback_write_review(Map<String, String> p) throws Exception {
		String me = s(p, "from_user_id"), to = s(p, "to_user_id"), type = s(p, "type");
		if (Db.user(to) == null || (type.equals("0") ? closedBetween(to, me) : closedBetween(me, to)) == null)
			return reply("6", "You can give feedback only after a work between you is completed");
		int rating = Db.toInt(s(p, "rating"));
		if (rating < 1 || rating > 100 || s(p, "comment").trim().length() == 0)
			return reply("0", "Give a rating and write your feedback");
		Review r = review(me, to, type);
		if (r == null) {
			r = new Review();
			r.id = Db.newId();
			r.from = me;
			r.to = to;
			r.type = type;
			Db.reviews.add(r);
		}
		r.percent = String.valueOf(rating);
		r.comment = s(p, "comment").trim();
		r.time = Db.now();
		return reply("1", "Thank you for your feedback", "feedback_id", r.id);
	}

	// comments

	static JSONObject service_comments_add(Map<String, String> p) throws Exception {
		Job j = Db.job(s(p, "job_id"));
		String from = s(p, "user_id"), to = s(p, "to_user_id");
		if (j == null || Db.user(to) == null)
			return reply("0", "Work not found");
		String business = j.owner.equals(from) ? to : from;
		if (!(j.owner.equals(from) || j.owner.equals(to)) || Db.quote(j.id, business) == null)
			return reply("0", "You can not comment on this work");
		if (j.status.equals("closed") && !j.closed_by.equals(business))
			return reply("6", "This work has been closed");
		if (s(p, "message").trim().length() == 0)
			return reply("0", "Enter your comment");
		Comment c = new Comment();
		c.id = Db.newId();
		c.job_id = j.id;
		c.from = from;
		c.to = to;
		c.message = s(p, "message").trim();
		c.time = Db.now();
		Db.comments.add(c);
		return reply("1", "Comment posted", "comment_count", conversation(j.id, from, to).size(), "comment_id", c.id,
				"postedtime", c.time, "fromuserid", from, "touserid", to);
	}

	static List<Comment> conversation(String jobId, String a, String b) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : reversed(Db.comments))
			if (c.job_id.equals(jobId) && (c.from.equals(a) && c.to.equals(b) || c.from.equals(b) && c.to.equals(a)))
				list.add(c);
		return list;
	}

	static JSONObject service_comments_get(Map<String, String> p) throws Exception {
		String me = s(p, "user_id");
		List<Comment> all = conversation(s(p, "job_id"), me, s(p, "to_user_id"));
		for (Comment c : all)
			if (c.to.equals(me))
				c.read = true;
		JSONArray data = new JSONArray();
		for (Comment c : page(all, p, (Comment c) -> c.id))
			data.put(obj("comment_id", c.id, "message", c.message, "postedtime", c.time, "fromuserid", c.from, "touserid", c.to));
		if (data.length() == 0 && Db.toInt(s(p, "last_id")) == 0)
			return reply("0", "No comments yet", "comment_count", all.size());
		return reply("1", "Success", "comments", data, "comment_count", all.size());
	}

	// templates and attachments

	static JSONObject service_template_get_list(Map<String, String> p) throws Exception {
		String q = s(p, "search_txt").trim().toLowerCase();
		List<Template> rows = new ArrayList<Template>();
		for (Template t : reversed(Db.templates))
			if (t.user.equals(s(p, "user_id")) && (t.name + " " + t.subject + " " + t.message).toLowerCase().contains(q))
				rows.add(t);
		JSONArray data = new JSONArray();
		for (Template t : page(rows, p, (Template t) -> t.id))
			data.put(obj("template_id", t.id, "template_name", t.name, "message", t.message, "attachedfile", t.attachedfile,
					"path", t.attachedfile.length() > 0 ? "userdoc/" + doc(t.user, t.attachedfile) : "", "subject", t.subject));
		return list(p, data, "No Templates Available");
	}

	static Template template(Map<String, String> p) {
		for (Template t : Db.templates)
			if (t.id.equals(s(p, "id")) && t.user.equals(s(p, "user_id")))
				return t;
		return null;
	}

	static JSONObject service_template_insert(Map<String, String> p) throws Exception {
		String user = s(p, "user_id");
		if (s(p, "name").trim().length() == 0 || s(p, "message").trim().length() == 0)
			return reply("0", "Enter template name and text");
		for (Template t : Db.templates)
			if (t.user.equals(user) && t.name.equalsIgnoreCase(s(p, "name").trim()))
				return reply("0", "A template with this name already exists");
		String file = s(p, "attached_file");
		if (file.length() > 0 && !Db.files.containsKey(doc(user, file)))
			return reply("0", "The attachment was not found. Please upload it again.");
		Template t = new Template();
		t.id = Db.newId();
		t.user = user;
		t.name = s(p, "name").trim();
		t.subject = s(p, "subject").trim();
		t.message = s(p, "message").trim();
		t.attachedfile = file;
		Db.templates.add(t);
		return reply("1", "Template saved");
	}

	static JSONObject service_template_update(Map<String, String> p) throws Exception {
		Template t = template(p);
		if (t == null)
			return reply("0", "Template not found");
		if (s(p, "message").trim().length() == 0)
			return reply("0", "Enter template text");
		t.subject = s(p, "subject").trim();
		t.message = s(p, "message").trim();
		return reply("1", "Template updated");
	}

	static JSONObject service_template_delete(Map<String, String> p) throws Exception {
		Template t = template(p);
		if (t == null)
			return reply("0", "Template not found");
		Db.templates.remove(t);
		return reply("1", "Template deleted");
	}

	static JSONObject upload(Map<String, String> p, byte[] body) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null)
			return reply("0", "Please sign in");
		if (u.display_name.length() == 0)
			return reply("9", "Set your display name in your business profile before you upload attachments");
		String name = s(p, "attachment_name").replaceAll("[^A-Za-z0-9._-]", "_");
		byte[] file = BackendServer.multipartFile(body);
		if (file == null || !name.toLowerCase().matches(".*\\.(pdf|xlsx|xls|jpg|jpeg|png|doc|docx)"))
			return reply("0", "Problem in uploading attachment");
		if (file.length > 2048 * 1024)
			return reply("0", "The attachment must be 2 MB or smaller");
		name = Db.newId() + "_" + name;
		Db.files.put(doc(u.id, name), file);
		return reply("1", "Attachment uploaded", "filename", name, "path", "userdoc/" + doc(u.id, name));
	}

	static JSONObject service_browse_work_attachment_delete(Map<String, String> p) throws Exception {
		if (Db.files.remove(doc(s(p, "user_id"), s(p, "filename"))) == null)
			return reply("0", "Attachment not found");
		return reply("1", "Attachment deleted");
	}

	// balance and contest

	static JSONObject service_user_remaining_service(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null)
			return reply("0", "User not found");
		return reply("1", "Success", "remaining_service", u.free, "user_points", u.points, "default_points", Db.contest().optString("topoints"));
	}

	static void earn(User u, String type, int cp, int bid, String fname) {
		Earning e = new Earning();
		e.id = Db.newId();
		e.user = u.id;
		e.type = type;
		e.cp = String.valueOf(cp);
		e.bid = String.valueOf(bid);
		e.fname = fname;
		e.time = Db.now();
		Db.earnings.add(e);
		u.points += cp;
		u.free += bid;
	}

	static String applyReferral(User u, String code) {
		User from = null;
		for (User o : Db.users)
			if (o.referralCode().equalsIgnoreCase(code))
				from = o;
		if (from == null || from == u)
			return "Invalid referral code";
		if (u.referred)
			return "You have already used a referral code";
		JSONObject c = Db.contest();
		u.referred = true;
		earn(from, "Referral", Db.toInt(c.optString("topoints")), Db.toInt(c.optString("tobid")), u.fname);
		earn(u, "Referral", 0, Db.toInt(c.optString("frombid")), from.fname);
		return null;
	}

	static JSONObject service_contest_after_fb_gmail_register(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null)
			return reply("0", "User not found");
		String error = applyReferral(u, s(p, "spcode").trim());
		return error == null ? reply("1", "Referral code applied. You have got free quotes!") : reply("0", error);
	}

	static JSONObject service_get_contest_info(Map<String, String> p) throws Exception {
		return reply("1", "Success", "is_contest_live", Db.contestLive() ? "0" : "1", "reward", Db.contest().optString("reward"));
	}

	static JSONObject service_contest_info_get(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null)
			return reply("0", "Please sign in to take part in the contest");
		if (!Db.contestLive())
			return reply("2", "No contest is running right now. Stay tuned!");
		JSONObject c = Db.contest();
		return reply("1", "Success", "user_referralcode", u.referralCode(), "share_text", c.optString("share_text") + u.referralCode(),
				"reward", c.optString("reward"), "topoints", c.optString("topoints"), "frombid", c.optString("frombid"),
				"tobid", c.optString("tobid"), "rank", Db.rank(u), "total_contest_points", u.points);
	}

	static JSONObject service_contest_leaderboard(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		JSONObject c = Db.contest();
		String mine = u == null ? "0" : String.valueOf(u.points);
		if (!Db.contestLive())
			return reply("3", "The contest has ended", "remaining_time", "", "total_contest_points", mine, "rank", Db.rank(u), "reward", c.optString("reward"));
		long days = (long) Math.ceil((new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(c.optString("ends")).getTime() - new java.util.Date().getTime()) / 86400000.0);
		List<User> leaders = new ArrayList<User>();
		for (User o : Db.users)
			if (o.points > 0)
				leaders.add(o);
		leaders.sort((a, b) -> a.points != b.points ? b.points - a.points : Db.toInt(a.id) - Db.toInt(b.id));
		Object[] head = {"remaining_time", days <= 1 ? "today" : days + " days", "total_contest_points", mine, "rank", Db.rank(u), "reward", c.optString("reward")};
		if (leaders.isEmpty())
			return reply("2", "Nobody has earned points yet. Share your referral code and lead!", head);
		JSONArray data = new JSONArray();
		for (int i = 0; i < leaders.size() && i < 50; i++)
			data.put(obj("bphoto", leaders.get(i).bphoto, "contestpoints", leaders.get(i).points, "rank", i + 1, "fname", leaders.get(i).fname,
					"toid", leaders.get(i).id));
		JSONObject o = reply("1", "<b>Buy Contest Points</b> to climb the leaderboard", head);
		o.put("data", data);
		return o;
	}

	static JSONObject service_contest_get_earning_summary(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null)
			return reply("0", "User not found");
		List<Earning> rows = new ArrayList<Earning>();
		for (Earning e : reversed(Db.earnings))
			if (e.user.equals(u.id))
				rows.add(e);
		JSONArray data = new JSONArray();
		for (Earning e : page(rows, p, (Earning e) -> e.id))
			data.put(obj("id", e.id, "rtime", e.time, "contestpoints", e.cp, "bid", e.bid, "fname", e.fname, "type", e.type));
		return list(p, data, "No Earning Summary Available", "total_contest_points", u.points, "rank", Db.rank(u));
	}

	static JSONObject service_contest_purchase(Map<String, String> p) throws Exception {
		User u = Db.user(s(p, "user_id"));
		if (u == null)
			return reply("0", "User not found");
		JSONObject pack = null;
		JSONArray packs = Db.contest().optJSONArray("packs");
		for (int i = 0; i < packs.length(); i++)
			if (packs.optJSONObject(i).optString("pack").equals(s(p, "pack")))
				pack = packs.optJSONObject(i);
		if (pack == null)
			return reply("0", "Unknown contest point pack");
		String order = s(p, "order_data").length() > 0 ? new JSONObject(s(p, "order_data")).optString("orderId") : "";
		for (JSONObject m : Db.messages)
			if (order.length() > 0 && m.optString("order_id").equals(order))
				return reply("0", "This purchase has already been recorded");
		Db.messages.add(obj("kind", "purchase", "user_id", u.id, "pack", s(p, "pack"), "order_id", order, "time", Db.now()));
		earn(u, "Purchase", Db.toInt(pack.optString("contestpoints")), Db.toInt(pack.optString("bid")), u.fname);
		return reply("1", "You have got " + pack.optString("contestpoints") + " CP and " + pack.optString("bid") + " free quotes");
	}

	// pages and links served by the same host (null: not found)

	static String page(String path, Map<String, String> p) throws Exception {
		String code = s(p, "code");
		if (path.equals("upgrade")) {
			JSONObject v = Db.ref.optJSONObject("version");
			return reply("1", "Success", "version", v.optString("version"), "desc", v.optString("desc")).toString();
		}
		for (User u : Db.users) {
			if (code.length() == 0)
				break;
			if (path.equals("activate") && code.equals(u.activation)) {
				u.active = true;
				u.activation = "";
				return BackendServer.page("Account activated", "Your Taskkers account " + u.email + " is active. You can sign in now.");
			}
			if (path.equals("reset_password") && code.equals(u.reset)) {
				u.reset = "";
				u.pwd = UUID.randomUUID().toString().substring(0, 8);
				return BackendServer.page("New password", "Your new Taskkers password is: " + u.pwd);
			}
			if (path.equals("confirm_email") && code.equals(u.pending_code)) {
				if (Db.userByEmail(u.pending_email) != null)
					return BackendServer.page("E-mail not changed", u.pending_email + " is already registered.");
				u.email = u.pending_email;
				u.pending_email = u.pending_code = "";
				return BackendServer.page("E-mail changed", "Your primary e-mail is now " + u.email + ".");
			}
		}
		JSONArray text = path.matches("pages/\\w+\\.html") ? Db.ref.optJSONObject("pages").optJSONArray(path.substring(6, path.length() - 5)) : null;
		if (text != null)
			return BackendServer.page(text.optString(0), text.optString(1));
		if (path.matches("(web|timeline)/.+")) {
			String name = java.net.URLDecoder.decode(path.substring(path.indexOf('/') + 1), "UTF-8");
			for (User u : Db.users)
				if (u.display_name.length() > 0 && u.display_name.equalsIgnoreCase(name))
					return BackendServer.page(u.name(), u.babout + "<br>" + Db.areaText(u.area_id));
		}
		if (path.equals("activate") || path.equals("reset_password") || path.equals("confirm_email"))
			return BackendServer.page("Link expired", "This link is no longer valid.");
		return null;
	}
}
