/*
 * Shows the fragment's action button only while the user scrolls down near the end of a list that
 * can still load more, and hides it otherwise. Each scroll event recomputes this from the
 * fragment's loading and hasMore flags, which ChamadoListTask updates, and from the last visible
 * position.
 */
package app.calls;


import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public final CompletedCallsFragment fragment;
    public final LinearLayoutManager layoutManager;

    public EndlessScrollListener(CompletedCallsFragment completedCallsFragment, LinearLayoutManager linearLayoutManager) {
        this.fragment = completedCallsFragment;
        this.layoutManager = linearLayoutManager;
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Upward scrolls and zero-delta events both hide the button.
        if (dy <= 0) {
            this.fragment.setActionButtonVisible(false);
            return;
        }
        LinearLayoutManager linearLayoutManager = this.layoutManager;
        RecyclerView.Adapter adapter = null;
        RecyclerView attachedRecyclerView = recyclerView;
        if (attachedRecyclerView != null) {
            adapter = attachedRecyclerView.getAdapter();
        }
        // With no adapter the count is 0 and the threshold is -3, so even -1 (nothing visible)
        // passes. With 20 items, the check passes from position 17 onward.
        int itemCount = adapter != null ? adapter.getItemCount() : 0;
        int lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
        CompletedCallsFragment completedCallsFragment = this.fragment;
        boolean visible = false;
        // Only when idle, more pages exist and the list is within three items of its end.
        if (!completedCallsFragment.loading && completedCallsFragment.hasMore && lastVisiblePosition >= itemCount - 3) {
            visible = true;
        }
        completedCallsFragment.setActionButtonVisible(visible);
    }
}
