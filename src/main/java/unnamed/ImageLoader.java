package unnamed;

import android.widget.ImageView;

/**
 * Callers depend on this single method, not on a particular image loading implementation.
 */
public interface ImageLoader {

  /** Loads the image at {@code imageUrl} into {@code imageView}. */
  void loadImage(ImageView imageView, String imageUrl);
}
