/*
 * Lets the user drag a RecyclerView item in any direction and reorder it. A down event records the
 * touch point and the item's metric id. startDrag, which needs that down first, snapshots the item
 * into a floating ImageView on the activity content and hides the original. Each later move shifts
 * the copy, posts page-change requests near the screen sides, swaps with the item under the finger
 * through onItemSwitch and scrolls near the list edges. Up reports the final position to
 * onItemDrop, and both up and cancel remove the copy and clear the drag state.
 */
package com.tordalor.dragdrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tordalor.R;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DraggerRequestPageChange;

/**
 * Touch listener that drags a copy of a grid item along both axes and reorders items as it passes over them.
 */
public abstract class MultiAxisDragDropTouchListener implements RecyclerView.OnItemTouchListener {

    private static final String LOG_TAG="DRAG-DROP";

    /**
     * Duration in milliseconds of the grow animation on the floating copy.
     */
    private static final int MOVE_DURATION = 150;

    private RecyclerView recyclerView;
    private Activity activity;

    private View mobileView;
    private boolean dragging;

    /**
     * Down point in RecyclerView coordinates; startDrag looks up the item under it and move
     * measures the finger's travel from it.
     */
    private int downY = -1;
    private int downX = -1;
    /**
     * Starting position of the floating copy relative to the activity content, as computed by
     * getViewRawCoords.
     */
    private int mobileViewStartX = -1;
    private int mobileViewStartY = -1;

    /**
     * Adapter position the dragged item currently occupies; updated on each switch and -1 when no
     * drag is running.
     */
    private int mobileViewCurrentPos = -1;

    private int activePointerId;
    private DisplayMetrics displayMetrics;
    private final int scrollAmount;

    private Drawable dragHighlight;
    private boolean enabled=true;

    // allows panel switching on drags
    private int leftEdgeBoundary;
    private int rightEdgeBoundary;
    private String mCurrentDragItemMetricId;

    public MultiAxisDragDropTouchListener(RecyclerView recyclerView,  Activity activity) {
        this.recyclerView = recyclerView;
        this.activity = activity;

        displayMetrics = recyclerView.getResources().getDisplayMetrics();

        // Divides by density, so the step shrinks on denser screens: density 2.0 gives 50 / 2 = 25
        // px per move event.
        scrollAmount = (int) (50 / displayMetrics.density);
        dragHighlight = recyclerView.getResources().getDrawable(R.drawable.drag_frame);

        // The outer 10% strips of the screen trigger page changes; a width of 1080 gives
        // boundaries 108 and 972.
        leftEdgeBoundary = (int)(displayMetrics.widthPixels * 0.10);
        rightEdgeBoundary = (int)(displayMetrics.widthPixels * 0.90);
    }

    public MultiAxisDragDropTouchListener(RecyclerView recyclerView,  Activity activity, Drawable dragHighlight) {
        this(recyclerView, activity);
        // Replaces the drag_frame drawable loaded by the other constructor.
        this.dragHighlight = dragHighlight;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // Only a move during a drag returns true, which makes the RecyclerView send the rest of
        // the gesture to onTouchEvent. Down returns false, so ordinary scrolling and clicks still
        // work until startDrag runs.
        boolean retVal = false;
        if(enabled) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    retVal = down(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (dragging) {
                        retVal = move(event);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    retVal = up(event);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    retVal = cancel(event);
                    break;
            }
        }
        return retVal;
    }

