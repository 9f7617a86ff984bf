/*
 * Fragment that lists a picture's tags as tappable rows. Each row shows the tag name, coloured by
 * tag type, and its count. Tapping a row opens the gallery searched by that tag.
 */
package com.jalrira.stalkerg.gallery;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureTagsFragment extends Fragment {

    /**
     * Set only in onCreateView. addTags reads it, so it must be called after the fragment's view
     * exists and while the fragment is attached.
     */
    private View rootView;

    public PictureTagsFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_picture_tags, container, false);
        return rootView;
    }

    /**
     * Rows are appended to the layout, so calling this twice lists the tags twice. A JSONException
     * stops the loop, keeping the rows already added. The result is true in every case.
     */
    public boolean addTags(JSONObject picture, final PictureActivity picture_activity) {
        try {
            TypedValue outValue = new TypedValue();
            // Resolved once before the loop. Each row takes its resourceId as background, which
            // gives the theme's press feedback.
            getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);

            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.picture_tags_linear_layout);
            LayoutInflater li = picture_activity.getLayoutInflater();

            JSONArray tags_full = picture.getJSONArray("tags_full");

            for (int i = 0; i < tags_full.length(); i++) {
                JSONObject tag = tags_full.getJSONObject(i);
                int type = tag.getInt("type");
                int num = tag.getInt("num");
                String name = tag.getString("name");

                String colored_name;
                // Type 1 is blue, types 3, 5 and 6 are green, type 4 is orange italic, and any
                // other type is plain text.
                if (type == 1) {
                    colored_name = "<font color='#006699'>" + name + "</font>";
                } else if (type == 3 || type == 5 || type == 6) {
                    colored_name = "<font color='green'>" + name + "</font>";
                } else if (type == 4) {
                    colored_name = "<font color='#de6e00'><i>" + name + "</i></font>";
                } else {
                    colored_name = name;
                }

                LinearLayout tagContainer = (LinearLayout) li.inflate(R.layout.tag_list_item, null, false);
                tagContainer.setClickable(true);
                tagContainer.setBackgroundResource(outValue.resourceId);

                // tag_list_item must have the name text first and the count second.
                // TagClickListener reads the name from child 0.
                TextView tagText = (TextView)tagContainer.getChildAt(0);
                TextView tagCount = (TextView)tagContainer.getChildAt(1);

                tagText.setText(Html.fromHtml(colored_name));
                tagCount.setText(num + "");

                tagContainer.setOnClickListener(new TagClickListener(this, picture_activity));

                ll.addView(tagContainer);
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
