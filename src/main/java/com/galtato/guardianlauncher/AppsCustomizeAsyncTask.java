/*
 * Runs a page-data job on an AsyncTask: the single AsyncTaskPageData argument is handed to its
 * background callback, then returned so onPostExecute can hand it to its post-execute callback on
 * the main thread.
 */
package com.galtato.guardianlauncher;

import android.os.AsyncTask;
import android.os.Process;

class AppsCustomizeAsyncTask extends
        AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {
    int page;
    int threadPriority;
    AsyncTaskPageData.Type dataType;

    AppsCustomizeAsyncTask(int p, AsyncTaskPageData.Type ty) {
        page = p;
        threadPriority = 0;
        dataType = ty;
    }

    @Override
    protected AsyncTaskPageData doInBackground(AsyncTaskPageData... params) {
        // Any other argument count yields a null result for onPostExecute.
        if (params.length != 1)
            return null;

        params[0].doInBackgroundCallback.run(this, params[0]);
        return params[0];
    }

    @Override
    protected void onPostExecute(AsyncTaskPageData result) {
        result.postExecuteCallback.run(this, result);
    }

    void setThreadPriority(int p) {
        threadPriority = p;
    }

    void syncThreadPriority() {
        // Applies the stored priority to whichever thread calls this; setThreadPriority alone only
        // stores it.
        Process.setThreadPriority(threadPriority);
    }
}
