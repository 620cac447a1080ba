/*
 * Runs the whole claim from its constructor. It reads the stored user and, for a signed-in user,
 * sends the claim with the user id. In the callback, when the answer's flag is "1", it stores the
 * returned window as one subscription, then refreshes whichever tab views exist and the purchase
 * list.
 */
package com.newstand.tasks;

import android.content.Intent;
import android.widget.Toast;

import com.amazonaws.util.IOUtils;
import com.dci.evrorex.apis.EvrorexService;
import com.evrorex.pcmagazine.LoginActivity;
import com.evrorex.pcmagazine.MainActivity;
import com.evrorex.pcmagazine.R;
import com.newstand.db.DbHelper;
import com.newstand.model.SubscribedMagazines;
import com.newstand.model.UserDetails;

import org.json.JSONObject;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Claims the free month for the signed-in user (LoginActivity when nobody is signed in). The
 * granted subscription is stored, the open edition tabs are redrawn and MainActivity's access
 * lists are rebuilt, so the editions of that month show and download at once. The wait dialog is always dismissed.
 */
public class ClaimFreeTrial {

    public ClaimFreeTrial(final MainActivity activity, final String magId) {
        // The callback captures this same open helper and later uses it to store the subscription.
        final DbHelper db = new DbHelper(activity).open();
        final UserDetails user = db.getUserDetails();
        // Returns before any network call. The dialog is dismissed here because no callback will
        // run to dismiss it.
        if (!user.isLoggedIn()) {
            activity.dismissDialog();
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        EvrorexService.getNormalServices(activity).claimFreeTrial(magId, user.getUserID(), new Callback<Response>() {
            @Override
            public void success(Response response, Response raw) {
                try {
                    // The body is parsed as one JSON object. A missing "flag" or "message" key
                    // throws and skips straight to dismissing the dialog, with no toast.
                    JSONObject answer = new JSONObject(IOUtils.toString(response.getBody().in()));
                    if (answer.getString("flag").equals("1")) {
                        SubscribedMagazines subscription = new SubscribedMagazines();
                        subscription.uuid = user.getUuID();
                        subscription.mag_id = magId;
                        // Both dates are stored as the server's strings, with no parsing.
                        subscription.start_date = answer.getString("start_date");
                        subscription.end_date = answer.getString("end_date");
                        ArrayList<SubscribedMagazines> list = new ArrayList<SubscribedMagazines>();
                        list.add(subscription);
                        // Stored before any of the refresh calls below run.
                        db.insert_Subscribed_Magazines(list);
                        // Each of these views may be absent, so only the ones that exist are
                        // refreshed.
                        if (activity.issueDetails != null)
                            activity.issueDetails.refreshUiForpurchase();
                        if (activity.specialIssueView != null)
                            activity.specialIssueView.notifyGridForUpdate();
                        if (activity.purchaseView != null)
                            activity.purchaseView.updatePurchase();
                        activity.getPurchaseList();
                    }
                    // The server's message is shown whether or not the claim was granted.
                    Toast.makeText(activity, answer.getString("message"), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.dismissDialog();
            }

            @Override
            public void failure(RetrofitError error) {
                // Any Retrofit failure shows the internet message, not only a lost connection.
                Toast.makeText(activity, activity.getString(R.string.please_check_your_internet), Toast.LENGTH_LONG).show();
                activity.dismissDialog();
            }
        });
    }
}
