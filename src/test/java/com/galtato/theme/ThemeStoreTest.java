/*
 * Robolectric tests of the theme store and theme detail screens, run against a stub server started
 * before each test after statics are reset. Store tests wait for a grid's adapter and read cells
 * by inflating views; detail tests open ThemepreActivity by theme id and wait for its title.
 * Download tests run DownloadService by hand, find the DownloadManager id it saved under the URL,
 * mark that request successful and broadcast completion. They then check which installer or theme
 * activity is started. One test points the proxy port at its own HttpServer to serve a custom
 * list.
 */
package com.galtato.theme;

import static com.galtato.guardianlauncher.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ad.RuiyouPre;
import com.galtato.guardianlauncher.R;
import com.galtato.guardianlauncher.TestSupport;
import com.galtato.stubserver.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {
	@Before
	public void setUp() throws Exception {
		// Runs before the server starts, so each test begins from cleared statics.
		TestSupport.resetStatics();
		StubServer.start();
	}

	private static String cellText(GridView grid, int position, int id) {
		// Inflates the cell afresh at the position, so it works without laying out the grid.
		return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
	}

	private static ThemepreActivity openDetail(String id) throws Exception {
		final ThemepreActivity detail = Robolectric.buildActivity(ThemepreActivity.class,
				new Intent().putExtra("id", id).putExtra("type", "1")).setup().get();
		// The detail fills in after its data arrives, so a non-empty title marks the end of
		// loading.
		waitUntil(() -> ((TextView) detail.findViewById(R.id.textView_title)).length() > 0);
		return detail;
	}

	/** Lets DownloadService queue the download and has DownloadManager report it finished. */
	private static long downloadAndFinish(String url) {
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.buildService(DownloadService.class, new Intent().putExtra("Downloadurl", url)).create()
				.startCommand(0, 1);
		// DownloadService saved the DownloadManager id under the URL key. If nothing was saved,
		// the -1 default makes the request lookup below fail.
		long id = RuiyouPre.getInstance(app).getLong(url, -1);
		ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads()).getRequest(id));
		assertEquals(url, request.getUri().toString());
		// The status is set before the completion broadcast, so the handler sees a finished
		// download.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		// Runs the broadcast's receivers on the main looper.
		ShadowLooper.idleMainLooper();
		return id;
	}

	private static DownloadManager downloads() {
		return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
	}

	private static File apk(String name) {
		// Installer intents are expected to point at this name in the public Downloads folder.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
	}

	private static String label(ThemepreActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void recommendedTabListsTheServedThemes() throws Exception {
		ThemeActivity store = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		final GridView grid = (GridView) store.findViewById(R.id.gv_gridView_re);
		waitUntil(() -> grid.getAdapter() != null);

		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("Blue Sky", cellText(grid, 0, R.id.textView1));
		assertTrue(cellText(grid, 0, R.id.textView2).endsWith(store.getString(R.string.theme_loadingnum)));
		// Position 1 opens theme id "2".
		grid.performItemClick(null, 1, 1);
		Intent detail = shadowOf(store).getNextStartedActivity();
		assertEquals("2", detail.getStringExtra("id"));

		// the New tab lists every theme, newest first
		store.findViewById(R.id.tv_textView_new).performClick();
		final GridView newest = (GridView) store.findViewById(R.id.gv_gridView_new);
		waitUntil(() -> newest.getAdapter() != null);
		assertEquals(4, newest.getAdapter().getCount());
		assertEquals("Night", cellText(newest, 0, R.id.textView1));
	}

	@Test
	public void aListWithoutBannersStillShowsItsThemes() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// The body is a data array holding one theme with only id, name, downloadCount and
			// advertUrl.
			byte[] body = "{\"data\":[{\"id\":\"5\",\"name\":\"Snow\",\"downloadCount\":\"1\",\"advertUrl\":\"http://203.0.113.10/launcherserver/img/blue.png\"}]}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Saved so that the finally block can put it back after the request has been routed to
		// this server.
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			ThemeActivity store = Robolectric.buildActivity(ThemeActivity.class).setup().get();
			final GridView grid = (GridView) store.findViewById(R.id.gv_gridView_re);
			waitUntil(() -> grid.getAdapter() != null);
			assertEquals("Snow", cellText(grid, 0, R.id.textView1));
			// The loading panel is hidden once the list is shown.
			assertEquals(View.INVISIBLE, store.findViewById(R.id.ll_loading_re).getVisibility());
		} finally {
			System.setProperty("http.proxyPort", port);
			server.stop(0);
		}
	}

	@Test
	public void withoutNetworkTheStoreKeepsLoadingAndTheDetailSaysSo() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		ThemeActivity store = Robolectric.buildActivity(ThemeActivity.class).setup().get();
		assertEquals(View.VISIBLE, store.findViewById(R.id.ll_loading_re).getVisibility());

		ThemepreActivity detail = Robolectric.buildActivity(ThemepreActivity.class,
				new Intent().putExtra("id", "1").putExtra("type", "2")).setup().get();
		// The detail toasts the download error and shows the tab_2 string as its state.
		assertEquals(detail.getString(R.string.downloadError), ShadowToast.getTextOfLatestToast());
		assertEquals(detail.getString(R.string.tab_2), label(detail, R.id.textView_state));
	}

	@Test
	public void downloadReportsToTheServerAndTheCountRises() throws Exception {
		ThemepreActivity detail = openDetail("3");
		// Strips every non-digit so the count parses whatever text surrounds it.
		int before = Integer.parseInt(label(detail, R.id.textView_loadednumber).replaceAll("\\D", ""));
		assertEquals(detail.getString(R.string.theme_load), label(detail, R.id.textView_loaded));

		detail.findViewById(R.id.RelativeLayout_loaded).performClick();

		assertEquals(detail.getString(R.string.theme_loadings), label(detail, R.id.textView_loaded));
		// The click starts DownloadService with the APK URL instead of downloading inside the
		// activity.
		Intent service = shadowOf(detail).getNextStartedService();
		assertTrue(service.getStringExtra("Downloadurl").endsWith("com.galtato.theme.theme3.apk"));
		// Reopens the detail on each poll so the count is fetched again; it must rise by exactly
		// one.
		waitUntil(() -> Integer.parseInt(label(openDetail("3"), R.id.textView_loadednumber).replaceAll("\\D", "")) == before + 1);
	}

	@Test
	public void finishedDownloadOpensTheInstallerOncePerFile() {
		Application app = RuntimeEnvironment.getApplication();
		String url = "http://203.0.113.10/launcherserver/apk/com.galtato.theme.theme4.apk";
		long id = downloadAndFinish(url);

		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(apk("com.galtato.theme.theme4.apk").getPath(), installer.getData().getPath());
		// A second completion broadcast for the same id must start no second installer.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void finishedDownloadOffersInstallThenTheInstalledThemeOpens() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ThemepreActivity detail = openDetail("1");
		detail.findViewById(R.id.RelativeLayout_loaded).performClick();
		long id = downloadAndFinish(shadowOf(detail).getNextStartedService().getStringExtra("Downloadurl"));
		// Discards the installer started by the first completion.
		shadowOf(app).getNextStartedActivity();
		File file = apk("com.galtato.theme.theme1.apk");
		file.getParentFile().mkdirs();
		// Creates an empty file at the path the installer would open; assertTrue fails if the file
		// already exists.
		assertTrue(file.createNewFile());
		// with the download list cleared, the service's "finished" mark alone tells it
		downloads().remove(id);

		detail = openDetail("1");
		// With the file present, the button offers to set the theme, and its click opens that
		// file.
		assertEquals(detail.getString(R.string.theme_settheme), label(detail, R.id.textView_loaded));
		detail.findViewById(R.id.RelativeLayout_loaded).performClick();
		assertEquals(file.getPath(), shadowOf(detail).getNextStartedActivity().getData().getPath());

		// Once the theme package is installed, the button opens it instead, starting an activity
		// in that package.
		TestSupport.installApp("com.galtato.theme.theme1", "Blue Sky");
		detail = openDetail("1");
		assertEquals(detail.getString(R.string.theme_open), label(detail, R.id.textView_loaded));
		detail.findViewById(R.id.RelativeLayout_loaded).performClick();
		assertEquals("com.galtato.theme.theme1", shadowOf(detail).getNextStartedActivity().getComponent().getPackageName());
	}
}
