/*
 * Stand-in for the scanner's definitions update server (http://avdl.ctmail.com/android/def5-anc/ and
 * the fallback http://updates.example/android/def5-an/). It asks for the license key as the HTTP
 * Basic user (data/avupdate/licenses.txt) and serves, from the definition releases under
 * data/avupdate/releases/<id>/ (each holding the signature lines new in that release):
 * antivir-an-hit.ini (defId=<newest id>), antivir-an-z-<newest id>.ini (the chain of incremental
 * packages from each release to the newest, and the full package), antivir-an-i-<id>.zip (release
 * <id> alone) and antivir-an-f-<newest id>.zip (all releases merged, a signature of the same name
 * replaced by the later one). The packages are built from the release files on each request.
 */
package com.galtato.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UpdateServer implements StubServer.Handler {
	private static final List<String> HOSTS = Arrays.asList("avdl.ctmail.com", "updates.example");

	private final StubServer server;

	public UpdateServer(StubServer server) {
		this.server = server;
	}

	@Override
	public boolean handle(StubServer.Request request) throws IOException {
		if (!HOSTS.contains(request.host) || !request.path.startsWith("/android/")) {
			return false;
		}
		if (!licensed(request)) {
			request.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"definitions\"");
			request.reply(401, "text/plain", new byte[0]);
			return true;
		}
		// the client asks for "<base>/<name>" with a base ending in "/": only the last segment counts
		String name = request.path.substring(request.path.lastIndexOf('/') + 1);
		List<String> releases = releases();
		String current = releases.get(releases.size() - 1);
		if (name.equals("antivir-an-hit.ini")) {
			text(request, "defId=" + current + "\n");
		} else if (name.equals("antivir-an-z-" + current + ".ini")) {
			StringBuilder ini = new StringBuilder("def.Current.name=antivir-an-f-" + current + ".zip\n");
			for (int i = 0; i + 1 < releases.size(); i++) {
				String next = releases.get(i + 1);
				ini.append("def.").append(releases.get(i)).append(".name=antivir-an-i-").append(next).append(".zip\n");
				ini.append("def.").append(releases.get(i)).append(".nextId=").append(next.equals(current) ? "Current" : next).append('\n');
			}
			text(request, ini.toString());
		} else if (name.equals("antivir-an-f-" + current + ".zip")) {
			request.reply(200, "application/zip", zip(releases));
		} else if (name.startsWith("antivir-an-i-") && name.endsWith(".zip")
				&& releases.contains(name.substring("antivir-an-i-".length(), name.length() - ".zip".length()))) {
			request.reply(200, "application/zip", zip(Collections.singletonList(name.substring("antivir-an-i-".length(), name.length() - ".zip".length()))));
		} else {
			request.reply(404, "text/plain", new byte[0]);
		}
		return true;
	}

	/** True when the request carries HTTP Basic credentials whose user is a listed license key. */
	private boolean licensed(StubServer.Request request) throws IOException {
		String auth = request.exchange.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			return false;
		}
		String user = new String(Base64.getDecoder().decode(auth.substring("Basic ".length()).trim()), StandardCharsets.UTF_8);
		user = user.substring(0, Math.max(user.indexOf(':'), 0));
		return !user.isEmpty() && Arrays.asList(server.read("avupdate/licenses.txt").split("\\s+")).contains(user);
	}

	/** The release ids, oldest first. */
	private List<String> releases() {
		List<String> ids = new ArrayList<String>(Arrays.asList(server.file("avupdate/releases").list()));
		ids.sort((a, b) -> Long.compare(Long.parseLong(a), Long.parseLong(b)));
		return ids;
	}

	/** A zip of each definition file of the releases, merged in order. */
	private byte[] zip(List<String> ids) throws IOException {
		Map<String, String> versions = new TreeMap<String, String>();
		Map<String, Map<String, String>> files = new TreeMap<String, Map<String, String>>();
		for (String id : ids) {
			for (File def : server.file("avupdate/releases/" + id).listFiles()) {
				Map<String, String> signatures = files.computeIfAbsent(def.getName(), k -> new LinkedHashMap<String, String>());
				for (String line : Files.readAllLines(def.toPath(), StandardCharsets.UTF_8)) {
					if (line.startsWith("version=")) {
						versions.put(def.getName(), line);
					} else if (line.contains("|")) {
						signatures.put(line.substring(0, line.indexOf('|')), line);
					}
				}
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, Map<String, String>> file : files.entrySet()) {
				zip.putNextEntry(new ZipEntry(file.getKey()));
				StringBuilder text = new StringBuilder(versions.get(file.getKey()) + "\n");
				for (String line : file.getValue().values()) {
					text.append(line).append('\n');
				}
				zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static void text(StubServer.Request request, String text) throws IOException {
		request.reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
