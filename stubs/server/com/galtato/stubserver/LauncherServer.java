/*
 * Stand-in for the launcher server (http://203.0.113.10/launcherserver, and the 203.0.113.1 host that
 * NewFragment names): the theme store (list by type with data/tops, detail by id, download counting),
 * the folder classification (gzip), user ids, click counts, folder app counts, and a plain ad stand-in
 * that pages a small offer list by category. It answers from the data files under
 * stubs/server/data/launcher; image URLs in its answers name the host it was asked on.
 */
package com.galtato.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class LauncherServer implements StubServer.Handler {
	private static final String BASE = "/launcherserver";

	private final StubServer server;
	private final Map<String, Integer> downloads = new HashMap<String, Integer>();
	private int users;

	public LauncherServer(StubServer server) {
		this.server = server;
	}

	@Override
	public boolean handle(StubServer.Request request) throws IOException {
		if (!request.path.startsWith(BASE + "/")) {
			return false;
		}
		String path = request.path.substring(BASE.length());
		try {
			switch (path) {
			case "/service/launcher/theme!getTheme2":
				request.json(themeList(form(request).get("type"), imageBase(request)).toString());
				return true;
			case "/service/launcher/theme!getThemeDetailById":
				JSONObject detail = themeDetail(form(request).get("id"), imageBase(request));
				if (detail == null) {
					request.reply(404, "text/plain", new byte[0]);
				} else {
					request.json(detail.toString());
				}
				return true;
			case "/service/launcher/theme!addDownload":
				request.json(new JSONObject().put("success", addDownload(form(request).get("id"))).toString());
				return true;
			case "/service/category/cpa!getData":
				request.exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				request.reply(200, "application/json; charset=utf-8", gzip(classification(request.param("lang"))));
				return true;
			case "/service/count/user!save":
				request.json(new JSONObject().put("success", true).put("userId", newUser()).toString());
				return true;
			case "/service/count/user!saveCategoryClickCount":
			case "/service/count/user!saveUserCategoryAppCount":
				request.json(new JSONObject().put("success", true).toString());
				return true;
			case "/service/offer/appOffer":
				request.json(offers(request, 0, imageBase(request)).toString());
				return true;
			case "/service/offer/galtatoOffer":
				request.json(offers(request, 1, imageBase(request)).toString());
				return true;
			}
			if (path.startsWith("/img/")) {
				File image = server.file("launcher/img/" + new File(path).getName());
				if (!image.isFile()) {
					request.reply(404, "text/plain", new byte[0]);
				} else {
					request.reply(200, "image/png", Files.readAllBytes(image.toPath()));
				}
				return true;
			}
		} catch (JSONException e) {
			request.reply(400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
			return true;
		}
		return false;
	}

	/** Downloads counted for a theme: its data file count plus the addDownload calls. */
	public synchronized int downloadCount(String id) throws IOException, JSONException {
		JSONObject theme = theme(id);
		return theme == null ? -1 : theme.getInt("downloadCount") + (downloads.containsKey(id) ? downloads.get(id) : 0);
	}

	/** Recommended themes (type 1, with the banner "tops") or all themes newest first (type 2). */
	private JSONObject themeList(String type, String images) throws IOException, JSONException {
		JSONArray themes = array("themes.json");
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray tops = new JSONArray();
		for (int i = 0; i < themes.length(); i++) {
			JSONObject theme = themes.getJSONObject(i);
			if ("2".equals(type) || theme.optBoolean("recommend")) {
				list.add(theme);
			}
			if (theme.optBoolean("top")) {
				tops.put(new JSONObject().put("id", theme.getString("id")).put("advertUrl", images + theme.getString("banner")));
			}
		}
		if ("2".equals(type)) {
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return b.optString("added").compareTo(a.optString("added"));
				}
			});
		}
		JSONArray data = new JSONArray();
		for (JSONObject theme : list) {
			data.put(new JSONObject().put("id", theme.getString("id")).put("name", theme.getString("name"))
					.put("downloadCount", String.valueOf(downloadCount(theme.getString("id"))))
					.put("advertUrl", images + theme.getString("cover")));
		}
		JSONObject reply = new JSONObject().put("data", data);
		if (!"2".equals(type)) {
			reply.put("tops", tops);
		}
		return reply;
	}

	private JSONObject themeDetail(String id, String images) throws IOException, JSONException {
		JSONObject theme = theme(id);
		if (theme == null) {
			return null;
		}
		JSONArray previews = new JSONArray();
		JSONArray files = theme.getJSONArray("previews");
		for (int i = 0; i < files.length(); i++) {
			previews.put(images + files.getString(i));
		}
		return new JSONObject().put("name", theme.getString("name"))
				.put("downloadCount", String.valueOf(downloadCount(id)))
				.put("description", theme.getString("description"))
				.put("downloadUrl", "http://203.0.113.10" + BASE + "/apk/" + theme.getString("pkgname") + ".apk")
				.put("iconUrl", images + theme.getString("cover"))
				.put("pkgname", theme.getString("pkgname"))
				.put("previewLinks", previews);
	}

	private synchronized boolean addDownload(String id) throws IOException, JSONException {
		if (theme(id) == null) {
			return false;
		}
		downloads.put(id, (downloads.containsKey(id) ? downloads.get(id) : 0) + 1);
		return true;
	}

	private JSONObject theme(String id) throws IOException, JSONException {
		JSONArray themes = array("themes.json");
		for (int i = 0; i < themes.length(); i++) {
			if (themes.getJSONObject(i).getString("id").equals(id)) {
				return themes.getJSONObject(i);
			}
		}
		return null;
	}

	/** The folder categories in the asked language, English when there is none for it. */
	private byte[] classification(String lang) throws IOException {
		File file = server.file("launcher/folder_" + lang + ".json");
		if (lang == null || lang.isEmpty() || !file.isFile()) {
			file = server.file("launcher/folder.json");
		}
		return Files.readAllBytes(file.toPath());
	}

	private synchronized String newUser() {
		users++;
		return "u" + users;
	}

	/** One page of a category's offers, highest payout first; page numbers start at firstPage. */
	private JSONArray offers(StubServer.Request request, int firstPage, String images) throws IOException, JSONException {
		long category = Long.parseLong(request.param("category"));
		int limit = Integer.parseInt(request.param("limit"));
		int page = Integer.parseInt(request.param("page")) - firstPage;
		JSONArray all = array("offers.json");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("category") == category) {
				list.add(all.getJSONObject(i));
			}
		}
		if ("payout".equals(request.param("sort"))) {
			Collections.sort(list, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject a, JSONObject b) {
					return Double.compare(b.optDouble("payout"), a.optDouble("payout"));
				}
			});
		}
		JSONArray reply = new JSONArray();
		for (int i = page * limit; page >= 0 && i < Math.min(list.size(), (page + 1) * limit); i++) {
			JSONObject offer = list.get(i);
			reply.put(new JSONObject().put("name", offer.getString("name")).put("iconUrl", images + offer.getString("icon"))
					.put("url", offer.getString("url")).put("network", offer.getString("network")));
		}
		return reply;
	}

	private JSONArray array(String name) throws IOException, JSONException {
		return new JSONArray(server.read("launcher/" + name));
	}

	private static String imageBase(StubServer.Request request) {
		return request.urlOf(BASE + "/img/");
	}

	/** Form fields of the body (key=value&...), with the query's fields. */
	private static Map<String, String> form(StubServer.Request request) throws IOException {
		Map<String, String> fields = new HashMap<String, String>(request.query);
		for (String pair : new String(request.body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	private static byte[] gzip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(out);
		gz.write(data);
		gz.close();
		return out.toByteArray();
	}
}
