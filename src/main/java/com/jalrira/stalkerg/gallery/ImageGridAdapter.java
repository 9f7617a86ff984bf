/*
 * Grid adapter that turns each picture's JSON object into a thumbnail cell. Each cell has its
 * dominant colour as the background, a play badge for GIFs and a score badge in the corner. New
 * cells are built in code and recycled cells are updated in place. Picasso loads the preview into
 * the first child. Display size and density are read once in the constructor.
 */
package com.jalrira.stalkerg.gallery;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageGridAdapter extends BaseAdapter {

    /**
     * Public backing list. getCount returns its size, so callers change it and then call
     * notifyDataSetChanged.
     */
    public ArrayList<JSONObject> items;
    private Context context;
    private Picasso picasso;
    int screenWidth, screenHeight;
    float density;
    GridView gridView;

    public ImageGridAdapter(Context context, GridView gv, Picasso _picassoInstance){
        this.context = context;
        picasso = _picassoInstance;
        items = new ArrayList<>();
        gridView = gv;

        Display display = ((WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE)).
                getDefaultDisplay();
        DisplayMetrics displaymetrics = new DisplayMetrics();
        display.getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
        // Density scales dp to pixels. The 5dp score padding becomes 10.5, truncated to 10 px,
        // when density is 2.0.
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject po = items.get(position);
        RelativeLayout result;

        try {
            // Each item needs a "color" array with red, green and blue at indexes 0 to 2, plus
            // "ext", "score_number" and "medium_preview". A missing key goes to the catch block.
            JSONArray color = po.getJSONArray("color");
            String ext = po.getString("ext");
            int r = color.getInt(0);
            int g = color.getInt(1);
            int b = color.getInt(2);

            // New cells get their children in order: 0 image, 1 play icon, 2 stats row with the
            // score text first. The recycle branch reads them by these indexes, so an empty cell
            // left by bad JSON is not reused.
            if (convertView == null || ((ViewGroup) convertView).getChildCount() == 0) {
                result = new RelativeLayout(this.context);
                result.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.MATCH_PARENT));

                ImageView image = new ImageView(this.context);
                image.setLayoutParams(new AbsListView.LayoutParams(MainActivity.thumbWidth, MainActivity.thumbHeight));
                // These params replace the MATCH_PARENT ones set just above, so each cell takes
                // the thumbnail size from MainActivity.
                result.setLayoutParams(new GridView.LayoutParams(MainActivity.thumbWidth, MainActivity.thumbHeight));

                result.setPadding(0, 0, 0, 0);
                result.setBackgroundColor(Color.rgb(r, g, b));

                result.addView(image);

                ImageView gifIcon = new ImageView(this.context);
                // The badge is kept even for non-GIF items, only hidden, so a recycled cell can
                // show it again for a GIF.
                if (!ext.equals(".gif")) {
                    gifIcon.setVisibility(View.GONE);
                }
                gifIcon.setImageResource(R.drawable.ic_play_circle_filled_white_48dp);

                ShapeDrawable back = new ShapeDrawable(new OvalShape());
                // Alpha 100 of 255 gives a translucent black disc behind the play icon. The stats
                // row below uses the same shade.
                back.getPaint().setColor(Color.argb(100, 0, 0, 0));
                back.getPaint().setStyle(Paint.Style.FILL);
                back.getPaint().setAntiAlias(true);

                // setBackground exists from API 16, one level above ICE_CREAM_SANDWICH_MR1. Older
                // devices use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    gifIcon.setBackground(back);
                } else {
                    gifIcon.setBackgroundDrawable(back);
                }

                RelativeLayout.LayoutParams paramsI = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                // Centred over the image with its own size, so it doesn't stretch to the cell.
                paramsI.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                gifIcon.setLayoutParams(paramsI);
                result.addView(gifIcon);

                LinearLayout statsLayout = new LinearLayout(this.context);
                statsLayout.setOrientation(LinearLayout.HORIZONTAL);

                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Bottom-right anchoring puts the score and star in the cell's lower right corner.
                params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                statsLayout.setLayoutParams(params2);
                statsLayout.setBackgroundColor(Color.argb(100, 0, 0, 0));

                TextView score = new TextView(this.context);
                score.setText(Integer.toString(po.getInt("score_number")));
                score.setPadding((int) (5 * this.density + 0.5f), 0, 0, 0);
                score.setTextColor(Color.WHITE);

                ImageView scoreStar = new ImageView(this.context);
                scoreStar.setImageResource(R.drawable.ic_star_white_24dp);
                scoreStar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                scoreStar.setPadding(0, 0, 0, 0);

                statsLayout.addView(score);
                statsLayout.addView(scoreStar);
                result.addView(statsLayout);

            } else {
                result = (RelativeLayout) convertView;
                // Colour, GIF badge and score are all reset here, because a recycled cell still
                // shows the values of the item it held before.
                result.setBackgroundColor(Color.rgb(color.getInt(0), color.getInt(1), color.getInt(2)));

                ImageView image = (ImageView) result.getChildAt(0);
                ImageView gif = (ImageView) result.getChildAt(1);

                if (ext.equals(".gif")) {
                    gif.setVisibility(View.VISIBLE);
                } else {
                    gif.setVisibility(View.GONE);
                }

                LinearLayout ll = (LinearLayout)result.getChildAt(2);
                TextView tv = (TextView)ll.getChildAt(0);
                tv.setText(Integer.toString(po.getInt("score_number")));
            }

            // Animated previews are shown through their static PNG variant
            String preview_link = po.getString("medium_preview");
            // The "image_adapter_list" tag groups these requests so they can be paused or
            // cancelled by tag. fit() scales the image to the ImageView's measured size.
            picasso.load(preview_link.replace(".gif", ".png"))
                    .fit()
                    .tag("image_adapter_list")
                    .into((ImageView) result.getChildAt(0));

        } catch (JSONException e) {
            e.printStackTrace();
            // On bad JSON this returns a childless layout, or the recycled view unchanged.
            if (convertView == null) {
                result = new RelativeLayout(this.context);
            } else {
                result = (RelativeLayout) convertView;
            }
        }
        return result;
    }
}
