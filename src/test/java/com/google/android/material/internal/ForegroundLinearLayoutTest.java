/*
 * Robolectric tests of where ForegroundLinearLayout draws its foreground. A drawable of fixed
 * 40x20 size records that it was drawn. A helper lays the layout out at a known size and padding
 * and returns the bounds it gave the drawable. The tests compare those bounds and the stored
 * gravity with values worked out by hand.
 */
package com.google.android.material.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ForegroundLinearLayoutTest {
    /** A 40x20 foreground that notes when it is drawn. */
    private static class Marker extends ColorDrawable {
        boolean drawn;

        @Override
        public int getIntrinsicWidth() {
            return 40;
        }

        @Override
        public int getIntrinsicHeight() {
            return 20;
        }

        @Override
        public void draw(Canvas canvas) {
            drawn = true;
        }
    }

    private static ForegroundLinearLayout layout(android.util.AttributeSet attrs) {
        // The layout is built on the app's theme, wrapped around the application context.
        return new ForegroundLinearLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(),
                net.velbeza.supervlcremotefree.R.style.AppTheme), attrs);
    }

    /** Lays the layout out at 200x100 with padding 10, 20, 30, 40, draws it and returns the foreground's bounds. */
    private static Rect draw(ForegroundLinearLayout layout, Marker foreground) {
        layout.setPadding(10, 20, 30, 40);
        layout.setForeground(foreground);
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        // Measuring and laying out before drawing gives the layout its 200x100 size, from which
        // the foreground bounds are set.
        layout.layout(0, 0, 200, 100);
        layout.draw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        return foreground.getBounds();
    }

    @Test
    public void drawsTheForegroundByItsGravityWithinThePadding() {
        ForegroundLinearLayout layout = layout(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.foregroundGravity, "bottom|right")
                .addAttribute(com.google.android.material.R.attr.foregroundInsidePadding, "false")
                .build());
        Marker foreground = new Marker();
        // The padding leaves x 10 to 170 and y 20 to 60; bottom right puts the 40x20 marker at x
        // 170-40=130 and y 60-20=40.
        assertEquals(new Rect(130, 40, 170, 60), draw(layout, foreground));
        assertTrue(foreground.drawn);
    }

    @Test
    public void coversThePaddingByDefault() {
        ForegroundLinearLayout layout = layout(null);
        layout.setForegroundGravity(Gravity.CENTER);
        // Centered in the full 200x100 with the padding ignored: x (200-40)/2=80 and y
        // (100-20)/2=40, where inside the padding it would be 70 and 30.
        assertEquals(new Rect(80, 40, 120, 60), draw(layout, new Marker()));
    }

    @Test
    public void gravityWithoutAHorizontalOrVerticalPartGetsStartOrTop() {
        ForegroundLinearLayout layout = layout(null);
        // The default is FILL; setting only one axis fills the other with START or TOP, and
        // NO_GRAVITY becomes START|TOP.
        assertEquals(Gravity.FILL, layout.getForegroundGravity());
        layout.setForegroundGravity(Gravity.CENTER_VERTICAL);
        assertEquals(Gravity.CENTER_VERTICAL | Gravity.START, layout.getForegroundGravity());
        layout.setForegroundGravity(Gravity.RIGHT);
        assertEquals(Gravity.RIGHT | Gravity.TOP, layout.getForegroundGravity());
        layout.setForegroundGravity(Gravity.NO_GRAVITY);
        assertEquals(Gravity.START | Gravity.TOP, layout.getForegroundGravity());
    }
}
