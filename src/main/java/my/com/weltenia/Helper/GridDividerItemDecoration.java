/*
 * Draws grid dividers for a RecyclerView: getItemOffsets reserves a gap to the right of and below
 * each cell, and onDraw paints the divider into that gap. Both use isLastColumn and isLastRow,
 * worked out from the adapter position and mSpanCount, so cells in the last column or last row get
 * neither gap nor line on that side.
 */
package my.com.weltenia.Helper;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider between the cells of a grid with spanCount columns: a vertical line on the
 * right of each cell not in the last column, a horizontal line under each cell not in the last row.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    Drawable mDivider;
    /**
     * Must be at least 1, since both position checks take a remainder by it.
     */
    int mSpanCount;

    public GridDividerItemDecoration(Drawable divider, int spanCount) {
        mDivider = divider;
        mSpanCount = spanCount;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(mDivider == null) return;

        // A Drawable with no intrinsic size reports -1, which fails the > 0 tests below, so no
        // line is drawn in that direction.
        int dividerWidth = mDivider.getIntrinsicWidth();
        int dividerHeight = mDivider.getIntrinsicHeight();
        // With no adapter, itemCount is 0. lastRowStart is then negative, so every position counts
        // as being in the last row.
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();

        for(int i = 0; i < parent.getChildCount(); i++){
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Children without an adapter position, such as ones being removed, are skipped.
            if(position == RecyclerView.NO_POSITION) continue;

            if(!isLastColumn(position) && dividerWidth > 0){
                int left = child.getRight();
                mDivider.setBounds(left, child.getTop(), left + dividerWidth, child.getBottom());
                mDivider.draw(c);
            }
            if(!isLastRow(position, itemCount) && dividerHeight > 0){
                int top = child.getBottom();
                mDivider.setBounds(child.getLeft(), top, child.getRight(), top + dividerHeight);
                mDivider.draw(c);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if(mDivider == null || position == RecyclerView.NO_POSITION){
            outRect.set(0, 0, 0, 0);
            return;
        }
        int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();

        // Sets right and bottom insets only. Math.max turns a -1 intrinsic size into a zero gap.
        outRect.set(0, 0,
                isLastColumn(position) ? 0 : Math.max(0, mDivider.getIntrinsicWidth()),
                isLastRow(position, itemCount) ? 0 : Math.max(0, mDivider.getIntrinsicHeight()));
    }

    boolean isLastColumn(int position) {
        // With mSpanCount 3, positions 2, 5 and 8 are in the last column.
        return (position + 1) % mSpanCount == 0;
    }

    boolean isLastRow(int position, int itemCount) {
        // Example with 3 columns: 7 items leave 1 in the last row, so lastRowStart is 7 - 1 = 6.
        // With 6 items the last row is full, so it is 6 - 3 = 3.
        int lastRowStart = itemCount - (itemCount % mSpanCount == 0 ? mSpanCount : itemCount % mSpanCount);
        return position >= lastRowStart;
    }
}
