// Stand-in for the app's backend database: the in-memory state of the backend stand-in
// (accounts, works, quotes, comments, reviews, templates, attachments, contest earnings) and the
// reference data read from data.json beside it. Public so that tests can look at or adjust it.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Db {
	public static class User {
		public String id, fname = "", lname = "", email = "", pwd = "", contactno = "", country_id = "", timezone = "";
		public String bphoto = "", device_token = "", register_from = "0", activation = "", reset = "";
		public String pending_email = "", pending_code = "", user_type = "0", display_name = "";
		public String businessname = "", babout = "", weburl = "", area_id = "", workkm = "", categoryid = "";
		public String is_get_newtask_mail = "0", currency_id = "", price = "", unit = "";
		public boolean active, blocked, referred;
		public int points, free;
		public JSONObject temp_job; // a work composed as a guest, carried by login/sign-up

		public boolean isBusiness() {
			return businessname.length() > 0;
		}

		public String name() {
			return isBusiness() ? businessname : (fname + " " + lname).trim();
		}

		public String referralCode() {
			return "TK" + (1000 + Integer.parseInt(id));
		}
	}

	public static class Job {
		public String id, owner, title, desc, category_id, subcategory_id, area_id, address, is_mobile, posted;
		public String status = "open"; // open, stopped (customer stopped quoting), closed
		public String hired = ""; // business asked to accept (pending)
		public String closed_by = "", closed_time = "";
		public String attachment = ""; // a file of the owner's under userdoc/user_<owner>/
	}

	public static class Quote {
		public String id, job_id, business, price, time;
	}

	public static class Comment {
		public String id, job_id, from, to, message, time;
		public boolean read;
	}

	public static class Review {
		public String id, from, to, type, percent, comment, time; // type: role of the reviewed, "0" business, "1" customer
	}

	public static class Template {
		public String id, user, name, subject, message, attachedfile;
	}

	public static class Earning {
		public String id, user, type, cp, bid, fname, time;
	}

	public static JSONObject ref;
	public static final List<User> users = new ArrayList<User>();
	public static final List<Job> jobs = new ArrayList<Job>();
	public static final List<Quote> quotes = new ArrayList<Quote>();
	public static final List<String[]> discards = new ArrayList<String[]>(); // {d_id, business, job_id}
	public static final List<Comment> comments = new ArrayList<Comment>();
	public static final List<Review> reviews = new ArrayList<Review>();
	public static final List<Template> templates = new ArrayList<Template>();
	public static final List<Earning> earnings = new ArrayList<Earning>();
	public static final Map<String, byte[]> files = new HashMap<String, byte[]>(); // "user_<id>/<name>"
	public static final List<JSONObject> messages = new ArrayList<JSONObject>(); // issue reports, suggestions, area requests, purchases
	static int nextId;

	static synchronized void reset() {
		try {
			InputStream in = Db.class.getResourceAsStream("data.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			in.close();
			ref = new JSONObject(new String(out.toByteArray(), "UTF-8"));
			// the contest runs for its number of days from now on; tests may move "ends"
			contest().put("ends", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() + contest().optLong("days") * 86400000L)));
		} catch (Exception e) {
			throw new RuntimeException("backend/data.json not readable", e);
		}
		users.clear();
		jobs.clear();
		quotes.clear();
		discards.clear();
		comments.clear();
		reviews.clear();
		templates.clear();
		earnings.clear();
		files.clear();
		messages.clear();
		nextId = 0;
	}

	static String newId() {
		return String.valueOf(++nextId);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// reference data

	static JSONArray table(String name) {
		return ref.optJSONArray(name);
	}

	static List<JSONObject> rows(String name) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = table(name);
		for (int i = 0; i < a.length(); i++)
			list.add(a.optJSONObject(i));
		return list;
	}

	static JSONObject row(String table, String id) {
		for (JSONObject o : rows(table))
			if (o.optString("id").equals(id))
				return o;
		return null;
	}

	static String field(String table, String id, String key) {
		JSONObject o = row(table, id);
		return o == null ? "" : o.optString(key);
	}

	static String areaText(String areaId) {
		JSONObject a = row("areas", areaId);
		return a == null ? "" : a.optString("name") + " - " + a.optString("pincode") + ", " + a.optString("city");
	}

	/** Distance in km between two areas (haversine), or -1 when one is unknown. */
	static double km(String areaA, String areaB) {
		JSONObject a = row("areas", areaA), b = row("areas", areaB);
		if (a == null || b == null)
			return -1;
		return km(a.optDouble("lat"), a.optDouble("lng"), b.optDouble("lat"), b.optDouble("lng"));
	}

	static double km(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h));
	}

	static JSONObject contest() {
		return ref.optJSONObject("contest");
	}

	static boolean contestLive() {
		return now().compareTo(contest().optString("ends")) < 0;
	}

	// state look-ups

	public static User user(String id) {
		for (User u : users)
			if (u.id.equals(id))
				return u;
		return null;
	}

	public static User userByEmail(String email) {
		for (User u : users)
			if (u.email.equalsIgnoreCase(email.trim()))
				return u;
		return null;
	}

	public static Job job(String id) {
		for (Job j : jobs)
			if (j.id.equals(id))
				return j;
		return null;
	}

	static Quote quote(String jobId, String business) {
		for (Quote q : quotes)
			if (q.job_id.equals(jobId) && q.business.equals(business))
				return q;
		return null;
	}

	static String[] discard(String business, String jobId) {
		for (String[] d : discards)
			if (d[1].equals(business) && d[2].equals(jobId))
				return d;
		return null;
	}

	static List<String> ids(String commaList) {
		List<String> list = new ArrayList<String>();
		for (String s : commaList.split(","))
			if (s.trim().length() > 0)
				list.add(s.trim());
		return list;
	}

	/** Businesses of the work's industry whose working radius reaches the work's area. */
	static List<User> suggestedBusinesses(Job j) {
		List<User> list = new ArrayList<User>();
		for (User u : users) {
			if (!u.isBusiness() || u.id.equals(j.owner) || !ids(u.categoryid).contains(j.category_id))
				continue;
			double d = km(u.area_id, j.area_id);
			if (d >= 0 && d <= toInt(u.workkm))
				list.add(u);
		}
		return list;
	}

	/** Reviews about a user in a role: {average percent, average stars}. */
	static String[] rating(String userId, String type) {
		int n = 0, sum = 0;
		for (Review r : reviews)
			if (r.to.equals(userId) && r.type.equals(type)) {
				n++;
				sum += toInt(r.percent);
			}
		int percent = n == 0 ? 0 : Math.round((float) sum / n);
		return new String[]{percent + "%", String.valueOf(Math.round(percent / 10f) / 2f)};
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Contest rank (1..n among users with points), "-" when the user has none. */
	static String rank(User me) {
		if (me == null || me.points <= 0)
			return "-";
		int rank = 1;
		for (User u : users)
			if (u.points > me.points || (u.points == me.points && toInt(u.id) < toInt(me.id)))
				rank++;
		return String.valueOf(rank);
	}
}
