/*
 * Checks whether a newer version of the running app is listed on its store page and offers an
 * upgrade if so. The constructor reads the installed versionName, appends the package name to the
 * store URL and starts DataFetch. DataFetch downloads the page off the main thread with Jsoup,
 * scrapes the listed version and recent-change text into fields, and compares versions.
 * onPostExecute then shows the dialog on the UI thread, which reads updateText and URL.
 */
package com.syntax.updatealert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.StringTokenizer;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class UpdateAlert extends Activity {

	static final String TAG = "UpdateAlert";
	/**
	 * A system property can replace the base page address; the constructor appends the package
	 * name.
	 */
	String URL=System.getProperty("updatealert.url", "https://play.google.com/store/apps/details?id=");
	String currentVersion;
	String latestVersion;
	String updateText="";
	private Context context;

	private final Activity activity;


	public UpdateAlert(Activity activity){

		Log.e("test","UpdateChecker method called from Activity");
		this.activity = activity;
		this.context=activity.getApplicationContext();

		URL += context.getPackageName();

		try {
			currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 

		new DataFetch().execute();
	}



	private class DataFetch extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				// This blocking network fetch is the reason the check runs in doInBackground.
				Document document = Jsoup.connect(URL).get();

				Element version = document.select("div[itemprop=softwareVersion]").first();
				if(version == null){
					return false;
				}
				latestVersion = version.ownText();

				Elements changes = document.select("div.recent-change");	

				for(Element change: changes ){

					// Each recent-change entry is added as its own line, and the joined text
					// becomes the dialog message.
					updateText = updateText + change.text() + "\n";

				}

				// pad two-part versions such as "1.2" to three parts
				if(currentVersion.length() == 3){
					// Only three-character strings such as "1.2" are padded; "1.10" stays as it
					// is, but the loop below still treats its missing part as 0.
					currentVersion += ".0";
				}
				if(latestVersion.length() == 3){
					latestVersion += ".0";
				}

				StringTokenizer tokenizerL = new StringTokenizer(latestVersion, ".");
				StringTokenizer tokenizerC = new StringTokenizer(currentVersion, ".");

				// A part that one version lacks counts as 0.
				while(tokenizerC.hasMoreTokens() || tokenizerL.hasMoreTokens()){

					// Parts are compared numerically from left to right, and the first unequal
					// pair decides. For current "1.2" and latest "1.3", both become three parts: 1
					// equals 1, then 2 < 3 gives true. If every part is equal, the loop ends and
					// the method returns false.
					String tC = tokenizerC.hasMoreTokens() ? tokenizerC.nextToken() : "0";
					String tL = tokenizerL.hasMoreTokens() ? tokenizerL.nextToken() : "0";
					if(Integer.parseInt(tC) < Integer.parseInt(tL)){
						return true;
					} else if(Integer.parseInt(tC) > Integer.parseInt(tL)){
						return false;
					} 	
				}
			} catch (IOException | NumberFormatException e) {
				// A failed fetch or a non-numeric version part is logged and reported as "no
				// update".
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			Log.e(TAG, "\nlatestVersion: "+latestVersion+ "\nUpdate text: "+updateText);
			if(result == true){
				show_dialog_you_are_not_updated();
			} else {
				Log.e(TAG, "Application upto date");
			}
		}

	}


	private void show_dialog_you_are_not_updated() {

		// The dialog is built on the Activity because it needs a window to attach to.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

        // set title
		alertDialogBuilder.setTitle("Upgrade Notice");

        // set dialog message

		alertDialogBuilder
		.setMessage(updateText)
		.setCancelable(false)

		.setNegativeButton("NO",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			}
		})

		.setPositiveButton("YES",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int id) {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException e) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL)));
				}
				dialog.cancel();
			}
		});

        // create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
		alertDialog.show();

	}

}
