package com.galtato.guardianlauncher;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galtato.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the Launcher started by its HOME intent under Robolectric, with the local stand-in
 * server; prints what the home screen shows. Run: mvn -q test -Dtest=HomeScreen
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreen {
	@Test
	public void start() throws Exception {
		StubServer.start();
		Launcher launcher = Robolectric.buildActivity(Launcher.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get();
		Workspace workspace = launcher.getWorkspace();
		for (int p = 0; p < workspace.getChildCount(); p++) {
			System.out.println("Desktop page " + (p + 1) + ":");
			ViewGroup page = (ViewGroup) workspace.getChildAt(p);
			for (int i = 0; i < page.getChildCount(); i++) {
				ItemInfo info = (ItemInfo) page.getChildAt(i).getTag();
				System.out.println("  [" + info.cellX + "," + info.cellY + "] " + describe(page.getChildAt(i)));
			}
		}
		System.out.println("Dock: " + describe(launcher.findViewById(R.id.hotseat)));
	}

	/** The texts a view shows, its own and its children's. */
	private static String describe(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = describe(group.getChildAt(i));
				if (text.length() > 0) {
					sb.append(sb.length() > 0 ? " | " : "").append(text);
				}
			}
		}
		return sb.toString();
	}
}
