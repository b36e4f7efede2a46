// Stand-in for the photo filters library (com.zomato.photofilters, androidhive fork), for this
// build: the same pixel work done in Java instead of its native library.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;

import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Reshapes tones along smooth curves through the given knots (x ascending, 0..255): the rgb
 * curve acts on all three channels first, then the red, green and blue curves each on its own.
 * A null knot array leaves that curve out. The curves are monotone cubic (Fritsch-Carlson), so
 * they pass through every knot and do not overshoot between them.
 */
public class ToneCurveSubFilter implements SubFilter {

    private final int[] rgb;
    private final int[] red;
    private final int[] green;
    private final int[] blue;

    public ToneCurveSubFilter(Point[] rgbKnots, Point[] redKnots, Point[] greenKnots, Point[] blueKnots) {
        rgb = curve(rgbKnots);
        red = curve(redKnots);
        green = curve(greenKnots);
        blue = curve(blueKnots);
    }

    @Override
    public Bitmap process(Bitmap inputImage) {
        return Channels.map(inputImage, channel(red), channel(green), channel(blue));
    }

    /** The rgb curve, then the channel's own one, as one table. */
    private int[] channel(int[] own) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            int c = rgb != null ? rgb[v] : v;
            table[v] = own != null ? own[c] : c;
        }
        return table;
    }

    /** The curve through the knots as a 256-entry table; below the first knot and above the last it is flat. */
    private static int[] curve(Point[] knots) {
        if (knots == null) {
            return null;
        }
        int n = knots.length;
        int[] table = new int[256];
        if (n == 1) {
            java.util.Arrays.fill(table, clamp(knots[0].y));
            return table;
        }
        // Secant slopes, then tangents at the knots, limited so that each piece stays monotone.
        float[] secant = new float[n - 1];
        for (int k = 0; k < n - 1; k++) {
            secant[k] = (knots[k + 1].y - knots[k].y) / (knots[k + 1].x - knots[k].x);
        }
        float[] tangent = new float[n];
        tangent[0] = secant[0];
        tangent[n - 1] = secant[n - 2];
        for (int k = 1; k < n - 1; k++) {
            tangent[k] = secant[k - 1] * secant[k] <= 0 ? 0 : (secant[k - 1] + secant[k]) / 2;
        }
        for (int k = 0; k < n - 1; k++) {
            if (secant[k] == 0) {
                tangent[k] = 0;
                tangent[k + 1] = 0;
            } else {
                float a = tangent[k] / secant[k];
                float b = tangent[k + 1] / secant[k];
                float s = a * a + b * b;
                if (s > 9) {
                    float t = 3 / (float) Math.sqrt(s);
                    tangent[k] = t * a * secant[k];
                    tangent[k + 1] = t * b * secant[k];
                }
            }
        }
        int k = 0;
        for (int v = 0; v < 256; v++) {
            if (v <= knots[0].x) {
                table[v] = clamp(knots[0].y);
                continue;
            }
            if (v >= knots[n - 1].x) {
                table[v] = clamp(knots[n - 1].y);
                continue;
            }
            while (v > knots[k + 1].x) {
                k++;
            }
            float h = knots[k + 1].x - knots[k].x;
            float t = (v - knots[k].x) / h;
            float t2 = t * t;
            float t3 = t2 * t;
            float y = (2 * t3 - 3 * t2 + 1) * knots[k].y
                    + (t3 - 2 * t2 + t) * h * tangent[k]
                    + (-2 * t3 + 3 * t2) * knots[k + 1].y
                    + (t3 - t2) * h * tangent[k + 1];
            table[v] = clamp(y);
        }
        return table;
    }

    private static int clamp(float v) {
        int c = Math.round(v);
        return c < 0 ? 0 : Math.min(c, 255);
    }
}
