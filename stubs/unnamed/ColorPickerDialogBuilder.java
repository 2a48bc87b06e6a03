/*
 * Stand-in for an outside colour-picker library that Maven Central does not serve. Own small
 * replacement: builds an AlertDialog around a ColorPickerView.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

public class ColorPickerDialogBuilder {

    private final Context context;
    private String title;
    private int initialColor;
    private ColorPickerView.c type = ColorPickerView.c.CIRCLE;
    private int density = 12;
    private String positiveText;
    private ColorPickerClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder a(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder a(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder b(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public ColorPickerDialogBuilder a(ColorPickerView.c type) {
        this.type = type;
        return this;
    }

    /** Number of swatches. */
    public ColorPickerDialogBuilder a(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder a(String text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder a(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog b() {
        final ColorPickerView pickerView = new ColorPickerView(context, type, density, initialColor);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(pickerView);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    positiveListener.a(dialog, pickerView.getSelectedColor(), pickerView.getAllColors());
                }
            });
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}
