package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Binds a SeekBar to an int in the default SharedPreferences. The key is the seek bar's resource
 * entry name, e.g. "pref_key_work_length". The bar's progress runs from 0 to max - min and stands
 * for min + progress, since SeekBar's own minimum needs API 26.
 */
public class SeekBarPreference implements SeekBar.OnSeekBarChangeListener {

    private final Context context;
    private SeekBar seekBar;
    private TextView valueView;
    private int max = 100;
    private int min = 0;
    private int formatRes;
    private int value;
    private SeekBar.OnSeekBarChangeListener listener;
    private String key;

    public SeekBarPreference(Context context) {
        this.context = context;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setValueView(TextView valueView) {
        this.valueView = valueView;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setFormat(int formatRes) {
        this.formatRes = formatRes;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the value, kept within min and max, and starts listening. The progress is set before
     * the listener, so restoring the value neither saves it nor reaches the outside listener.
     */
    public void bind() {
        key = context.getResources().getResourceEntryName(seekBar.getId());
        value = Math.max(min, Math.min(max, value));
        seekBar.setMax(max - min);
        seekBar.setProgress(value - min);
        showValue();
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void showValue() {
        if (valueView != null) {
            valueView.setText(formatRes != 0 ? context.getString(formatRes, value) : String.valueOf(value));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        value = min + progress;
        showValue();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.apply();
        if (listener != null) {
            listener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onStopTrackingTouch(seekBar);
        }
    }
}
