/*
 * Keeps the pomodoro timer's shared state in the Application object: a state constant, a phase
 * counter, and either an elapsedRealtime deadline or a stored remaining time. The counter's parity
 * and the long-break frequency setting pick the current phase. prepareTimer loads the phase length
 * from preferences in READY or COMPLETE. completeSession advances the counter and calls
 * prepareTimer again, so each phase length is read when that phase begins. startTimer sets a
 * deadline from totalMillis, pauseTimer turns the deadline back into a remaining time, and
 * resumeTimer rebuilds the deadline from it, with most transitions logging remaining and total
 * minutes to Analytics.
 */
package com.prinotix.pomodoro;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import unnamed.LogConfig;
import unnamed.EventType;
import unnamed.Helper;
import unnamed.AppConfig;
import unnamed.Analytics;
import unnamed.NetworkUtils;
import unnamed.LogFilter;
import unnamed.DebugLog;

public class ClockApplication extends Application {

    public static final int STATE_READY = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETE = 3;

    public static final int PHASE_WORK = 0;
    public static final int PHASE_BREAK = 1;
    public static final int PHASE_LONG_BREAK = 2;

    private static final String PREF_KEY_LONG_BREAK_FREQUENCY = "pref_key_long_break_frequency";
    private static final int DEFAULT_FREQUENCY = 4;
    private static final String PREF_KEY_WORK_LENGTH = "pref_key_work_length";
    private static final int DEFAULT_WORK_LENGTH = 25;
    private static final String PREF_KEY_SHORT_BREAK = "pref_key_short_break";
    private static final int DEFAULT_SHORT_BREAK = 5;
    private static final String PREF_KEY_LONG_BREAK = "pref_key_long_break";
    private static final int DEFAULT_LONG_BREAK = 20;

    /**
     * One of the STATE_ constants; onCreate sets READY, and prepareTimer branches on it.
     */
    public int state;
    /**
     * Counts finished or skipped phases from 0; getPhaseType derives the current phase from it, so
     * any change here moves the timer to another phase.
     */
    public int pomodoroCount;


    /**
     * Null until onCreate assigns it, so getInstance returns null before the Application has been
     * created.
     */
    public static ClockApplication instance;
    public static Helper helper;

    /**
     * Deadline on the SystemClock.elapsedRealtime clock, which keeps counting through deep sleep;
     * it is meaningful only after startTimer or resumeTimer set it.
     */
    public long stopTimeInFuture;
    /**
     * Full length of the current phase in milliseconds, e.g. 25 minutes gives 1,500,000.
     */
    public long totalMillis;
    /**
     * Remaining time used while the timer is not running; while it runs, getMillisUntilFinished
     * computes the value from the deadline instead.
     */
    public long millisUntilFinished;



    public static ClockApplication getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Set before prepareTimer so its READY branch loads the first work phase, as pomodoroCount
        // starts at 0.
        state = STATE_READY;

        //日志配置
        initLogger();
        //初始化数据分析sdk
        init();
        //初始化Helper
        initHelper();


