/*
 * Floating action button behaviour for API 21 and up, where the platform draws shadows from
 * elevation and translationZ. setBackgroundTint builds the shape background, an optional gradient
 * border and a ripple over both, and stores the ripple as the content background. On API 22 and
 * later a StateListAnimator drives elevation per state. On API 21 exactly, onStateChanged sets
 * elevation and translationZ by hand whenever the drawable state changes. Padding comes from the
 * base class only when compat padding is on.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.StateListAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.util.Preconditions;

import com.google.android.material.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

import java.util.ArrayList;
import java.util.List;

/** Lollipop (Api 21) implementation of {@link com.google.android.material.floatingactionbutton.FloatingActionButton} logic. */
public class FabImplLollipop extends FabImpl {

  public FabImplLollipop(
      FloatingActionButton button,
      ShadowDelegate shadowViewDelegate) {
    super(button, shadowViewDelegate);
  }

  @Override
  public void setBackgroundTint(
      ColorStateList tint,
      PorterDuff.Mode tintMode,
      ColorStateList rippleColor,
      int borderWidth) {
    // Now we need to tint the shape background with the tint
    shapeDrawable = createShapeDrawable();
    // The tint list goes on the shape only; the border takes the same tint separately through
    // createBorderDrawable.
    shapeDrawable.setTintList(tint);
    if (tintMode != null) {
      shapeDrawable.setTintMode(tintMode);
    }
    shapeDrawable.initializeElevationOverlay(button.getContext());

    Drawable rippleContent;
    if (borderWidth > 0) {
      borderDrawable = createBorderDrawable(borderWidth, tint);
      // LayerDrawable draws its layers in array order, so the border is painted first and the
      // shape on top of it.
      rippleContent =
          new LayerDrawable(
              new Drawable[] {
                Preconditions.checkNotNull(borderDrawable), Preconditions.checkNotNull(shapeDrawable)
              });
    } else {
      borderDrawable = null;
      rippleContent = shapeDrawable;
    }

    ColorStateList rippleColorStateList = RippleUtils.sanitizeRippleDrawableColor(rippleColor);
    // With a null mask the ripple is clipped to the combined content layers, that is, the shape
    // and any border.
    rippleDrawable = new RippleDrawable(rippleColorStateList, rippleContent, null);
    contentBackground = rippleDrawable;
  }

  @Override
  public void setRippleColor(ColorStateList rippleColor) {
    // rippleDrawable is a RippleDrawable only after setBackgroundTint has run; before that the
    // base class handles the color.
    if (rippleDrawable instanceof RippleDrawable) {
      ((RippleDrawable) rippleDrawable).setColor(RippleUtils.sanitizeRippleDrawableColor(rippleColor));
    } else {
      super.setRippleColor(rippleColor);
    }
  }

  @Override
  public float getElevation() {
    // Reads the view's own elevation, which the animators and onStateChanged keep current.
    return button.getElevation();
  }

  @Override
  public void refreshBackground() {
    updateShadow();
  }

  @Override
  public boolean shouldShowShadow() {
    // Uses isEnabledState from the base class; when it is false, computePadding also reserves room
    // for the shadow.
    return compatPadding.isEnabled() || !isEnabledState();
  }

  @Override
  public boolean isShadowEnabled() {
    // Always false: no shadow drawable is used here, which is why the two shadow callbacks below
    // are empty.
    return false;
  }

  @Override
  public void onCompatShadowChanged() {}

  @Override
  public void resetShadow() {}

  @Override
  public void computePadding(Rect rect) {
    if (compatPadding.isEnabled()) {
      super.computePadding(rect);
    } else if (!isEnabledState()) {
      // Example: shadowSize 72 and size 56 give (72 - 56) / 2 = 8 px on every side. Integer
      // division drops any odd remainder.
      // The button's size is its measured content, without its own shadow padding.
      button.getMeasuredContentRect(rect);
      int padding = (shadowSize - rect.width()) / 2;
      rect.set(padding, padding, padding, padding);
    } else {
      rect.set(0, 0, 0, 0);
    }
  }

