/*
 * Unit tests of helpers checked apart from a running app: RoundedTransformation's circle cut,
 * NonHiddenFileFilter, FileSizeFormatter, MainActivity.computeGrid's static grid sizes, and
 * ImageGridAdapter's cell reuse. GraphicsMode NATIVE makes Robolectric draw real pixels, which the
 * bitmap checks read back.
 */
package com.jalrira.stalkerg.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerTitleStrip;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/** The rules that the jobs rest on, and those of the two classes that nothing calls yet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    /**
     * The Robolectric application serves as the context for the views and the adapter.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void roundedTransformationCutsACircleWithABorderForEachBitmap() {
        RoundedTransformation rounded = new RoundedTransformation(0, 0, Color.BLUE);
        Bitmap source = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        // transform recycles its source, so the caller must not use the source again. The result
        // keeps the centre, is transparent in the corner and has the border colour near the edge.
        // Or-ing in 0xFF000000 ignores alpha, so a partly transparent border pixel still equals
        // blue.
        Bitmap out = rounded.transform(source);
        assertTrue(source.isRecycled());
        assertEquals(Color.RED, out.getPixel(50, 50));
        assertEquals(0, out.getPixel(1, 1));
        assertEquals(Color.BLUE, out.getPixel(50, 2) | 0xFF000000);
        // key must change with the second constructor argument, so Picasso's cache keeps the
        // results apart.
        assertNotEquals(rounded.key(), new RoundedTransformation(0, 4, Color.BLUE).key());

        // The same instance must not keep the first bitmap's size: (100, 40) lies 60 from the
        // centre, which is outside a circle that fits 100 pixels but inside this bitmap's circle.
        Bitmap big = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.RED);
        // This one's own radius: 98 around its centre.
        assertEquals(Color.RED, rounded.transform(big).getPixel(100, 40));
    }

    @Test
    public void onlyFilesWhoseNameHasNoLeadingDotPass() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        NonHiddenFileFilter filter = new NonHiddenFileFilter();
        assertTrue(filter.accept(Files.createFile(dir.toPath().resolve("a.png")).toFile()));
        assertFalse(filter.accept(Files.createFile(dir.toPath().resolve(".nomedia")).toFile()));
        // A directory is rejected even though its name has no leading dot, so the filter also
        // requires a plain file.
        assertFalse(filter.accept(Files.createDirectory(dir.toPath().resolve("sub")).toFile()));
    }

    @Test
    public void fileSizesRoundHalfUpInTheirUnit() {
        // Counts below 1024 print as they are, negatives included. Larger counts are divided by
        // 1024 per unit and rounded half up: 1536 is 1.5 kB and gives 2kB, while 1048575 is about
        // 1023.999 kB and gives 1024kB, because MB starts only at 1048576.
        assertEquals("1023Bytes", FileSizeFormatter.formatBytes(1023));
        assertEquals("-5Bytes", FileSizeFormatter.formatBytes(-5));
        assertEquals("2kB", FileSizeFormatter.formatBytes(1536));
        assertEquals("1024kB", FileSizeFormatter.formatBytes(1048575));
        assertEquals("1MB", FileSizeFormatter.formatBytes(1048576));
        assertEquals("3GB", FileSizeFormatter.formatBytes(3L * 1073741824));
    }

    /**
     * layout sets the bounds without a measure pass, so getWidth and getHeight return these sizes.
     */
    static View sized(View view, int width, int height) {
        view.layout(0, 0, width, height);
        return view;
    }

    @Test
    public void theGridFitsTheScreenAndShrinksThumbnailsOnSmallOnes() {
        PagerTitleStrip strip = (PagerTitleStrip) sized(new PagerTitleStrip(context), 320, 40);
        // computeGrid's results are read from MainActivity's static fields, and each call
        // overwrites them. A 320 by 800 screen with a 40-high strip gives 8 images, 150 wide, with
        // a margin of 32.
        MainActivity.computeGrid(context, sized(new View(context), 320, 800), strip);
        assertEquals(8, MainActivity.imagesPerPage);
        assertEquals(150, MainActivity.thumbWidth);
        assertEquals(32, MainActivity.pageMargin);

        strip = (PagerTitleStrip) sized(new PagerTitleStrip(context), 320, 0);
        MainActivity.computeGrid(context, sized(new View(context), 320, 380), strip);
        // With a zero-high strip and a 380-high screen, thumbnails shrink to 121 high, with six
        // per page and a margin of 4.
        assertEquals(121, MainActivity.thumbHeight);
        assertEquals(6, MainActivity.imagesPerPage);
        assertEquals(4, MainActivity.pageMargin);

        // The same zero-high strip is reused; at 250 high the width also shrinks, to 119, with
        // four per page.
        MainActivity.computeGrid(context, sized(new View(context), 320, 250), strip);
        assertEquals(119, MainActivity.thumbWidth);
        assertEquals(4, MainActivity.imagesPerPage);
    }

    @Test
    public void aRecycledCellTakesTheNewPostAndABrokenPostGivesAnEmptyCell() throws Exception {
        // Fixes the static thumbnail size, which computeGrid in an earlier test may have left at
        // other values.
        MainActivity.thumbWidth = MainActivity.thumbHeight = 150;
        GridView grid = new GridView(context);
        ImageGridAdapter adapter = new ImageGridAdapter(context, grid, new Picasso.Builder(context).build());
        adapter.items.add(new JSONObject("{color:[1,2,3],ext:'.gif',score_number:5,medium_preview:'http://x/1.gif'}"));
        adapter.items.add(new JSONObject("{color:[9,8,7],ext:'.jpg',score_number:12,medium_preview:'http://x/2.jpg'}"));
        adapter.items.add(new JSONObject("{ext:'.jpg'}"));
        // Child 1 is visible for the .gif post and gone for the .jpg one, and child 2 holds the
        // score text.
        ViewGroup cell = (ViewGroup) adapter.getView(0, null, grid);
        assertEquals(View.VISIBLE, cell.getChildAt(1).getVisibility());

        // Passing the old cell back must reuse it, with the background from the post's color
        // array, child 1 hidden and the score showing 12.
        assertSame(cell, adapter.getView(1, cell, grid));
        assertEquals(Color.rgb(9, 8, 7), ((ColorDrawable) cell.getBackground()).getColor());
        assertEquals(View.GONE, cell.getChildAt(1).getVisibility());
        assertEquals("12", ((TextView) ((ViewGroup) cell.getChildAt(2)).getChildAt(0)).getText().toString());

        // A post holding only ext gives a cell with no children. Passing the filled cell for it
        // returns that cell untouched, still showing 12, while an empty cell passed back for a
        // full post is filled again with three children.
        assertEquals(0, ((ViewGroup) adapter.getView(2, null, grid)).getChildCount());
        assertSame(cell, adapter.getView(2, cell, grid));
        assertEquals("12", ((TextView) ((ViewGroup) cell.getChildAt(2)).getChildAt(0)).getText().toString());
        assertEquals(3, ((ViewGroup) adapter.getView(1, adapter.getView(2, null, grid), grid)).getChildCount());
    }
}
