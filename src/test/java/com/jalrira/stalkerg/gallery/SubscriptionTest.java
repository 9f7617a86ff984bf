/*
 * Robolectric tests of the remove-ads subscription and of ad timing against StoreStandIn, which
 * sells remove_ads_month at $0.99 and remove_ads at $7.99. launchWithPrices waits for the
 * subscribe action to show. purchaseResult plays back the store's purchase screen returning to
 * onActivityResult with request code 1001. The tests assert on the static MainActivity.adsRemoved
 * and interstitialAd.
 */
package com.jalrira.stalkerg.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {
    @Before
    public void setUp() throws Exception {
        Host.setUp();
    }

    static MainActivity launchWithPrices() throws Exception {
        MainActivity main = Host.launch();
        Host.waitUntil(() -> main.findViewById(R.id.action_subscript).getVisibility() == View.VISIBLE);
        return main;
    }

    static void purchaseResult(MainActivity main, String data) {
        // 1001 is the request code the buy flow was started with, and RESPONSE_CODE 0 is the
        // store's RESULT_OK; between calls, only the purchase data JSON differs.
        main.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data));
    }

    @Test
    public void theSubscribeActionOffersBothPricesAndABuyRemovesAds() throws Exception {
        MainActivity main = launchWithPrices();
        Host.click(Host.drawer(main), R.id.action_subscript);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The two entries follow StoreStandIn's price list, with the month first.
        assertEquals(Arrays.asList("$0.99 per month", "$7.99 per year"), Arrays.asList(shadowOf(dialog).getItems()));
        // Item 1 is the yearly remove_ads; choosing it starts the store's buy intent for a result.
        shadowOf(dialog).clickOnItem(1);
        assertEquals(1001, shadowOf(main).getLastIntentSenderRequest().requestCode);

        purchaseResult(main, "{\"productId\":\"remove_ads\"}");
        assertTrue(MainActivity.adsRemoved);
    }

    @Test
    public void anOwnedSubscriptionHidesTheAction() throws Exception {
        // Marked before launch, so the store's getPurchases lists the monthly SKU from the start.
        Host.store.setOwned("remove_ads_month");
        MainActivity main = Host.launch();
        Host.waitUntil(() -> MainActivity.adsRemoved);
        assertEquals(View.GONE, main.findViewById(R.id.action_subscript).getVisibility());
    }

    @Test
    public void anOtherProductOrBadPurchaseDataRemovesNoAds() throws Exception {
        MainActivity main = launchWithPrices();
        purchaseResult(main, "{\"productId\":\"gold_coins\"}");
        assertFalse(MainActivity.adsRemoved);
        purchaseResult(main, "not json");
        assertEquals("Failed to parse purchase data.", ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.adsRemoved);
    }

    static void swipes(ViewPager pager, int count) {
        for (int i = 0; i < count; i++) {
            // The flag is whether the pager is on page 0, so the direction is chosen from the
            // current page each time.
            Host.swipe(pager, pager.getCurrentItem() == 0);
        }
    }

    @Test
    public void swipesLoadAnAdOnTheNinthShowItOnTheThirteenthAndPromptOnTheFortieth() throws Exception {
        MainActivity main = launchWithPrices();
        ViewPager pager = main.findViewById(R.id.pager);
        // Counted swipes: none of the first 8 loads an ad and the 9th does. The ad stays loaded
        // through the 12th, and the 13th shows it, since InterstitialAd.show clears loaded. Only
        // the 40th swipe, 27 after that, opens the subscribe dialog.
        swipes(pager, 8);
        assertFalse(MainActivity.interstitialAd.isLoaded());
        swipes(pager, 1);
        assertTrue(MainActivity.interstitialAd.isLoaded());
        swipes(pager, 3);
        assertTrue(MainActivity.interstitialAd.isLoaded());
        swipes(pager, 1);
        assertFalse(MainActivity.interstitialAd.isLoaded());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        swipes(pager, 26);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        swipes(pager, 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(main.getString(R.string.subscribe_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void withAdsRemovedSwipesLoadNoAdAndNoPrompt() throws Exception {
        MainActivity main = launchWithPrices();
        MainActivity.adsRemoved = true;
        swipes(main.findViewById(R.id.pager), 40);
        assertFalse(MainActivity.interstitialAd.isLoaded());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Both counters staying 0 shows that, with ads removed, the swipes are not counted at all.
        assertEquals(0, main.adLoadCount + main.pageChangeCount);
    }
}
