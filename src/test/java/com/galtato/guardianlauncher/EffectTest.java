/*
 * Checks that picking a page-change effect in EffectSettingActivity shows a preview, stores the
 * effect's number under TransEfftype in the launcher's shared preferences, and makes the workspace
 * play it on the next page change. A rotation as the first animation of an AnimationSet is taken
 * as the sign of the cube effect.
 */
package com.galtato.guardianlauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.galtato.guardianlauncher.effect.EffectView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EffectTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.resetStatics();
		// a device with its storage card in, where the desktop snapshots are kept
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Casts to AnimationSet, so an animation of any other type fails the test with a
	 * ClassCastException instead of returning false.
	 */
	private static boolean turns(Animation set) {
		return ((AnimationSet) set).getAnimations().get(0) instanceof RotateAnimation;
	}

	/**
	 * Builds the settings screen from the intent that the launcher's menu item starts, and setup
	 * takes it through create, start and resume.
	 */
	private static ActivityController<EffectSettingActivity> openEffects(Launcher launcher) {
		return Robolectric.buildActivity(EffectSettingActivity.class,
				TestSupport.clickMenuItem(launcher, R.id.effect_setting_layout)).setup();
	}

	@Test
	public void pickedEffectIsPreviewedStoredAndPlayedOnTheNextPageChange() throws Exception {
		Launcher launcher = TestSupport.startHome().get();
		EffectSettingActivity effects = openEffects(launcher).get();

		effects.findViewById(R.id.linearLayout_cube).performClick();

		EffectView preview = (EffectView) ((ViewGroup) effects.findViewById(R.id.effect_container)).getChildAt(0);
		assertTrue(turns(preview.getInAnimation()));
		// The preview's second child must already hold a bitmap, which is the snapshot taken from
		// the desktop.
		assertNotNull(((BitmapDrawable) ((ImageView) preview.getChildAt(1)).getDrawable()).getBitmap());
		// The cube choice is stored as 5, and the wave choice further down as 2.
		assertEquals(5, launcher.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE)
				.getInt("TransEfftype", 0));
		effects.findViewById(R.id.imageView1_back).performClick();

		Workspace workspace = launcher.getWorkspace();
		// The fling from x 300 to x 20 turns from page 0 to page 1, and that change must use the
		// rotating in-animation.
		TestSupport.fling(workspace, 300, 200, 20, 210);
		assertEquals(1, workspace.getDisplayedChild());
		assertTrue(turns(workspace.getInAnimation()));
	}

	@Test
	public void previewIsNotStackedAndChoiceKeptWhenTheScreenResumes() throws Exception {
		Launcher launcher = TestSupport.startHome().get();
		ActivityController<EffectSettingActivity> c = openEffects(launcher);
		c.get().findViewById(R.id.linearLayout_wave).performClick();
		// Pausing and resuming must leave exactly one preview in the container and must not reset
		// the stored choice.
		c.pause().resume();

		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.effect_container)).getChildCount());
		assertEquals(2, launcher.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE)
				.getInt("TransEfftype", 0));
	}
}
