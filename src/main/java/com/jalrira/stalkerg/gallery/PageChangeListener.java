/*
 * Reacts to pager events. It pauses Picasso requests tagged image_adapter_list while a page is
 * moving and resumes them when the pager is idle. It also mirrors the selected page into the
 * page-number field and counts selections in the activity to schedule interstitial ads and the
 * subscribe dialog. Ad work is only flagged on selection and carried out at the next idle state,
 * so loading or showing never starts mid-swipe.
 */
package com.jalrira.stalkerg.gallery;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.ads.AdRequest;

import java.util.Locale;

class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;
    boolean adPending;
    boolean adDisplayPending;

    PageChangeListener(MainActivity activity){
        this.activity = activity;
        this.adPending = false;
        this.adDisplayPending = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // With no Picasso instance the pending ad flags stay set until one exists.
        if (MainActivity.picasso != null) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                Log.v("SCROLL", "resumeTag");
                System.gc();
                MainActivity.picasso.resumeTag("image_adapter_list");

                if (adPending) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    MainActivity.interstitialAd.loadAd(adRequest);
                    adPending = false;
                }
                if (adDisplayPending) {
                    activity.showAd();
                    adDisplayPending = false;
                }
            } else {
                Log.v("SCROLL", "pauseTag");
                MainActivity.picasso.pauseTag("image_adapter_list");
            }
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Log.d("Pager", "onPageSelected, position = " + position);
        EditText editTextPage = (EditText) activity.findViewById(R.id.edit_text_page_number);
        if (editTextPage != null) {
            // The pager counts pages from 0 and the field shows them from 1, so position 4
            // displays 5; Locale.US keeps the digits ASCII.
            editTextPage.setText(String.format(Locale.US, "%d", position + 1));
        }

        Log.d("Pager", "ad_load_count = " + activity.adLoadCount);

        // Counts page changes: an ad is loaded at one count and shown at a later one
        if (!MainActivity.adsRemoved) {
            // Starting from 0, selections 1 to 8 raise the count to 8. The 9th flags a load and
            // moves the count to 9, and the 10th to 12th bring it to 12. The 13th resets it and
            // flags display, giving a 13-selection cycle.
            if (activity.adLoadCount == 8) {
                adPending = true;
                activity.adLoadCount++;
            } else if (activity.adLoadCount == 12) {
                Log.d("Pager", "display ad");
                activity.adLoadCount = 0;
                adDisplayPending = true;
            } else {
                activity.adLoadCount++;
            }

            // Starting from 0, the prompt dialog shows on every 40th selection. Neither counter
            // moves while adsRemoved is set.
            if (activity.pageChangeCount == 39) {
                activity.pageChangeCount = 0;
                activity.showSubscribeDialog();
            } else {
                activity.pageChangeCount++;
            }
        }
    }


}
