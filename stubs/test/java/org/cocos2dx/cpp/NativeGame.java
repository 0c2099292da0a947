/*
 * Stand-in for the game's native side (libcocos2dcpp, C++; not rebuilt here): Robolectric
 * shadows of the native methods that the Java side calls. Each callback is recorded with its
 * arguments in CALLS, which a run reads and clears; getTemporaryDirectoryPath answers a real
 * folder under the app's cache folder. Beside them, the engine's activity answers
 * getCurrentFocus from its window, as a device does (Robolectric's ShadowActivity would not).
 */
package org.cocos2dx.cpp;

import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.devicebridge.http.DownloadBridge;
import com.prirolia.waochi.lib.purchase.PurchaseBridge;
import com.prirolia.waochi.wccsupport.AppBridge;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

public class NativeGame {
	/** Each call as "name(arg,arg,...)", in the order the game received them. */
	public static final List<String> CALLS = new CopyOnWriteArrayList<String>();

	static void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder(name).append('(');
		for (int i = 0; i < args.length; i++) {
			sb.append(i > 0 ? "," : "").append(args[i]);
		}
		CALLS.add(sb.append(')').toString());
	}

	@Implements(DeviceBridge.class)
	public static class Device {
		@Implementation
		public static String getTemporaryDirectoryPath() {
			File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tmp");
			dir.mkdirs();
			return dir.getPath();
		}

		@Implementation
		public static void viewInputFormTextCallback(boolean success, int tag, String str) {
			record("viewInputFormTextCallback", success, tag, str);
		}

		@Implementation
		public static void viewInputFormDateYmdCallback(boolean success, int tag, String yy, String mm, String dd) {
			record("viewInputFormDateYmdCallback", success, tag, yy, mm, dd);
		}

		@Implementation
		public static void viewInnerWebViewCallback() {
			record("viewInnerWebViewCallback");
		}

		@Implementation
		public static void viewInnerMovieViewCallback() {
			record("viewInnerMovieViewCallback");
		}

		@Implementation
		public static void viewMediaFolderCallback(String str) {
			record("viewMediaFolderCallback", str);
		}

		@Implementation
		public static void showDialogWithTitleCallback(int retval) {
			record("showDialogWithTitleCallback", retval);
		}
	}

	@Implements(DownloadBridge.class)
	public static class Download {
		@Implementation
		public static void returnCompletedCpp(String uuidstr) {
			record("returnCompletedCpp", uuidstr);
		}

		@Implementation
		public static void returnErrorCpp(String uuidstr) {
			record("returnErrorCpp", uuidstr);
		}
	}

	@Implements(PurchaseBridge.class)
	public static class Purchase {
		@Implementation
		public static void returnRestoreCompletedCpp(String sku) {
			record("returnRestoreCompletedCpp", sku);
		}

		@Implementation
		public static void returnCompletedCpp(String sku) {
			record("returnCompletedCpp", sku);
		}

		@Implementation
		public static void returnErrorCpp() {
			record("returnErrorCpp");
		}
	}

	@Implements(AppBridge.class)
	public static class App {
		@Implementation
		public static void appexit() {
			record("appexit");
		}
	}

	@Implements(Cocos2dxActivity.class)
	public static class Engine extends ShadowActivity {
		@RealObject
		private Activity realActivity;

		@Implementation
		protected View getCurrentFocus() {
			return realActivity.getWindow().getCurrentFocus();
		}
	}
}