        //根据当前状态准备计时时间
        prepareTimer();
    }

    public static void initLogger() {
        LogConfig.Builder builder = LogConfig.builder();

        builder.setTag("PomoTag");

        builder.apply();

        DebugLog.setFilter(new LogFilter() {
            @Override
            public boolean isLoggable(int level, String tag) {
                //关闭所有日志
                return false;
            }
        });
    }

    public final void initHelper() {
        helper = Helper.create(this);
    }

    public void init() {
        AppConfig.init(this, NetworkUtils.getChannel(getApplicationContext()), true);

        AppConfig.setReportPolicy(this, 1);

        AppConfig.reportEvent(this, EventType.APP_START, 1, false);

        AppConfig.startSession(this);

        //设置debug模式 如无需输出日志 设为false
        AppConfig.setDebugMode(false);

        AppConfig.setSessionInterval(30);
    }

    /**
     * Reads the default SharedPreferences on each call, so getPhaseType and getPhaseMinutes pick
     * up changed settings the next time they run.
     */
    public final SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }


    /** 准备计时器，根据当前状态重置剩余时间 */
    public void prepareTimer() {
        // READY and COMPLETE reload the phase length and reset the countdown to full length;
        // RUNNING only checks whether the deadline has passed; PAUSED keeps the stored remaining
        // time.
        switch (getState()) {
            case STATE_READY:
            case STATE_COMPLETE:
                totalMillis = TimeUnit.MINUTES.toMillis(getPhaseMinutes());
                setMillisUntilFinished(totalMillis);
                break;

            case STATE_RUNNING:
                //如果停止时间已经逾期，则完成会话。
                if (SystemClock.elapsedRealtime() > stopTimeInFuture) {
                    // completeSession sets COMPLETE and calls prepareTimer again, which then takes
                    // the COMPLETE branch and loads the next phase, so the recursion stops after
                    // one level.
                    completeSession();
                }
                break;

            case STATE_PAUSED:
                // 暂停状态不用准备
                break;

            default:
                // Do nothing.
        }
    }


    /** 完成一个会话 */
    public void completeSession() {
       /** 状态=》完成
           phaseType  0 工作  1 休息
       */
        setState(STATE_COMPLETE);
        // The phase is read before incrementPomodoroCount, so the event describes the phase that
        // just ended; minutes use integer division, e.g. 90,000 ms logs as 1. A long break logs
        // nothing.
        switch (getPhaseType()) {
            case PHASE_WORK:
                //记录 工作完成的时间
                Analytics.logEvent(this, Analytics.EVENT_WORK_COMPLETE, millisUntilFinished / 1000 / 60+"/"+totalMillis / 1000 / 60);
                break;

            case PHASE_BREAK:
                Analytics.logEvent(this, Analytics.EVENT_BREAK_COMPLETE, millisUntilFinished / 1000 / 60+"/"+totalMillis / 1000 / 60);
                break;

            case PHASE_LONG_BREAK:
                break;

            default:
        }

        //计数+1
        incrementPomodoroCount();
        //更新下一阶段的分钟数
        prepareTimer();
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    public long getMillisUntilFinished() {
        //如果启动状态 那么用结束时间-当前时间
        if (state == STATE_RUNNING) {
            // Derived from the deadline, so the result drops below zero once elapsedRealtime
            // passes stopTimeInFuture before a completion happens.
            return stopTimeInFuture - SystemClock.elapsedRealtime();
        }else {
            //否则直接获取剩余时间
            DebugLog.info("TickApplication getMillisUntilFinished: mMillisUntilFinished:"+millisUntilFinished+ " mStopTimeInFuture:"+stopTimeInFuture);
            return millisUntilFinished;

        }

    }

    public void setMillisUntilFinished(long value) {
        this.millisUntilFinished = value;
    }

    public final void incrementPomodoroCount() {
        pomodoroCount++;
    }

    /** 当前阶段的类型，0工作 1休息 2大休息
     * 根据计数的奇偶获取当前阶段
     * */
    public int getPhaseType() {
        // The frequency counts work sessions per long break; with the default 4, one full cycle
        // spans 8 counts.
        int freq = getPreferences().getInt(PREF_KEY_LONG_BREAK_FREQUENCY, DEFAULT_FREQUENCY);

        // Even counts (0, 2, 4…) are work and odd counts are breaks, so every increment flips the
        // phase. The break after every freq-th work session (count 2 * freq - 1, 4 * freq - 1…)
        // is the long break.
        if (pomodoroCount % 2 == 1) {
            // With freq 4: count 3 gives 4 % 8 = 4, a short break; count 7 gives 8 % 8 = 0, the
            // long break; count 8 is work again.
            return (pomodoroCount + 1) % (2 * freq) == 0 ? PHASE_LONG_BREAK : PHASE_BREAK;
        } else {
            return PHASE_WORK;
        }
    }


    /** 当前阶段的分钟数 */
    public int getPhaseMinutes() {
        int minutes = 0;
        // getPhaseType returns one of the three phase constants, so the default branch that would
        // leave minutes at 0 is not reached.
        switch (getPhaseType()) {
            case PHASE_WORK:
                minutes = getPreferences().getInt(PREF_KEY_WORK_LENGTH, DEFAULT_WORK_LENGTH);
                break;
            case PHASE_BREAK:
                minutes = getPreferences().getInt(PREF_KEY_SHORT_BREAK, DEFAULT_SHORT_BREAK);
                break;
            case PHASE_LONG_BREAK:
                minutes = getPreferences().getInt(PREF_KEY_LONG_BREAK, DEFAULT_LONG_BREAK);
                break;

            default:
        }
        DebugLog.debug("TickApplication getMinutesInTotal" +getPhaseType()+" minutes:" + minutes);
        return minutes;
    }


    /**
     * Must follow startTimer or resumeTimer, since the remaining time is computed from
     * stopTimeInFuture. Long breaks are not logged.
     */
    public void pauseTimer() {
        /** 设置状态为暂停 */
        setState(STATE_PAUSED);

        /** 真正的剩余时间*/
        millisUntilFinished = stopTimeInFuture - SystemClock.elapsedRealtime();

        switch (getPhaseType()) {
            case PHASE_WORK:
                Analytics.logEvent(this, Analytics.EVENT_WORK_PAUSE, millisUntilFinished / 1000 / 60+"/"+totalMillis / 1000 / 60);
                break;
            case PHASE_BREAK:
                Analytics.logEvent(this, Analytics.EVENT_BREAK_PAUSE, millisUntilFinished / 1000 / 60+"/"+totalMillis / 1000 / 60);
                break;
        }
    }

    /**
     * Relies on millisUntilFinished stored by pauseTimer; e.g. 600,000 ms left and resuming at
     * elapsedRealtime 5,000,000 gives a deadline of 5,600,000.
     */
    public void resumeTimer() {
        //设置状态为运行
        setState(STATE_RUNNING);
        /** 设置结束时间：当前时间+剩余时间 */
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisUntilFinished;
        switch (getPhaseType()) {
            case PHASE_WORK:
                Analytics.logEvent(this, Analytics.EVENT_WORK_RESUME, millisUntilFinished / 1000 / 60+"/"+totalMillis / 1000 / 60);
                break;
            case PHASE_BREAK:
                Analytics.logEvent(this, Analytics.EVENT_BREAK_RESUME, millisUntilFinished / 1000 / 60+"/"+totalMillis / 1000 / 60);
                break;
        }
    }



    /**
     * Counts from totalMillis rather than a stored remaining time, so the phase starts at full
     * length; prepareTimer must have set totalMillis first.
     */
    public void startTimer() {
        setState(STATE_RUNNING);


        /** 设置停止时间 */
        stopTimeInFuture = SystemClock.elapsedRealtime() + totalMillis;
        switch (getPhaseType()) {
            case PHASE_WORK:
                Analytics.logEvent(this, Analytics.EVENT_WORK_START, ""+totalMillis / 1000 / 60);
                break;
            case PHASE_BREAK:
                Analytics.logEvent(this, Analytics.EVENT_BREAK_START, ""+totalMillis / 1000 / 60);
                break;
        }
    }



    public void stopTimer() {
        // With READY set, prepareTimer resets both values to the full phase length, so the logged
        // remaining minutes equal the total.
        setState(STATE_READY);
        /** 重置时间*/
        prepareTimer();

        switch (getPhaseType()) {
            case PHASE_WORK:
                Analytics.logEvent(this, Analytics.EVENT_WORK_STOP, millisUntilFinished / 1000 / 60+"/"+totalMillis / 1000 / 60);
                break;
            case PHASE_BREAK:
                Analytics.logEvent(this, Analytics.EVENT_BREAK_STOP, millisUntilFinished / 1000 / 60+"/"+totalMillis / 1000 / 60);
                break;
        }
    }


    /**
     * The counter advances before prepareTimer and logging, so the event names the new phase:
     * skipping work at count 0 moves to count 1 and logs a break skip.
     */
    public void skipPhase() {
        //0
        setState(STATE_READY);

        //1 countNumber+1
        incrementPomodoroCount();

        //2 根据状态 将时间设置一遍
        prepareTimer();


        switch (getPhaseType()) {
            case PHASE_WORK:
                Analytics.logEvent(this, Analytics.EVENT_WORK_SKIP, millisUntilFinished / 1000 / 60+"/"+totalMillis / 1000 / 60);
                break;
            case PHASE_BREAK:
                Analytics.logEvent(this, Analytics.EVENT_BREAK_SKIP, millisUntilFinished / 1000 / 60+"/"+totalMillis / 1000 / 60);
                break;
        }
    }
}
