/*
 * Stand-in for an outside colour-picker library that Maven Central does not serve.
 */
package unnamed;

import android.content.DialogInterface;

/** Told the picked colour when the colour-picker dialog's positive button is pressed. */
public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
