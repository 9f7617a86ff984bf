/*
 * Edits the search filters and hands them to MainActivity as intent extras, and reads the same
 * extras back to restore the controls. restoreFilters runs from onCreate and onNewIntent.
 * onOptionsItemSelected, on the done item, reads every control and starts MainActivity with the
 * values. The string codes written for sort order and recency are the ones restoreFilters maps
 * back, so the two methods must change together. tagName passes the tag from the incoming intent
 * to the outgoing one unchanged.
 */
package com.jalrira.stalkerg.gallery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.larswerkman.lobsterpicker.LobsterPicker;
import com.larswerkman.lobsterpicker.sliders.LobsterShadeSlider;

public class FiltersActivity extends AppCompatActivity {
    /**
     * Copied from the incoming extra, so it becomes null when the intent has none, and is sent
     * back untouched.
     */
    private String tagName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        Toolbar myChildToolbar =  (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(myChildToolbar);

        Intent intent = getIntent();

        CheckBox resolutionLock = (CheckBox) this.findViewById(R.id.wallpapers_search);
        CheckBox colorsearch = (CheckBox) this.findViewById(R.id.color_search);

        resolutionLock.setOnCheckedChangeListener(new ResolutionLockListener(this));

        LobsterPicker lobsterPicker = (LobsterPicker) findViewById(R.id.picker);
        LobsterShadeSlider shadeSlider = (LobsterShadeSlider) findViewById(R.id.svbar);
        // Adding the shade slider as a decorator ties it to the picker's color.
        lobsterPicker.addDecorator(shadeSlider);
        lobsterPicker.setColorHistoryEnabled(true);
        colorsearch.setOnCheckedChangeListener(new ColorPickerToggleListener(this));

        // Restoring after the listeners are attached means the setChecked calls in restoreFilters
        // also fire those listeners whenever they change a box's state.
        restoreFilters(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The existing instance is reused. Controls whose extra is absent keep their current
        // state; the extension boxes, for example, are only ever checked here, never unchecked.
        restoreFilters(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.filters_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int id = item.getItemId();

        if (id == R.id.filters_action_done) {
            ret = true;
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("org.example.ap.tag_name", tagName);

            RadioGroup sorted_group = (RadioGroup) findViewById(R.id.sorted_by_group);
            // The checked button's id picks the code; the same id-to-code pairs are read back in
            // restoreFilters.
            RadioButton button = (RadioButton) findViewById(sorted_group.getCheckedRadioButtonId());
            if(button.getId() == R.id.sort_by_date){
                intent.putExtra("org.example.ap.search_sort_by", "date");
            } else if(button.getId() == R.id.sort_by_date_revers){
                intent.putExtra("org.example.ap.search_sort_by", "date_r");
            } else if(button.getId() == R.id.sort_by_rating){
                intent.putExtra("org.example.ap.search_sort_by", "rating");
            } else if(button.getId() == R.id.sort_by_downloads){
                intent.putExtra("org.example.ap.search_sort_by", "views");
            } else if(button.getId() == R.id.sort_by_size){
                intent.putExtra("org.example.ap.search_sort_by", "size");
            }

            RadioGroup how_recent_group = (RadioGroup) findViewById(R.id.how_recent_group);
            button = (RadioButton) findViewById(how_recent_group.getCheckedRadioButtonId());
            // Recency codes are 0 for anytime, 3 for a day, 1 for a week and 2 for a month,
            // matching the checks in restoreFilters.
            if(button.getId() == R.id.recent_anytime){
                intent.putExtra("org.example.ap.search_how_recent", "0");
            } else if(button.getId() == R.id.recent_past_day){
                intent.putExtra("org.example.ap.search_how_recent", "3");
            } else if(button.getId() == R.id.recent_past_week){
                intent.putExtra("org.example.ap.search_how_recent", "1");
            } else if(button.getId() == R.id.recent_past_month){
                intent.putExtra("org.example.ap.search_how_recent", "2");
            }

            EditText resolution_width = (EditText) findViewById(R.id.resolution_width);
            EditText resolution_height = (EditText) findViewById(R.id.resolution_height);

            // Sent as raw text, which may be empty; nothing here parses or checks it.
            intent.putExtra("org.example.ap.search_res_x", resolution_width.getText().toString());
            intent.putExtra("org.example.ap.search_res_y", resolution_height.getText().toString());

            CheckBox wallpaper = (CheckBox) findViewById(R.id.wallpapers_search);

            intent.putExtra("org.example.ap.wallpapers_search", wallpaper.isChecked());

            CheckBox ext_jpg = (CheckBox) findViewById(R.id.ext_jpg);
            CheckBox ext_png = (CheckBox) findViewById(R.id.ext_png);
            CheckBox ext_gif = (CheckBox) findViewById(R.id.ext_gif);

            // Each extension is sent only when its box is checked, and restoreFilters treats a
            // missing extra as unchecked.
            if(ext_jpg.isChecked()) {
                intent.putExtra("org.example.ap.search_ext_jpg", "jpg");
            }
            if(ext_png.isChecked()) {
                intent.putExtra("org.example.ap.search_ext_png", "png");
            }
            if(ext_gif.isChecked()) {
                intent.putExtra("org.example.ap.search_ext_gif", "gif");
            }
            CheckBox colorsearch = (CheckBox) findViewById(R.id.color_search);
            if(colorsearch.isChecked()) {
                LobsterPicker lobsterPicker = (LobsterPicker) findViewById(R.id.picker);
                int colr = lobsterPicker.getColor();
                // Packed as "r_g_b_150": for example, pure red 0xFFFF0000 becomes "255_0_0_150".
                // restoreFilters reads back only the first three parts.
                intent.putExtra("org.example.ap.search_color",
                        String.format("%d_%d_%d_150", Color.red(colr), Color.green(colr), Color.blue(colr)));
            }
            startActivity(intent);
        }

        // Items other than done go to the default handling.
        return ret ? true : super.onOptionsItemSelected(item);
    }

    private void restoreFilters(Intent intent){
        tagName = intent.getStringExtra("org.example.ap.tag_name");

        String str = intent.getStringExtra("org.example.ap.search_sort_by");
        // An unknown or missing code leaves the group's current selection as it is.
        if (str != null){
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.sorted_by_group);
            if(str.equals("date")){
                radioGroup.check(R.id.sort_by_date);
            }else if(str.equals("date_r")){
                radioGroup.check(R.id.sort_by_date_revers);
            }else if(str.equals("rating")){
                radioGroup.check(R.id.sort_by_rating);
            }else if(str.equals("views")){
                radioGroup.check(R.id.sort_by_downloads);
            }else if(str.equals("size")){
                radioGroup.check(R.id.sort_by_size);
            }
        }
        str = intent.getStringExtra("org.example.ap.search_how_recent");
        if (str != null){
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.how_recent_group);
            if(str.equals("0")){
                radioGroup.check(R.id.recent_anytime);
            }else if(str.equals("3")){
                radioGroup.check(R.id.recent_past_day);
            }else if(str.equals("1")){
                radioGroup.check(R.id.recent_past_week);
            }else if(str.equals("2")){
                radioGroup.check(R.id.recent_past_month);
            }
        }

        String resolution_x = intent.getStringExtra("org.example.ap.search_res_x");
        String resolution_y = intent.getStringExtra("org.example.ap.search_res_y");
        EditText resolution_width = (EditText) findViewById(R.id.resolution_width);
        EditText resolution_height = (EditText) findViewById(R.id.resolution_height);
        if (resolution_x != null) {
            resolution_width.setText(resolution_x);
        }
        if (resolution_y != null) {
            resolution_height.setText(resolution_y);
        }

        CheckBox wallpaper = (CheckBox) findViewById(R.id.wallpapers_search);
        // A missing extra reads as false, so the wallpaper box is unchecked.
        wallpaper.setChecked(intent.getBooleanExtra("org.example.ap.wallpapers_search", false));

        String ext_jpg = intent.getStringExtra("org.example.ap.search_ext_jpg");
        String ext_png = intent.getStringExtra("org.example.ap.search_ext_png");
        String ext_gif = intent.getStringExtra("org.example.ap.search_ext_gif");

        CheckBox jpg = (CheckBox) findViewById(R.id.ext_jpg);
        CheckBox png = (CheckBox) findViewById(R.id.ext_png);
        CheckBox gif = (CheckBox) findViewById(R.id.ext_gif);

        if (ext_jpg != null) {
            jpg.setChecked(true);
        }
        if (ext_png != null) {
            png.setChecked(true);
        }
        if (ext_gif != null) {
            gif.setChecked(true);
        }

        CheckBox colorsearch = (CheckBox) findViewById(R.id.color_search);
        str = intent.getStringExtra("org.example.ap.search_color");

        // An empty string is treated as no color, which unchecks color search.
        if(str != null && !str.equals("")){
            // "255_0_0_150" splits into four parts; only the first three are parsed, so a fourth
            // or later part has no effect.
            String[] colors = str.split("_");
            int colorx = Color.rgb(Integer.parseInt(colors[0]), Integer.parseInt(colors[1]), Integer.parseInt(colors[2]));

            LobsterPicker lobsterPicker = (LobsterPicker) findViewById(R.id.picker);
            LobsterShadeSlider shadeSlider = (LobsterShadeSlider) findViewById(R.id.svbar);
            lobsterPicker.setColor(colorx);
            // Also recorded in the picker's history, so the restored color is offered there.
            lobsterPicker.setHistory(colorx);

            lobsterPicker.setVisibility(View.VISIBLE);
            shadeSlider.setVisibility(View.VISIBLE);
            colorsearch.setChecked(true);
        } else {
            colorsearch.setChecked(false);
        }
    }
}
