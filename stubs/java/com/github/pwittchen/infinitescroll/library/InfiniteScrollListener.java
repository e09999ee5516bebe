// Stand-in for the InfiniteScroll library: calls onScrolledToEnd when the list's last item shows.
package com.github.pwittchen.infinitescroll.library;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class InfiniteScrollListener extends RecyclerView.OnScrollListener {

    private final int maxItemsPerRequest;
    private final LinearLayoutManager layoutManager;

    public InfiniteScrollListener(int maxItemsPerRequest, LinearLayoutManager layoutManager) {
        this.maxItemsPerRequest = maxItemsPerRequest;
        this.layoutManager = layoutManager;
    }

    public abstract void onScrolledToEnd(int firstVisibleItemPosition);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int itemCount = layoutManager.getItemCount();
        if (itemCount >= maxItemsPerRequest && itemCount > 0
                && layoutManager.findLastVisibleItemPosition() == itemCount - 1) {
            onScrolledToEnd(layoutManager.findFirstVisibleItemPosition());
        }
    }
}
