/*
 * Draws one color as a filled panel inside a border. onSizeChanged builds the border rectangle
 * from the padding, a panel rectangle inset from it, and a PanelIndicator with the panel's bounds.
 * onDraw paints the border, then the indicator, then the color fill over the same area. The
 * rectangles are set only in onSizeChanged, so drawing relies on a size change having run first.
 * The setters store a value and call invalidate to schedule a redraw.
 */
package com.ixmevex.animatedwidgets.util.dialogs.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerPanelView extends View {
    private RectF borderRect;
    private int borderColor = 0xff6E6E6E;

    private PanelIndicator indicator;

    private RectF panelRect;

    private Paint borderPaint = new Paint();

    private Paint colorPaint = new Paint();

    private int color = 0xff000000;

    /**
     * Stays 1 until the constructor reads the display density; it scales the indicator size, e.g.
     * density 2 gives 5*2 = 10.
     */
    private float density = 1f;


    public ColorPickerPanelView(Context context) {
        this(context, null);
    }
    public ColorPickerPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public ColorPickerPanelView(Context context, AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
        density = getContext().getResources().getDisplayMetrics().density;
    }



    public int getBorderColor() {
        return borderColor;
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        borderPaint.setColor(borderColor);
        canvas.drawRect(borderRect, borderPaint);

        if(indicator != null)
            indicator.draw(canvas);
        colorPaint.setColor(color);

        canvas.drawRect(panelRect, colorPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size from each spec regardless of its mode, so the view fills whatever space
        // it is offered.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        borderRect = new RectF();
        borderRect.left = getPaddingLeft();
        borderRect.right = w-getPaddingRight();
        borderRect.top = getPaddingTop();
        borderRect.bottom = h-getPaddingBottom();
        // The one-pixel inset leaves a ring of border color visible, e.g. width 100 without
        // padding gives a panel from 1 to 99.
        panelRect = new RectF(borderRect.left + 1, borderRect.top	+ 1, borderRect.right-1, borderRect.bottom-1);
        indicator = new PanelIndicator((int)(5*density));
        indicator.setBounds(Math.round(panelRect.left), Math.round(panelRect.top), Math.round(panelRect.right), Math.round(panelRect.bottom));

    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
