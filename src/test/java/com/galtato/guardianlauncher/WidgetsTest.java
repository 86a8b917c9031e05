/*
 * Tests the launcher's own desktop widgets against the local server from StubServer: the clock
 * with its weather line, the ad flipper with its download cache, and the shortcut icons. It also
 * covers the recommended apps list, removal of the clock and the download screen. Each test clears
 * statics, starts the server and sets the default time zone to UTC so that formatted times come
 * out the same anywhere. tearDown destroys the launcher if one was started, clears the city
 * property and restores the time zone. Widgets are reached through their static getInstance()
 * singletons, so resetStatics runs again before a second launcher starts within one test.
 */
package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtato.app.SetPasswordDialog;
import com.galtato.guardianlauncher.location.LocationActivity;
import com.galtato.guardianlauncher.widget.AD_widget;
import com.galtato.guardianlauncher.widget.Icon_download_layout;
import com.galtato.guardianlauncher.widget.My_icon;
import com.galtato.guardianlauncher.widget.SimpleDigitalClock_widget;
import com.galtato.guardianlauncher.widget.SimpleDigitalClock_widget_broadcast;
import com.galtato.guardianlauncher.widget.Widget_Layout;
import com.galtato.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	/**
	 * Captured at construction, before setUp changes the default, so tearDown can put the
	 * machine's zone back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	/**
	 * Stays null when a test never starts the home screen, and tearDown then skips destroying it.
	 */
	private ActivityController<Launcher> controller;
	private Launcher launcher;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		StubServer.start();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		System.clearProperty("baidu.location.city");
		TimeZone.setDefault(zone);
	}

	private void startHome() {
		controller = TestSupport.startHome();
		launcher = controller.get();
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the image's drawable was created from, for comparison with
	 * R.drawable constants.
	 */
	private static int imageRes(View widget, int id) {
		return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Runs the weather service as Android would for the intent the widget started it with. */
	private static void runWeatherService(Intent started) {
		assertEquals(LocationActivity.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(LocationActivity.class, started).create().startCommand(0, 1);
	}

	/**
	 * Drains the queue of started services and returns the last one, or null when there is none;
	 * earlier starts are discarded.
	 */
	private static Intent nextStartedService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent last = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			last = i;
		}
		return last;
	}

	@Test
	public void clockShowsShadowedTimeAndUpdatesOnTickAndTapStartsClockApp() {
		ComponentName deskclock = TestSupport.installApp("com.android.deskclock", "Clock");
		SystemClock.setCurrentTimeMillis(1773065100000L); // Monday 2026-03-09 14:05 UTC
		startHome();
		View clock = SimpleDigitalClock_widget.getInstance().getView();
		assertEquals("14:05", text(clock, R.id.clock_time));
		assertEquals("星期一 , 9号三月", text(clock, R.id.clock_date));

		// Moving the shadow clock 7 minutes changes nothing until the time-tick broadcast arrives;
		// once the looper delivers it, 14:05 becomes 14:12.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(7));
		launcher.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("14:12", text(clock, R.id.clock_time));

		clock.findViewById(R.id.clock_layout).performClick();
		assertEquals(deskclock, shadowOf(launcher).getNextStartedActivity().getComponent());
	}

	@Test
	public void refreshFindsTheCityAndShowsItsWeather() throws Exception {
		// The city is set through this system property, which tearDown clears again.
		System.setProperty("baidu.location.city", "北京市");
		startHome();
		final View clock = SimpleDigitalClock_widget.getInstance().getView();
		// Discards the service start made while the launcher came up, so the next drain returns
		// the one from the refresh tap.
		nextStartedService();

		clock.findViewById(R.id.refresh_weather).performClick();
		runWeatherService(nextStartedService());
		// The weather answer comes back from a background thread through the main looper, so
		// waitUntil polls until the line is non-empty.
		TestSupport.waitUntil(() -> text(clock, R.id.weather).length() > 0);

		// The shown city is the property value without its last character, and the served weather
		// brings the weather100 icon.
		assertEquals("3℃ , 北京", text(clock, R.id.weather));
		assertEquals(R.drawable.weather100, imageRes(clock, R.id.weather_img));
	}

	@Test
	public void cityDialogShowsTypedCityOrFailureForUnknownCity() throws Exception {
		startHome();
		final View clock = SimpleDigitalClock_widget.getInstance().getView();
		nextStartedService();

		// Tapping the weather icon opens the dialog in which a city is typed.
		clock.findViewById(R.id.weather_img).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.city_edit)).setText("Shanghai");
		dialog.findViewById(R.id.city_submit).performClick();
		runWeatherService(nextStartedService());
		// Waits until the line starts with the expected temperature, so an earlier text is not
		// read by mistake.
		TestSupport.waitUntil(() -> text(clock, R.id.weather).startsWith("9"));
		assertEquals("9℃ , Shanghai", text(clock, R.id.weather));
		assertEquals(R.drawable.weather101, imageRes(clock, R.id.weather_img));

		clock.findViewById(R.id.weather_img).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.city_edit)).setText("Atlantis");
		dialog.findViewById(R.id.city_submit).performClick();
		runWeatherService(nextStartedService());
		TestSupport.waitUntil(() -> text(clock, R.id.weather).contains("Atlantis"));
		// An unknown city shows the load_fail string, an equals sign and the typed name, with the
		// weather999 icon.
		assertEquals(launcher.getString(R.string.load_fail) + "=Atlantis", text(clock, R.id.weather));
		assertEquals(R.drawable.weather999, imageRes(clock, R.id.weather_img));
	}

	@Test
	public void adFlipperShowsServedAdsNextTimeFlipsAndOpensAd() throws Exception {
		startHome();
		AdapterViewFlipper flipper = (AdapterViewFlipper) AD_widget.getInstance().getView()
				.findViewById(R.id.viewFlipper);
		// first run: the built-in list, while the served list is cached for the next time
		assertEquals("Real prefect guitar", text(flipper.getCurrentView(), R.id.adpust_layout_item_tv));
		final File cache = new File(android.os.Environment.getExternalStorageDirectory(),
				launcher.getPackageName() + "/adview/cache");
		// Waits until the cache folder on external storage lists at least two entries, written by
		// the background download.
		TestSupport.waitUntil(() -> cache.list() != null && cache.list().length > 1);
		// The first launcher is destroyed and statics cleared, so the next start builds a new
		// AD_widget that reads the cache.
		controller.pause().stop().destroy();
		TestSupport.resetStatics();

		startHome();
		View widget = AD_widget.getInstance().getView();
		flipper = (AdapterViewFlipper) widget.findViewById(R.id.viewFlipper);
		assertEquals("Change your font easily", text(flipper.getCurrentView(), R.id.adpust_layout_item_tv));
		// The reflash button moves the flipper on to the next ad.
		widget.findViewById(R.id.reflash).performClick();
		assertEquals("Sweet match puzzles", text(flipper.getCurrentView(), R.id.adpust_layout_item_tv));

		flipper.getCurrentView().findViewById(R.id.adpush_layout_item).performClick();
		// Tapping the current ad opens its link with ACTION_VIEW.
		Intent opened = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.jdclassgame.sugar", opened.getDataString());
	}

	@Test
	public void adFlipperShowsTheBuiltInAdsWhenItsCacheCannotBeOpened() throws Exception {
		// a file stands where the cache's folder belongs
		File adview = new File(android.os.Environment.getExternalStorageDirectory(),
				RuntimeEnvironment.getApplication().getPackageName() + "/adview");
		// An empty file named adview is created where the cache folder would go, so the folder
		// cannot be made and the widget must show the built-in list.
		adview.getParentFile().mkdirs();
		adview.createNewFile();
		startHome();
		AdapterViewFlipper flipper = (AdapterViewFlipper) AD_widget.getInstance().getView()
				.findViewById(R.id.viewFlipper);
		assertEquals("Real prefect guitar", text(flipper.getCurrentView(), R.id.adpust_layout_item_tv));
	}

	@Test
	public void shortcutIconsShowLabelsAndOpenTheirScreens() throws Exception {
		startHome();
		My_icon security = My_icon.getInstance(2001);
		assertEquals(launcher.getString(R.string.appname_security), security.get_My_icon_textview().getText().toString());
		security.getView().performClick();
		assertEquals("com.galtato.sercurity.SercurityActivity",
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

		My_icon.getInstance(2004).getView().performClick();
		Intent tools = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Widget_Layout.class.getName(), tools.getComponent().getClassName());
		assertEquals(0, tools.getIntExtra("loadType", -1));

		My_icon.getInstance(2002).getView().performClick();
		// The icon with id 2002 shows a SetPasswordDialog instead of starting a screen.
		assertTrue(ShadowDialog.getLatestDialog() instanceof SetPasswordDialog);

		final ImageView offer = My_icon.getInstance(2006).get_My_icon_img();
		// This icon's image arrives in the background, so the test only waits until a drawable has
		// been set.
		TestSupport.waitUntil(() -> offer.getDrawable() != null);
	}

	@Test
	public void recommendedAppsStartInstalledOnesAndOpenMarketForOthers() {
		ComponentName font = TestSupport.installApp("com.font.activity", "Font Player");
		startHome();
		// The icon with id 2005 opens Widget_Layout with loadType 1, unlike the tool box, which is
		// opened with 0.
		My_icon.getInstance(2005).getView().performClick();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(1, started.getIntExtra("loadType", -1));
		Widget_Layout picker = Robolectric.buildActivity(Widget_Layout.class, started).setup().get();

		GridView grid = (GridView) picker.findViewById(R.id.mywidget_layout);
		// The list holds four apps; entry 0 is the installed font app and entry 1 one that is not
		// installed.
		assertEquals(4, grid.getAdapter().getCount());
		View installed = grid.getAdapter().getView(0, null, grid);
		View other = grid.getAdapter().getView(1, null, grid);
		// The download mark is hidden for an installed app and shown for the others.
		assertEquals(View.INVISIBLE, installed.findViewById(R.id.icon_dl).getVisibility());
		assertEquals(View.VISIBLE, other.findViewById(R.id.icon_dl).getVisibility());

		// The installed entry starts its own component, the other opens its market page, and the
		// picker finishes.
		installed.performClick();
		assertEquals(font, shadowOf(picker).getNextStartedActivity().getComponent());
		other.performClick();
		assertEquals("market://details?id=com.jdclassgame.ruguitarmater",
				shadowOf(picker).getNextStartedActivity().getDataString());
		assertTrue(picker.isFinishing());
	}

	@Test
	public void removingTheClockUnregistersStopsItsServiceAndIsRemembered() throws Exception {
		startHome();
		View clock = SimpleDigitalClock_widget.getInstance().getView();
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(registered(app));

		// The long press on the clock asks whether to remove it; confirming and running the looper
		// carry out the removal.
		clock.findViewById(R.id.clock_layout).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(clock.getParent());
		assertNull(SimpleDigitalClock_widget.getInstance());
		// Removal also unregisters the clock's broadcast receiver and stops the LocationActivity
		// service.
		assertFalse(registered(app));
		assertEquals(LocationActivity.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// the default desktop laid out again leaves the removed clock off
		controller.pause().stop().destroy();
		TestSupport.resetStatics();
		// The flag goes into the launcher's shared preferences under LauncherAppState's key before
		// the next start, so the new Launcher reads it.
		launcher.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).edit()
				.putBoolean("EMPTY_DATABASE_CREATED", true).commit();
		startHome();
		assertNull(SimpleDigitalClock_widget.getInstance());
		// The AD widget still comes back, so only the removed clock is left off.
		assertNotNull(AD_widget.getInstance());
	}

	/**
	 * Searches the receivers registered on the application shadow for the clock's static receiver
	 * instance, compared by identity.
	 */
	private static boolean registered(Application app) {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() == SimpleDigitalClock_widget_broadcast.instance) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void downloadScreenQueuesItsUrl() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Icon_download_layout.class)
				.putExtra("url", "http://192.168.1.213/assets/launcher/offer/app.apk");
		Icon_download_layout screen = Robolectric.buildActivity(Icon_download_layout.class, intent).setup().get();
		// One tap queues exactly one DownloadManager request and closes the screen.
		screen.findViewById(R.id.download_app).performClick();
		DownloadManager dm = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertTrue(screen.isFinishing());
	}
}
