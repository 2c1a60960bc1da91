package org.belrito.iris.customviews;

import android.content.Context;

/**
 * The drawer list's vertical layout manager. The drawer's rows are cleared and refilled in place
 * before the adapter hears of it, so it uses the tolerant layout of WrapContentLinearLayoutManager.
 */
public class SquaredLinearLayoutManager extends WrapContentLinearLayoutManager {

    public SquaredLinearLayoutManager(Context context) {
        super(context);
    }
}
