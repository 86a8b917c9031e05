package com.galtato.guardianlauncher;

class AsyncTaskPageData {
	enum Type {
		LoadWidgetPreviewData
	}

	AsyncTaskCallback doInBackgroundCallback;
	AsyncTaskCallback postExecuteCallback;
}
