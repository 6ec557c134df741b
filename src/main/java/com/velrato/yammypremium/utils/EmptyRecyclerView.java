/*
 * RecyclerView that shows a separate empty-state view when there is no adapter or the adapter
 * holds no items, and hides that view otherwise. setAdapter moves one shared observer from the old
 * adapter to the new one. That observer re-checks emptiness on change, insert and remove
 * notifications, and setEmptyView checks at once. Each check that finds the list empty also logs a
 * banner-appear analytics event, so the event can fire many times.
 */
package com.velrato.yammypremium.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.velrato.yammypremium.util.amplitude.AmplEventParam;
import com.velrato.yammypremium.util.amplitude.AmplUtil;

import kotlin.Pair;

public class EmptyRecyclerView extends RecyclerView {
    private View mEmptyView;

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing until setEmptyView has supplied a view; a null adapter counts as empty.
     */
    private void initEmptyView() {
        if (mEmptyView != null) {
            boolean emptyViewVisible = getAdapter() == null || getAdapter().getItemCount() == 0;
            if (emptyViewVisible) {
                AmplUtil.INSTANCE.log("Banner appear",
                        new Pair<>(AmplEventParam.screen_name, "matches"),
                        new Pair<>(AmplEventParam.banner_name, "empty_matches"));
            }
            mEmptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Range-changed and moved notifications are not overridden, since they leave the item count as
     * it was.
     */
    final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            initEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            initEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            initEmptyView();
        }
    };

    /**
     * Unregistering from the old adapter stops it from driving this view's empty state after the
     * swap; setting an adapter does not itself re-check emptiness.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        final Adapter oldAdapter = getAdapter();
        super.setAdapter(adapter);
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
        initEmptyView();
    }
}
