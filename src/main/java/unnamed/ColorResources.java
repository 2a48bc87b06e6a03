package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ColorStateListInflaterCompat;

import java.util.WeakHashMap;

@SuppressLint("RestrictedAPI")
public final class ColorResources 
{

	@SuppressWarnings("FieldCanBeLocal")
	private static final String TAG = "AppCompatResources";

	public static final ThreadLocal<TypedValue> tlsTypedValue = new ThreadLocal<>();

	/**
	 * Keys are weak, so a Context's cached lists are dropped once that Context is collected.
	 * WeakHashMap is not thread-safe, so every access goes through cacheLock.
	 */
	public static final WeakHashMap<Context, SparseArray<CacheEntry>> colorCache =
			new WeakHashMap<>(0);

	public static final Object cacheLock = new Object();

	public static ColorStateList getCachedColorStateList(Context context, int resId) 
	{
		synchronized (cacheLock) 
		{
			final SparseArray<CacheEntry> entries = colorCache.get(context);
			// The per-context SparseArray is keyed by resource ID.
			if (entries != null && entries.size() > 0) 
			{
				CacheEntry entry = entries.get(resId);
				if (entry != null) 
				{
					// Check the configuration hasn't changed.
					if (entry.configuration.equals(context.getResources().getConfiguration())) 
						return entry.colorStateList;

					// If it has changed, remove the cached item
					entries.remove(resId);
				}
			}
		}
		return null;
	}

	/**
	 * Returns the ColorStateList for the given resource ID, deferring to
	 * {@link Context#getColorStateList(int)} on API 23 and above.
	 */
	public static ColorStateList getColorStateList(Context context, int resId) 
	{
		// On MNC+, just defer to framework implementation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 
			return context.getColorStateList(resId);

		ColorStateList csl = getCachedColorStateList(context, resId);
		if (csl != null) 
			return csl;

		csl = createColorStateList(context, resId);
		if (csl != null) 
		{
			addToCache(context, resId, csl);
			return csl;
		}

		// Use the framework's loading mechanism otherwise
		return ContextCompat.getColorStateList(context, resId);
	}

	public static Drawable getDrawable(Context context, int resId) 
	{
		return ResourceManagerInternal.get().getDrawable(context, resId);
	}

	public static ColorStateList createColorStateList(Context context, final int resId) 
	{
		// A plain color value has no XML to inflate
		if (isColorResource(context, resId)) return null;

		Resources r = context.getResources();
		XmlResourceParser xmlParser = r.getXml(resId);

		try 
		{
			return ColorStateListInflaterCompat.createFromXml(r, xmlParser, context.getTheme());
		} catch (Exception e) 
		{
			Log.e(TAG, "Failed to inflate ColorStateList, leaving it to the framework", e);
			return null;
		}
	}

	public static boolean isColorResource(Context context, int resId) 
	{
		Resources r = context.getResources();
		TypedValue value = getTypedValue();
		// With resolveRefs set to true, a reference to another color is followed before its type
		// is checked.
		r.getValue(resId, value, true);
		return value.type >= TypedValue.TYPE_FIRST_COLOR_INT
				&& value.type <= TypedValue.TYPE_LAST_COLOR_INT;
	}

	public static void addToCache(Context context, int resId, ColorStateList entry) 
	{
		synchronized (cacheLock) 
		{
			SparseArray<CacheEntry> entries = colorCache.get(context);
			if (entries == null) 
			{
				entries = new SparseArray<>();
				colorCache.put(context, entries);
			}
			// The entry stores a copy of the configuration current at caching time: Resources
			// updates its own object in place. A later lookup under a different configuration
			// discards the entry.
			entries.append(resId, new CacheEntry(entry, new Configuration(context.getResources().getConfiguration())));
		}
	}


	/**
	 * getValue overwrites the TypedValue passed to it. Giving each thread its own instance avoids
	 * both allocation and sharing across threads.
	 */
	public static TypedValue getTypedValue() 
	{
		TypedValue tv = tlsTypedValue.get();
		if (tv == null) 
		{
			tv = new TypedValue();
			tlsTypedValue.set(tv);
		}
		return tv;
	}

	public static class CacheEntry 
	{
		public final ColorStateList colorStateList;
		public final Configuration configuration;

		public CacheEntry(ColorStateList colorStateList, Configuration configuration) 
		{
			this.colorStateList = colorStateList;
			this.configuration = configuration;
		}
	}
}
