/*
 * Checks helper classes in the unnamed package under Robolectric. DebugLog writes through a
 * LogConfig tag and a level filter, and AsyncPoster hands queued events to an executor-backed bus.
 * CalendarItemStyle is read from a Material style, and ColorResources looks up and caches colours.
 * A small DatabaseTable subclass is exercised over SQLite, and FabImplLollipop builds backgrounds
 * and padding. The areas are independent. Style, colour and drawable lookups resolve through a
 * themed context, and ShadowLog captures both log output and error reports for the assertions.
 */
package unnamed;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.prinotix.pomodoro.ClockApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PartsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Wrapping the app in the Material Components light theme lets theme attributes in Material
     * styles and selectors resolve.
     */
    private final Context themed = new ContextThemeWrapper(app, R.style.Theme_MaterialComponents_Light);

    private static String logs(String tag) {
        // Renders each captured entry for a tag as type:message; so that a whole sequence compares
        // as one string.
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.append(item.type).append(':').append(item.msg).append(';');
        }
        return out.toString();
    }

    // 1. Logging

    @Test
    public void allowedMessagesReachLogcatUnderTheConfiguredTag() {
        // The filter is asked once per call with the level and the tag. Log.DEBUG is 3 and
        // Log.INFO is 4, so it records 3Parts and 4Parts, and both messages pass.
        LogConfig.builder().setTag("Parts").apply();
        List<String> asked = new ArrayList<>();
        DebugLog.setFilter((level, tag) -> asked.add(level + tag));

        DebugLog.debug("d");
        DebugLog.info("i");

        assertEquals(Log.DEBUG + ":d;" + Log.INFO + ":i;", logs("Parts"));
        assertEquals("[3Parts, 4Parts]", asked.toString());
    }

    @Test
    public void theAppsRefusingFilterPrintsNothing() {
        // The filter that initLogger installs refuses the message, so nothing is printed under its
        // tag.
        ClockApplication.initLogger();
        DebugLog.info("hidden");
        assertEquals("", logs("PomoTag"));
    }

    @Test
    public void nullTagPrintsAsNoTagAndNullMessageThrows() {
        // With no tag configured, output goes under NO_TAG. A null message throws
        // NullPointerException rather than printing.
        LogConfig.builder().apply();
        DebugLog.setFilter((level, tag) -> true);
        DebugLog.debug("m");
        assertEquals(Log.DEBUG + ":m;", logs("NO_TAG"));
        assertThrows(NullPointerException.class, () -> DebugLog.info(null));
    }

    // 2. AsyncPoster

    public static class Inbox {
        /**
         * Each event is recorded as its hash and the name of the thread that delivered it. onEvent
         * is synchronized because it runs on the bus thread.
         */
        final List<String> got = new ArrayList<>();

        public synchronized void onEvent(Event event) {
            got.add(event.hashCode() + "@" + Thread.currentThread().getName());
        }
    }

    @Test
    public void eachPostReachesItsSubscriberOnceOnTheBusThread() throws Exception {
        // A single thread named bus makes the delivery thread checkable and keeps the two posts in
        // enqueue order.
        ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "bus"));
        AsyncPoster poster = new AsyncPoster(new AsyncEventBus(executor));
        Inbox inbox = new Inbox();
        Event first = new Event();
        Event second = new Event();

        poster.enqueue(first, inbox);
        poster.enqueue(second, inbox);
        // Shutdown lets the queued posts finish. awaitTermination then makes the inbox writes
        // visible to the test thread before it reads them.
        executor.shutdown();
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS));

        assertEquals("[" + first.hashCode() + "@bus, " + second.hashCode() + "@bus]",
                inbox.got.toString());
    }

    @Test
    public void aRunWithNoPendingPostThrows() {
        // Runnable::run executes posts inline. Calling run directly with nothing enqueued throws
        // IllegalStateException.
        AsyncPoster poster = new AsyncPoster(new AsyncEventBus(Runnable::run));
        assertThrows(IllegalStateException.class, poster::run);
    }

    // 3. CalendarItemStyle

    @Test
    public void dayStyleIsReadAndAppliedToATextView() {
        CalendarItemStyle style = CalendarItemStyle.createFromStyle(
                themed, R.style.Widget_MaterialComponents_MaterialCalendar_Day);
        // The day style gives insets of 3,1,3,1, a stroke width of 1, a transparent fill and a
        // stateful stroke colour.
        assertEquals(new Rect(3, 1, 3, 1), style.insets);
        assertEquals(1, style.strokeWidth);
        assertEquals(0, style.fillColor.getDefaultColor());
        assertTrue(style.strokeColor.isStateful());

        TextView view = new TextView(themed);
        // applyToView sets the style's own text-colour instance. It also sets a background that
        // insets a RippleDrawable, and that background's padding equals the style's insets.
        style.applyToView(view);

        assertSame(style.textColor, view.getTextColors());
        InsetDrawable background = (InsetDrawable) view.getBackground();
        assertTrue(background.getDrawable() instanceof RippleDrawable);
        Rect padding = new Rect();
        background.getPadding(padding);
        assertEquals(style.insets, padding);
    }

    @Test
    public void styleIdZeroAndNegativeInsetsAreRefused() {
        // Style id 0 is refused. A Rect with a negative bottom inset is refused by the
        // constructor.
        assertThrows(IllegalArgumentException.class,
                () -> CalendarItemStyle.createFromStyle(themed, 0));
        ColorStateList color = ColorStateList.valueOf(0);
        assertThrows(IllegalArgumentException.class, () -> new CalendarItemStyle(
                color, color, color, 0, null, new Rect(0, 0, 0, -1)));
    }

    // 4. ColorResources

    private static final int[] SELECTED = {android.R.attr.state_selected};

    @Test
    public void colorStateListsForAPlainColourAndASelector() {
        // A plain colour resource gives a list whose default is 0x2EFFFFFF. The selector gives
        // 0x61000000 for the selected state rather than the fallback of 1.
        assertEquals(0x2EFFFFFF, ColorResources.getColorStateList(
                themed, R.color.design_fab_stroke_top_outer_color).getDefaultColor());
        ColorStateList selector =
                ColorResources.getColorStateList(themed, R.color.mtrl_calendar_item_stroke_color);
        assertEquals(0x61000000, selector.getColorForState(SELECTED, 1));
        assertNotNull(ColorResources.getDrawable(themed, R.drawable.design_fab_background));
    }

    @Test
    public void createColorStateListInflatesSelectorsOnly() {
        // createColorStateList inflates only selector resources. For the selector, the selected
        // state is 0x61000000 and the default is 0; for a plain colour it returns null.
        ColorStateList selector =
                ColorResources.createColorStateList(themed, R.color.mtrl_calendar_item_stroke_color);
        assertEquals(0x61000000, selector.getColorForState(SELECTED, 1));
        assertEquals(0, selector.getDefaultColor());
        assertNull(ColorResources.createColorStateList(
                themed, R.color.design_fab_stroke_top_outer_color));
    }

    @Test
    public void cachedListIsKeptUnderItsConfigurationOnly() {
        ColorStateList list = ColorStateList.valueOf(0xFF00FF00);
        // The list is cached under id 7 for the current configuration. After the qualifiers switch
        // to landscape, the same id misses.
        ColorResources.addToCache(app, 7, list);
        assertSame(list, ColorResources.getCachedColorStateList(app, 7));

        RuntimeEnvironment.setQualifiers("+land");
        assertNull(ColorResources.getCachedColorStateList(app, 7));
    }

    // 5. DatabaseTable

    public static class Notes extends DatabaseTable {
        /**
         * DatabaseTable subclass with rows of _id, key and value. The one-argument constructor
         * passes notes for both names.
         */
        public Notes(Context context) {
            this(context, "notes", "notes");
        }

        public Notes(Context context, String table, String tableName) {
            super(context, table, tableName);
        }

        @Override
        public ArrayList<Record> loadRange(int from, int howMany) {
            ArrayList<Record> records = new ArrayList<>();
            // queryLatest takes the order column, a limit and an offset. Columns 0, 1 and 2 are
            // read as id, key and value, and try-with-resources closes the cursor.
            try (Cursor c = queryLatest("_id", howMany, from)) {
                while (c.moveToNext()) {
                    records.add(new Record(c.getLong(0), c.getString(1), c.getString(2)));
                }
            }
            return records;
        }

        @Override
        public long insertPair(String key, String value) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // Returns the row id of the new row, which the tests use for deletion and expect to be
            // positive.
            return insert(values);
        }

        @Override
        public boolean deleteRecord(long id) {
            return deleteById(id);
        }
    }

    @Test
    public void aSubclassStoresCountsAndQueriesItsRows() {
        Notes notes = new Notes(app);
        for (int i = 1; i <= 5; i++) {
            // Values contain a quote and SQL text, yet they come back unchanged and the table
            // keeps all five rows.
            notes.insertPair(i % 2 == 0 ? "even" : "odd", "v" + i + "'; DROP TABLE notes;");
        }
        assertEquals(5, notes.getCount());

        // Newest first by _id gives 5, 4, 3, and so on. Offset 1 with a limit of 2 gives ids 4 and
        // 3, so the first value is v4 and the second id is 3.
        ArrayList<Record> page = notes.loadRange(1, 2);
        assertEquals(2, page.size());
        assertEquals("v4'; DROP TABLE notes;", page.get(0).value);
        assertEquals(3, page.get(1).id);

        // Key odd matches ids 1, 3 and 5. Newest first with a limit of 2 gives 5 and 3.
        try (Cursor odd = notes.queryByColumn("key", "odd", "_id", 2)) {
            assertEquals(2, odd.getCount());
            odd.moveToFirst();
            assertEquals(5, odd.getLong(0));
        }
    }

    @Test
    public void deletesByIdAndAllThenCloses() {
        Notes notes = new Notes(app);
        long id = notes.insertPair("k", "v");
        notes.insertPair("k", "w");

        // The first delete of an id returns true and a repeat returns false. deleteAll empties the
        // table, and close closes the database that the helper handed out.
        assertTrue(notes.deleteRecord(id));
        assertFalse(notes.deleteRecord(id));
        assertEquals(1, notes.getCount());
        assertTrue(notes.deleteAll());
        assertEquals(0, notes.getCount());
        SQLiteDatabase db = notes.helper.getReadableDatabase();
        notes.close();
        assertFalse(db.isOpen());
    }

    @Test
    public void aSubclassUsesTheTableItMadeInAFileThatAnotherMadeFirst() {
        // Another table has already been made and written to. The journal table is still created
        // and receives its own first row.
        new Notes(app).insertPair("k", "v");
        Notes journal = new Notes(app, "journal", "journal_rows");
        assertTrue(journal.insertPair("k", "v") > 0);
        assertEquals(1, journal.getCount());
    }

    @Test
    public void aFailingHelperCallIsReportedAndReturnsFalse() {
        Notes notes = new Notes(app);
        // Replacing the helper makes deleteAll fail. It returns false and reports once under
        // ErrorReporter, with a message that contains the helper's name.
        notes.helper = new DatabaseHelper(app, "missing");
        assertFalse(notes.deleteAll());
        List<ShadowLog.LogItem> reported = ShadowLog.getLogsForTag("ErrorReporter");
        assertEquals(1, reported.size());
        assertTrue(reported.get(0).throwable.getMessage().contains("missing"));

        // A table name containing a space is reported as well, bringing the count to two.
        new Notes(app, "notes", "bad name");
        assertEquals(2, ShadowLog.getLogsForTag("ErrorReporter").size());
    }

    // 6. FabImplLollipop

    private FloatingActionButton fab() {
        FloatingActionButton fab = new FloatingActionButton(themed);
        // Measured once, so the button has a size before backgrounds and padding are computed.
        fab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return fab;
    }

    @Test
    public void backgroundTintBuildsARippleOverTheShapeWithABorderOnlyWhenWide() {
        FloatingActionButton button = fab();
        FabImplLollipop impl = new FabImplLollipop(button, new ShadowDelegate(button));
        ColorStateList tint = ColorStateList.valueOf(0xFF0000FF);

        // With a border width of 2, the ripple wraps a layer of the border drawable under the
        // tinted shape drawable.
        impl.setBackgroundTint(tint, null, ColorStateList.valueOf(0x33000000), 2);
        RippleDrawable ripple = (RippleDrawable) impl.contentBackground;
        LayerDrawable layers = (LayerDrawable) ripple.getDrawable(0);
        assertSame(impl.borderDrawable, layers.getDrawable(0));
        assertSame(impl.shapeDrawable, layers.getDrawable(1));
        assertEquals(tint, impl.shapeDrawable.getTintList());

        // With a width of 0, no border is made, and the ripple wraps the shape drawable directly.
        impl.setBackgroundTint(tint, null, null, 0);
        assertNull(impl.borderDrawable);
        MaterialShapeDrawable shape = (MaterialShapeDrawable) ((RippleDrawable) impl.rippleDrawable).getDrawable(0);
        assertSame(impl.shapeDrawable, shape);
    }

    @Test
    public void setRippleColorRecoloursTheRipple() {
        FloatingActionButton button = fab();
        FabImplLollipop impl = new FabImplLollipop(button, new ShadowDelegate(button));
        impl.setBackgroundTint(null, null, null, 0);
        ColorStateList red = ColorStateList.valueOf(0x80FF0000);
        // The new colour is stored in the ripple's state; it is read back by reflection.
        impl.setRippleColor(red);
        Object state = ReflectionHelpers.getField(impl.rippleDrawable, "mState");
        assertEquals(red, ReflectionHelpers.getField(state, "mColor"));
    }

    @Test
    public void computePaddingCoversCompatShadowDisabledAndEnabledButtons() {
        FloatingActionButton button = fab();
        FabImplLollipop impl = new FabImplLollipop(button, new ShadowDelegate(button));
        Rect rect = new Rect();

        // Compat padding with an elevation of 2 and a pressed translation of 4 gives 6 at the
        // sides and 9 at the top and bottom.
        button.setUseCompatPadding(true);
        button.setElevation(2f);
        impl.pressedTranslationZ = 4f;
        impl.computePadding(rect);
        assertEquals(new Rect(6, 9, 6, 9), rect);

        // Without compat padding, a disabled button with a shadow size of 72 is padded 8 on every
        // side. Once enabled, the same settings give no padding.
        button.setUseCompatPadding(false);
        button.setEnabled(false);
        impl.shadowSize = 72;
        impl.computePadding(rect);
        assertEquals(new Rect(8, 8, 8, 8), rect);

        button.setEnabled(true);
        impl.computePadding(rect);
        assertEquals(new Rect(), rect);
    }

    @Test
    public void elevationStatesInstallAnAnimatorAndPadADisabledButton() {
        FloatingActionButton button = fab();
        FabImplLollipop impl = new FabImplLollipop(button, new ShadowDelegate(button));
        Object before = button.getStateListAnimator();
        button.setEnabled(false);
        impl.shadowSize = 72;

        // Installs a new state-list animator in place of the earlier one. It also pads the
        // disabled button, giving a left padding of 8 with a shadow size of 72.
        impl.setElevationStates(2f, 4f, 6f);

        assertNotNull(button.getStateListAnimator());
        assertNotSame(before, button.getStateListAnimator());
        assertEquals(8, button.getPaddingLeft());
    }
}