    @Override
    public void onTouchEvent(RecyclerView v, MotionEvent event) {
        if (dragging) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    up(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    move(event);
                    break;

                case MotionEvent.ACTION_CANCEL:
                    cancel(event);
                    break;
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void startDrag() {
        // With no child under the recorded down point nothing starts.
        View downView = recyclerView.findChildViewUnder(downX, downY);
        if (downView != null) {
            dragging = true;

            // bookmark the dragged view's position
            mobileViewCurrentPos = recyclerView.getChildPosition(downView);

            final int[] coords = getViewRawCoords(downView);
            mobileView = copyViewAsImage(downView);
            mobileView.setX(coords[0]);
            mobileView.setY(coords[1]);
            mobileViewStartX = coords[0];
            mobileViewStartY = coords[1];

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // The copy goes on the activity content rather than the RecyclerView, so it can float
            // over the whole screen.
            activity.addContentView(mobileView, params);

            mobileView.bringToFront();
            // The original stays in the layout as an invisible placeholder in its slot.
            downView.setVisibility(View.INVISIBLE);
        }
    }

    private boolean down(MotionEvent event) {
        activePointerId = event.getPointerId(0);

        downY = (int) event.getY();
        downX = (int) event.getX();

        View downView = recyclerView.findChildViewUnder(downX, downY);
        if (downView != null) {

            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(downView);
            if(holder != null) {
                int dragItemPosition = recyclerView.getChildPosition(downView);
                // Assumes the adapter is a DashboardGridRecyclerViewAdapter; getItem yields null
                // for positions past the end of its list.
                DashboardGridRecyclerViewAdapter adapter = (DashboardGridRecyclerViewAdapter)(recyclerView.getAdapter());
                mCurrentDragItemMetricId = adapter.getItem(dragItemPosition);
            }
        }

        return false;
    }

    private boolean move(MotionEvent event) {
        if (activePointerId == -1) {
            return false;
        } else {
            // move the view vertical
            final int pointerIndex1 = event.findPointerIndex(activePointerId);
            final int y = (int) event.getY(pointerIndex1);
            // Moving by the delta keeps the copy at the same offset under the finger: a start y of
            // 300 with the finger down at 400 and now at 460 puts the top at 360.
            int deltaY = y - downY;
            int mobileViewTop = mobileViewStartY + deltaY;
            mobileView.setY(mobileViewTop);

            // move the view horizontal
            final int x = (int) event.getX(pointerIndex1);
            int deltaX = x - downX;
            int mobileViewLeft = mobileViewStartX + deltaX;
            mobileView.setX(mobileViewLeft);

            // if we are getting close to the edge, request page change
            if(x <= leftEdgeBoundary) {
                BusProvider.getInstance().post(new DraggerRequestPageChange(mCurrentDragItemMetricId, DraggerRequestPageChange.LEFT));
            }
            if(x >= rightEdgeBoundary) {
                BusProvider.getInstance().post(new DraggerRequestPageChange(mCurrentDragItemMetricId, DraggerRequestPageChange.RIGHT));
            }

            // check to see if we are over a non dragging cell
            switchViewsIfNeeded(x, y);

            // scroll vertically when the dragged view reaches the top or bottom edge
            scrollIfNeeded();

            return true;
        }
    }

    private void switchViewsIfNeeded(float x, float y) {
        int oldViewPos = mobileViewCurrentPos;

        View switchView = recyclerView.findChildViewUnder(x, y);

        int newViewPos = recyclerView.getChildPosition(switchView);

        // If no switch view is found (e.g. empty space below a list)
        // or the newViewPos==pos, the view is not switched.
        // Also, if the newViewPos is a negative value, do not switch.
        if ((newViewPos != oldViewPos) && (newViewPos >= 0) && (switchView != null)) {
            doSwitch(switchView, oldViewPos, newViewPos);
        }
    }

    /**
     *  Swaps the dragged item with the item under it and updates which view is hidden.
     */
    private void doSwitch(final View switchView, int oldViewPos, int newViewPos) {

        // Looked up before onItemSwitch so it still refers to the view that showed the dragged
        // item.
        final View oldDownView = getViewByPosition(oldViewPos);

        int deltaY = (oldDownView != null) ? oldDownView.getTop() - switchView.getTop() : 0;

        // The subclass reorders the data here; afterwards the dragged item belongs at newViewPos,
        // so that slot is hidden and the vacated one is shown again.
        this.onItemSwitch(recyclerView, oldViewPos, newViewPos);

        switchView.setVisibility(View.INVISIBLE);
        if (oldDownView != null) {
            oldDownView.setVisibility(View.VISIBLE);
        }

        mobileViewCurrentPos = newViewPos;
    }

    protected abstract void onItemDrop(RecyclerView recyclerView, int startPosition);
    protected abstract void onItemSwitch(RecyclerView recyclerView, int startPosition, int endPosition);

    private boolean up(MotionEvent event) {
        if (dragging) {
            // Only a started drag is reported; a plain tap just resets.
            onItemDrop(recyclerView, mobileViewCurrentPos);
        }

        reset();
        return false;
    }

    private boolean cancel(MotionEvent event) {
        reset();
        return false;
    }

    private void reset() {
        mCurrentDragItemMetricId = null;

        // Fetched before the position is cleared below; null when the item is not laid out.
        View draggedView = getViewByPosition(mobileViewCurrentPos);

        if (mobileView != null) {
            ViewGroup mobileViewParent = (ViewGroup) mobileView.getParent();
            // Takes the floating copy off the activity content it was added to.
            mobileViewParent.removeView(mobileView);
            mobileView = null;
        }
        if (draggedView != null) {
            draggedView.setVisibility(View.VISIBLE);
        }
        dragging = false;

        mobileViewStartY = -1;
        mobileViewCurrentPos = -1;
    }

    private View getViewByPosition(int pos) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForPosition(pos);
        return (viewHolder == null) ? null : viewHolder.itemView;
    }

    private boolean scrollIfNeeded() {
        // Compares the copy's top in content coordinates with the list height. With a height of
        // 1200, a copy at 1000 that is 250 tall reaches 1250, so the list scrolls down by
        // scrollAmount; a top at or above 0 scrolls up.
        int height = recyclerView.getHeight();
        int eventOffset=0;
        int eventOffsetHeight=0;

        if (mobileView != null) {
            eventOffset = (int) mobileView.getY();
            eventOffsetHeight = mobileView.getHeight();
        }

        if (eventOffset <= 0) {
            recyclerView.scrollBy(0, -1 * scrollAmount);
        } else if ((eventOffset + eventOffsetHeight) >= height) {
            recyclerView.scrollBy(0, scrollAmount);
        } else {
            return false;
        }

        return true;
    }

    private ImageView copyViewAsImage(View v) {

        // hide the foreground or background before capturing the view
        if (v instanceof FrameLayout) {
            Drawable foreground = ((FrameLayout) v).getForeground();
            if (foreground != null) {
                foreground.setVisible(false, false);
            }
        } else {
            if (v.getBackground() != null) {
                v.getBackground().setVisible(false, false);
            }
        }

        int width = v.getWidth();
        int height = v.getHeight();

        float scaleFactor = .15F;

        // A bitmap the size of the view; Bitmap.createBitmap throws for a zero width or height, so
        // the view must already be laid out.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);

        ImageView iv = new ImageView(recyclerView.getContext());
        iv.setAdjustViewBounds(true);
        iv.setImageBitmap(b);

        // Adds 0.15 to each scale, so the copy grows to 1.15 times its size; all three calls
        // configure the same animator, which starts once with the 150 ms duration.
        iv.animate().scaleXBy(scaleFactor);
        iv.animate().scaleYBy(scaleFactor);

        iv.animate().setDuration(MOVE_DURATION).start();

        return iv;
    }

    // Get view location w regard to activity view origin
    private int[] getViewRawCoords(View view) {
        // determine the raw coordinate by allowing for the header and the action bar
        View contentView = activity.findViewById(android.R.id.content);
        // A screen height of 1920 and a content height of 1700 give 220, so a view at screen y 500
        // maps to 280 in content coordinates, where addContentView places the copy.
        int offsetY = displayMetrics.heightPixels-contentView.getMeasuredHeight();

        // getting the raw coordinates
        int[] coordinates=new int[2];
        view.getLocationOnScreen(coordinates);
        coordinates[1]-=offsetY;// allowance for header and action bar

        return coordinates;
    }

    public void setEnabled(boolean b) {
        // Only gates onInterceptTouchEvent; a drag already in progress continues through
        // onTouchEvent.
        enabled=b;
    }
}
