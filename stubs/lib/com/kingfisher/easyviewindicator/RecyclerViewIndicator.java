// Stand-in for EasyViewIndicator (com.kingfisher.easyviewindicator), which is not served: a plain view that draws
// one dot per item of the attached RecyclerView's adapter and highlights the first visible one, tracked with a
// scroll listener and the LinearLayoutManager. The item count is read on setRecyclerView and forceUpdateItemCount.
package com.kingfisher.easyviewindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private RecyclerView recyclerView;
    private int itemCount;
    private int current;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            updateCurrent();
        }

        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            updateCurrent();
        }
    };

    public RecyclerViewIndicator(Context context) {
        this(context, null);
    }

    public RecyclerViewIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView == recyclerView) {
            forceUpdateItemCount();
            return;
        }
        if (this.recyclerView != null) this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        if (recyclerView != null) recyclerView.addOnScrollListener(scrollListener);
        forceUpdateItemCount();
    }

    public void forceUpdateItemCount() {
        RecyclerView.Adapter<?> adapter = recyclerView != null ? recyclerView.getAdapter() : null;
        itemCount = adapter != null ? adapter.getItemCount() : 0;
        updateCurrent();
        requestLayout();
        invalidate();
    }

    private void updateCurrent() {
        int position = 0;
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        position = Math.max(0, Math.min(position, itemCount - 1));
        if (position != current) {
            current = position;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(itemCount * 2 * radius + Math.max(0, itemCount - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float contentWidth = itemCount * 2 * radius + Math.max(0, itemCount - 1) * gap;
        float x = (getWidth() - contentWidth) / 2f + radius;
        for (int i = 0; i < itemCount; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(x, cy, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
