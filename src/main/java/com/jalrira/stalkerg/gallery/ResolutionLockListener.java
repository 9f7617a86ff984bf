/*
 * Locks the resolution fields to the device's screen size while the switch is checked and unlocks
 * them when it is unchecked.
 */
package com.jalrira.stalkerg.gallery;

import android.graphics.Point;
import android.view.Display;
import android.widget.CompoundButton;
import android.widget.EditText;

class ResolutionLockListener implements CompoundButton.OnCheckedChangeListener {
    final FiltersActivity activity;

    ResolutionLockListener(FiltersActivity filtersActivity) {
        this.activity = filtersActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EditText resolution_width = (EditText) activity.findViewById(R.id.resolution_width);
        EditText resolution_height = (EditText) activity.findViewById(R.id.resolution_height);

        if (isChecked) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            // getSize gives the display size in pixels. On a 1080x1920 screen the fields become
            // "1080" and "1920".
            display.getSize(size);
            int screen_width = size.x;
            int screen_height = size.y;

            resolution_width.setText(Integer.toString(screen_width));
            resolution_height.setText(Integer.toString(screen_height));
            resolution_width.setEnabled(false);
            resolution_height.setEnabled(false);
        } else {
            // The screen values stay in the fields after unlocking, so the user edits from them.
            resolution_width.setEnabled(true);
            resolution_height.setEnabled(true);
        }
    }
}
