/*
 * Shows the stored sign-in state, with one button that either opens LoginActivity or signs out.
 * The state is read again on every resume, so returning from a successful login shows the new
 * email. Signing out blanks the user row and the matching preferences, then redraws the screen in
 * place.
 */
package com.evrorex.pcmagazine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.newstand.db.DbHelper;
import com.newstand.model.UserDetails;
import com.newstand.utils.Utility;

/** Shows who is signed in and signs in or out. Always returns 104, so the bookmarks redraw. */
public class SettingsScreenNew extends Activity {
    TextView status;
    Button action;
    private DbHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new DbHelper(this).open();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        status = new TextView(this);
        layout.addView(status);
        action = new Button(this);
        layout.addView(action);
        setContentView(layout);
        // Set once at creation and not changed here, so back, finish or any other exit delivers
        // 104 to the caller.
        setResult(104);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on each resume; the listener below captures this snapshot and is replaced every
        // time.
        final UserDetails user = db.getUserDetails();
        status.setText(user.isLoggedIn() ? "Signed in as " + user.getEmail() : "Not signed in");
        action.setText(user.isLoggedIn() ? "Sign out" : "Sign in");
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user.isLoggedIn())
                    signOut();
                else
                    startActivity(new Intent(SettingsScreenNew.this, LoginActivity.class));
            }
        });
    }

    private void signOut() {
        ContentValues values = new ContentValues();
        for (String column : new String[]{"user_id", "uuid", "email"})
            values.put(column, "");
        // country_code is left as it was; only the id, uuid and email columns are blanked and the
        // publisher flag is reset.
        values.put("is_publisher", "0");
        db.insert_UserDetails(values);
        Utility.SharedPreferenceUtility prefs = Utility.SharedPreferenceUtility.getInstance(this);
        for (String key : new String[]{"uid", "uuid", "email"})
            prefs.putString(key, "");
        // Called directly to refresh the status line and the button from the now-blank user row.
        onResume();
    }
}
