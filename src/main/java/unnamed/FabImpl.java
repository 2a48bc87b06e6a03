package unnamed;

import android.animation.TimeInterpolator;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.material.animation.AnimationUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Background, elevation and shadow padding of a {@link FloatingActionButton}. Subclasses build
 * the drawables for their API level.
 */
public abstract class FabImpl {

  public static final TimeInterpolator ANIM_INTERPOLATOR =
      AnimationUtils.FAST_OUT_LINEAR_IN_INTERPOLATOR;

  public static final int[] PRESSED_STATE = {
    android.R.attr.state_pressed, android.R.attr.state_enabled
  };
  public static final int[] HOVERED_FOCUSED_STATE = {
    android.R.attr.state_hovered, android.R.attr.state_focused, android.R.attr.state_enabled
  };
  public static final int[] FOCUSED_STATE = {
    android.R.attr.state_focused, android.R.attr.state_enabled
  };
  public static final int[] HOVERED_STATE = {
    android.R.attr.state_hovered, android.R.attr.state_enabled
  };
  public static final int[] ENABLED_STATE = {android.R.attr.state_enabled};
  public static final int[] EMPTY_STATE = new int[0];

  /** A compat shadow reaches this many times further below the button than beside it. */
  private static final float SHADOW_MULTIPLIER = 1.5f;

  public final FloatingActionButton button;
  public final ShadowDelegate compatPadding;

  public ShapeAppearanceModel shapeAppearance;
  public MaterialShapeDrawable shapeDrawable;
  public BorderDrawable borderDrawable;
  public Drawable rippleDrawable;
  public Drawable contentBackground;

  public float elevation;
  public float hoveredFocusedTranslationZ;
  public float pressedTranslationZ;
  /** The outer size in px, set by the owner, that the button keeps for itself and its shadow. */
  public int shadowSize;

  public FabImpl(FloatingActionButton button, ShadowDelegate shadowViewDelegate) {
    this.button = button;
    this.compatPadding = shadowViewDelegate;
    shapeAppearance = button.getShapeAppearanceModel();
    elevation = button.getCompatElevation();
    hoveredFocusedTranslationZ = button.getCompatHoveredFocusedTranslationZ();
    pressedTranslationZ = button.getCompatPressedTranslationZ();
  }

  public abstract void setBackgroundTint(
      ColorStateList tint, PorterDuff.Mode tintMode, ColorStateList rippleColor, int borderWidth);

  public void setRippleColor(ColorStateList rippleColor) {
    if (rippleDrawable != null) {
      DrawableCompat.setTintList(
          rippleDrawable, RippleUtils.sanitizeRippleDrawableColor(rippleColor));
    }
  }

  public abstract float getElevation();

  public abstract void refreshBackground();

  public abstract boolean shouldShowShadow();

  public abstract boolean isShadowEnabled();

  public abstract void onCompatShadowChanged();

  public abstract void resetShadow();

  /** Room for the compat shadow: its full depth beside the button, more below it. */
  public void computePadding(Rect rect) {
    float maxShadowSize = getElevation() + pressedTranslationZ;
    int horizontal = (int) Math.ceil(maxShadowSize);
    int vertical = (int) Math.ceil(maxShadowSize * SHADOW_MULTIPLIER);
    rect.set(horizontal, vertical, horizontal, vertical);
  }

  public abstract void setElevationStates(
      float restingElevation, float hoveredFocusedTranslationZ, float pressedTranslationZ);

  public abstract void onStateChanged(int[] state);

  public abstract MaterialShapeDrawable createShapeDrawable();

  public boolean isEnabledState() {
    return button.isEnabled();
  }

  /** Computes the shadow padding and hands it to the button through the shadow delegate. */
  public final void updateShadow() {
    Rect rect = new Rect();
    computePadding(rect);
    compatPadding.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
  }
}
