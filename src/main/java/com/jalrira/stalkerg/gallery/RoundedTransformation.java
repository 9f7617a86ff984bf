/*
 * Picasso transformation that draws the source bitmap as a circle with a 2px outline in the given
 * colour, on a new transparent ARGB_8888 bitmap of the same size. The margin shifts the circle's
 * centre and the radius sets its size. key() gives Picasso a cache key so differently configured
 * results are stored apart.
 */
package com.jalrira.stalkerg.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;

import com.squareup.picasso.Transformation;

public class RoundedTransformation implements Transformation {
    private final int margin;
    private final int strokeColor;
    private final float radius;

    public RoundedTransformation(final float radius, final int margin, int strokeColor) {
        this.radius = radius;
        this.margin = margin;
        this.strokeColor = strokeColor;
    }

    @Override
    public Bitmap transform(final Bitmap source) {
        final Paint paint = new Paint();
        // A zero radius means half of the source width, worked out for each bitmap
        float radius = this.radius;
        if (radius == 0) {
            radius = source.getWidth() / 2.0f;
        }
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The centre uses integer division after subtracting margin. With a 200x200 source, margin
        // 10 and radius 0, the centre is (95, 95) and the drawn radius is 100 - 2 = 98.
        canvas.drawCircle(
                (source.getWidth() - margin) /2, (source.getHeight() - margin) /2,
                radius - 2, paint);

        Paint paintBorder = new Paint();
        paintBorder.setColor(strokeColor);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setAntiAlias(true);
        paintBorder.setStrokeWidth(2);
        Log.v("transform", "source.getWidth:" + source.getWidth() + " source.getHeight:" + source.getHeight() + " margin:" + margin + " radius:" + radius);
        canvas.drawCircle(
                (source.getWidth() - margin) /2, (source.getHeight() - margin) /2,
                radius - 2, paintBorder);

        // Picasso expects a transformation to recycle the source when it returns a different
        // bitmap. The source must not be used after this.
        if (source != output) {
            source.recycle();
        }

        return output;
    }

    @Override
    public String key() {
        // Picasso uses the key to cache transformed results. Radius, margin and stroke colour all
        // change the drawing, so all three are included.
        return "rounded(" + radius + "," + margin + "," + strokeColor + ")";
    }
}
