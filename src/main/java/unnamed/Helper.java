package unnamed;

import android.content.Context;

/** Keeps the application context for code that outlives activities. */
public final class Helper {

    public final Context context;

    private Helper(Context context) {
        this.context = context;
    }

    public static Helper create(Context context) {
        return new Helper(context.getApplicationContext());
    }
}
