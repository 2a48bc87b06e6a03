/*
 * Countdown screen: a child DigitTabsFragment shows the remaining time, and buttons send start,
 * pause, resume, stop and skip commands to ClockService, then redraw from ClockApplication's
 * state. A broadcast receiver, registered in onResume and unregistered in onPause, feeds tick
 * values to the digits and redraws everything when a phase finishes or starts on its own.
 * timerRunning tells the receiver whether the digits were already shown since the last resume. A
 * guide overlay shows once and opens the settings page when clicked, and the keep-screen-on flag
 * is set by reloadUi and cleared by onStop.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.prinotix.pomodoro.ClockApplication;
import com.prinotix.pomodoro.ClockService;
import com.prinotix.pomodoro.MainActivity;
import com.prinotix.pomodoro.R;

/**
 * Shows the countdown digits and the start, pause, resume, stop and skip buttons. It listens for
 * timer broadcasts between onResume and onPause.
 */
public class FlipClockFragment extends BaseFragment {

    /**
     * Source of timer state and remaining time; it is set in onCreateView, so updateButtons and
     * reloadUi need the view to have been created first.
     */
    public ClockApplication clockApp;

    /**
     * The host activity captured in onCreateView, used as the context for service commands and
     * preferences.
     */
    public Activity activity;

    public TextView startButton;
    public TextView pauseButton;
    public TextView resumeButton;
    public TextView stopButton;
    public TextView skipButton;

    /**
     * Child fragment showing the digits, reused by tag when the view is recreated.
     */
    public DigitTabsFragment digitTabs;
    public View guideView;

