/*
 * Base activity that gives subclasses a shared options menu and the actions behind it: an about
 * dialog, store rating, sharing, support email, a developer page, logout and exit confirmation. It
 * also has helpers that show or hide a loading cover. openMenu builds a dialog of MenuItem rows
 * and dispatches the tapped row by position to one of these methods. Logout and restartToLogin
 * both end the session through AppController.resetState and start LoginActivity in a new, cleared
 * task. The loading helpers need the subclass layout to contain the cover views they look up.
 */
package com.app.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.app.adapter.MenuAdapter;
import com.app.model.MenuItem;
import com.app.utils.Utils;
import com.fb.chat.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BaseActivity extends Activity {

	AdView adView;
	AlertDialog menuDialog;
	public AdRequest adRequest;

	public void openMenu(View v) {
		// Array order is the position each row gets in the list, and the switch below maps those
		// positions to actions, so reordering one means reordering the other.
		MenuItem[] menu = new MenuItem[] {

		new MenuItem(R.drawable.ic_about, getString(R.string.about)),
				new MenuItem(R.drawable.ic_rate, getString(R.string.rate_5_stars_thank_you_)),
				new MenuItem(R.drawable.ic_share, getString(R.string.share)),
				new MenuItem(R.drawable.ic_feedback, getString(R.string.feedback)),
				new MenuItem(R.drawable.ic_other_apps, getString(R.string.other_app)),
				new MenuItem(R.drawable.ic_logout_account, getString(R.string.logout)) };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		MenuAdapter adapter = new MenuAdapter(this, menu);
		// Passing -1 leaves no row checked at first; after a tap the list reports that row as
		// checked, which the listener reads instead of its which argument.
		builder.setTitle("")
				.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						AlertDialog alert = (AlertDialog) dialog;
						int i = alert.getListView().getCheckedItemPosition();
						switch (i) {
						case 0:
							showAbout();
							break;

						case 1:
							rateApp();
							break;
						case 2:
							shareApp();
							break;
						case 3:
							contactSupport();
							break;
						case 4:
							openDeveloperPage();
							break;
						case 5:
							logout();

							break;
						default:
							break;
						}

					}
				});
		// Empty listener, so cancelling by back or an outside touch just closes the menu.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});
		menuDialog = builder.create();
		menuDialog.setCanceledOnTouchOutside(true);
		menuDialog.show();

	}

	public void showAbout() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		// Stays empty if the package lookup throws, giving a title of About (version ).
		String versionName = "";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.setTitle("About (version " + versionName + ")");

		builder.setMessage(getString(R.string._a_super_lightweight));
		TextView text = new TextView(this);
		builder.setView(text);

		builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();

	}

	public void logout() {
		// Clears the saved pass preference and all WebView cookies and stops MyService before
		// resetting in-memory state. The new task flags drop the old back stack, and finish closes
		// this activity as well.
		Utils.savePreference(getBaseContext(), "pass", null);

		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		Intent i = new Intent(this, MyService.class);
		stopService(i);

		AppController.getInstance().resetState();
		i = new Intent(getBaseContext(), LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
		finish();
	}

	public void rateApp() {

		// Try Google play
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Catching Exception covers a missing market handler and any other failure of
		// startActivity, both of which lead to the web fallback.
		try {
			startActivity(intent);
		} catch (Exception e) {

			// Google play not available, open the browser
			intent = new Intent(Intent.ACTION_VIEW,

					Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
			startActivity(intent);
		}
	}

	public void contactSupport() {

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.email_support) });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.support));

		// Add data to the intent, the receiving app will decide
		// what to do with it.
		emailIntent.setType(getString(R.string.plain_text));
		// Recipient and subject come from string resources; the body starts empty.
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		startActivity(emailIntent);
	}

	/**
	 * Unlike logout, it keeps the saved preference, cookies and service, and does not finish this
	 * activity.
	 */
	public void restartToLogin() {
		AppController.getInstance().resetState();
		Intent i = new Intent(getBaseContext(), LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(i);
	}

	public void shareApp() {
		String sharingSubject = getString(R.string.msg_share);
		String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, sharingSubject);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
		// The chooser lets the user pick the target app; the shared text is the store listing link
		// for this package.
		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share)));
	}

	public void openDeveloperPage() {

		// Try Google play
		Uri uri = Uri.parse("market://developer?id=" + "SampleStudio");
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Same fallback as rateApp: a failed market launch leads to the web developer page.
		try {
			startActivity(intent);
		} catch (Exception e) {

			// Google play not available, open the browser
			intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/developer?id=" + "SampleStudio"));
			startActivity(intent);
		}
	}

	public void confirmExit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(getString(R.string.confirm_exit)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});

		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Shows the cover with its spinner and hides the retry and not-found views. Each id must exist
	 * in the current layout, since findViewById returns null otherwise and the call would throw.
	 */
	public void showLoading() {
		findViewById(R.id.status_cover).setVisibility(View.VISIBLE);
		findViewById(R.id.cover_loading).setVisibility(View.VISIBLE);
		findViewById(R.id.cover_retry).setVisibility(View.GONE);
		findViewById(R.id.not_found).setVisibility(View.GONE);
	}

	public void hideLoading() {
		// Only the outer cover is hidden; the inner views keep the visibility showLoading gave
		// them.
		findViewById(R.id.status_cover).setVisibility(View.GONE);
	}
}
