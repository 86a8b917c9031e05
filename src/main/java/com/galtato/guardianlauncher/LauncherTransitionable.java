/*
 * Callbacks for a view taking part in a launcher transition, each given the launcher and the
 * animated and toWorkspace flags, plus a per-step progress t.
 */
package com.galtato.guardianlauncher;

import android.view.View;

interface LauncherTransitionable {
	View getContent();

	void onLauncherTransitionPrepare(Launcher l, boolean animated, boolean toWorkspace);

	void onLauncherTransitionStart(Launcher l, boolean animated, boolean toWorkspace);

	void onLauncherTransitionStep(Launcher l, float t);

	void onLauncherTransitionEnd(Launcher l, boolean animated, boolean toWorkspace);
}
