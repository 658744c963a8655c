// Stand-in ad server (an ad service, written here): one small HTTP server on 127.0.0.1 port 80
// that answers for the placeholder ad hosts listed in stubs/hosts, logs every request it gets
// (method, path, body) and serves the ads, images and pages its replies name.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class AdServer {
	private static HttpServer server;
	private static final List<String> log = new ArrayList<>();

	/** Seconds between banner ads, which the Mobile159 page list tells the client. */
	public static volatile int mobile159Period = 30;

	private AdServer() {
	}

	/** Starts the server once; later calls do nothing. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.createContext("/", AdServer::handle);
		server.start();
	}

	/** Stops the server, so that the ad hosts are unreachable until the next start. */
	public static void stop() {
		HttpServer running;
		synchronized (AdServer.class) {
			running = server;
			server = null;
		}
		// outside the lock: stopping waits for the requests in flight, which may wait for it
		if (running != null)
			running.stop(0);
	}

	/** Every request so far, as "METHOD path body". */
	public static List<String> requests() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	/** Forgets the requests logged so far. */
	public static void clear() {
		synchronized (log) {
			log.clear();
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String line = ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body);
		System.out.println("AdServer: " + line);
		synchronized (log) {
			log.add(line);
		}
		Reply reply = null;
		if (path.startsWith("/Service/api/"))
			reply = mobile159(path.substring("/Service/api/".length()), form(body));
		else if (path.startsWith("/m159/"))
			reply = mobile159File(path.substring("/m159/".length()));
		else if (path.startsWith("/sdk/") || path.startsWith("/ix/"))
			reply = ix(path, form(body), ex.getRequestHeaders());
		else if (path.startsWith("/kernel/") || path.startsWith("/wsad/"))
			reply = ws(path, body);
		else if (path.startsWith("/hodo_") || path.startsWith("/ad_slave/"))
			reply = hodo(path, form(body), ex.getRequestURI().getQuery());
		else if (path.equals("/ad.html"))
			reply = html("<html><body style=\"margin:0;background:#1565c0;color:#fff\">1A2B house ad</body></html>");
		if (reply == null)
			reply = new Reply(404, "text/plain", "not found");
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** A form body as the ad code writes it: key=value pairs joined by '&', values not encoded. */
	static Map<String, String> form(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return form;
	}

	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		Reply(int status, String type, String body) {
			this(status, type, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	static Reply text(String body) {
		return new Reply(200, "text/plain; charset=utf-8", body);
	}

	static Reply html(String body) {
		return new Reply(200, "text/html; charset=utf-8", body);
	}

	/** A plain placeholder image: one solid rectangle. */
	static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- Mobile159 (com.Fenravo) ----

	static final String M159 = "http://www.adserver.example/m159/";
	/** Registered apps, and each one's pages: page id to page type (1 banner, 2 full screen, 3 list). */
	static final Map<String, Map<String, String>> m159Apps = Map.of("m159-telbevik",
			Map.of("b1", "1", "f1", "2", "l1", "3"));
	static final Map<String, String> m159Devices = new HashMap<>();
	static final Map<String, Integer> m159Served = new HashMap<>();

	static final String[][] m159Ads = {
			{ "1", "{\"id\":\"101\",\"t\":\"h\",\"c\":\"<html><body style='margin:0;background:#1565C0'>"
					+ "<a href='web:" + M159 + "landing.html'>Mobile159 banner</a></body></html>\"}",
					"{\"id\":\"102\",\"t\":\"u\",\"c\":\"" + M159 + "banner.html\"}" },
			{ "2", "{\"id\":\"201\",\"t\":\"h\",\"s\":\"2\",\"c\":\"<html><body style='background:#6A1B9A'>"
					+ "<a href='web:" + M159 + "landing.html'>Mobile159 full screen</a></body></html>\"}",
					"{\"id\":\"202\",\"t\":\"v\",\"s\":\"0\",\"c\":\"mp4,0," + M159 + "wifi.mp4," + M159 + "mobile.mp4\"}" },
			{ "3", "{\"id\":\"301\",\"t\":\"h\",\"c\":\"<html><body style='margin:0;background:#2E7D32'>"
					+ "<a href='web:" + M159 + "landing.html'>Mobile159 list ad</a></body></html>\"}" } };

	static synchronized Reply mobile159(String action, Map<String, String> f) {
		String app = f.getOrDefault("app", "");
		switch (action) {
		case "getmid": {
			if (f.getOrDefault("did", "").isEmpty() || !m159Apps.containsKey(app))
				return text("-2");
			String mid = Integer.toHexString((f.get("did") + "|" + app).hashCode() & 0x7fffffff).toUpperCase();
			m159Devices.put(mid, f.get("did"));
			// a device that registers anew sees each page type's ads from the first
			m159Served.clear();
			return text("{\"mid\":\"" + mid + "\",\"url\":\"" + M159 + "default.png\"}");
		}
		case "getallapppage":
			if (!m159Devices.containsKey(f.get("mid")) || !m159Apps.containsKey(app))
				return text("-1");
			return text(mobile159Period + ",3,1,320,50,2,300,250,3,320,25");
		case "getad": {
			if (!m159Devices.containsKey(f.get("mid")))
				return text("{\"t\":\"-1\"}");
			String type = m159Apps.getOrDefault(app, Map.of()).get(f.getOrDefault("pid", ""));
			if (type == null)
				return text("-3");
			for (String[] ads : m159Ads)
				if (ads[0].equals(f.get("pt"))) {
					// each page type's ads take turns
					int n = m159Served.merge(ads[0], 1, Integer::sum);
					return text(ads[1 + (n - 1) % (ads.length - 1)]);
				}
			return text("-2");
		}
		case "clickad":
		case "clickAd":
			return text(m159Devices.containsKey(f.get("mid")) ? "1" : "-1");
		default:
			return null;
		}
	}

	static Reply mobile159File(String name) throws IOException {
		switch (name) {
		case "default.png":
			return new Reply(200, "image/png", png(320, 50, new Color(0x1565C0)));
		case "banner.html":
			return html("<html><body style='margin:0;background:#0277BD'>"
					+ "<a href='call:0212345678'>Call</a> <a href='map:25.03,121.56'>Map</a> "
					+ "<a href='youtube:http://www.adserver.example/m159/clip'>Clip</a> "
					+ "<a href='video:" + M159 + "wifi.mp4'>Video</a> "
					+ "<a href='download:com.example.gameclickToInstall:" + M159 + "game.apk'>Get</a></body></html>");
		case "landing.html":
			return html("<html><body><h1>Mobile159</h1></body></html>");
		case "wifi.mp4":
		case "mobile.mp4":
		case "game.apk":
			return new Reply(200, "application/octet-stream", new byte[256]);
		default:
			return null;
		}
	}

	// ---- Hodo (com.alteto) ----

	static final String HODO = "http://sdk.adserver.example/hodo_slave/";
	static final String HODO_CMD = "hodoscheme://cmd.adserver.example/";
	static final List<String> hodoApps = List.of("hodo-telbevik");
	static final String[][] hodoAds = { { "H101", "#00838F", "Hodo banner one" }, { "H102", "#AD1457", "Hodo banner two" } };
	static int hodoServed;

	/** A banner page: it tells the SDK its ad id, and asks for the next banner when its timer ends. */
	static String hodoPage(String adid, String color, String text, String size) {
		return "<html><head><script>var bannerChangeTime = 15; var cmd = '" + HODO_CMD + "';"
				+ "var hodo = { left: 0, timer: null,"
				+ " startTimer: function(s) { hodo.left = s; hodo.tick(); },"
				+ " tick: function() { clearTimeout(hodo.timer); hodo.timer = setTimeout(function() {"
				+ " if (--hodo.left <= 0) location.href = cmd + 'BannerChange'; else hodo.tick(); }, 1000); },"
				+ " pauseTime: function() { clearTimeout(hodo.timer); }, resumeTime: function() { hodo.tick(); },"
				+ " getVidCallBackHandler: function(v) { document.title = v; } };"
				+ "</script></head><body style='margin:0;background:" + color + "' onload=\"location.href = cmd + 'setBannerType|"
				+ adid + "|1'\"><a href='" + HODO + "landing.php?adid=" + adid + "'>" + text + " " + size + "</a></body></html>";
	}

	static synchronized Reply hodo(String path, Map<String, String> f, String query) throws IOException {
		boolean known = hodoApps.contains(f.getOrDefault("appid", ""));
		switch (path) {
		case "/hodo_master/sendXml.php": {
			if (!known)
				return new Reply(403, "text/plain", "unknown app");
			String vid = f.getOrDefault("vid", "");
			if (vid.isEmpty())
				vid = "V" + Integer.toHexString((f.get("uid") + "|" + f.get("appid")).hashCode() & 0x7fffffff);
			return new Reply(200, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<hodo>"
					+ "<bannerUrl>" + HODO + "banner.php</bannerUrl>"
					+ "<recvLog>" + HODO + "click_recv.php</recvLog>"
					+ "<stayLog>http://sdk.example/ad_slave/click_stay.php</stayLog>"
					+ "<MAX_TIME>80</MAX_TIME><MAX_REQUEST_NUM>20</MAX_REQUEST_NUM><REGET_TIME>600</REGET_TIME>"
					+ "<exe>setVid|" + vid + "</exe></hodo>");
		}
		case "/hodo_slave/banner.php": {
			if (!known)
				return new Reply(403, "text/plain", "unknown app");
			String[] ad = hodoAds[hodoServed++ % hodoAds.length];
			return html(hodoPage(ad[0], ad[1], ad[2], f.getOrDefault("bannerWidth", "") + "x" + f.getOrDefault("bannerHeight", "")));
		}
		case "/hodo_slave/inter.php":
			if (!known)
				return new Reply(403, "text/plain", "unknown app");
			return html(hodoPage("H201", "#4527A0", "Hodo interstitial", query));
		case "/hodo_slave/click_recv.php":
		case "/ad_slave/click_stay.php":
			return known && !f.getOrDefault("adid", "").isEmpty() ? text("ok") : new Reply(400, "text/plain", "no ad");
		case "/hodo_slave/landing.php":
			return html("<html><body><h1>Hodo</h1></body></html>");
		case "/hodo_slave/photo.png":
			return new Reply(200, "image/png", png(64, 64, new Color(0xAD1457)));
		case "/hodo_slave/clip.mp4":
		case "/hodo_slave/sound.mp3":
			return new Reply(200, "application/octet-stream", new byte[256]);
		default:
			return null;
		}
	}

	// ---- WS ad (com.gartetec) ----

	static final String WS = "http://ws.adserver.example/";
	static final List<String> wsApps = List.of("ws-telbevik");
	static final String[][] wsAds = {
			{ "w101", "display=landing&url=" + WS + "wsad/landing.html&toolbar=true&close_button=true&duration=0" },
			{ "w102", "display=crazy&url=" + WS + "wsad/crazy.html&transparent=true&close_button=true&duration=8000" },
			{ "w103", "display=interstitial&mode=1&url=" + WS + "wsad/inter.html&video_url=" + WS + "wsad/clip.mp4&image_url="
					+ WS + "wsad/preview.png&appid=ws-telbevik&impression_id=" },
			{ "w104", "display=expando&mode=1&position=80&video_url=" + WS + "wsad/clip.mp4&image_url=" + WS
					+ "wsad/preview.png&duration=0" },
			{ "w105", "display=expando_video&mode=1&position=48&video_url=" + WS + "wsad/clip.mp4&image_url=" + WS
					+ "wsad/preview.png&json={\"url\":\"" + WS + "wsad/landing.html\"}" } };
	static int wsServed;

	/** The encoding both sides agree on: URL-safe Base64 of the UTF-8 text. */
	static String wsEncode(String plain) {
		return java.util.Base64.getUrlEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	static synchronized Reply ws(String path, String body) throws IOException {
		if (path.equals("/kernel/v1/banner")) {
			Map<String, String> f = form(new String(java.util.Base64.getUrlDecoder().decode(body.trim()), StandardCharsets.UTF_8));
			if (!wsApps.contains(f.getOrDefault("appid", "")))
				return new Reply(403, "text/plain", "unknown app");
			int n = wsServed++;
			String[] ad = wsAds[n % wsAds.length];
			String data = ad[1].endsWith("impression_id=") ? ad[1] + "I" + n : ad[1];
			return html("<html><body style='margin:0;background:#283593;color:#fff'><a href='" + WS + "kernel/v1/" + ad[0]
					+ "/clicker?wsinfo=" + wsEncode(data) + "'>WS ad " + ad[0] + " " + f.get("width") + "x" + f.get("height")
					+ "</a></body></html>");
		}
		if (path.matches("/kernel/v\\d+/[A-Za-z0-9_-]+/clicker"))
			return text("ok");
		switch (path) {
		case "/wsad/landing.html":
		case "/wsad/crazy.html":
		case "/wsad/inter.html":
			return html("<html><body style='background:#3949AB;color:#fff'><h1>WS " + path.substring(6) + "</h1></body></html>");
		case "/wsad/preview.png":
			return new Reply(200, "image/png", png(160, 90, new Color(0x3949AB)));
		case "/wsad/clip.mp4":
			return new Reply(200, "video/mp4", new byte[256]);
		default:
			return null;
		}
	}

	// ---- ixmebex (com.ixmebex) ----

	static final String IX = "http://ix.adserver.example/ix/";
	static final java.security.KeyPair ixKeys;
	static {
		try {
			java.security.KeyPairGenerator g = java.security.KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			ixKeys = g.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	static final List<String> ixApps = List.of("ix-telbevik");
	/** Placements and the format of their ads: banner, splash, video list, VAST video. */
	static final Map<String, String> ixPlacements = Map.of("ban-telbevik", "ban", "fs-telbevik", "fs", "vr-telbevik", "vr",
			"vast-telbevik", "vast");
	static final java.util.Set<String> ixClients = new java.util.HashSet<>();
	/** Ads served to each client, which sees the banners in turn from the first. */
	static final Map<String, Integer> ixServed = new HashMap<>();

	static String ixReply(int code, String extra) {
		return "{\"status\":\"fail\",\"code\":" + code + extra + "}";
	}

	/** Whether the session key came secured with this server's public key. */
	static boolean ixKeyReadable(com.sun.net.httpserver.Headers headers) {
		try {
			javax.crypto.Cipher rsa = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(javax.crypto.Cipher.DECRYPT_MODE, ixKeys.getPrivate());
			return rsa.doFinal(java.util.Base64.getDecoder().decode(headers.getFirst("X-Encrypted-Key"))).length == 16;
		} catch (Exception e) {
			return false;
		}
	}

	static String ixMedia(String url, String type, int w, int h, String landing, int n) {
		return "{\"url\":\"" + url + "\",\"type\":\"" + type + "\",\"w\":\"" + w + "\",\"h\":\"" + h
				+ "\",\"event\":34,\"value\":\"" + java.net.URLEncoder.encode(landing, StandardCharsets.UTF_8)
				+ "\",\"contid\":" + (300 + n) + ",\"index\":0,\"bid\":" + (400 + n) + ",\"ext\":\"x" + n + "\",\"txt\":\"\"}";
	}

	static String ixCreative(String format, int cid, String media) {
		return "{\"adformat\":\"" + format + "\",\"cid\":" + cid + ",\"duration\":15,\"impression\":[\"" + IX + "imp?c=" + cid
				+ "\"],\"click\":[\"" + IX + "clk?c=" + cid + "\"],\"tracking\":[{\"et\":10,\"tku\":[\"" + IX + "trk?et=10&c=" + cid
				+ "\"]}],\"mediafiles\":[" + media + "]}";
	}

	static synchronized Reply ix(String path, Map<String, String> f, com.sun.net.httpserver.Headers headers) throws IOException {
		switch (path) {
		case "/sdk/init": {
			if (!ixApps.contains(headers.getFirst("X-App-Id")))
				return text(ixReply(1002, ""));
			if (!ixKeyReadable(headers))
				return text(ixReply(1001, ",\"publicKey\":\"" + java.util.Base64.getEncoder().encodeToString(ixKeys.getPublic().getEncoded()) + "\""));
			String pk = "pk" + Integer.toHexString(new java.util.Random().nextInt());
			ixClients.add(pk);
			return text("{\"status\":\"success\",\"primaryKey\":\"" + pk + "\"}");
		}
		case "/sdk/ad": {
			if (!ixClients.contains(f.get("pk")))
				return text(ixReply(1003, ""));
			String format = ixPlacements.get(f.getOrDefault("aid", ""));
			if (format == null)
				return text(ixReply(2001, ""));
			int n = ixServed.merge(f.get("pk"), 1, Integer::sum);
			String ad;
			if (format.equals("ban"))
				ad = "{\"aid\":" + (100 + n) + ",\"creative\":[" + ixCreative("ban", 200 + n, n % 2 == 1
						? ixMedia(IX + "banner.png", "png", 320, 50, IX + "landing.html", n)
						: ixMedia(IX + "creative.html", "html5", 320, 50, IX + "landing.html", n)) + "]}";
			else if (format.equals("fs"))
				ad = "{\"aid\":" + (100 + n) + ",\"creative\":[" + ixCreative("fs", 200 + n, ixMedia(IX + "splash.png", "png", 320, 480, IX + "landing.html", n)) + "]}";
			else if (format.equals("vr"))
				ad = "{\"aid\":" + (100 + n) + ",\"creative\":[" + ixCreative("vr", 200 + n, ixMedia(IX + "clip.mp4", "mp4", 640, 360, IX + "landing.html", n)) + "]},"
						+ "{\"aid\":" + (150 + n) + ",\"creative\":[" + ixCreative("vr", 250 + n, ixMedia(IX + "clip2.mp4", "mp4", 640, 360, IX + "landing.html", n)) + "]}";
			else
				ad = "{\"aid\":" + (100 + n) + ",\"creative\":[" + ixCreative("vr", 200 + n, ixMedia(IX + "vast.xml", "vast3.0", 640, 360, IX + "landing.html", n)) + "]}";
			return text("{\"status\":\"success\",\"ad\":[" + ad + "]}");
		}
		case "/sdk/event":
			return text(ixClients.contains(f.get("pk")) ? "{\"status\":\"success\"}" : ixReply(1003, ""));
		case "/ix/imp":
		case "/ix/clk":
		case "/ix/trk":
			return text("ok");
		case "/ix/banner.png":
			return new Reply(200, "image/png", png(320, 50, new Color(0xEF6C00)));
		case "/ix/splash.png":
			return new Reply(200, "image/png", png(320, 480, new Color(0x00897B)));
		case "/ix/landing.html":
			return html("<html><body><h1>ixmebex landing page</h1></body></html>");
		case "/ix/creative.html":
			return html("<html><head><script src=\"mraid.js\"></script></head><body style='margin:0;background:#5E35B1'>"
					+ "<a href='#' onclick='mraid.expand()'>Expand</a> <a href='#' onclick='mraid.resize()'>Resize</a>"
					+ " <a href='#' onclick='mraid.close()'>Close</a></body></html>");
		case "/ix/clip.mp4":
		case "/ix/clip2.mp4":
		case "/ix/app.apk":
			return new Reply(200, "application/octet-stream", new byte[256]);
		case "/ix/vast.xml":
			return new Reply(200, "text/xml", "<VAST version=\"3.0\"><Ad id=\"v1\" sequence=\"1\"><InLine><Impression>" + IX
					+ "imp?c=v1</Impression><Creatives><Creative><Linear><Duration>00:00:15</Duration><TrackingEvents>"
					+ "<Tracking event=\"start\">" + IX + "trk?et=start&amp;c=v1</Tracking></TrackingEvents><VideoClicks><ClickThrough>"
					+ IX + "landing.html</ClickThrough><ClickTracking>" + IX + "clk?c=v1</ClickTracking></VideoClicks><MediaFiles>"
					+ "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\" delivery=\"progressive\">" + IX
					+ "clip.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
		default:
			return null;
		}
	}
}
