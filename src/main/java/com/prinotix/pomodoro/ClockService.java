/*
 * Runs the countdown as a foreground service, driven by intents whose action strings select start,
 * auto-start, pause, resume, stop, tick-sound and pomodoro-mode handling. The static FromActivity
 * helpers send such an intent and then update the shared ClockApplication state, which the service
 * reads for phase type, length and pause state. A TickTimer calls back onTick, which stores the
 * remaining time in the application, broadcasts it on the COUNTDOWN_BR action and refreshes
 * notification id 1. It also calls onFinish, which records work statistics, alerts the user, calls
 * completeSession and can schedule the next phase through AlarmManager. A wake lock is held while
 * the screen is off.
 */
package com.prinotix.pomodoro;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import java.util.concurrent.TimeUnit;

import static com.prinotix.pomodoro.ClockApplication.PHASE_BREAK;
import static com.prinotix.pomodoro.ClockApplication.PHASE_LONG_BREAK;
import static com.prinotix.pomodoro.ClockApplication.PHASE_WORK;
import static com.prinotix.pomodoro.ClockApplication.STATE_PAUSED;

import unnamed.TickTimer;
import unnamed.TickSound;
import unnamed.TickWakeLock;
import unnamed.StatsRecorder;
import unnamed.DebugLog;
import unnamed.TimeFormatter;

public class ClockService extends Service implements TickTimer.Listener {
    private static final String ACTION_START = "com.example.android.tick.ACTION_START";
    private static final String ACTION_AUTO_START = "com.example.android.tick.ACTION_AUTO_START";
    private static final String ACTION_PAUSE = "com.example.android.tick.ACTION_PAUSE";
    private static final String ACTION_RESUME = "com.example.android.tick.ACTION_RESUME";
    private static final String ACTION_STOP = "com.example.android.tick.ACTION_STOP";
    private static final String ACTION_TICK = "com.example.android.tick.ACTION_TICK";
    private static final String ACTION_FINISH = "com.example.android.tick.ACTION_FINISH";
    private static final String ACTION_TICK_SOUND_ON = "com.example.android.timer.ACTION_TICK_SOUND_ON";
    private static final String ACTION_TICK_SOUND_OFF = "com.example.android.timer.ACTION_TICK_SOUND_OFF";
    private static final String ACTION_POMODORO_MODE_OFF = "com.example.android.timer.ACTION_POMODORO_MODE_OFF";
    private static final String COUNTDOWN_BR = "com.example.android.tick.COUNTDOWN_TIMER";

    private static final String WAKELOCK_TAG = "tick_wakelock";

    private static final String PREF_KEY_AMOUNT_DURATIONS = "pref_key_amount_durations";
    private static final String PREF_KEY_USE_NOTIFICATION = "pref_key_use_notification";
    private static final String PREF_KEY_NOTIFICATION_SOUND = "pref_key_notification_sound";
    private static final String PREF_KEY_NOTIFICATION_VIBRATE = "pref_key_notification_vibrate";
    private static final String PREF_KEY_INFINITY_MODE = "pref_key_infinity_mode";

    /**
     * The Application instance whose state, counter and timing this service reads and updates.
     */
    public ClockApplication app;
    /**
     * Current countdown, or null when none is active; stopTimer cancels and clears it.
     */
    public TickTimer timer;

    /**
     * Returned by statsRecorder.record when a work phase starts; onFinish saves it only while it
     * is above 0.
     */
    public long recordedTime;
    public TickWakeLock wakeLock;

    public TickSound tickSound;

    public StatsRecorder statsRecorder;


    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.debug("ClockServiceTag onCreate:");
        app = (ClockApplication) getApplication();

        // showNotification calls startForeground, so the service enters the foreground as soon as
        // it is created, before any command arrives.
        showNotification(buildNotification(getNotificationText(), getResources().getString(R.string.notification_focus)));
        wakeLock = new TickWakeLock(WAKELOCK_TAG);

        statsRecorder = new StatsRecorder(getApplicationContext());
        tickSound = new TickSound(getApplicationContext());

