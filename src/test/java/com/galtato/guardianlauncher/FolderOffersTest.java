/*
 * Covers the offers shown under a folder page. The start-up classification builds the Games, Tools
 * and Social folders and a stored user id. Pulling the page up past its end loads one more page of
 * offers into gridview_ads, tapping an offer opens a link that carries the user id, and another
 * folder starts again at its own first page. Because this work finishes in the background, the
 * tests poll with TestSupport.waitUntil.
 */
package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ad.RuiyouPre;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class FolderOffersTest {
	private Launcher launcher;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		TestSupport.installApp("com.example.chess", "Chess");
		TestSupport.installApp("com.example.chat", "Chat");
		launcher = TestSupport.startHome().get();
		// The folders appear only after the classification arrives, so every test first waits for
		// the Games cell.
		TestSupport.waitUntil(() -> !TestSupport.desktopCells(launcher, "Games").isEmpty());
	}

	/** Drags the folder page up past its end and lets go, as a finger does. */
	private void pullUp() {
		View pull = launcher.findViewById(R.id.pull_refresh_scrollview);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= -200; y -= 20) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, -200, 0));
	}

	@Test
	public void classificationFetchedAtStartGivesTheDesktopFolders() throws Exception {
		assertTrue(!TestSupport.desktopCells(launcher, "Tools").isEmpty());
		assertTrue(!TestSupport.desktopCells(launcher, "Social").isEmpty());
		// Games is folder id 1, and chess is its first entry, so chess must not also sit on the
		// desktop.
		FolderInfo games = LauncherModel.sBgFolders.get(1L);
		assertEquals("Games", games.title);
		assertEquals("com.example.chess", games.contents.get(0).intent.getComponent().getPackageName());
		assertTrue(TestSupport.desktopCells(launcher, "Chess").isEmpty());
		TestSupport.waitUntil(() -> RuiyouPre.getInstance(launcher).getString("userid", "").length() > 0);
	}

	@Test
	public void pullUpShowsTheCategoryOffersPageByPage() throws Exception {
		// The offer link carries the user id, so the test waits until it is stored before loading
		// any offers.
		TestSupport.waitUntil(() -> RuiyouPre.getInstance(launcher).getString("userid", "").length() > 0);
		TestSupport.desktopCells(launcher, "Games").get(0).performClick();
		ShadowLooper.idleMainLooper();
		final GridView ads = (GridView) launcher.findViewById(R.id.gridview_ads);

		pullUp();
		// The first pull gives four offers, and the second adds two more for a total of six.
		TestSupport.waitUntil(() -> ads.getAdapter().getCount() == 4);
		View first = ads.getAdapter().getView(0, null, ads);
		assertEquals("Puzzle Quest", ((TextView) first.findViewById(R.id.tv_label)).getText().toString());
		pullUp();
		TestSupport.waitUntil(() -> ads.getAdapter().getCount() == 6);

		// The view kept from the first page is tapped. The started VIEW intent must carry offer
		// 101 and the stored user id.
		first.findViewById(R.id.layout).performClick();
		Intent browser = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://offers.example/click?offer=101&user_id=" + RuiyouPre.getInstance(launcher).getString("userid", ""),
				browser.getDataString());

		// another folder's offers start at its own first page
		launcher.onBackPressed();
		TestSupport.desktopCells(launcher, "Tools").get(0).performClick();
		ShadowLooper.idleMainLooper();
		pullUp();
		// Tools starts from its own first page of three offers, not from where Games stopped.
		TestSupport.waitUntil(() -> ads.getAdapter().getCount() == 3);
		View top = ads.getAdapter().getView(0, null, ads);
		assertEquals("Fast Cleaner", ((TextView) top.findViewById(R.id.tv_label)).getText().toString());
	}

	@Test
	public void lateOffersDoNotJoinTheFolderNowShown() throws Exception {
		TestSupport.desktopCells(launcher, "Games").get(0).performClick();
		ShadowLooper.idleMainLooper();
		final GridView ads = (GridView) launcher.findViewById(R.id.gridview_ads);
		// a slow network: the requests wait until the test lets them through
		final List<Runnable> held = new ArrayList<Runnable>();
		// Requests are queued into the list instead of being run, which holds back the offer
		// response.
		ShadowPausedAsyncTask.overrideExecutor(held::add);

		pullUp();
		TestSupport.waitUntil(() -> !held.isEmpty());
		((NavigationHorizontalScrollView) launcher.findViewById(R.id.horizontal_scrollview)).getItemView(1).performClick();
		// The held request for Games runs only after the second tab is open. Its result must add
		// nothing to the grid now shown.
		held.remove(0).run();
		ShadowLooper.idleMainLooper();
		assertEquals(0, ads.getAdapter().getCount());
	}
}
