/*
 * Signs an account in. login() checks the two fields and fetches the account from the server's
 * login action on a worker thread. signedIn() then, on the main thread, saves the name and
 * password in preferences, records the account in AppController, and starts MyService and the chat
 * screen. The fields are prefilled from the values saved by the last sign-in.
 */
package com.app.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.app.model.Buddy;
import com.app.utils.Utils;
import com.fb.chat.R;

import java.io.IOException;

/**
 * The launcher: signs the account in with the chat server, then starts MyService and the chat
 * screen.
 */
public class LoginActivity extends Activity {

	EditText nameText;
	EditText passText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		nameText = findViewById(R.id.name);
		passText = findViewById(R.id.password);
		// getPreference returns an empty string for a missing key, so on first use both fields
		// start empty.
		nameText.setText(Utils.getPreference(this, "name"));
		passText.setText(Utils.getPreference(this, "pass"));
		findViewById(R.id.login).setOnClickListener(v -> login());
	}

	void login() {
		// The name is trimmed but the password is not, so spaces in a password count.
		String name = nameText.getText().toString().trim();
		String pass = passText.getText().toString();
		if (name.isEmpty() || pass.isEmpty()) {
			Toast.makeText(this, R.string.enter_name_password, Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread(() -> {
			try {
				Buddy account = MyService.fetch("login", Buddy.class, "name", name, "pass", pass);
				runOnUiThread(() -> signedIn(name, pass, account));
			} catch (IOException e) {
				e.printStackTrace();
				runOnUiThread(() -> Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show());
			}
		}).start();
	}

	private void signedIn(String name, String pass, Buddy account) {
		Utils.savePreference(this, "name", name);
		Utils.savePreference(this, "pass", pass);
		AppController app = AppController.getInstance();
		app.setAccountName(name);
		// Must be set before the chat screen starts, because ChatActivity.onCreate sends a null
		// account id back to sign-in.
		app.setAccountId(account.getUserId() + "");
		app.setCurrentBuddy(account);
		startService(new Intent(this, MyService.class));
		startActivity(new Intent(this, ChatActivity.class));
		finish();
	}
}
