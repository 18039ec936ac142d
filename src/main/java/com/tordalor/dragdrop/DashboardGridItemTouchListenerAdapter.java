package com.tordalor.dragdrop;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a grid's cells into item clicks and long clicks. It never claims
 * the touch stream, so touch listeners added after it (the drag-drop one) still see every event.
 */
public class DashboardGridItemTouchListenerAdapter extends GestureDetector.SimpleOnGestureListener
        implements RecyclerView.OnItemTouchListener {

    public interface RecyclerViewOnItemClickListener {
        void onItemClick(RecyclerView parent, View clickedView, int position);
        void onItemLongClick(RecyclerView parent, View clickedView, int position);
    }

    private RecyclerView mRecyclerView;
    private RecyclerViewOnItemClickListener mListener;
    private GestureDetector mGestureDetector;

    public DashboardGridItemTouchListenerAdapter(RecyclerView recyclerView, RecyclerViewOnItemClickListener listener) {
        mRecyclerView = recyclerView;
        mListener = listener;
        mGestureDetector = new GestureDetector(recyclerView.getContext(), this);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (view != null) {
            int position = mRecyclerView.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(mRecyclerView, view, position);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        View view = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (view != null) {
            int position = mRecyclerView.getChildAdapterPosition(view);
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemLongClick(mRecyclerView, view, position);
            }
        }
    }
}