  @Override
  public void setElevationStates(
      final float restingElevation, final float hoveredFocusedTranslationZ, final float pressedTranslationZ) {
    // API 21 gets no StateListAnimator; refreshing the drawable state makes onStateChanged apply
    // the elevation values instead.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      button.refreshDrawableState();
    } else {

      // A StateListAnimator runs the animator of the first state spec that matches, so the order
      // below is priority: pressed, then focused, hovered, and hovered-and-focused, then enabled,
      // and EMPTY_STATE last catches any other state, including disabled.
      StateListAnimator stateListAnimator = new StateListAnimator();

      // Animate the button's elevation to/from pressed
      stateListAnimator.addState(
          PRESSED_STATE,
          createElevationAnimator(restingElevation, pressedTranslationZ));

      // Animate the button's elevation to/from hovered/focused
      stateListAnimator.addState(
          FOCUSED_STATE,
          createElevationAnimator(restingElevation, hoveredFocusedTranslationZ));
      stateListAnimator.addState(
          HOVERED_STATE,
          createElevationAnimator(restingElevation, hoveredFocusedTranslationZ));
      stateListAnimator.addState(
          HOVERED_FOCUSED_STATE,
          createElevationAnimator(restingElevation, hoveredFocusedTranslationZ));

      // Animate the button's elevation to/from enabled
      AnimatorSet set = new AnimatorSet();
      List<Animator> animators = new ArrayList<>();
      // Enabled but not pressed or focused: elevation jumps to resting at once, then translationZ
      // settles to 0 over 100 ms, with the animators run one after another.
      animators.add(
          ObjectAnimator.ofFloat(button, "elevation", restingElevation)
              .setDuration(0));
      // On API 22 to 24, an extra 100 ms step animates translationZ to the value it had when these
      // states were set, before the drop to 0.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
          && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
        animators.add(
            ObjectAnimator.ofFloat(
                    button,
                    View.TRANSLATION_Z,
                    button.getTranslationZ())
                .setDuration(100));
      }

      animators.add(
          ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, 0f)
              .setDuration(100));

      set.playSequentially(animators.toArray(new Animator[0]));
      set.setInterpolator(ANIM_INTERPOLATOR);
      stateListAnimator.addState(ENABLED_STATE, set);
      // Every other state ends with both elevation and translationZ at 0.
      stateListAnimator.addState(EMPTY_STATE, createElevationAnimator(0f, 0f));
      button.setStateListAnimator(stateListAnimator);
    }

    if (shouldShowShadow()) {
      updateShadow();
    }
  }

  public final Animator createElevationAnimator(
      float restingElevation, float elevation) {
    AnimatorSet set = new AnimatorSet();
    // Elevation jumps to the resting value with duration 0 while translationZ animates to the
    // target over 100 ms at the same time, so the height reached is resting plus target.
    set.play(
        ObjectAnimator.ofFloat(button, "elevation", restingElevation).setDuration(0))
        .with(
            ObjectAnimator.ofFloat(button, View.TRANSLATION_Z, elevation)
                .setDuration(100));
    set.setInterpolator(ANIM_INTERPOLATOR);
    return set;
  }

  @Override
  public void onStateChanged(final int[] state) {
    // Runs only on API 21 and mirrors the StateListAnimator: pressed wins over focused or hovered,
    // and a disabled button drops to 0.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
      if (button.isEnabled()) {
        button.setElevation(elevation);

        if (button.isPressed()) {
          button.setTranslationZ(pressedTranslationZ);
        } else if (button.isFocused() || button.isHovered()) {
          button.setTranslationZ(hoveredFocusedTranslationZ);
        } else {
          button.setTranslationZ(0);
        }
      } else {
        button.setElevation(0);
        button.setTranslationZ(0);
      }
    }
  }

  /**
   * The four colors form the border's gradient (top outer, top inner, end inner, end outer), and
   * the border is tinted with the background tint.
   */
  public BorderDrawable createBorderDrawable(int borderWidth, ColorStateList backgroundTint) {
    Context context = button.getContext();
    BorderDrawable borderDrawable = new BorderDrawable(Preconditions.checkNotNull(shapeAppearance));
    int borderTopOuter = ContextCompat.getColor(context, R.color.design_fab_stroke_top_outer_color);
    int borderTopInner = ContextCompat.getColor(context, R.color.design_fab_stroke_top_inner_color);
    int borderEndInner = ContextCompat.getColor(context, R.color.design_fab_stroke_end_inner_color);
    int borderEndOuter = ContextCompat.getColor(context, R.color.design_fab_stroke_end_outer_color);
    borderDrawable.setGradientColors(borderTopOuter, borderTopInner, borderEndInner, borderEndOuter);
    borderDrawable.setBorderWidth(borderWidth);
    borderDrawable.setBorderTint(backgroundTint);
    return borderDrawable;
  }

  @Override
  public MaterialShapeDrawable createShapeDrawable() {
    // Requires a shape appearance to be set; checkNotNull throws NullPointerException otherwise.
    return new StatefulMaterialShape(Preconditions.checkNotNull(shapeAppearance));
  }

  public static class StatefulMaterialShape extends MaterialShapeDrawable {
    public StatefulMaterialShape(ShapeAppearanceModel shapeAppearanceModel) {
      super(shapeAppearanceModel);
    }

    @Override
    public boolean isStateful() {
      return true;
    }
  }
}
