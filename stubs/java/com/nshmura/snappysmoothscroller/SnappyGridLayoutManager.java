/*
 * Stand-in for SnappySmoothScroller's SnappyGridLayoutManager (no registry here serves the library):
 * only the constructor the app calls. It lays out as the GridLayoutManager it extends.
 */
package com.nshmura.snappysmoothscroller;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class SnappyGridLayoutManager extends GridLayoutManager {

    public SnappyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
