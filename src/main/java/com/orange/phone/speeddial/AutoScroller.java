/*
 * Scrolls the recycler view 50 pixels toward whichever edge zone the drag point is in, then
 * reposts itself on the view's scroll handler every 20 ms for as long as it stays queued.
 */
package com.orange.phone.speeddial;

class AutoScroller implements Runnable
{
    final SpeedDialRecyclerView recyclerView;

    AutoScroller(SpeedDialRecyclerView odSpeedDialRecyclerView) {
        this.recyclerView = odSpeedDialRecyclerView;
    }

    @Override
    public void run()
    {
        // A dragY of 0 or less never scrolls up.
        if ((recyclerView.dragY > 0) && (recyclerView.dragY <= recyclerView.scrollTop)) {
            recyclerView.smoothScrollBy(0, -50);
        }
        else if (recyclerView.dragY >= recyclerView.scrollBottom) {
            recyclerView.smoothScrollBy(0, 50);
        }
        recyclerView.scrollHandler.postDelayed(this, 20);
    }
}
