/*
 * Opens the gallery searched by the tapped tag's name.
 */
package com.jalrira.stalkerg.gallery;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class TagClickListener implements View.OnClickListener {

    final PictureTagsFragment fragment;
    final PictureActivity activity;

    TagClickListener(PictureTagsFragment fragment, PictureActivity pictureActivity) {
        this.fragment = fragment;
        this.activity = pictureActivity;
    }

    @Override
    public void onClick(View v) {
        LinearLayout v_l = (LinearLayout) v;
        // The tag name is the first child of the row inflated in PictureTagsFragment.
        TextView name_v = (TextView)v_l.getChildAt(0);

        Intent intent = new Intent(activity, MainActivity.class);
        // SINGLE_TOP reuses the main screen if it is already on top of the task, delivering this
        // intent to it instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("org.example.ap.tag_name", name_v.getText().toString());
        fragment.startActivity(intent);
    }
}
