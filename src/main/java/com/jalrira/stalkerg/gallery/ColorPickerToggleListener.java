/*
 * Shows the colour picker and its shade slider while the switch is checked and hides them
 * otherwise. Both views are looked up on the activity at each toggle.
 */
package com.jalrira.stalkerg.gallery;

import android.view.View;
import android.widget.CompoundButton;

import com.larswerkman.lobsterpicker.LobsterPicker;
import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;

class ColorPickerToggleListener implements CompoundButton.OnCheckedChangeListener {
    final FiltersActivity activity;

    ColorPickerToggleListener(FiltersActivity filtersActivity) {
        this.activity = filtersActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LobsterPicker picker = (LobsterPicker) activity.findViewById(R.id.picker);
        LobsterShadeSlider svbar = (LobsterShadeSlider) activity.findViewById(R.id.svbar);

        if (isChecked) {
            picker.setVisibility(View.VISIBLE);
            svbar.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden picker and slider take no space in the
            // layout.
            picker.setVisibility(View.GONE);
            svbar.setVisibility(View.GONE);
        }
    }
}
