/*
 * Runs the app once to look at its first screen on a 400 by 720 dp xhdpi screen with native
 * graphics. It waits until the visible grid cells of page 0 have their images. It then prints the
 * toolbar title, the pager titles, the drawer texts and the cell count to standard output. Finally
 * it draws the decor view into an ARGB bitmap and saves it as PNG.
 */
package com.jalrira.stalkerg.gallery;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerTitleStrip;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: runs the app as its host would, under Robolectric (mvn -B test -Dtest=Start). The host's
 * part only: the site stand-in up, the store's binder handed in, MainActivity built through its
 * manifest entry. It prints the screen's visible texts and writes target/start.png of the window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Host.setUp();
        MainActivity activity = Host.launch();
        GridView grid = Host.grid(activity, 0);
        // Only children already laid out are checked, and each cell's first child is taken as its
        // ImageView; an empty grid passes at once.
        Host.waitUntil(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });

        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar)).getTitle());
        PagerTitleStrip strip = activity.findViewById(R.id.pagerTitleStrip);
        for (int i = 0; i < strip.getChildCount(); i++) {
            System.out.println("Title strip: " + ((TextView) strip.getChildAt(i)).getText());
        }
        printTexts("Drawer: ", activity.findViewById(R.id.left_drawer));
        System.out.println("Grid cells on page 1: " + grid.getCount());

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory; without a target folder the stream cannot
        // be opened and the test fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to target/start.png");
    }

    /**
     * Walks the tree depth first; a GONE view is skipped along with everything inside it, while
     * INVISIBLE views still print.
     */
    private static void printTexts(String label, View view) {
        if (view instanceof TextView && view.getVisibility() != View.GONE) {
            System.out.println(label + ((TextView) view).getText());
        } else if (view instanceof ViewGroup && view.getVisibility() != View.GONE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(label, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
