// Stand-in for the Play Store's billing service, the binder that the store hands in for the app's
// bind intent. It sells the subscriptions in its own price list; nothing is owned until a test's own
// call to setOwned, so the app sees an unpaid user.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreStandIn extends IInAppBillingService.Stub {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_UNAVAILABLE = 4;

    private final Context context;
    private final Map<String, String> subscriptionPrices = new LinkedHashMap<>();
    private final ArrayList<String> owned = new ArrayList<>();

    public StoreStandIn(Context context) {
        this.context = context;
        subscriptionPrices.put("remove_ads_month", "$0.99");
        subscriptionPrices.put("remove_ads", "$7.99");
    }

    /** Marks a subscription bought; only tests call it. */
    public void setOwned(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if ("subs".equals(type) && subscriptionPrices.containsKey(sku)) {
                details.add(json("productId", sku, "type", type, "price", subscriptionPrices.get(sku)));
            }
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        if (!"subs".equals(type) || !subscriptionPrices.containsKey(sku)) {
            result.putInt("RESPONSE_CODE", RESULT_ITEM_UNAVAILABLE);
            return result;
        }
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("sku", sku).putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        // Owned SKUs are listed whatever type is asked for, and continuationToken is ignored; the
        // Play Store returns only purchases of the asked type.
        for (String sku : owned) {
            data.add(json("productId", sku, "packageName", packageName, "purchaseState", "0"));
            // An empty signature here, where the Play Store supplies a signature of the purchase
            // data.
            signatures.add("");
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", RESULT_OK);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    private static String json(String... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
