package unnamed;

import android.content.Context;

import java.io.File;

/** The app's file cache, a folder under the context's cache directory. */
public final class ACache {

    private static ACache instance;

    public final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /** Opens the cache, creating its folder on first use. */
    public static synchronized ACache get(Context context) {
        File dir = new File(context.getCacheDir(), "ACache");
        if (instance == null || !instance.dir.equals(dir)) {
            dir.mkdirs();
            instance = new ACache(dir);
        }
        return instance;
    }
}
