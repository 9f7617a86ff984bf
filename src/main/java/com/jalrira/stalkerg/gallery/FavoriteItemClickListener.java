/*
 * Opens the main gallery filtered to the signed-in user's favorites when a favorites row is
 * tapped. It passes the folder name too, except for the row titled with the "All favorites"
 * string, which leaves the folder unset and so covers every folder.
 */
package com.jalrira.stalkerg.gallery;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

class FavoriteItemClickListener implements AdapterView.OnItemClickListener {
    final FavoritesActivity activity;

    FavoriteItemClickListener(FavoritesActivity favoritesActivity) {
        this.activity = favoritesActivity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TextView tvItem = (TextView) view.findViewById(R.id.item_favorite_text);

        Intent intent = new Intent(activity, MainActivity.class);

        SharedPreferences sp = activity.getSharedPreferences("AuthFiles", Context.MODE_PRIVATE);
        // With no stored id the default -1 is sent, as the string "-1".
        int user_id = sp.getInt("user_id", -1);

        intent.putExtra("org.example.ap.search_favorite_by", Integer.toString(user_id));
        // The row is matched by its displayed text, so a folder whose name equals the
        // All_favorites string also gets no folder extra.
        if (!tvItem.getText().toString().equals(activity.getString(R.string.All_favorites))) {
            intent.putExtra("org.example.ap.search_favorite_folder", tvItem.getText().toString());
        }
        activity.startActivity(intent);
    }
}
