/*
 * Robolectric tests of the URL filter service's exclusion list and its blocked page. setUp binds
 * to the service's Messenger, initializes the service and clears the exclusion list, so each test
 * starts with no exclusions. send() delivers one request, idles the main looper and returns the
 * first reply. openBlockedPage builds the blocked-page intent through the service's private
 * observer. The page's buttons either exclude the host or send the browser back, and the results
 * are checked through MSG_GET_EXCLUSION_LIST and the "urlfExclusions" file.
 */
package com.mivelor.urlf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.TextView;

import com.galtato.guardianlauncher.R;
import com.mivelor.scanenginetester.MivelorUrlfBlockedActivity;
import com.mivelor.scanenginetester.MivelorUrlfService;
import com.mivelor.sdk.Category;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MivelorUrlfServiceTest {

	private static final String CASINO = "http://www.casino.example/roulette";

	private Application app;
	private ServiceController<MivelorUrlfService> controller;
	private Messenger service;
	/**
	 * Filled on the main looper by the client handler and emptied at the start of each send.
	 */
	private final ArrayList<Message> replies = new ArrayList<Message>();
	private Messenger client;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		client = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// A copy is kept because the delivered message is recycled after handleMessage
				// returns.
				replies.add(Message.obtain(msg));
			}
		});
		// starts the service, binds to its Messenger and initializes it, as a client does
		controller = Robolectric.buildService(MivelorUrlfService.class).create();
		IBinder binder = controller.get().onBind(new Intent());
		// A bindService to this component from inside the app gets the same binder, so it reaches
		// this service instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MivelorUrlfService.class), binder);
		service = new Messenger(binder);
		send(UrlfServiceBase.MSG_INITIALIZE_SERVICE, null);
		// Clearing empties both the in-memory list and the "urlfExclusions" file, as the last test
		// shows.
		send(UrlfServiceBase.MSG_CLEAR_EXCLUSION_LIST, null);
	}

	private Message send(int what, Object obj) throws Exception {
		replies.clear();
		Message msg = Message.obtain(null, what, obj);
		msg.replyTo = client;
		service.send(msg);
		shadowOf(Looper.getMainLooper()).idle();
		// Returns null when the service sent no reply while the looper was idled.
		return replies.isEmpty() ? null : replies.get(0);
	}

	/** The blocked page, opened with the intent that the service builds for the casino URL. */
	private ActivityController<MivelorUrlfBlockedActivity> openBlockedPage() throws Exception {
		// observer is a private field, and getGuardActivityIntent is a private method of the
		// observer's class taking a Context, an activity class, the URL and the category list.
		Field field = UrlfServiceBase.class.getDeclaredField("observer");
		field.setAccessible(true);
		Object observer = field.get(controller.get());
		Method guard = observer.getClass().getDeclaredMethod("getGuardActivityIntent", Context.class, Class.class,
				String.class, ArrayList.class);
		guard.setAccessible(true);
		Intent blocked = (Intent) guard.invoke(observer, app, MivelorUrlfBlockedActivity.class, CASINO,
				new ArrayList<Category>(Arrays.asList(new Category(10, "Gambling", "Betting and casinos"))));
		ActivityController<MivelorUrlfBlockedActivity> page = Robolectric.buildActivity(MivelorUrlfBlockedActivity.class, blocked).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The page is expected to show the URL it was opened for and the name of its first
		// category.
		assertEquals(CASINO, ((TextView) page.get().findViewById(R.id.tvBlockedUrl)).getText().toString());
		assertEquals("Gambling", ((TextView) page.get().findViewById(R.id.tvCategories)).getText().toString());
		return page;
	}

	@Test
	public void doNotBlockExcludesTheHostWhichIsThenAnsweredWithoutTheSdk() throws Exception {
		ActivityController<MivelorUrlfBlockedActivity> page = openBlockedPage();

		page.get().findViewById(R.id.btnDoNotBlock).performClick();
		assertTrue(page.get().isFinishing());
		// Destroying the page and then idling lets anything the page sent to the service be
		// handled before the list is read.
		page.destroy();
		shadowOf(Looper.getMainLooper()).idle();

		// Only the host of the blocked URL is stored, not its path.
		assertEquals(Arrays.asList("www.casino.example"), send(UrlfServiceBase.MSG_GET_EXCLUSION_LIST, null).obj);
		// A different path on the excluded host still matches through its host and gives 49 as the
		// first category.
		assertEquals(49, ((UrlfServiceBase<?>) controller.get()).classifyUrlWithExclusion("http://www.casino.example/poker").second.get(0).getCategory());
	}

	@Test
	public void blockGoesBackWithoutHistoryProvider() throws Exception {
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.Browser";
		// Resolves a VIEW of the casino URL to a browser package, which is where the back intent
		// is expected to go.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(CASINO)), browser);
		ActivityController<MivelorUrlfBlockedActivity> page = openBlockedPage();

		page.get().findViewById(R.id.btnBlockOnce).performClick();
		assertTrue(page.get().isFinishing());
		page.destroy();

		Intent back = shadowOf(app).getNextStartedActivity();
		// Blocking sends "about:blank" to the resolved browser package and leaves the exclusion
		// list empty.
		assertEquals("about:blank", back.getDataString());
		assertEquals("com.example.browser", back.getPackage());
		assertEquals(new ArrayList<String>(), send(UrlfServiceBase.MSG_GET_EXCLUSION_LIST, null).obj);
	}

	@Test
	public void exclusionListIsManagedAndPersisted() throws Exception {
		send(UrlfServiceBase.MSG_ADD_EXCLUSION, "http://a.example/x");
		send(UrlfServiceBase.MSG_ADD_EXCLUSION, "http://b.example/y");
		send(UrlfServiceBase.MSG_REMOVE_EXCLUSION, "http://a.example/z");
		assertEquals(Arrays.asList("b.example"), send(UrlfServiceBase.MSG_GET_EXCLUSION_LIST, null).obj);
		// The file holds one host per line, so "b.example" is followed by end of file.
		BufferedReader file = new BufferedReader(new InputStreamReader(app.openFileInput("urlfExclusions")));
		assertEquals("b.example", file.readLine());
		assertNull(file.readLine());

		send(UrlfServiceBase.MSG_CLEAR_EXCLUSION_LIST, null);
		assertEquals(new ArrayList<String>(), send(UrlfServiceBase.MSG_GET_EXCLUSION_LIST, null).obj);
		// After clearing, the file is empty as well as the list.
		assertNull(new BufferedReader(new InputStreamReader(app.openFileInput("urlfExclusions"))).readLine());
	}
}
