/*
 * Stand-in for an outside colour-picker library that Maven Central does not serve. Own small
 * replacement: a grid of colour swatches, one of which the user taps to select.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {

    /** Swatch shape. */
    public enum WHEEL_TYPE {
        CIRCLE
    }

    private static final int SWATCHES_PER_ROW = 6;

    private final Integer[] colors;
    private final View[] swatches;
    private final int swatchSize;
    private int selectedColor;

    /**
     * Shows density fully saturated hues spaced evenly around the colour wheel. The selected colour
     * starts as initialColor, which need not be one of the swatches.
     */
    public ColorPickerView(Context context, WHEEL_TYPE type, int density, int initialColor) {
        super(context);
        setOrientation(VERTICAL);
        swatchSize = Math.round(40 * getResources().getDisplayMetrics().density);
        selectedColor = initialColor;
        colors = new Integer[density];
        swatches = new View[density];
        LinearLayout row = null;
        for (int i = 0; i < density; i++) {
            if (i % SWATCHES_PER_ROW == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            colors[i] = Color.HSVToColor(new float[]{360f * i / density, 1f, 1f});
            final int color = colors[i];
            View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(type == WHEEL_TYPE.CIRCLE ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
            swatch.setBackground(shape);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(color);
                }
            });
            LayoutParams params = new LayoutParams(swatchSize, swatchSize);
            params.setMargins(swatchSize / 8, swatchSize / 8, swatchSize / 8, swatchSize / 8);
            row.addView(swatch, params);
            swatches[i] = swatch;
        }
        select(initialColor);
    }

    /** Selects the colour and rings the swatches that show it. */
    private void select(int color) {
        selectedColor = color;
        for (int i = 0; i < swatches.length; i++) {
            GradientDrawable shape = (GradientDrawable) swatches[i].getBackground();
            shape.setColor(colors[i]);
            shape.setStroke(colors[i] == color ? swatchSize / 10 : 0, Color.DKGRAY);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public Integer[] getAllColors() {
        return colors.clone();
    }
}
