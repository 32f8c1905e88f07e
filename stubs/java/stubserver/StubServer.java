package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.perm.utils.Utils;

/**
 * Stand-in for the outside web servers the app reaches over HTTP: the social network's media
 * files, the Last.fm cover lookup and the Billboard chart feed. A loopback HTTP/1.1 server on
 * 127.0.0.1 that serves the files under a root folder (with Content-Length, and 206 for
 * "Range: bytes=N-") and answers Last.fm-style track.getInfo / artist.getinfo requests (any path
 * whose query has method=) from the root's lastfm.json.
 */
public class StubServer {
	private static StubServer shared;

	private ServerSocket socket;
	private File root;

	/**
	 * The server the Api stand-in links its media to, started on first use on the folder that
	 * stub.server.root names (default stubs/data). It points the app's cover lookup and chart
	 * feed (lastfm.base.url, billboard.base.url) at itself unless they are set already.
	 */
	public static synchronized StubServer getShared() throws IOException {
		if (shared == null) {
			shared = new StubServer();
			shared.start(new File(System.getProperty("stub.server.root", "stubs/data")));
			String base = "http://127.0.0.1:" + shared.getPort() + "/";
			if (System.getProperty("lastfm.base.url") == null) {
				System.setProperty("lastfm.base.url", base + "2.0/?method=");
			}
			if (System.getProperty("billboard.base.url") == null) {
				System.setProperty("billboard.base.url", base + "rss/charts/");
			}
		}
		return shared;
	}

	/**
	 * Listens on any free port of 127.0.0.1; each connection is answered on its own thread.
	 */
	public void start(File root) throws IOException {
		this.root = root;
		socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					Thread h = new Thread(() -> handle(s));
					h.setDaemon(true);
					h.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "StubServer");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() throws IOException {
		socket.close();
	}

	private void handle(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
			String target = in.readLine().split(" ")[1];
			long from = -1;
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				if (line.toLowerCase().startsWith("range:")) {
					from = Long.parseLong(line.substring(line.indexOf('=') + 1, line.indexOf('-')).trim());
				}
			}
			int q = target.indexOf('?');
			OutputStream out = s.getOutputStream();
			if (q >= 0 && target.contains("method=")) {
				lastfm(target.substring(q + 1), out);
			} else {
				file(new File(root, URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8")), from, out);
			}
			out.flush();
		} catch (Exception e) {
			// the client went away
		} finally {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void file(File f, long from, OutputStream out) throws IOException {
		if (!f.isFile()) {
			byte[] body = "Not Found".getBytes("UTF-8");
			head(out, "404 Not Found", "text/plain", body.length, "");
			out.write(body);
			return;
		}
		long length = f.length();
		String type = URLConnection.guessContentTypeFromName(f.getName());
		if (from < 0) {
			head(out, "200 OK", type, length, "");
			from = 0;
		} else {
			head(out, "206 Partial Content", type, length - from, "Content-Range: bytes " + from + "-" + (length - 1) + "/" + length + "\r\n");
		}
		InputStream in = new FileInputStream(f);
		try {
			in.skip(from);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
	}

	private static void head(OutputStream out, String status, String type, long length, String extra) throws IOException {
		out.write(("HTTP/1.1 " + status + "\r\nContent-Type: " + (type != null ? type : "application/octet-stream")
				+ "\r\nContent-Length: " + length + "\r\n" + extra + "Connection: close\r\n\r\n").getBytes("ISO-8859-1"));
	}

	/**
	 * Answers as Last.fm does: the track's album with its images, the artist with its images, or
	 * an error object (still status 200) for an unknown track, artist or method.
	 */
	private void lastfm(String query, OutputStream out) throws IOException, JSONException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		JSONObject data = new JSONObject(Utils.convertStreamToString(new FileInputStream(new File(root, "lastfm.json"))));
		String method = params.get("method");
		String artist = params.get("artist");
		JSONObject res = null;
		if ("track.getInfo".equalsIgnoreCase(method)) {
			JSONArray tracks = data.getJSONArray("tracks");
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject t = tracks.getJSONObject(i);
				if (t.getString("artist").equalsIgnoreCase(artist) && t.getString("track").equalsIgnoreCase(params.get("track"))) {
					JSONObject album = new JSONObject().put("artist", t.getString("artist")).put("title", t.getString("album"))
							.put("mbid", t.optString("mbid")).put("image", images(t.getString("image")));
					res = new JSONObject().put("track", new JSONObject().put("name", t.getString("track"))
							.put("artist", new JSONObject().put("name", t.getString("artist"))).put("album", album));
				}
			}
			if (res == null) {
				res = new JSONObject().put("error", 6).put("message", "Track not found");
			}
		} else if ("artist.getinfo".equalsIgnoreCase(method)) {
			JSONArray artists = data.getJSONArray("artists");
			for (int i = 0; i < artists.length(); i++) {
				JSONObject a = artists.getJSONObject(i);
				if (a.getString("name").equalsIgnoreCase(artist)) {
					res = new JSONObject().put("artist", new JSONObject().put("name", a.getString("name"))
							.put("mbid", a.optString("mbid")).put("image", images(a.getString("image"))));
				}
			}
			if (res == null) {
				res = new JSONObject().put("error", 6).put("message", "The artist you supplied could not be found");
			}
		} else {
			res = new JSONObject().put("error", 3).put("message", "Invalid Method - No method with that name in this package");
		}
		byte[] body = res.toString().getBytes("UTF-8");
		head(out, "200 OK", "application/json", body.length, "");
		out.write(body);
	}

	/**
	 * The one image file in each of Last.fm's sizes.
	 */
	private JSONArray images(String path) throws JSONException {
		JSONArray res = new JSONArray();
		for (String size : new String[] {"small", "medium", "large", "extralarge"}) {
			res.put(new JSONObject().put("#text", "http://127.0.0.1:" + getPort() + "/" + path).put("size", size));
		}
		return res;
	}
}
