/*
 * Builds a rectangle drawable filled with one flat color, since both gradient stops are the same,
 * with a 2 px grey border and separate corner radii for the top and bottom edges.
 */
package app.payment.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class ShapeFactory {

    public static Drawable createRoundedBackground(int topColor, int topRadius, int bottomRadius) {
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{topColor, topColor});
        drawable.setStroke(2, 0xffB6B6B6);
        drawable.setShape(GradientDrawable.RECTANGLE);

        // Radii are x,y pairs clockwise from top-left, so topRadius 10 with bottomRadius 0 rounds
        // only the top two corners.
        drawable.setCornerRadii(new float[]{
            topRadius, topRadius, // top left
            topRadius, topRadius, // top right
            bottomRadius, bottomRadius, // bottom right
            bottomRadius, bottomRadius // bottom left
        });

        return drawable;
    }
}
