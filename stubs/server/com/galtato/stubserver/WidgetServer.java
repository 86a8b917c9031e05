/*
 * Stand-in for the desktop widgets' outside servers: the weather server
 * (http://apis.baidu.com/heweather/weather/free?city=, answered from the city table
 * data/widgets/weather.txt in the shape of "HeWeather data service 3.0"), the ad scroll-view list of
 * the launcher server (layout!getScrollViews, from data/widgets/scrollviews.json; the only
 * /launcherserver path answered here) and the ad and recommended-app images under
 * /assets/launcher/ (data/widgets/img). Ad image URLs in its answers name the host it was asked on.
 */
package com.galtato.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class WidgetServer implements StubServer.Handler {
	private final StubServer server;

	public WidgetServer(StubServer server) {
		this.server = server;
	}

	@Override
	public boolean handle(StubServer.Request request) throws IOException {
		try {
			if ("apis.baidu.com".equals(request.host) && request.path.equals("/heweather/weather/free")) {
				request.json(weather(request.param("city")).toString());
				return true;
			}
			if (request.path.equals("/launcherserver/service/launcher/layout!getScrollViews")) {
				request.json(scrollViews(request).toString());
				return true;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		if (request.path.startsWith("/assets/launcher/")) {
			File image = server.file("widgets/img/" + new File(request.path).getName());
			if (image.isFile()) {
				request.reply(200, "image/png", Files.readAllBytes(image.toPath()));
				return true;
			}
		}
		return false;
	}

	/** The current weather of a city of the table, by either of its names; "unknown city" else. */
	private JSONObject weather(String city) throws IOException, JSONException {
		JSONObject result = new JSONObject().put("status", "unknown city");
		for (String line : server.read("widgets/weather.txt").split("\n")) {
			String[] fields = line.split(",");
			if (line.startsWith("#") || fields.length < 5 || city == null) {
				continue;
			}
			if (fields[0].equals(city.trim()) || fields[1].equalsIgnoreCase(city.trim())) {
				result = new JSONObject().put("status", "ok")
						.put("basic", new JSONObject().put("city", fields[0]))
						.put("now", new JSONObject().put("tmp", fields[2])
								.put("cond", new JSONObject().put("code", fields[3]).put("txt", fields[4])));
				break;
			}
		}
		return new JSONObject().put("HeWeather data service 3.0", new JSONArray().put(result));
	}

	private JSONObject scrollViews(StubServer.Request request) throws IOException, JSONException {
		JSONArray ads = new JSONArray(server.read("widgets/scrollviews.json"));
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			ad.put("ad_img", request.urlOf(ad.getString("ad_img")));
		}
		return new JSONObject().put("success", true).put("data", new JSONObject().put("scrollViews", ads));
	}
}
