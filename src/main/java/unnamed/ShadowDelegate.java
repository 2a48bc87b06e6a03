package unnamed;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Tells a {@link FabImpl} whether its button keeps compat padding, and applies the shadow padding
 * the impl computes to that button.
 */
public class ShadowDelegate {

  private final FloatingActionButton button;

  public ShadowDelegate(FloatingActionButton button) {
    this.button = button;
  }

  /** True when the button reserves room for its shadow (app:useCompatPadding). */
  public boolean isEnabled() {
    return button.getUseCompatPadding();
  }

  public void setShadowPadding(int left, int top, int right, int bottom) {
    button.setPadding(left, top, right, bottom);
  }
}
