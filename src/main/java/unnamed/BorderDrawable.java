/*
 * Strokes the outline of a Material shape with a four-stop vertical gradient, each stop composited
 * over the border tint's colour for the current state. Each setter and each state change that
 * alters the look sets shaderDirty and invalidates; draw then rebuilds the shader only when that
 * flag is set. Draw insets the bounds by half the width before it builds the path and the
 * gradient, so the stroke stays inside the bounds.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.ShapeAppearancePathProvider;

/**
 * A ring along the edge of a shape, shaded from the top colours to the end colours over the
 * current border tint. Its padding is the border width, so a layer after it sits inside the ring.
 */
public class BorderDrawable extends Drawable {

  private final ShapeAppearanceModel shapeAppearanceModel;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Path path = new Path();
  private final RectF rectF = new RectF();

  private int topOuterColor;
  private int topInnerColor;
  private int endInnerColor;
  private int endOuterColor;
  private float borderWidth;
  private ColorStateList borderTint;
  private int currentTintColor;
  /**
   * Starts true so the first draw builds a shader even if no setter has been called.
   */
  private boolean shaderDirty = true;

  public BorderDrawable(ShapeAppearanceModel shapeAppearanceModel) {
    this.shapeAppearanceModel = shapeAppearanceModel;
    paint.setStyle(Paint.Style.STROKE);
  }

  /**
   * With null positions in the gradient the four stops are evenly spaced, at 0, 1/3, 2/3 and 1 of
   * the height.
   */
  public void setGradientColors(int topOuter, int topInner, int endInner, int endOuter) {
    topOuterColor = topOuter;
    topInnerColor = topInner;
    endInnerColor = endInner;
    endOuterColor = endOuter;
    shaderDirty = true;
    invalidateSelf();
  }

  /** Sets the border width in px. */
  public void setBorderWidth(float width) {
    // An unchanged width returns early, so there is no needless rebuild or redraw.
    if (borderWidth != width) {
      borderWidth = width;
      paint.setStrokeWidth(width);
      shaderDirty = true;
      invalidateSelf();
    }
  }

  public void setBorderTint(ColorStateList tint) {
    if (tint != null) {
      // The previous tint colour is the fallback when the list has no entry for the state; a null
      // tint keeps the colour already in use.
      currentTintColor = tint.getColorForState(getState(), currentTintColor);
    }
    borderTint = tint;
    shaderDirty = true;
    invalidateSelf();
  }

  @Override
  public void draw(Canvas canvas) {
    rectF.set(getBounds());
    // The stroke is centred on the path, so the path runs half a border inside the bounds.
    rectF.inset(borderWidth / 2, borderWidth / 2);
    if (shaderDirty) {
      // The shader reads rectF's top and bottom, so it must be built after rectF is set above. For
      // example, bounds 0 to 100 with width 4 give a gradient from 2 to 98.
      paint.setShader(createGradient());
      shaderDirty = false;
    }
    // Rewind empties the path but keeps its storage, and calculatePath then writes the new outline
    // into it.
    path.rewind();
    ShapeAppearancePathProvider.getInstance().calculatePath(shapeAppearanceModel, 1f, rectF, path);
    canvas.drawPath(path, paint);
  }

  private Shader createGradient() {
    int[] colors = {
      ColorUtils.compositeColors(topOuterColor, currentTintColor),
      ColorUtils.compositeColors(topInnerColor, currentTintColor),
      ColorUtils.compositeColors(endInnerColor, currentTintColor),
      ColorUtils.compositeColors(endOuterColor, currentTintColor)
    };
    // The x values stay at 0, so the colour changes only with y. CLAMP repeats the end colours
    // past the two ends.
    return new LinearGradient(
        0, rectF.top, 0, rectF.bottom, colors, null, Shader.TileMode.CLAMP);
  }

  @Override
  public boolean getPadding(Rect padding) {
    // Math.round turns a width of 2.5 into 3 and 2.4 into 2, so a following layer's inset can
    // differ from the stroke by up to half a pixel.
    int border = Math.round(borderWidth);
    padding.set(border, border, border, border);
    return true;
  }

  @Override
  public boolean isStateful() {
    return (borderTint != null && borderTint.isStateful()) || super.isStateful();
  }

  @Override
  protected boolean onStateChange(int[] state) {
    if (borderTint != null) {
      int color = borderTint.getColorForState(state, currentTintColor);
      // Returning true only on a real change makes the framework redraw just when the colour
      // differs.
      if (color != currentTintColor) {
        currentTintColor = color;
        shaderDirty = true;
        return true;
      }
    }
    return false;
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    // With zero width draw strokes nothing, so the drawable reports itself as fully transparent.
    return borderWidth > 0 ? PixelFormat.TRANSLUCENT : PixelFormat.TRANSPARENT;
  }
}
