package com.belvolio.nfootbalt11;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Keeps the given spacing, in dp, between neighbouring items: half of it on each side. */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    private final int halfSpacing;

    public SpacingItemDecoration(Context context, float spacingDp)
    {
        halfSpacing = Math.round(spacingDp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
