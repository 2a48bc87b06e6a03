package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.prinotix.pomodoro.R
import com.prinotix.pomodoro.view.GlintPointTextView

/**
 * The flip-clock digits: hours, minutes and seconds of the remaining time, two digits each, with
 * the colon points between them. resume() applies ClockSettings (colours, seconds shown, glint),
 * so a change made on the settings page shows when the timer page is seen again.
 */
class DigitTabsFragment : Fragment() {

    private var digits: List<TextView> = emptyList()
    private var points: List<GlintPointTextView> = emptyList()
    private var secondsViews: List<View> = emptyList()
    private var millisShown = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_digit_tabs, container, false)
        digits = listOf(R.id.charHighHour, R.id.charLowHour, R.id.charHighMinute, R.id.charLowMinute,
            R.id.charHighSecond, R.id.charLowSecond).map { view.findViewById<TextView>(it)!! }
        points = listOf(R.id.tvPoint01, R.id.tvPoint02).map { view.findViewById<GlintPointTextView>(it)!! }
        secondsViews = listOf(R.id.flPoint02, R.id.charHighSecond, R.id.charLowSecond).map { view.findViewById<View>(it)!! }
        showTime(millisShown)
        return view
    }

    override fun onResume() {
        super.onResume()
        resume()
    }

    override fun onPause() {
        pause()
        super.onPause()
    }

    /** Draws every digit of the time left. */
    fun showTime(millisUntilFinished: Long) {
        millisShown = millisUntilFinished
        val text = digitsOf(millisUntilFinished)
        digits.forEachIndexed { i, digit -> digit.text = text[i].toString() }
    }

    /** Turns over only the digits whose value changed since the last time shown. */
    fun updateTime(millisUntilFinished: Long) {
        val old = digitsOf(millisShown)
        val text = digitsOf(millisUntilFinished)
        millisShown = millisUntilFinished
        digits.forEachIndexed { i, digit -> if (text[i] != old[i]) digit.text = text[i].toString() }
    }

    /** Stops the points' glint and leaves them shown. */
    fun pause() {
        points.forEach {
            it.stopGlint()
            it.visibility = View.VISIBLE
        }
    }

    /** Applies the clock settings and starts the glint again when it is on. */
    fun resume() {
        val settings = ClockSettings.INSTANCE
        view?.setBackgroundColor(settings.bgColor)
        for (digit in digits) {
            digit.setTextColor(settings.textColor)
            digit.setBackgroundColor(settings.bgColor)
        }
        for (point in points) {
            point.setTextColor(settings.textColor)
            point.visibility = View.VISIBLE
            point.setGlint(settings.isGlint)
        }
        val secondsVisibility = if (settings.isShowSeconds) View.VISIBLE else View.GONE
        secondsViews.forEach { it.visibility = secondsVisibility }
    }

    companion object {
        @JvmStatic
        fun newInstance(): DigitTabsFragment = DigitTabsFragment()

        /** "HHMMSS" of the whole seconds still to run, a part second rounded up, never below zero. */
        private fun digitsOf(millis: Long): String {
            val seconds = (maxOf(millis, 0L) + 999) / 1000
            return "%02d%02d%02d".format(seconds / 3600, seconds / 60 % 60, seconds % 60)
        }
    }
}
