/*
 * Stand-in for the scanner's definitions update server (http://avdl.ctmail.com/android/def5-anc/ and
 * the fallback http://updates.example/android/def5-an/). That server hands definitions only to a
 * client whose licence key it accepts (HTTP Basic, the key as the user): it is a licence server, so
 * this stand-in refuses every licence.
 */
package com.galtato.stubserver;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class UpdateServer implements StubServer.Handler {
	private static final List<String> HOSTS = Arrays.asList("avdl.ctmail.com", "updates.example");

	public UpdateServer(StubServer server) {
	}

	@Override
	public boolean handle(StubServer.Request request) throws IOException {
		if (!HOSTS.contains(request.host) || !request.path.startsWith("/android/")) {
			return false;
		}
		request.exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"definitions\"");
		request.reply(401, "text/plain", new byte[0]);
		return true;
	}
}