    public static FlipClockFragment newInstance() {
        return new FlipClockFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears the flag that reloadUi may have added, so the screen can sleep once the fragment
        // is no longer visible.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Must match the registration in onResume; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        getActivity().unregisterReceiver(tickReceiver);
        // Reset so the first tick after resume draws the digits with showTime rather than
        // updateTime.
        timerRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.debug("ClockFragmentTag onResume");

        // Ticks sent while the receiver is unregistered are missed, so reloadUi below redraws from
        // clockApp's current state. Only senders holding the app's signature permission reach it.
        IntentFilter inf = new IntentFilter();
        inf.addAction("com.example.android.tick.COUNTDOWN_TIMER");
        getActivity().registerReceiver(tickReceiver, inf, "com.prinotix.pomodoro.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        // The guide check and the full redraw run after registering, so the screen shows the
        // current state even if no tick arrives.
        updateGuideVisibility();
        reloadUi();
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.debug("ClockFragmentTag onStart");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.content_main, container, false);
        clockApp = (ClockApplication) getActivity().getApplication();
        activity = getActivity();

        startButton = v.findViewById(R.id.btn_start);
        pauseButton = v.findViewById(R.id.btn_pause);
        resumeButton = v.findViewById(R.id.btn_resume);
        stopButton = v.findViewById(R.id.btn_stop);
        skipButton = v.findViewById(R.id.btn_skip);
        // A view created again finds the digits that the child fragment manager already holds.
        digitTabs = (DigitTabsFragment) getChildFragmentManager().findFragmentByTag("FlipClockFragment");
        if (digitTabs == null) {
            digitTabs = DigitTabsFragment.newInstance();
        }
        guideView = v.findViewById(R.id.guide_left_slip_container);
        // Clicking the guide casts the host to MainActivity and opens its settings page.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity hostActivity = (MainActivity) activity;
                hostActivity.selectPage(MainActivity.PAGE_SETTINGS);
            }
        });
        // A negative drawable padding of 30 pixels pulls each button's compound icon toward its
        // text.
        startButton.setCompoundDrawablePadding(-30);
        pauseButton.setCompoundDrawablePadding(-30);
        resumeButton.setCompoundDrawablePadding(-30);
        stopButton.setCompoundDrawablePadding(-30);
        skipButton.setCompoundDrawablePadding(-30);
        // Adds the digit fragment only if none with this tag exists, so recreating the view does
        // not stack a second copy.
        addDigitFragment(digitTabs, "FlipClockFragment");
        bindButtonListeners();
        DebugLog.debug("ClockFragmentTag onCreateView");
        return v;
    }

    public final void addDigitFragment(Fragment fragment, String tag) {
        FragmentManager host = getChildFragmentManager();
        if (host.findFragmentByTag(tag) != null) {
            return;
        }
        host.beginTransaction().
                add(R.id.frame_tab_digit, fragment, tag).
                commit();
    }

    public boolean timerRunning = false;

    public BroadcastReceiver tickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.example.android.tick.COUNTDOWN_TIMER")) {
                String action_key = intent.getStringExtra("REQUEST_ACTION");
                // Broadcasts without REQUEST_ACTION are ignored.
                if (action_key == null) {
                    return;
                }
                switch (action_key) {
                    case "com.example.android.tick.ACTION_TICK":
                        // A tick without the extra counts as 0 ms left.
                        long millisUntilFinished = intent.getLongExtra("MILLIS_UNTIL_FINISHED", 0);
                        if (digitTabs != null) {
                            DebugLog.debug("ACTION_TICK onReceive: millisUntilFinished:" + millisUntilFinished);
                            // The first tick since resume calls showTime and sets timerRunning;
                            // later ticks call updateTime. Example: after onResume, ticks of 60000
                            // then 59000 ms give showTime(60000), then updateTime(59000).
                            if (timerRunning) {
                                digitTabs.updateTime(millisUntilFinished);
                            } else {
                                timerRunning = true;
                                digitTabs.showTime(millisUntilFinished);
                            }
                        }
                        break;
                    case "com.example.android.tick.ACTION_FINISH":
                    // A finished or auto-started phase redraws the buttons and digits from
                    // clockApp rather than from the broadcast.
                    case "com.example.android.tick.ACTION_AUTO_START":
                        reloadUi();
                        break;
                }
            } else if (action.equals("com.example.android.tick.SETTING")) {
            }
        }
    };

    public void updateGuideVisibility() {
        // Does nothing before the fragment is attached to a context.
        if (getContext() == null) {
            return;
        }
        SharedPreferences sharePreScreenOn = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The flag defaults to true and is written false on every call, so the guide shows on the
        // first call only; a later call, such as from the start button, hides it.
        if (sharePreScreenOn.getBoolean("guide_left_slip_container", true)) {
            guideView.setVisibility(View.VISIBLE);
        } else {
            guideView.setVisibility(View.GONE);
        }

        SharedPreferences.Editor editor = sharePreScreenOn.edit();
        editor.putBoolean("guide_left_slip_container", false);
        editor.apply();
    }

    /**
     * Visibility depends on state, phase type and pomodoro mode, and every label is the action
     * word followed by the phase title. Example: with pomodoro mode on, in a running work phase,
     * start, pause, resume and skip are hidden and only stop shows. With the mode off, in a paused
     * break phase, resume and skip show.
     */
    public final void updateButtons() {
        int state = clockApp.getState();
        int type = clockApp.getPhaseType();
        // With no activity the mode counts as on, which hides pause and resume.
        boolean pomodoroModeEnabled = true;
        if (activity != null) {
            SharedPreferences sharePre = PreferenceManager.getDefaultSharedPreferences(activity);
            pomodoroModeEnabled = sharePre.getBoolean("pref_key_pomodoro_mode", true);
        }

        boolean isPhaseWorking = clockApp.getPhaseType() == ClockApplication.PHASE_WORK;
        String type_str = getResources().getString(isPhaseWorking ? R.string.scene_title_work : R.string.scene_title_break);
        // Start shows only when the timer is ready or complete.
        startButton.setVisibility(state == ClockApplication.STATE_READY || state == ClockApplication.STATE_COMPLETE ? View.VISIBLE : View.GONE);
        String startStr = getResources().getString(R.string.btn_start);
        startButton.setText(startStr + " " + type_str);
        if (pomodoroModeEnabled) {
            pauseButton.setVisibility(View.GONE);
            resumeButton.setVisibility(View.GONE);
        } else {
            pauseButton.setVisibility(state == ClockApplication.STATE_RUNNING ? View.VISIBLE : View.GONE);
            resumeButton.setVisibility(state == ClockApplication.STATE_PAUSED ? View.VISIBLE : View.GONE);
            String pauseStr = getResources().getString(R.string.btn_pause);
            pauseButton.setText(pauseStr + " " + type_str);
            String resumeStr = getResources().getString(R.string.btn_resume);
            resumeButton.setText(resumeStr + " " + type_str);
        }

        // Stop and skip are never both shown: work phases use stop, and all other phases use skip.
        if (type == ClockApplication.PHASE_WORK) {
            skipButton.setVisibility(View.GONE);
            if (pomodoroModeEnabled) {
                stopButton.setVisibility(state == ClockApplication.STATE_READY || state == ClockApplication.STATE_COMPLETE ? View.GONE : View.VISIBLE);
            } else {
                stopButton.setVisibility(state == ClockApplication.STATE_PAUSED ? View.VISIBLE : View.GONE);
            }
            String stopStr = getResources().getString(R.string.btn_stop);
            stopButton.setText(stopStr + " " + type_str);
        } else {
            stopButton.setVisibility(View.GONE);
            if (pomodoroModeEnabled) {
                skipButton.setVisibility(state == ClockApplication.STATE_READY || state == ClockApplication.STATE_COMPLETE ? View.GONE : View.VISIBLE);
            } else {
                skipButton.setVisibility(state == ClockApplication.STATE_PAUSED ? View.VISIBLE : View.GONE);
            }
            String skipStr = getResources().getString(R.string.btn_skip);
            skipButton.setText(skipStr + " " + type_str);
        }
    }


    @Override
    public void pauseDigitTabs() {
        if (digitTabs != null) {
            digitTabs.pause();
        }
    }

    public void resumeDigitTabs() {
        if (digitTabs != null) {
            digitTabs.resume();
        }
    }

    /**
     * Start, pause and resume refresh only the buttons and leave the digits to the next tick,
     * while stop and skip call reloadUi so the digits are redrawn from clockApp at once.
     */
    public final void bindButtonListeners() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClockService.startFromActivity(activity);
                updateButtons();
                updateGuideVisibility();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClockService.pauseFromActivity(activity);
                updateButtons();
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClockService.resumeFromActivity(activity);
                updateButtons();
            }

        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClockService.stopFromActivity(activity);
                reloadUi();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClockService.skipFromActivity(activity);
                reloadUi();
            }
        });
    }

    /**
     * Refreshes the buttons, then the digits from clockApp's remaining time, then applies the
     * keep-screen-on preference, which defaults to off.
     */
    public final void reloadUi() {
        DebugLog.info("ClockFragmentTag reloadUI");
        updateButtons();
        if (digitTabs != null) {
            DebugLog.debug("ClockFragmentTag updateDigitTabs getMillisUntilFinished:" + clockApp.getMillisUntilFinished());
            digitTabs.showTime(clockApp.getMillisUntilFinished());
        }
        // The keep-screen-on flag is only ever added here. Switching the preference off does not
        // remove it; onStop does.
        if (activity != null) {
            SharedPreferences sharePreScreenOn = PreferenceManager.getDefaultSharedPreferences(activity);
            boolean isScreenOn = sharePreScreenOn.getBoolean("pref_key_screen_on", false);
            if (isScreenOn) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

        }
    }
}
