/*
 * Builds the settings screen and wires each control to storage and side effects. onCreateView
 * inflates the layout, gives every switch, seek bar and color swatch its stored state from the
 * default SharedPreferences or from ClockSettings, attaches the listeners, and returns the view.
 * The listeners then save changes, send actions to ClockService, play sound or vibration previews
 * and log Analytics events. Several handlers call refreshPomodoro, which asks the host
 * MainActivity to refresh its fragments. The four seek bars share this class's onProgressChanged.
 * The activity field, set in onCreateView, is the shared handle listeners use for the application
 * context and for refreshing.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.flask.colorpicker.ColorPickerView;
import com.prinotix.pomodoro.ClockApplication;
import com.prinotix.pomodoro.ClockService;
import com.prinotix.pomodoro.MainActivity;
import com.prinotix.pomodoro.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Settings screen. Each control is restored from the default SharedPreferences or from
 * ClockSettings, writes its new value back when changed, and then usually asks the host activity
 * to refresh its pages.
 */
public class SettingsFragment
        extends BaseFragment
        implements SeekBar.OnSeekBarChangeListener {

    /**
     * Host activity, taken in onCreateView. The listeners get the application context from it, and
     * refreshPomodoro casts it to MainActivity. It stays null until the first onCreateView, and
     * while it is null refreshPomodoro does nothing.
     */
    public Activity activity;

    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment SettingsFragment.
     */
    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_setting, container, false);

        // Set before any listener is attached, because every handler below reads it.
        activity = getActivity();

        // Supplies each seek bar's min and max from integer resources.
        final Resources resource = getResources();

        // Work length: its range comes from pref_work_length_min/max and its label is formatted
        // with pref_title_time_value. The starting value is pref_key_work_length, or 25 when the
        // key is absent. The fragment is the change listener, so moving this bar runs
        // onProgressChanged.
        final SeekBarPreference workLengthPreference = new SeekBarPreference(getContext());
        workLengthPreference.setSeekBar(rootView.findViewById(R.id.pref_key_work_length));
        workLengthPreference.setValueView(rootView.findViewById(R.id.pref_key_work_length_value));
        workLengthPreference.setMax(resource.getInteger(R.integer.pref_work_length_max));
        workLengthPreference.setMin(resource.getInteger(R.integer.pref_work_length_min));
        workLengthPreference.setFormat(R.string.pref_title_time_value);
        workLengthPreference.setValue(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("pref_key_work_length", 25));
        workLengthPreference.setOnSeekBarChangeListener(this);
        workLengthPreference.bind();

        // Short break: same setup as work length, with its own range resources, the same time
        // format and a default of 5.
        final SeekBarPreference shortBreakLengthPreference = new SeekBarPreference(getContext());
        shortBreakLengthPreference.setSeekBar(rootView.findViewById(R.id.pref_key_short_break));
        shortBreakLengthPreference.setValueView(rootView.findViewById(R.id.pref_key_short_break_value));
        shortBreakLengthPreference.setMax(resource.getInteger(R.integer.pref_short_break_max));
        shortBreakLengthPreference.setMin(resource.getInteger(R.integer.pref_short_break_min));
        shortBreakLengthPreference.setFormat(R.string.pref_title_time_value);
        shortBreakLengthPreference.setValue(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("pref_key_short_break", 5));
        shortBreakLengthPreference.setOnSeekBarChangeListener(this);
        shortBreakLengthPreference.bind();

        // Long break: same setup, with a default of 20 when pref_key_long_break is absent.
        final SeekBarPreference longBreakLengthPreference = new SeekBarPreference(getContext());
        longBreakLengthPreference.setSeekBar(rootView.findViewById(R.id.pref_key_long_break));
        longBreakLengthPreference.setValueView(rootView.findViewById(R.id.pref_key_long_break_value));
        longBreakLengthPreference.setMax(resource.getInteger(R.integer.pref_long_break_max));
        longBreakLengthPreference.setMin(resource.getInteger(R.integer.pref_long_break_min));
        longBreakLengthPreference.setFormat(R.string.pref_title_time_value);
        longBreakLengthPreference.setValue(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("pref_key_long_break", 20));
        longBreakLengthPreference.setOnSeekBarChangeListener(this);
        longBreakLengthPreference.bind();

        // Long-break frequency: same setup, but the label uses pref_title_frequency_value, and the
        // default is 4.
        final SeekBarPreference longBreakFrequencyPreference = new SeekBarPreference(getContext());
        longBreakFrequencyPreference.setSeekBar(rootView.findViewById(R.id.pref_key_long_break_frequency));
        longBreakFrequencyPreference.setValueView(rootView.findViewById(R.id.pref_key_long_break_frequency_value));
        longBreakFrequencyPreference.setMax(resource.getInteger(R.integer.pref_long_break_frequency_max));
        longBreakFrequencyPreference.setMin(resource.getInteger(R.integer.pref_long_break_frequency_min));
        longBreakFrequencyPreference.setFormat(R.string.pref_title_frequency_value);
        longBreakFrequencyPreference.setValue(PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("pref_key_long_break_frequency", 4));
        longBreakFrequencyPreference.setOnSeekBarChangeListener(this);
        longBreakFrequencyPreference.bind();

        final SwitchCompat pomodoroModeSwitch = rootView.findViewById(R.id.pref_key_pomodoro_mode);
        // Pomodoro mode counts as on when the key has never been written.
        boolean pomodoroModeChecked = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_key_pomodoro_mode", true);
        // Each switch gets setChecked before setOnCheckedChangeListener, so restoring its stored
        // state does not run the handler that writes prefs, plays previews or logs events.
        pomodoroModeSwitch.setChecked(pomodoroModeChecked);
        pomodoroModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Every handler writes to the default preferences of the application context, the
                // same file that onCreateView reads the values from.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                editor.putBoolean("pref_key_pomodoro_mode", b);

                // Only turning the switch on starts ClockService with an action. Turning it off
                // only stores false.
                if (b) {
                    Intent intent = ClockService.createIntent(activity.getApplicationContext());
                    intent.setAction("com.example.android.timer.ACTION_POMODORO_MODE_OFF");
                    activity.startService(intent);
                }

                // Some editor implementations lack apply, and calling it on them throws
                // AbstractMethodError; the synchronous commit is then used instead. Every handler
                // below repeats this pattern.
                try {
                    editor.apply();
                } catch (AbstractMethodError e) {
                    editor.commit();
                }
            }
        });

        final SwitchCompat infinityModeSwitch = rootView.findViewById(R.id.pref_key_infinity_mode);
        boolean infinityModeChecked = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_key_infinity_mode", true);
        infinityModeSwitch.setChecked(infinityModeChecked);
        infinityModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                editor.putBoolean("pref_key_infinity_mode", b);

                // The analytics value is the new state as the string "true" or "false", as in the
                // other switch events.
                Analytics.logEvent(getContext(), Analytics.EVENT_SETTING_INFINITY_MODE, String.valueOf(b));

                try {
                    editor.apply();
                } catch (AbstractMethodError e) {
                    editor.commit();
                }
            }
        });

        final SwitchCompat tickSoundSwitch = rootView.findViewById(R.id.pref_key_tick_sound);
        // Tick sound is off when the key has never been written.
        final boolean tickSoundChecked = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_key_tick_sound", false);
        tickSoundSwitch.setChecked(tickSoundChecked);
        tickSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                // The preference is saved before the service is told. The intent carries the new
                // state only in its action name.
                editor.putBoolean("pref_key_tick_sound", b);
                try {
                    editor.apply();
                } catch (AbstractMethodError e) {
                    editor.commit();
                }

                Intent intent = ClockService.createIntent(activity.getApplicationContext());
                if (b) {
                    intent.setAction("com.example.android.timer.ACTION_TICK_SOUND_ON");

                    // 开启的时候滴答一声，让用户知道它是有声音的。
                    final MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), R.raw.ticking);
                    mediaPlayer.start();
                    // The preview is stopped and released after 1000 ms, one second of ticking.
                    tickSoundSwitch.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                    }, 1000L);
                } else {
                    intent.setAction("com.example.android.timer.ACTION_TICK_SOUND_OFF");
                }

                // Runs for both on and off, before the service intent is sent.
                refreshPomodoro();

                // The service receives ACTION_TICK_SOUND_ON or ACTION_TICK_SOUND_OFF, depending on
                // the new state.
                activity.startService(intent);

                Analytics.logEvent(getContext(), Analytics.EVENT_SETTING_TICK_SOUND, String.valueOf(b));
            }
        });

        final SwitchCompat usingNotificationSwitch = rootView.findViewById(R.id.pref_key_use_notification);
        // Notifications count as on when the key has never been written.
        final boolean usingNotificationSwitchChecked = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_key_use_notification", true);
        usingNotificationSwitch.setChecked(usingNotificationSwitchChecked);
        usingNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                editor.putBoolean("pref_key_use_notification", b);

                // The sub-switches are looked up from rootView when the switch changes; they are
                // the same views set up further down in onCreateView.
                final SwitchCompat notificationVibrate = rootView.findViewById(R.id.pref_key_notification_vibrate);
                final SwitchCompat notificationSound = rootView.findViewById(R.id.pref_key_notification_sound);

                // The current sound and vibrate states are always saved under the _checked keys,
                // so they survive while notifications are off. The real keys follow the
                // sub-switches when notifications are on, and are forced to false when off.
                // Example: with sound checked, vibrate unchecked and the master turned off,
                // sound_checked is true, vibrate_checked is false, and sound and vibrate are both
                // false.
                editor.putBoolean("pref_key_notification_sound_checked", notificationSound.isChecked());
                editor.putBoolean("pref_key_notification_vibrate_checked", notificationVibrate.isChecked());
                if (b) {
                    editor.putBoolean("pref_key_notification_sound", notificationSound.isChecked());
                    editor.putBoolean("pref_key_notification_vibrate", notificationVibrate.isChecked());
                } else {
                    editor.putBoolean("pref_key_notification_sound", false);
                    editor.putBoolean("pref_key_notification_vibrate", false);
                }

                try {
                    editor.apply();
                } catch (AbstractMethodError e) {
                    editor.commit();
                }

                // Only the enabled state changes here; setChecked is not called, so the sub-switch
                // listeners, with their previews and analytics, do not fire.
                notificationSound.setEnabled(b);
                notificationVibrate.setEnabled(b);
            }
        });

        final SwitchCompat notificationSound = rootView.findViewById(R.id.pref_key_notification_sound);
        // With notifications on, the switch shows pref_key_notification_sound, default true. With
        // them off, it shows the value saved under pref_key_notification_sound_checked, default
        // false, and is disabled, matching what the master switch stored when it was turned off.
        if (usingNotificationSwitch.isChecked()) {
            notificationSound.setChecked(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_key_notification_sound", true));
        } else {
            notificationSound.setChecked(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_key_notification_sound_checked", false));
            notificationSound.setEnabled(false);
        }
        notificationSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning sound on plays a preview: the work-end sound when the current phase is
                // PHASE_WORK, and the break-end sound for any other phase. The player is created
                // on the application and releases itself when playback completes.
                if (b) {
                    final ClockApplication app = ClockApplication.getInstance();
                    final int phaseType = app.getPhaseType();
                    MediaPlayer reminderPlayer;
                    if (phaseType == ClockApplication.PHASE_WORK) {
                        reminderPlayer = MediaPlayer.create(app, R.raw.workend);
                    } else {
                        reminderPlayer = MediaPlayer.create(app, R.raw.breakend);
                    }
                    reminderPlayer.setOnCompletionListener(MediaPlayer::release);
                    reminderPlayer.start();
                }

                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                // Turning the switch off only stores false; there is no preview.
                editor.putBoolean("pref_key_notification_sound", b);
                try {
                    editor.apply();
                } catch (AbstractMethodError e) {
                    editor.commit();
                }

                Analytics.logEvent(getContext(), Analytics.EVENT_SETTING_NOTIFICATION_SOUND, String.valueOf(b));
            }
        });

        final SwitchCompat notificationVibrate = rootView.findViewById(R.id.pref_key_notification_vibrate);
        // Same restore rule as the sound switch: the real key, default true, when notifications
        // are on; otherwise the _checked key, default false, with the switch disabled.
        if (usingNotificationSwitch.isChecked()) {
            notificationVibrate.setChecked(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_key_notification_vibrate", true));
        } else {
            notificationVibrate.setEnabled(false);
            notificationVibrate.setChecked(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_key_notification_vibrate_checked", false));
        }
        notificationVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                editor.putBoolean("pref_key_notification_vibrate", b);

                if (b) {
                    Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    // Preview pattern: wait 1000 ms, vibrate 1000 ms, wait 1000 ms. The repeat
                    // index -1 means the pattern plays once.
                    vibrator.vibrate(new long[]{1000, 1000, 1000}, -1);
                }

                try {
                    editor.apply();
                } catch (AbstractMethodError e) {
                    editor.commit();
                }

                Analytics.logEvent(getContext(), Analytics.EVENT_SETTING_NOTIFICATION_VIBRATE, String.valueOf(b));
            }
        });

        final SwitchCompat clockGlintSwitch = rootView.findViewById(R.id.pref_key_clock_glint);
        // These two clock switches read and write through ClockSettings instead of
        // SharedPreferences. Changes take effect through refreshPomodoro.
        clockGlintSwitch.setChecked(ClockSettings.INSTANCE.isGlint());
        clockGlintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // ClockSettings is updated before refreshPomodoro, so the refresh runs after the
                // new value is stored.
                ClockSettings.INSTANCE.setGlint(isChecked);
                refreshPomodoro();
            }
        });

        final SwitchCompat clockShowSecondsSwitch = rootView.findViewById(R.id.pref_key_clock_show_seconds);
        clockShowSecondsSwitch.setChecked(ClockSettings.INSTANCE.isShowSeconds());
        clockShowSecondsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ClockSettings.INSTANCE.setShowSeconds(isChecked);
                refreshPomodoro();
            }
        });

        rootView.findViewById(R.id.pref_clock_size_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the timer page requires the host to be MainActivity. The click does
                // nothing if getActivity returned null.
                if (activity != null) {
                    ((MainActivity) activity).showTimerPage();
                }
            }
        });

        // Read once when the view is created. It sets the swatch and is the picker's starting
        // color.
        final int textColor = ClockSettings.INSTANCE.getTextColor();
        final ImageView clockTextColorPreview = rootView.findViewById(R.id.iv_clock_text_color);
        clockTextColorPreview.setBackgroundColor(textColor);
        clockTextColorPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getContext().getString(R.string.select_title_clock_text_color);
                // The key string selects which ClockSettings color applyColor or resetColor
                // updates.
                showColorPicker(title, "clock_text_color", textColor, clockTextColorPreview);
            }
        });

        final int bgColor = ClockSettings.INSTANCE.getBgColor();
        final ImageView clockBgColorPreview = rootView.findViewById(R.id.iv_clock_bg_color);
        clockBgColorPreview.setBackgroundColor(bgColor);
        clockBgColorPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = getContext().getString(R.string.select_title_clock_bg_color);
                showColorPicker(title, "clock_bg_color", bgColor, clockBgColorPreview);
            }
        });

        final SwitchCompat screenOnSwitch = rootView.findViewById(R.id.pref_key_screen_on);
        // Keep-screen-on is off when the key has never been written.
        final boolean screenOnSwitchChecked = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).getBoolean("pref_key_screen_on", false);
        screenOnSwitch.setChecked(screenOnSwitchChecked);
        screenOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit();
                editor.putBoolean("pref_key_screen_on", b);
                try {
                    editor.apply();
                } catch (AbstractMethodError e) {
                    editor.commit();
                }
            }
        });

        final View coffeeContainer = rootView.findViewById(R.id.pref_coffee_container);
        coffeeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the check passes, the payment page opens and the event is logged as "true".
                // Otherwise a short toast is shown and "false" is logged.
                final boolean hasAlipay = AlipayUtils.isAlipayInstalled(getContext());
                if (hasAlipay) {
                    AlipayUtils.openPaymentCode(getActivity(), "ALIPAY_PAYMENT_CODE");
                    Analytics.logEvent(getContext(), Analytics.EVENT_SETTING_COFFEE, "true");
                } else {
                    Toast.makeText(getContext(), "未检测到支付宝，无法请咖啡", Toast.LENGTH_SHORT).show();
                    Analytics.logEvent(getContext(), Analytics.EVENT_SETTING_COFFEE, "false");
                }
            }
        });

        final View appMarketContainer = rootView.findViewById(R.id.pref_app_market_container);
        appMarketContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarketUtils.openMarketDetails(getContext(), "", 100);
                // Logged as "true" after the store page is requested.
                Analytics.logEvent(getContext(), Analytics.EVENT_SETTING_APP_MARKET, "true");
            }
        });

        final TextView aboutVersion = rootView.findViewById(R.id.pref_about_version);
        // Shows "V " followed by AppInfo.getVersionName().
        aboutVersion.setText("V " + AppInfo.getVersionName());

        View feedbackContainer = rootView.findViewById(R.id.pref_feedback_container);
        feedbackContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the Google channel feedback goes by email to Links.FEEDBACK_EMAIL_GOOGLE. Otherwise it goes
                // through the QQ link when that package check passes, and falls back to email to
                // Links.FEEDBACK_EMAIL when it does not.
                if (NetworkUtils.isGoogleChannel(getContext())) {
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse(Links.FEEDBACK_EMAIL_GOOGLE));
                    // The email intent starts only when some activity resolves it. With no handler
                    // the click does nothing, not even the analytics event. The logged value is
                    // the version name plus a suffix naming the route taken.
                    if (i.resolveActivity(getContext().getPackageManager()) != null) {
                        startActivity(i);
                        Analytics.logEvent(getContext(), Analytics.EVENT_SETTING_FEEDBACK, AppInfo.getVersionName() + "_Email");
                    }
                } else {
                    if (AppInfo.isInstalled(getContext(), "com.tencent.mobileqq")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Links.FEEDBACK_QQ));
                        startActivity(intent);
                        Analytics.logEvent(getContext(), Analytics.EVENT_SETTING_FEEDBACK, AppInfo.getVersionName() + "_QQ");
                    } else {
                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.setData(Uri.parse(Links.FEEDBACK_EMAIL));
                        if (i.resolveActivity(getContext().getPackageManager()) != null) {
                            startActivity(i);
                            Analytics.logEvent(getContext(), Analytics.EVENT_SETTING_FEEDBACK, AppInfo.getVersionName() + "_Email");
                        }
                    }
                }
            }
        });

        View privateContainer = rootView.findViewById(R.id.pref_private_container);
        privateContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens unless some app can show the page. It is Links.PRIVACY_PAGE, or
                // Links.PRIVACY_PAGE_GOOGLE for the Google channel.
                if (PrivacyUtils.canShowPrivacyPage(getContext())) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri parse = Uri.parse(Links.PRIVACY_PAGE);
                    if (NetworkUtils.isGoogleChannel(getContext())) {
                        parse = Uri.parse(Links.PRIVACY_PAGE_GOOGLE);
                    }
                    intent.setData(parse);
                    startActivity(intent);
                    // The analytics value is the version name alone.
                    Analytics.logEvent(getContext(), Analytics.EVENT_SETTING_PRIVACY, AppInfo.getVersionName());
                }
            }
        });

        // The coffee and app-market entries stay hidden until the current time is after Links.SUPPORT_ENTRIES_FROM.
        Date currentDate = Calendar.getInstance().getTime();
        Date hideDate = Links.SUPPORT_ENTRIES_FROM;
        // GONE rather than INVISIBLE, so the hidden entries take no layout space.
        if (hideDate.before(currentDate)) {
            coffeeContainer.setVisibility(View.VISIBLE);
            appMarketContainer.setVisibility(View.VISIBLE);
        } else {
            coffeeContainer.setVisibility(View.GONE);
            appMarketContainer.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * All four seek bars share this handler. fromUser is ignored, so each call prepares the
     * ClockApplication timer again and then refreshes the host pages.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        ClockApplication.getInstance().prepareTimer();
        refreshPomodoro();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Does nothing while activity is null; otherwise the host must be MainActivity.
     */
    public final void refreshPomodoro() {
        Activity current = activity;
        if (current != null) {
            ((MainActivity) current).refreshFragments();
        }
    }

    /**
     * Opens a circular color-wheel dialog that starts at initialColor. Confirm passes the chosen
     * color to applyColor. Cancel calls resetColor, which restores the resource default instead of
     * keeping the current color.
     */
    public void showColorPicker(
            final String title,
            final String key,
            int initialColor,
            final ImageView colorView) {
        ColorPickerDialogBuilder builder = ColorPickerDialogBuilder.with(getContext());
        builder.setTitle(title);
        builder.initialColor(initialColor);
        builder.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE);
        builder.density(12);
        builder.setPositiveButton(getContext().getString(R.string.confirm), new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                applyColor(colorView, key, selectedColor);
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                resetColor(colorView, key);
            }
        });
        builder.build().show();
    }

    /**
     * Repaints the swatch for any key, but only "clock_text_color" and "clock_bg_color" are saved
     * to ClockSettings. Any other key changes only the swatch before the refresh.
     */
    public void applyColor(final ImageView colorView, final String key, int color) {
        colorView.setBackgroundColor(color);

        switch (key) {
            case "clock_text_color":
                ClockSettings.INSTANCE.setTextColor(color);
                break;
            case "clock_bg_color":
                ClockSettings.INSTANCE.setBgColor(color);
                break;
        }

        refreshPomodoro();
    }

    /**
     * Default colors come from R.color.clock_text and R.color.clock_bg. For any other key nothing
     * changes, but refreshPomodoro still runs.
     */
    public void resetColor(final ImageView colorView, final String key) {
        int defaultColor;
        switch (key) {
            case "clock_text_color":
                defaultColor = ContextCompat.getColor(getContext(), R.color.clock_text);
                colorView.setBackgroundColor(defaultColor);
                ClockSettings.INSTANCE.setTextColor(defaultColor);
                break;
            case "clock_bg_color":
                defaultColor = ContextCompat.getColor(getContext(), R.color.clock_bg);
                colorView.setBackgroundColor(defaultColor);
                ClockSettings.INSTANCE.setBgColor(defaultColor);
                break;
        }

        refreshPomodoro();
    }
}
