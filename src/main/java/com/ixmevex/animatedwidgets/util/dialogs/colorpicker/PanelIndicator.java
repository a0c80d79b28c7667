/*
 * Paints its bounds as a grid of white and light grey squares, alternating along each row and
 * starting each row on the other shade from the row above, so the squares form a checkerboard that
 * shows how transparent a colour drawn over it is.
 */
package com.ixmevex.animatedwidgets.util.dialogs.colorpicker;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A checkerboard drawn behind a colour panel, so the transparency of the colour shows.
 */
public class PanelIndicator extends Drawable {
    private final int squareSize;
    private final Paint lightPaint = new Paint();
    private final Paint darkPaint = new Paint();

    public PanelIndicator(final int squareSize) {
        // The size is at least 1, so a zero or negative size cannot stall the loops in draw.
        this.squareSize = Math.max(1, squareSize);
        lightPaint.setColor(0xffffffff);
        darkPaint.setColor(0xffcbcbcb);
    }

    @Override
    public void draw(final Canvas canvas) {
        final Rect bounds = getBounds();
        boolean rowDark = false;
        for (int top = bounds.top; top < bounds.bottom; top += squareSize) {
            boolean dark = rowDark;
            for (int left = bounds.left; left < bounds.right; left += squareSize) {
                // Squares at the right and bottom edges are cut at the bounds: a width of 10 with
                // size 4 gives squares 0-4, 4-8 and 8-10.
                canvas.drawRect(left, top, Math.min(left + squareSize, bounds.right),
                        Math.min(top + squareSize, bounds.bottom), dark ? darkPaint : lightPaint);
                dark = !dark;
            }
            rowDark = !rowDark;
        }
    }

    @Override
    public void setAlpha(final int alpha) {
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Both paints are fully opaque and the squares cover the whole bounds.
        return PixelFormat.OPAQUE;
    }
}
