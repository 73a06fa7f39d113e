/*
 * Adds spacing around RecyclerView items in one of two modes chosen by a factory method. Grid mode
 * pads every cell on its bottom and right and adds top space to the first row and left space to
 * the first column. List mode puts horizontal space only on the left of each item. The mode is
 * fixed when the object is built, and list mode leaves the grid fields at zero.
 */
package com.quarito.promo;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpace;
    private int verticalSpace;
    private int columnCount;

    private final DecorType decorType;

    private SpacesItemDecoration(int columnCount, int verticalSpace, int horizontalSpace) {
        this.verticalSpace = verticalSpace;
        this.horizontalSpace = horizontalSpace;
        this.columnCount = columnCount;

        this.decorType = DecorType.FOR_GRID;
    }

    private SpacesItemDecoration(int horizontalSpace) {
        decorType = DecorType.FOR_LIST;
        this.horizontalSpace = horizontalSpace;
    }

    public static SpacesItemDecoration newHorizontalSpaceDecor(int horizontalSpace) {
        return new SpacesItemDecoration(horizontalSpace);
    }

    public  static SpacesItemDecoration newGridSpaceDecor(int columnCount, int verticalSpace, int horizontalSpace) {
        return new SpacesItemDecoration(columnCount, verticalSpace, horizontalSpace);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(decorType == DecorType.FOR_GRID) {
            int position = parent.getChildAdapterPosition(view); // item position

            // Positions below columnCount form the first row; e.g. with 3 columns, positions 0 to
            // 2 get top space, and each later row is separated by the bottom gap of the row above.
            if (position < columnCount) {
                outRect.top = verticalSpace;
            }

            outRect.bottom = verticalSpace;

            // Only the first cell of each row gets left space; e.g. with 3 columns, position 3
            // gets it and position 4, where 4 % 3 = 1, does not.
            if (position % columnCount == 0) {// first in row
                outRect.left = horizontalSpace;
            }

            outRect.right = horizontalSpace;
        } else {
            // Only the left edge is padded, so each item is spaced from the one before it and the
            // last item has no trailing gap.
            outRect.left = horizontalSpace;
        }
    }

    private enum DecorType {
        FOR_GRID,
        FOR_LIST
    }
}
