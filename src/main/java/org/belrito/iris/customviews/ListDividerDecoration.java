/*
 * Leaves a gap under each row except the last and paints the divider drawable into that gap.
 * getItemOffsets reserves dividerHeight pixels, and onDraw draws the drawable over the same band.
 * Both use hasDividerBelow, so the reserved space and the drawing always agree.
 */
package org.belrito.iris.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.belrito.iris.adapters.SelectNumberAdapter;

/**
 * Draws a divider drawable between the rows of a SelectNumberAdapter list (none after the last
 * row).
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final SelectNumberAdapter adapter;

    public ListDividerDecoration(Context context, int drawableRes, SelectNumberAdapter adapter) {
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.adapter = adapter;
    }

    private int dividerHeight() {
        // A drawable with no intrinsic height, such as a plain color reporting -1, is drawn 1
        // pixel tall.
        return divider != null && divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
    }

    private boolean hasDividerBelow(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        // The last adapter position gets none; for example, with 3 items only positions 0 and 1
        // qualify. A view being removed reports NO_POSITION and also gets none.
        return position != RecyclerView.NO_POSITION && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider != null && hasDividerBelow(parent, view)) {
            outRect.set(0, 0, 0, dividerHeight());
        } else {
            // Without a drawable no space is reserved, matching onDraw, which then draws nothing.
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDividerBelow(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band starts below the child's bottom margin, where getItemOffsets added the
            // space.
            int top = child.getBottom() + params.bottomMargin;
            divider.setBounds(left, top, right, top + dividerHeight());
            divider.draw(canvas);
        }
    }
}
