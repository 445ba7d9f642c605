// Stand-in for the Taskkers backend (the web services behind R.string.connection, the image and
// document hosts, the app-version check and the pages the app opens): a small HTTP server on
// loopback, doing the work in memory. Port: system property taskkers.port, environment variable
// TASKKERS_PORT, or 8787 (the port of strings.xml). Services are in Services, state in Db. It also
// serves the stand-in of Google's profile server (GoogleUserInfo).
// Run it on its own with: java -cp <classes>:<org.json jar> backend.BackendServer
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class BackendServer {
	/** A mail the real backend would send. */
	public static class Mail {
		public final String to, subject, body, link;

		Mail(String to, String subject, String body, String link) {
			this.to = to;
			this.subject = subject;
			this.body = body;
			this.link = link;
		}

		@Override
		public String toString() {
			return "To: " + to + "\nSubject: " + subject + "\n\n" + body + (link.length() > 0 ? "\n" + link : "");
		}
	}

	/** Every mail sent since the last reset, oldest first. */
	public static final List<Mail> outbox = Collections.synchronizedList(new ArrayList<Mail>());
	private static final String GLOBAL = "taskkers.backend.server", OWNER = "taskkers.backend.owner";
	private static HttpServer server;

	public static int port() {
		String p = System.getProperty("taskkers.port", System.getenv("TASKKERS_PORT"));
		return p == null || p.trim().length() == 0 ? 8787 : Integer.parseInt(p.trim());
	}

	public static String base() {
		return "http://localhost:" + port() + "/";
	}

	/**
	 * Starts the server once; later calls do nothing. The server is kept JVM-wide: a copy of this
	 * class in another class loader (another Robolectric sandbox) takes the running server over.
	 */
	public static synchronized void start() {
		String me = String.valueOf(System.identityHashCode(BackendServer.class));
		if (server != null && me.equals(System.getProperty(OWNER)))
			return;
		try {
			System.setProperty("java.awt.headless", "true");
			reset();
			server = (HttpServer) System.getProperties().get(GLOBAL);
			if (server != null)
				server.removeContext("/");
			else {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port()), 50);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "backend");
					t.setDaemon(true);
					return t;
				}));
				server.start();
				System.getProperties().put(GLOBAL, server);
				System.out.println("Backend stand-in listening on " + base());
			}
			server.createContext("/", BackendServer::handle);
			System.setProperty(OWNER, me);
		} catch (Exception e) {
			server = null;
			throw new RuntimeException("Backend stand-in could not start on port " + port(), e);
		}
	}

	/** Back to the reference data: no users, works, mails. */
	public static synchronized void reset() {
		Db.reset();
		outbox.clear();
	}

	public static void main(String[] args) throws Exception {
		start();
		Thread.currentThread().join();
	}

	static void mail(String to, String subject, String body, String link) {
		Mail m = new Mail(to, subject, body, link);
		outbox.add(m);
		System.out.println("---- mail ----\n" + m + "\n--------------");
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getRawQuery();
			byte[] body = read(ex.getRequestBody());
			Map<String, String> p = new HashMap<String, String>();
			parse(query, p);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null || !type.startsWith("multipart/form-data"))
				parse(new String(body, "UTF-8"), p);
			String name = path.substring(1);
			if (name.equals("service_thumb")) {
				BufferedImage img = image(p.get("src"));
				if (img == null)
					send(ex, 404, "text/plain", "no image".getBytes());
				else
					send(ex, 200, "image/png", png(scale(img, Db.toInt(p.get("x")), Db.toInt(p.get("y")))));
			} else if (name.startsWith("service_")) {
				JSONObject reply;
				synchronized (BackendServer.class) {
					reply = Services.call(name, p, body);
				}
				if (reply == null)
					send(ex, 404, "text/plain", "unknown service".getBytes());
				else
					send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
			} else if (name.startsWith("images/")) {
				BufferedImage img = image(path);
				send(ex, img == null ? 404 : 200, img == null ? "text/plain" : "image/png", img == null ? "no image".getBytes() : png(img));
			} else if (name.equals("oauth2/v1/userinfo")) {
				JSONObject profile = GoogleUserInfo.profile(p.get("access_token"));
				send(ex, profile == null ? 401 : 200, "application/json; charset=utf-8",
						(profile == null ? "{\"error\":\"invalid_token\"}" : profile.toString()).getBytes("UTF-8"));
			} else if (name.startsWith("userdoc/")) {
				byte[] file;
				synchronized (BackendServer.class) {
					file = Db.files.get(URLDecoder.decode(name.substring(8), "UTF-8"));
				}
				send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? "no file".getBytes() : file);
			} else {
				String html;
				synchronized (BackendServer.class) {
					html = Services.page(name, p);
				}
				if (html == null)
					send(ex, 404, "text/html; charset=utf-8", page("Not found", "Nothing here.").getBytes("UTF-8"));
				else
					send(ex, 200, (name.equals("upgrade") ? "application/json" : "text/html") + "; charset=utf-8", html.getBytes("UTF-8"));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes());
		}
	}

	static String page(String title, String text) {
		return "<html><head><title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + text + "</p></body></html>";
	}

	private static void parse(String s, Map<String, String> p) throws Exception {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			if (!p.containsKey(k)) // service_thumb: src is not encoded, so its own query falls in first
				p.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** The bytes of the single part of a multipart body, as the app's attachment upload writes it. */
	static byte[] multipartFile(byte[] body) {
		String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n");
		if (!text.startsWith("--") || start < 0)
			return null;
		String boundary = text.substring(0, text.indexOf("\r\n"));
		int end = text.indexOf("\r\n" + boundary, start + 4);
		return end < 0 ? null : java.util.Arrays.copyOfRange(body, start + 4, end);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, data.length);
			OutputStream os = ex.getResponseBody();
			os.write(data);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// images: plain placeholders drawn here, a colour per category and one for Google profile photos (no profile
	// photo is a file here: the app keeps only Facebook and Google photo URLs)

	private static BufferedImage image(String url) {
		if (url == null)
			return null;
		String file = url.substring(url.lastIndexOf('/') + 1);
		if (url.contains("images/category/")) {
			for (JSONObject c : Db.rows("categories"))
				if (c.optString("image").equals(file))
					return placeholder(new Color(Integer.parseInt(c.optString("color"), 16)));
			return null;
		}
		if (url.contains("images/google/"))
			return placeholder(new Color(0x43a047));
		return url.endsWith("images/icon.png") ? placeholder(new Color(0x1e88e5)) : null;
	}

	private static BufferedImage placeholder(Color color) {
		BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		g.fillRect(0, 0, 200, 200);
		g.setColor(color.brighter());
		g.fillOval(50, 50, 100, 100);
		g.dispose();
		return img;
	}

	private static BufferedImage scale(BufferedImage src, int w, int h) {
		if (w <= 0 || h <= 0)
			return src;
		BufferedImage img = new BufferedImage(Math.min(w, 2000), Math.min(h, 2000), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, img.getWidth(), img.getHeight(), null);
		g.dispose();
		return img;
	}

	private static byte[] png(BufferedImage img) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
