/*
 * Callback that receives an apps-customize async task together with its page data.
 */
package com.galtato.guardianlauncher;

interface AsyncTaskCallback {
	void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
}
