/*
 * Builds a PaintDrawable whose rectangle is filled by a vertical LinearGradient, which a shader
 * factory recreates for each new size.
 */
package com.ixmevex.animatedwidgets.util.graphics;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * Builds background drawables.
 */
public final class DrawableFactory {

    /**
     * Builds a top-to-bottom gradient: startColor up to startPosition, then blending into endColor
     * at endPosition and below. Positions are fractions of the height (0 to 1).
     */
    public Drawable getDrawable(final int startColor, final int endColor,
                                final float startPosition, final float endPosition) {
        final PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        // The factory is called with the drawable's size whenever its bounds change, so the
        // gradient always spans the current height.
        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(final int width, final int height) {
                // With startPosition 0.25 and endPosition 0.75 on a height of 400, rows 0-100 are
                // startColor, rows 100-300 blend, and CLAMP keeps rows 300-400 endColor.
                return new LinearGradient(0, 0, 0, height,
                        new int[]{startColor, endColor},
                        new float[]{startPosition, endPosition},
                        Shader.TileMode.CLAMP);
            }
        });
        return drawable;
    }
}
