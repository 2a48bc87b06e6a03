package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** Addresses the about entries open. All are placeholders. */
public class Links {

    /** Privacy page. */
    public static final String PRIVACY_PAGE = "https://example.com/pomodoro/privacy.html";
    /** Privacy page for the other channel (NetworkUtils.isGoogleChannel). */
    public static final String PRIVACY_PAGE_GOOGLE = "https://example.com/pomodoro/privacy-channel.html";
    /** Feedback page opened when QQ is installed. */
    public static final String FEEDBACK_QQ = "https://example.com/pomodoro/feedback-qq";
    /** Feedback e-mail. */
    public static final String FEEDBACK_EMAIL = "mailto:feedback@example.com";
    /** Feedback e-mail for the other channel (NetworkUtils.isGoogleChannel). */
    public static final String FEEDBACK_EMAIL_GOOGLE = "mailto:feedback-channel@example.com";
    /** The coffee and app-market entries show only after this date. */
    public static final Date SUPPORT_ENTRIES_FROM = new GregorianCalendar(2020, Calendar.JANUARY, 1).getTime();
}
