/*
 * Robolectric test of the uninstall flow on the app-list screen. Two installed apps are ticked in
 * the list, the uninstall label shows the count, and tapping it starts one ACTION_DELETE request
 * per ticked package. A package-removed broadcast then drops that app from the list and from the
 * count, and unticking the last app hides the label.
 */
package com.galtato.sercurity;

import static com.galtato.sercurity.SecurityTests.installApp;
import static com.galtato.sercurity.SecurityTests.text;
import static com.galtato.guardianlauncher.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.galtato.guardianlauncher.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ApplicationActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void uninstallCountFollowsTicksAndRemovals() throws Exception {
		installApp(tmp.getRoot(), "com.example.a", "a");
		installApp(tmp.getRoot(), "com.example.b", "b");
		ApplicationActivity activity = Robolectric.buildActivity(ApplicationActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.listview);
		// The total may include packages already present, so later checks compare against this
		// count minus one instead of a fixed number.
		int apps = list.getAdapter().getCount();

		shadowOf(list).clickFirstItemContainingText("com.example.a");
		shadowOf(list).clickFirstItemContainingText("com.example.b");
		assertEquals("卸载 (2)", text(activity, R.id.uninstall_tv));
		activity.findViewById(R.id.uninstall_tv).performClick();
		Set<String> deleted = new HashSet<String>();
		Intent request;
		// Drains every recorded activity start; collecting into a set ignores the order in which
		// the delete requests were made.
		while ((request = shadowOf(activity).getNextStartedActivity()) != null) {
			assertEquals(Intent.ACTION_DELETE, request.getAction());
			deleted.add(request.getDataString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("package:com.example.a", "package:com.example.b")), deleted);

		activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.a")));
		// The list shrinks some time after the broadcast, so the test polls the count instead of
		// checking at once.
		waitUntil(() -> list.getCount() == apps - 1);
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("com.example.a"));
		assertEquals("卸载 (1)", text(activity, R.id.uninstall_tv));

		// Ticking the last app off hides the button again.
		shadowOf(list).clickFirstItemContainingText("com.example.b");
		assertEquals(View.GONE, activity.findViewById(R.id.uninstall_tv).getVisibility());
	}
}
