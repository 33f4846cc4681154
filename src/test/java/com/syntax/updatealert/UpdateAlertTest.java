/*
 * Checks the update prompt end to end under Robolectric by starting MainActivity against a local
 * store page and reading the dialog it leaves behind. Each test lists a version and change notes
 * in a fresh PlayStore, then launches through one helper that points the check at that store and
 * drains the pending work. The tests then click a button or assert that no dialog appeared.
 */
package com.syntax.updatealert;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.syroro.highwaytrafficracer.MainActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import playstore.PlayStore;

@RunWith(RobolectricTestRunner.class)
public class UpdateAlertTest {

	static final String ID = "com.syroro.highwaytrafficracer";
	Activity activity;

	// Starts the app against the given store; returns the dialog it shows, or null.
	AlertDialog launch(PlayStore store) {
		// The store URL reaches the update check only through this system property, so it must be
		// set before the activity is built.
		System.setProperty("updatealert.url", store.url());
		// Makes AsyncTask bodies run inline on the calling thread, so the page fetch finishes
		// inside setup() and no background pool is involved.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the work the task posted back to the main looper; before this the dialog may not
		// exist yet.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	AlertDialog launchWithNewerVersion() throws IOException {
		PlayStore store = new PlayStore();
		// Two change notes here become the dialog message "Faster cars\nA night road\n", with each
		// note followed by a newline.
		store.list(ID, "1.0.1", "Faster cars", "A night road");
		return launch(store);
	}

	@Test
	public void newerVersionShowsChangesAndYesOpensTheStore() throws IOException {
		AlertDialog dialog = launchWithNewerVersion();
		assertTrue(dialog.isShowing());
		assertEquals("Upgrade Notice", shadowOf(dialog).getTitle());
		assertEquals("Faster cars\nA night road\n", shadowOf(dialog).getMessage());
		assertFalse(shadowOf(dialog).isCancelable());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=" + ID, intent.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void noClosesTheDialogAndStartsNothing() throws IOException {
		AlertDialog dialog = launchWithNewerVersion();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void yesOpensTheWebPageWhenNoAppTakesMarketLinks() throws IOException {
		AlertDialog dialog = launchWithNewerVersion();
		// With activity checking on, an intent that nothing resolves fails to start; only the web
		// page URL (store URL plus the id) is registered, so the market link cannot open.
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("updatealert.url") + ID));
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(page, new ResolveInfo());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void noDialogWhenTheStoreHasNothingNewer() throws IOException {
		// Each case builds a new store and relaunches, and the version is the assert message, so a
		// failure names the case.
		assertNull(launch(new PlayStore()));	// no listing (404)
		// no version element, the same version, an older, a shorter and a non-numeric one
		for (String version : new String[] {null, "1.0", "0.9", "1", "1.x"}) {
			PlayStore store = new PlayStore();
			store.list(ID, version, "Old change");
			assertNull(version, launch(store));
		}
	}
}
