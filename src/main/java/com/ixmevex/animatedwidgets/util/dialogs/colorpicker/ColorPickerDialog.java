/*
 * Shows four 0-255 sliders for alpha, red, green and blue, each starting at the initial colour's
 * channel. Every slider change rebuilds the colour with Color.argb and paints it in the new-colour
 * panel, while the old-colour panel keeps the initial colour. The OK button passes the built
 * colour to the listener, if one is set, and dismisses the dialog. The dialog itself is the
 * SeekBar listener for all the sliders.
 */
package com.ixmevex.animatedwidgets.util.dialogs.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;

import com.ixmevex.animatedwidgets.R;

/**
 * A dialog to choose a colour with one slider per channel. The new colour is shown beside the
 * initial one and reported when the user confirms it.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final View alphaSliderLayout;
    private final SeekBar alphaSlider;
    private final SeekBar redSlider;
    private final SeekBar greenSlider;
    private final SeekBar blueSlider;
    private final ColorPickerPanelView newColorPanel;
    /**
     * Optional; when it is null, OK only dismisses the dialog.
     */
    private OnColorChangedListener listener;

    public ColorPickerDialog(final Context context, final int initialColor) {
        super(context);
        setTitle(R.string.config_color_picker_title);
        setContentView(R.layout.dialog_color_picker);

        alphaSliderLayout = findViewById(R.id.alpha_slider_layout);
        // Each channel comes from the initial colour; for example, 0x80FF0000 gives alpha 128, red
        // 255, green 0 and blue 0.
        alphaSlider = initSlider(R.id.alpha_slider, Color.alpha(initialColor));
        redSlider = initSlider(R.id.red_slider, Color.red(initialColor));
        greenSlider = initSlider(R.id.green_slider, Color.green(initialColor));
        blueSlider = initSlider(R.id.blue_slider, Color.blue(initialColor));
        ((ColorPickerPanelView) findViewById(R.id.old_color_panel)).setColor(initialColor);
        newColorPanel = (ColorPickerPanelView) findViewById(R.id.new_color_panel);
        // Both panels start equal, so they differ only after a slider moves.
        newColorPanel.setColor(initialColor);
        // The alpha slider is hidden unless asked for; the colour then keeps its initial alpha.
        setAlphaSliderVisible(false);

        findViewById(R.id.color_picker_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onColorChanged(getColor());
                }
                dismiss();
            }
        });
    }

    private int getColor() {
        // Slider progress already runs from 0 to 255, so it maps straight onto each channel.
        return Color.argb(alphaSlider.getProgress(), redSlider.getProgress(),
                greenSlider.getProgress(), blueSlider.getProgress());
    }

    public void setAlphaSliderVisible(final boolean visible) {
        // GONE also frees the row's space in the layout.
        alphaSliderLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setOnColorChangedListener(final OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Fires for user moves and for programmatic progress changes made after construction.
        newColorPanel.setColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }

    private SeekBar initSlider(final int id, final int value) {
        final SeekBar slider = (SeekBar) findViewById(id);
        // 255 is the top of a colour channel, so progress equals the channel value.
        slider.setMax(255);
        // The value is set before the listener is attached, so setting it up never calls
        // onProgressChanged while newColorPanel is still unassigned.
        slider.setProgress(value);
        slider.setOnSeekBarChangeListener(this);
        return slider;
    }
}
