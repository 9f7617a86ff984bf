/*
 * Keeps the activity's billingService field in step with the billing service binding: it is set on
 * connect and cleared to null on disconnect.
 */
package com.jalrira.stalkerg.gallery;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection {
    final MainActivity activity;

    BillingServiceConnection(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.billingService = null;

    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        activity.billingService = IInAppBillingService.Stub.asInterface(service);

        // asInterface returns null for a null binder, so the purchase query starts only when there
        // is a live proxy.
        if (activity.billingService != null) {
            activity.new PurchaseQueryTask().execute(new String[0]);
        }

    }
}
