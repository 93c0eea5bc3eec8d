/*
 * Keeps a stack of activity controllers and a parallel list of request codes. open pushes onto
 * both; settle pops finished activities from both and delivers each result to the activity below.
 * The two lists must therefore always change together. Each step acts on the top activity, its
 * showing dialog or the WindowManager's overlay windows, all looked up afresh each time. The first
 * step that fails stops the remaining ones, but the run still prints the top activity and the last
 * message Lua received.
 */
package com.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.jaldedex.accountserver.AccountServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Runs the example game (not a test; `mvn -q -Pexample test -Dsteps=...`): the account-server
 * stand-in, then ExampleGameActivity, then the user steps of -Dsteps, comma-separated:
 * tap:<id name>, type:<id name>=<text>, back, shot:<file>.png (into screens/), and login, logout,
 * pay (the game's Lua sends LOGIN, LOGINOUT, PAY). -Ddemo=1|2 picks the LOGIN demo, -Doverlay=off
 * leaves the overlay permission refused. The manifest's content providers are created first, as
 * Android does when the app starts. Activities the SDK starts are opened, in a stack, except
 * Facebook's, whose servers are out of reach (printed as started); what Lua receives is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExampleGameRun {

	/**
	 * Index 0 is the game activity; settle's cleanup loop stops at j > 0, so it is never popped.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Parallel to stack: the request code each activity was opened with. A negative code means no
	 * result is delivered to the activity below.
	 */
	private final List<Integer> requestCodes = new ArrayList<Integer>();
	/**
	 * The last toast seen, compared by reference so that the same toast is printed once.
	 */
	private CharSequence lastToast;

	@Test
	public void run() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
			// Each provider is created under its manifest authority, so resolver calls made by the
			// SDK reach it.
			Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
		}
		AccountServer server = new AccountServer(ExampleGameActivity.APP_KEY);
		String url = server.start();
		// The overlay permission is granted unless -Doverlay=off is given.
		ShadowSettings.setCanDrawOverlays(!"off".equals(System.getProperty("overlay")));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleGameActivity.class)
				.putExtra("server", url).putExtra("demo", System.getProperty("demo", "0"));
		// The game is opened with -1, so nothing is ever delivered back from it.
		open(intent, -1);
		settle();
		for (String step : System.getProperty("steps", "").split(",")) {
			// An unset -Dsteps splits into one empty string, which is skipped here.
			if (step.isEmpty()) continue;
			System.out.println("[Example] step " + step);
			try {
				step(step);
			} catch (IllegalArgumentException e) {
				System.out.println("[Example] step not done: " + e.getMessage());
				// An unknown step or a missing view ends the loop; the summary below still prints.
				break;
			}
			settle();
		}
		// The bridge's static list of messages; only its last entry is printed.
		List<String> lua = Cocos2dxLuaJavaBridge.received;
		System.out.println("[Example] top: " + top().getClass().getName());
		System.out.println("[Example] Lua received: " + (lua.isEmpty() ? "nothing" : lua.get(lua.size() - 1)));
		server.stop();
	}

	private void step(String step) throws Exception {
		// arg is everything after the first colon: "type:ed_user=a:b" gives "ed_user=a:b"; a step
		// with no colon gets "".
		String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
		// The game is always the stack's bottom entry, whatever is on top.
		ExampleGameActivity game = (ExampleGameActivity) stack.get(0).get();
		if (step.startsWith("tap:")) {
			View view = find(arg);
			// A tap is a down then an up at the view's centre, both stamped with the current
			// uptime and sent straight to the view.
			for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
				long t = SystemClock.uptimeMillis();
				MotionEvent e = MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
				view.dispatchTouchEvent(e);
				e.recycle();
			}
		} else if (step.equals("login")) {
			game.login();
		} else if (step.equals("logout")) {
			game.logout();
		} else if (step.equals("pay")) {
			game.pay();
		} else if (step.startsWith("type:")) {
			((EditText) find(arg.substring(0, arg.indexOf('=')))).setText(arg.substring(arg.indexOf('=') + 1));
		} else if (step.equals("back")) {
			// Back goes to the showing dialog if there is one, otherwise to the top activity, as a
			// down then an up.
			Dialog d = dialog();
			for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
				KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
				if (d != null) d.dispatchKeyEvent(key); else top().dispatchKeyEvent(key);
			}
		} else if (step.startsWith("shot:")) {
			View decor = top().getWindow().getDecorView();
			// The bitmap is the size of the top activity's decor view; dialogs and overlays are
			// drawn over it.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			decor.draw(canvas);
			Dialog d = dialog();
			if (d != null) {
				View dv = d.getWindow().getDecorView();
				canvas.save();
				// The dialog is drawn centred: a 600-pixel-wide dialog over a 720-pixel-wide decor
				// is shifted right by 60.
				canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
				dv.draw(canvas);
				canvas.restore();
			}
			for (View overlay : overlays()) {
				// Where the window stands: the parameters last handed to the WindowManager.
				WindowManager.LayoutParams lp = overlay.getViewRootImpl().mWindowAttributes;
				canvas.save();
				// Overlays are drawn last, on top, each shifted by its layout x and y.
				canvas.translate(lp.x, lp.y);
				overlay.draw(canvas);
				canvas.restore();
			}
			// The file goes under screens/, relative to the working directory; mkdirs creates that
			// directory if it is missing.
			File file = new File("screens", arg);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("[Example] saved " + file.getAbsolutePath());
		} else {
			// Caught in run, where it stops the remaining steps.
			throw new IllegalArgumentException("unknown step " + step);
		}
	}

	/** A view by id name: in the showing dialog first, then in the top activity, then in the overlay windows (app ids, then android ids). */
	private View find(String name) {
		Activity top = top();
		// Ids are looked up by name in the app's package first, then in android's; an id of 0
		// means the name is unknown in both.
		int id = top.getResources().getIdentifier(name, "id", top.getPackageName());
		if (id == 0) id = top.getResources().getIdentifier(name, "id", "android");
		Dialog d = dialog();
		View view = d != null && id != 0 ? d.findViewById(id) : null;
		if (view == null && id != 0) view = top.findViewById(id);
		// The first overlay holding the id wins, because later overlays are skipped once view is
		// set.
		for (View overlay : overlays()) {
			if (view == null && id != 0) view = overlay.findViewById(id);
		}
		if (view == null) throw new IllegalArgumentException("no view " + name + " on " + top.getClass().getName());
		return view;
	}

	private Dialog dialog() {
		// Only the most recent dialog counts; an older dialog still showing under it is not found.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The windows the SDK added through the WindowManager (FxService's floating window). */
	private List<View> overlays() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Robolectric's shadow of the window manager keeps the views added to it.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	private Activity top() {
		// The top is the last controller pushed by open.
		return stack.get(stack.size() - 1).get();
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent, int requestCode) throws Exception {
		System.out.println("[Example] open " + intent.getComponent().getClassName());
		// The class comes from the intent's component, so only explicit intents can be opened;
		// settle prints the others instead.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// The old top is paused and stopped, as happens when another activity covers it.
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
		stack.add(Robolectric.buildActivity(cls, intent).setup());
		requestCodes.add(requestCode);
	}

	/** Runs the main looper for a while (HTTP answers come from other threads), opening what is started. */
	@SuppressWarnings("unchecked")
	private void settle() throws Exception {
		// 20 rounds of 100 ms of looper time plus 50 ms of real sleep, so each settle waits about
		// a second for answers from other threads.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Walks from the top down; an activity opened here is pushed above j, so it is only
			// checked in the next round.
			for (int j = stack.size() - 1; j >= 0; j--) {
				ShadowActivity shadow = shadowOf(stack.get(j).get());
				ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
				if (next == null) continue;
				// Implicit intents, and Facebook's activities that would need its servers, are
				// printed instead of opened.
				if (next.intent.getComponent() == null || next.intent.getComponent().getClassName().startsWith("com.facebook.")) System.out.println("[Example] started (not opened) " + next.intent);
				else open(next.intent, next.requestCode);
			}
			// At most one started service is taken each round; an implicit one is only printed.
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && service.getComponent() == null) {
				System.out.println("[Example] started (not created) " + service);
			} else if (service != null) {
				System.out.println("[Example] start service " + service.getComponent().getClassName());
				// The service is created, then sent onStartCommand with flags 0 and start id 1.
				Robolectric.buildService((Class<? extends Service>) Class.forName(service.getComponent().getClassName()), service).create().startCommand(0, 1);
			}
			// Walking down from the top, each finished activity above the game is popped and
			// destroyed along with its request code.
			for (int j = stack.size() - 1; j > 0; j--) {
				Activity a = stack.get(j).get();
				if (!a.isFinishing()) continue;
				System.out.println("[Example] finished " + a.getClass().getName());
				stack.remove(j).pause().stop().destroy();
				int code = requestCodes.remove(j);
				// A non-negative request code hands the finished activity's result code and intent
				// to the activity just below.
				if (code >= 0) shadowOf(stack.get(j - 1).get()).callOnActivityResult(code, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
				// The activity below is restarted and resumed only when the popped one was the
				// top, which is when j equals the new size.
				if (j == stack.size()) stack.get(j - 1).restart().resume();
			}
			CharSequence toast = ShadowToast.getTextOfLatestToast();
			// Printed only when the latest toast is a different object from the one seen last
			// round.
			if (toast != null && toast != lastToast) System.out.println("[Example] toast: " + toast);
			lastToast = toast;
			// Real time passes, so HTTP threads can post their answers before the next round.
			Thread.sleep(50);
		}
	}
}
