/*
 * Builds a sign-in form in code and, on each tap, sends the email and password to the login
 * service. A reply without a usable user id shows the server's message and keeps the form.
 * Otherwise the ids go into the user table and shared preferences, the uuid's purchases and
 * subscriptions are copied into the local database off the main thread, and only then does the
 * activity finish.
 */
package com.evrorex.pcmagazine;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dci.evrorex.amazon.DynamoDB;
import com.dci.evrorex.apis.EvrorexService;
import com.dci.evrorex.jncrypt.Security;
import com.newstand.db.DbHelper;
import com.newstand.model.User;
import com.newstand.utils.Constants;
import com.newstand.utils.Utility;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** Signs in with email and password; stores the user and their purchases and subscriptions. */
public class LoginActivity extends Activity {
    EditText email;
    EditText password;
    Button signIn;
    TextView error;
    private DbHelper db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened before any tap can reach signIn, which writes through it both in the callback and
        // on a background thread.
        db = new DbHelper(this).open();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        email = new EditText(this);
        email.setHint("Email");
        email.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email);
        password = new EditText(this);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(password);
        signIn = new Button(this);
        signIn.setText("Sign in");
        layout.addView(signIn);
        error = new TextView(this);
        error.setTextColor(0xFFC62828);
        layout.addView(error);
        setContentView(layout);

        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
    }

    /**
     * Each tap sends a new request with the fields' current text.
     */
    private void signIn() {
        EvrorexService.getNormalServices(this).login(email.getText().toString(), password.getText().toString(), new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // A null user id and an id for which Security.getD gives an empty string both
                // count as a rejected login, so no row or preference is written.
                String uid = user.getUserId() == null ? "" : Security.getD(user.getUserId(), "");
                if (uid.equals("")) {
                    error.setText(user.getMessage());
                    return;
                }
                // The uuid keys the purchase and subscription lookups below.
                final String uuid = Security.getD(user.getUuid(), "");
                ContentValues values = new ContentValues();
                values.put("user_id", uid);
                values.put("uuid", uuid);
                values.put("email", user.getEmail());
                values.put("is_publisher", user.getIsPublisher());
                values.put("country_code", user.getCountryCode());
                // Writes into the single user row (id 1), so a new login overwrites the previous
                // user's id, uuid, email, publisher flag and country code.
                db.insert_UserDetails(values);
                Utility.SharedPreferenceUtility prefs = Utility.SharedPreferenceUtility.getInstance(LoginActivity.this);
                prefs.putString("uid", uid);
                prefs.putString("uuid", uuid);
                prefs.putString("email", user.getEmail());
                prefs.putString(Constants.isNewUser, "0");
                // Runs on the thread pool rather than the serial executor, so it is not queued
                // behind other AsyncTasks; both inserts complete before onPostExecute closes the
                // screen.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        DynamoDB ddb = new DynamoDB(LoginActivity.this);
                        db.insert_Purchase_Magazines(ddb.getPurchasedMagazines(uuid, "0"));
                        db.insert_Subscribed_Magazines(ddb.getSubscribedMagazines(uuid, "0"));
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        finish();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void failure(RetrofitError e) {
                // The screen stays open with the entered text, so the user can try again.
                error.setText(R.string.please_check_your_internet);
            }
        });
    }
}
