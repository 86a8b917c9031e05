/*
 * Static helpers for the security screen tests. They write plain files, install a fake app whose
 * APK is a zip with one text entry, read a TextView's text, and recover the text that custom views
 * draw on a canvas. Listener records scan callbacks for tests that drive the scanner directly.
 */
package com.galtato.sercurity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.misarel.util.ScanServiceListener;
import com.misarel.util.VirusApkItem;
import com.misarel.util.VirusFileItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Helpers shared by the security screen tests. */
public final class SecurityTests {
	/**
	 * The content the tests plant in files and APKs so that the scanner reports an infection,
	 * named EICAR-Test-File in the report.
	 */
	public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

	private SecurityTests() {
	}

	/** Records what the scan listener is told. */
	public static class Listener implements ScanServiceListener {
		/**
		 * Filled in callback order by plain ArrayLists, so read them only after the callbacks have
		 * stopped.
		 */
		public final List<VirusFileItem> files = new ArrayList<VirusFileItem>();
		public final List<VirusApkItem> apps = new ArrayList<VirusApkItem>();
		public String version;

		@Override
		public void allScanComplete(List<VirusFileItem> vfi, String report) {
		}

		@Override
		public void updateComplete(String fileName) {
			// Keeps only the last value passed.
			version = fileName;
		}

		@Override
		public void findVirusFile(VirusFileItem vfi) {
			files.add(vfi);
		}

		@Override
		public void fileIsScanning(String fileName) {
		}

		@Override
		public void findVirusApp(VirusApkItem vai) {
			apps.add(vai);
		}
	}

	static String text(Activity activity, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not in the layout.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts a custom view draws, in order, separated by spaces. */
	static String drawnText(View view) {
		Canvas canvas = new Canvas();
		view.draw(canvas);
		// The shadow records each drawText call, and the loop reads those records back in drawing
		// order.
		ShadowCanvas shadow = Shadow.extract(canvas);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			// A space follows every piece, the last one included. That is why expected strings
			// such as "20 % 存储 " end with a space.
			text.append(shadow.getDrawnTextEvent(i).text).append(' ');
		}
		return text.toString();
	}

	public static File write(File dir, String name, String content) throws IOException {
		File file = new File(dir, name);
		// Files.write creates or truncates the file; the directory must already exist.
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Installs a non-system app whose APK holds one entry with the given content. */
	public static void installApp(File dir, String packageName, String content) throws IOException {
		File apk = new File(dir, packageName + ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		// The content is stored as the single entry assets/data.txt. The stream is closed before
		// the package is registered, so the zip is complete on disk.
		zip.putNextEntry(new ZipEntry("assets/data.txt"));
		zip.write(content.getBytes(StandardCharsets.UTF_8));
		zip.close();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// sourceDir points at the zip just written. No flags are set, so the app is not marked as
		// a system app.
		info.applicationInfo.sourceDir = apk.getPath();
		// Registers the package with Robolectric's package manager; the APK file stays in dir,
		// which the caller owns.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