        recordedTime = 0;

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_SCREEN_ON);
        iFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // service.
        registerReceiver(screenReceiver, iFilter);
    }

    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Screen off acquires the wake lock and screen on releases it, so the lock is held
            // from screen off until screen on or stopTimer.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                wakeLock.release();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                wakeLock.acquire(getApplicationContext());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        DebugLog.info("ClockServiceTag onDestroy: ");
        stopForeground(true);
        // Cancels any countdown and releases the wake lock before the tick sound is released.
        stopTimer();
        tickSound.release();

        unregisterReceiver(screenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent; the service keeps running without acting on
        // it.
        if(intent == null) return START_STICKY;
        String action = intent.getAction();

        DebugLog.debug("ClockServiceTag onStartCommand: action:" + action);

        switch (action) {
            case ACTION_START:
            case ACTION_AUTO_START:
                // Cancels any earlier TickTimer first, so only one timer reports to this listener.
                stopTimer();

                // Auto-start comes from the alarm set in onFinish with no activity involved, so
                // the service tells the UI by broadcast and calls app.startTimer itself; for
                // ACTION_START, startFromActivity makes that call.
                if (action.equals(ACTION_AUTO_START)) {
                    Intent intents = new Intent(COUNTDOWN_BR);
                    intents.putExtra("REQUEST_ACTION", ACTION_AUTO_START);
                    sendBroadcast(intents);

                    app.startTimer();
                }

                // Length of the phase the application is on now; after onFinish this is already
                // the next phase, because completeSession advanced the counter.
                long millis = getPhaseMillis();

                timer = new TickTimer(millis);
                timer.setListener(this);
                timer.start();

                tickSound.play();
                showNotification(buildNotification(getNotificationText(), formatTimeLeft(millis)));

                // Only work phases are recorded; the value kept in recordedTime is saved by
                // onFinish when the phase ends.
                if (app.getPhaseType() == PHASE_WORK) {
                    statsRecorder.begin();
                    recordedTime = statsRecorder.record(timer.getStartTime(), timer.getDuration());
                    statsRecorder.commit();
                }
                break;
            case ACTION_PAUSE://进入暂停，显示用户可以看到的剩余时间
                if (timer != null) {
                    timer.pause();
                    // The remaining time arrives as preformatted text in the time_left extra set
                    // by pauseFromActivity.
                    String timeLeft = getResources().getString(R.string.notification_time_left) + " " + intent.getStringExtra("time_left");
                    showNotification(buildNotification(getNotificationText(), timeLeft));
                }

                tickSound.pause();
                break;
            // Only the TickTimer and the sound are resumed here; resumeFromActivity rebuilds the
            // application's deadline.
            case ACTION_RESUME:
                if (timer != null) {
                    timer.resume();
                }
                tickSound.resume();

                break;
            case ACTION_STOP:

                stopTimer();


                tickSound.stop();
                break;
            case ACTION_TICK_SOUND_ON:
                // The tick sound is turned on only while a countdown is running.
                if (timer != null && timer.isRunning()) {
                    tickSound.play();
                }
                break;
            case ACTION_TICK_SOUND_OFF:
                tickSound.stop();
                break;
            case ACTION_POMODORO_MODE_OFF:
                //暂停中则继续计时
                if (app.getState() == STATE_PAUSED) {
                    if (timer != null) {
                        timer.resume();
                        tickSound.resume();

                        app.resumeTimer();
                    }
                }
                break;
        }
        return START_STICKY;
    }

    public final void stopTimer() {
        /** 如果通知显示了，先取消通知*/
        if (hasPendingActivity()) {
            cancelNotification();
        }
        // stopForeground(true) removes the ongoing notification along with the timer; the wake
        // lock below is released in every case.
        if (timer != null) {

            DebugLog.info("ClockServiceTag stopTimer: mTimer.cancel()");

            timer.cancel();
            timer = null;

            stopForeground(true);
        }

        /** Release WakeLock */
        wakeLock.release();
    }

    /**
     * Called only after hasPendingActivity found the PendingIntent, so getActivity with
     * FLAG_NO_CREATE returns it here; then notification id 1 is removed.
     */
    public final void cancelNotification() {
        Intent intent = MainActivity.createIntent(getApplicationContext());

        PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_NO_CREATE).cancel();

        getNotificationManager().cancel(1);
    }

    /**
     * FLAG_NO_CREATE makes getActivity return null instead of creating a PendingIntent, so this
     * only reports whether the notification's content intent exists.
     */
    public final boolean hasPendingActivity() {
        Intent intent = MainActivity.createIntent(getApplicationContext());

        // Request code 1 and MainActivity's intent, as buildNotification makes it.
        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_NO_CREATE);

        return pending != null;
    }

    /**
     * Every update passes id 1 to startForeground, which replaces the shown notification and keeps
     * the service in the foreground.
     */
    public final void showNotification(NotificationCompat.Builder builder) {
        startForeground(1, builder.build());
    }

    /**
     * Picks one of four titles: focus or break, each in a paused form when the application state
     * is PAUSED; both kinds of break share the break texts.
     */
    public final String getNotificationText() {
        int phaseType = app.getPhaseType();
        int state = app.getState();
        String result;

        switch (phaseType) {
            case PHASE_WORK:
                if (state == STATE_PAUSED) {
                    result = getResources().getString(R.string.notification_focus_pause);
                } else {
                    result = getResources().getString(R.string.notification_focus);
                }
                break;
            case PHASE_BREAK:
            case PHASE_LONG_BREAK:
            default:
                if (state == STATE_PAUSED) {
                    result = getResources().getString(R.string.notification_break_pause);
                } else {
                    result = getResources().getString(R.string.notification_break);
                }
                break;
        }
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The stored value is what app.getMillisUntilFinished returns once the state leaves RUNNING;
     * while running, the application uses its deadline instead.
     */
    @Override
    public void onTick(long millisUntilFinished) {


        DebugLog.debug("ACTION_TICK onCountDownTick: millisUntilFinished:" + millisUntilFinished);

        // 实时刷新剩余的时间到application
        app.setMillisUntilFinished(millisUntilFinished);

        // 发送广播通知倒计时
        Intent intent = new Intent(COUNTDOWN_BR);
        intent.putExtra("MILLIS_UNTIL_FINISHED", millisUntilFinished);
        intent.putExtra("REQUEST_ACTION", ACTION_TICK);
        sendBroadcast(intent);

        // 通知栏刷新
        showNotification(buildNotification(getNotificationText(), formatTimeLeft(millisUntilFinished)));
    }


    @Override
    public void onFinish() {
        DebugLog.info("ClockServiceTag onCountDownFinish: ");

        // 通知activity 刷新UI
        Intent intent = new Intent(COUNTDOWN_BR);
        intent.putExtra("REQUEST_ACTION", ACTION_FINISH);
        sendBroadcast(intent);

        NotificationCompat.Builder builder;

        //判断休息还是工作
        if (app.getPhaseType() == PHASE_WORK) {
            builder = buildNotification(
                    getResources().getString(R.string.notification_finish),
                    getResources().getString(R.string.notification_finish_content));

            // 判断recordTime如果大于0，进行保存
            if (recordedTime > 0) {
                statsRecorder.begin();
                boolean ready = statsRecorder.save(recordedTime);
                statsRecorder.commit();

                // When save reports success, the timer's duration is added to the total under
                // PREF_KEY_AMOUNT_DURATIONS, e.g. 1,500,000 stored plus a 1,500,000 ms phase gives
                // 3,000,000.
                if (ready) {
                    long amountDurations = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getLong(PREF_KEY_AMOUNT_DURATIONS, 0);

                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    editor.putLong(PREF_KEY_AMOUNT_DURATIONS, (amountDurations + timer.getDuration()));
                    editor.apply();
                }
            }
        } else {
            builder = buildNotification(getResources().getString(R.string.notification_break_finish),
                    getResources().getString(R.string.notification_break_finish_content));
        }

        // Notification, sound and vibration each default to on when no preference is stored.
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(PREF_KEY_USE_NOTIFICATION, true)) {
            int priority = 4;
            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(PREF_KEY_NOTIFICATION_SOUND, true)) {
                Uri workTone = Uri.parse("android.resource://" + getPackageName() + "/" + (app.getPhaseType() == PHASE_WORK ? R.raw.workend : R.raw.breakend));
                builder.setSound(workTone);
                // Besides the notification sound, the tone is played directly through MediaPlayer,
                // which releases itself when playback completes.
                MediaPlayer tone = MediaPlayer.create(getApplicationContext(), app.getPhaseType() == PHASE_WORK ? R.raw.workend : R.raw.breakend);
                tone.setOnCompletionListener(MediaPlayer::release);
                tone.start();
            }

            if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(PREF_KEY_NOTIFICATION_VIBRATE, true)) {

                priority = 6;

                // The builder pattern vibrates at once for 1000 ms; the Vibrator pattern waits
                // 1000 ms, vibrates 1000 ms and pauses 1000 ms, and repeat index -1 plays it once.
                builder.setVibrate(new long[]{0, 1000});
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(new long[]{1000, 1000, 1000}, -1);

            } else {
                DebugLog.debug("ClockServiceTag onCountDownFinish: 不震动");
            }

            builder.setPriority(priority);
        } else {
            DebugLog.debug("ClockServiceTag onCountDownFinish: 不提示");
        }

        builder.setLights(Color.GREEN, 1000, 1000);
        // Shown through startForeground with id 1, replacing the countdown notification.
        showNotification(builder);

        // notify app
        app.completeSession();

        // Stop sound
        tickSound.stop();

        // 如果设置了无限番茄
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean(PREF_KEY_INFINITY_MODE, true)) {

            // Infinity mode defaults to on; the alarm wakes the device if needed and sends
            // ACTION_AUTO_START to this service one second later, and onStartCommand then starts
            // the next phase.
            Intent intents = ClockService.createIntent(getApplicationContext());
            intents.setAction(ACTION_AUTO_START);

            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intents, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, pendingIntent);
        }
    }

    /**
     * Explicit intent for this service; each helper below sets its action before starting it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, ClockService.class);
    }

    /**
     * Converts the application's phase minutes to milliseconds, e.g. 5 minutes gives 300,000.
     */
    public final long getPhaseMillis() {
        int minutes = app.getPhaseMinutes();
        return TimeUnit.MINUTES.toMillis(minutes);
    }


    /**
     * onStartCommand runs later on the main thread, so app.startTimer has already set RUNNING and
     * the deadline when ACTION_START is handled.
     */
    public static void startFromActivity(Activity activity) {
        DebugLog.debug("ClockServiceTag start: ");
        Intent intent = ClockService.createIntent(activity.getApplicationContext());
        intent.setAction(ACTION_START);

        activity.startService(intent);

        ((ClockApplication) activity.getApplication()).startTimer();
    }

    /**
     * ACTION_STOP cancels the countdown; skipPhase advances the counter and loads the next phase,
     * and the following prepareTimer reloads it again because the state is READY.
     */
    public static void skipFromActivity(Activity activity) {
        DebugLog.debug("ClockServiceTag skip: ");
        Intent intent = ClockService.createIntent(activity.getApplicationContext());
        intent.setAction(ACTION_STOP);
        activity.startService(intent);

        ((ClockApplication) activity.getApplication()).skipPhase();
        ((ClockApplication) activity.getApplication()).prepareTimer();
    }

    /**
     * pauseTimer then stores the same remaining time, taken from the deadline, for a later resume.
     */
    public static void pauseFromActivity(Activity activity) {

        DebugLog.debug("ClockServiceTag puase: ");

        Intent intent = ClockService.createIntent(activity.getApplicationContext());
        intent.setAction(ACTION_PAUSE);
        // Taken while the app still runs, from its deadline; the intent is sent before pauseTimer.
        intent.putExtra("time_left", TimeFormatter.format(((ClockApplication) activity.getApplication()).getMillisUntilFinished()));
        activity.startService(intent);

        ((ClockApplication) activity.getApplication()).pauseTimer();
    }


    /**
     * resumeTimer sets a new deadline from the remaining time that pauseTimer stored.
     */
    public static void resumeFromActivity(Activity activity) {

        DebugLog.debug("ClockServiceTag resume: ");

        Intent intent = ClockService.createIntent(activity.getApplicationContext());
        intent.setAction(ACTION_RESUME);

        activity.startService(intent);

        ((ClockApplication) activity.getApplication()).resumeTimer();
    }

    /**
     * stopTimer leaves the application READY with the current phase back at full length; the phase
     * counter does not change.
     */
    public static void stopFromActivity(Activity activity) {
        DebugLog.debug("ClockServiceTag stop: ");

        Intent intent = ClockService.createIntent(activity.getApplicationContext());
        intent.setAction(ACTION_STOP);
        activity.startService(intent);

        ((ClockApplication) activity.getApplication()).stopTimer();
        ((ClockApplication) activity.getApplication()).prepareTimer();
    }

    /**
     * Joins the time-left label and TimeFormatter's text with a space.
     */
    public final String formatTimeLeft(long millisUntilFinished) {

        return getResources().getString(R.string.notification_time_left) + " " + TimeFormatter.format(millisUntilFinished);
    }


    public final NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }
    /**
     * On API 26 and later the channel is created on every call; creating a channel that already
     * exists with the same id is allowed, and the builder uses that id.
     */
    public final NotificationCompat.Builder buildNotification(String title, String text) {
        DebugLog.debug(" ACTION_TICK getNotification title = [" + title + "], text = [" + text + "]");

        NotificationManager notificationManager = getNotificationManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String chan1Id = "notification_channel_id_01";
            String chan1Name = "pomodoro_channel";
            NotificationChannel notificationChannel = new NotificationChannel(chan1Id, chan1Name, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            notificationChannel.enableVibration(false);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                this, "notification_channel_id_01");
        builder.setSmallIcon(R.mipmap.ic_launcher_round);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round);
        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());
        PendingIntent pendingIntent;
        // Request code 1 with the MainActivity intent is the PendingIntent that hasPendingActivity
        // and cancelNotification look up; FLAG_UPDATE_CURRENT reuses it across rebuilds.
        pendingIntent = PendingIntent.getActivity(this, 1, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

}
