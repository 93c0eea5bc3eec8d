/*
 * Checks the three outcomes of ObbActivity for the expansion file main.1.<package>.obb in the
 * app's OBB directory. A readable zip is unzipped into the directory given in the "tarDir" extra,
 * and the activity finishes. A missing file brings up a dialog whose button opens the store page.
 * A file that cannot be opened makes the activity request storage permission, and refusing that
 * permission brings up another dialog. Mounted external storage is set up before each test.
 */
package com.sdk.sdkmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.jaldedex.jlsdk.SdkTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ObbActivityTest {

	private Context app;
	private File obb;
	private File tarDir;

	@Before
	public void mountStorage() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The OBB directory lives on external storage, which must be mounted for the activity to
		// reach it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.addExternalDir("sdcard");
		obb = new File(app.getObbDir(), "main.1." + app.getPackageName() + ".obb");
		obb.delete(); // the external dir outlives a test
		// A fresh empty temporary directory for each test receives the unzipped files.
		tarDir = Files.createTempDirectory("tarDir").toFile();
	}

	private ObbActivity start() {
		// tarDir goes in as an absolute path string in the "tarDir" extra.
		Intent intent = new Intent(app, ObbActivity.class).putExtra("tarDir", tarDir.getAbsolutePath());
		return Robolectric.buildActivity(ObbActivity.class, intent).setup().get();
	}

	@Test
	public void readableObbIsUnzippedIntoTarDirAndFinishes() throws Exception {
		// One entry at a nested path, so the unzip must create res/map under tarDir.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			zip.putNextEntry(new ZipEntry("res/map/level1.txt"));
			zip.write("level one".getBytes(StandardCharsets.UTF_8));
		}
		ObbActivity activity = start();
		// unzipped beside the main thread, under the progress dialog, which closes with the activity
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// The unzip runs off the main thread, so the test polls until the activity is finishing
		// and the dialog has closed.
		SdkTestSupport.waitFor(() -> activity.isFinishing() && !progress.isShowing());
		// The entry's bytes land at the same relative path under tarDir.
		assertEquals("level one", new String(Files.readAllBytes(new File(tarDir, "res/map/level1.txt").toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void missingObbShowsMarketDialogWhoseOkOpensMarket() {
		// No OBB file exists here, since @Before deleted it.
		ObbActivity activity = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.obb_tips_message), shadowOf(dialog).getMessage().toString());
		// The market dialog's action sits on the neutral button.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The click's effect is run through the main looper before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
	}

	@Test
	public void refusedStoragePermissionShowsPermissionDialog() {
		// An OBB that cannot be opened (here: a directory in its place; root reads any file) needs the
		// storage permission.
		obb.mkdirs();
		ObbActivity activity = start();
		// 401 is the request code the activity uses for its storage request.
		assertEquals(401, shadowOf(activity).getLastRequestedPermission().requestCode);
		String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		// Both permissions are reported as denied, in the form the system would use to answer.
		activity.onRequestPermissionsResult(401, permissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The refusal dialog shows the obb_tips_title string as its message.
		assertEquals(activity.getString(R.string.obb_tips_title), shadowOf(dialog).getMessage().toString());
	}
}
