/*
 * Makes a text view blink while its glint flag is set: a main-looper handler message shows it, and
 * a runnable posted 500 ms later hides it and queues the next message 500 ms on. Both go through
 * one handler, so removeCallbacksAndMessages(null) ends the cycle at once; setGlint stores the
 * flag and restarts the cycle, and attach and detach stop it and resume it from that flag.
 */
package com.prinotix.pomodoro.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GlintPointTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {


    private var glinting = false

    // Shows the view again and schedules the runnable that hides it.
    private val mHandler: Handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // A message that arrives while the flag is off is ignored, so it cannot restart
                // blinking.
                if (msg.what == 0x11 && this@GlintPointTextView.isGlinting) {
                    visibility = VISIBLE
                    postDelayed(runnable, 500L)
                }
            }
        }
    }

    private val runnable: Runnable by lazy {
        Runnable {
            // Ending here leaves the view visible, since this runs only after a message has shown
            // it.
            if (!isGlinting) {
                mHandler.removeCallbacksAndMessages(null)
                return@Runnable
            }
            visibility = INVISIBLE
            mHandler.sendEmptyMessageDelayed(0x11, 500L)
        }
    }

    fun setGlint(glint: Boolean) {
        this.glinting = glint
        // Clearing first keeps repeated calls from running two interleaved cycles.
        mHandler.removeCallbacksAndMessages(null)
        if (glinting) {
            mHandler.sendEmptyMessage(0x11)
        }
    }

    val isGlinting: Boolean get() = glinting

    init {
        restartGlint()
    }

    /**
     * Queues a show message without changing the flag, so the view blinks only if setGlint(true)
     * was called before.
     */
    fun startGlint(glint: Boolean) {
        if (glint) {
            mHandler.sendEmptyMessage(0x11)
        }
    }

    fun stopGlint() {
        mHandler.removeCallbacksAndMessages(null)
    }

    fun restartGlint() {
        stopGlint()
        if (isGlinting) {
            mHandler.sendEmptyMessage(0x11)
        }
    }

    // A detached view stops its blink cycle, so the looper holds no messages for it, and starts it
    // again when it is attached once more.
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartGlint()
    }

    override fun onDetachedFromWindow() {
        stopGlint()
        super.onDetachedFromWindow()
    }
}
