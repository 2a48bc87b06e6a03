/*
 * Reads a calendar item's fill, text and stroke colors, stroke width, shape and insets from a
 * style resource once, keeps them in immutable fields, and then paints any number of TextViews
 * with them. createFromStyle turns the style's attributes into a new instance through the
 * constructor, which rejects negative insets. applyToView then builds a fresh shape background,
 * wraps it in a ripple where the platform has one, and insets it by the stored margins. The two
 * inset getters expose only the vertical margins to callers.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Holds the style information for calendar items. Prevents the need to pass style attributes via
 * mutator methods individually.
 */
public final class CalendarItemStyle {

  /**
   * Margins in pixels between the view's edges and the painted background; all four sides are
   * checked on construction to be zero or more.
   */
  public final Rect insets;
  public final ColorStateList fillColor;
  public final ColorStateList textColor;
  public final ColorStateList strokeColor;
  public final int strokeWidth;
  public final ShapeAppearanceModel shapeAppearance;

  public CalendarItemStyle(
      ColorStateList fillColor,
      ColorStateList textColor,
      ColorStateList strokeColor,
      int strokeWidth,
      ShapeAppearanceModel shapeAppearance,
      Rect insets) {
    // Each check throws IllegalArgumentException for a negative side, so a bad Rect fails here
    // instead of when the background is drawn.
    Preconditions.checkArgumentNonnegative(insets.left);
    Preconditions.checkArgumentNonnegative(insets.top);
    Preconditions.checkArgumentNonnegative(insets.right);
    Preconditions.checkArgumentNonnegative(insets.bottom);
    this.insets = insets;
    this.textColor = textColor;
    this.fillColor = fillColor;
    this.strokeColor = strokeColor;
    this.strokeWidth = strokeWidth;
    this.shapeAppearance = shapeAppearance;
  }

  /**
   * Creates a {@link CalendarItemStyle} from the given styles defined in {@code styleId}.
   */
  public static CalendarItemStyle createFromStyle(Context context, int styleId) {
    // A style id of 0 means no resource, and is rejected with IllegalArgumentException before any
    // attribute is read.
    Preconditions.checkArgument(
        styleId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");

    // Read the item's style attributes.
    TypedArray itemStyle =
        context.obtainStyledAttributes(styleId, R.styleable.MaterialCalendarItem);

    // An absent inset attribute reads as 0; getDimensionPixelOffset truncates the dimension to
    // whole pixels.
    final int insetLeft =
        itemStyle.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetLeft, 0);
    final int insetTop =
        itemStyle.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetTop, 0);
    final int insetRight =
        itemStyle.getDimensionPixelOffset(R.styleable.MaterialCalendarItem_android_insetRight, 0);
    final int insetBottom =
        itemStyle.getDimensionPixelOffset(
            R.styleable.MaterialCalendarItem_android_insetBottom, 0);
    Rect insets = new Rect(insetLeft, insetTop, insetRight, insetBottom);

    ColorStateList rangeFillColor =
        MaterialResources.getColorStateList(
            context,
            itemStyle,
            R.styleable.MaterialCalendarItem_itemFillColor);
    ColorStateList textColor =
        MaterialResources.getColorStateList(
            context, itemStyle, R.styleable.MaterialCalendarItem_itemTextColor);
    ColorStateList rangeStrokeColor =
        MaterialResources.getColorStateList(
            context, itemStyle, R.styleable.MaterialCalendarItem_itemStrokeColor);
    // getDimensionPixelSize rounds instead, and a nonzero width never rounds down to 0 pixels.
    int rangeStrokeWidth =
        itemStyle.getDimensionPixelSize(R.styleable.MaterialCalendarItem_itemStrokeWidth, 0);

    // The shape comes from the base appearance id with the overlay id laid over it; either id may
    // be 0 when the style omits it.
    ShapeAppearanceModel shapeAppearanceModel =
        ShapeAppearanceModel.builder(
                context,
                itemStyle.getResourceId(R.styleable.MaterialCalendarItem_itemShapeAppearance, 0),
                itemStyle.getResourceId(
                    R.styleable.MaterialCalendarItem_itemShapeAppearanceOverlay, 0))
            .build();

    // The TypedArray is recycled only after every attribute has been read; it must not be read
    // after this line.
    itemStyle.recycle();
    return new CalendarItemStyle(
        rangeFillColor,
        textColor,
        rangeStrokeColor,
        rangeStrokeWidth,
        shapeAppearanceModel,
        insets);
  }

  public int getTopInset() {
    return insets.top;
  }

  public int getBottomInset() {
    return insets.bottom;
  }

  /**
   * Applies the style stored in this object to the given {@link TextView}.
   */
  public void applyToView(TextView textView) {
    // Two drawables share one shape: the fill one is painted and stroked, and the mask one only
    // bounds the ripple so it stays inside the shape's corners.
    MaterialShapeDrawable itemFillDrawable = new MaterialShapeDrawable();
    MaterialShapeDrawable itemMaskDrawable = new MaterialShapeDrawable();

    itemFillDrawable.setShapeAppearanceModel(shapeAppearance);
    itemMaskDrawable.setShapeAppearanceModel(shapeAppearance);

    itemFillDrawable.setFillColor(fillColor);
    itemFillDrawable.setStroke(strokeWidth, strokeColor);

    textView.setTextColor(textColor);
    Drawable contentDrawable;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The ripple uses the text color at alpha 30 of 255, about 12 percent opacity, so press
      // feedback is a faint tint of the text color.
      contentDrawable =
          new RippleDrawable(
              textColor.withAlpha(30),
              itemFillDrawable,
              /* mask= */ itemMaskDrawable);
    } else {
      contentDrawable = itemFillDrawable;
    }
    // The inset drawable shrinks the visible background by the stored margins while the TextView
    // keeps its full size and touch area.
    ViewCompat.setBackground(textView, new InsetDrawable(contentDrawable, insets.left, insets.top, insets.right, insets.bottom));
  }
}
