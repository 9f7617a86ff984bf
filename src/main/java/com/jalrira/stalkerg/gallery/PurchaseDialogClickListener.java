/*
 * Starts a subscription purchase for the SKU at the tapped position. It asks the billing service
 * for a buy intent and, on a success code, launches the returned pending intent so the purchase
 * result comes back to the activity.
 */
package com.jalrira.stalkerg.gallery;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.Toast;

class PurchaseDialogClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
    final String[] skus;

    PurchaseDialogClickListener(MainActivity activity, String[] skus){
        this.activity = activity;
        this.skus = skus;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bundle buyIntentBundle = null;
        try {
            // which must be a valid index into skus, with one entry per dialog item; 3 is the
            // billing API version and subs the subscription item type.
            buyIntentBundle = activity.billingService.getBuyIntent(3, "com.jalrira.stalkerg.ap", skus[which], "subs", "blabla2dvavda3tritri");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (buyIntentBundle == null) {
            Toast.makeText(activity, "Error: Can't get bundle", Toast.LENGTH_LONG).show();
        } else {
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            if (pendingIntent != null) {
                int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
                // 0 is the billing API's success code; any other code ends the click without
                // feedback.
                if (responseCode == 0) {
                    try {
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
