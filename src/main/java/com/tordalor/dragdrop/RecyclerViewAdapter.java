package com.tordalor.dragdrop;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.View;

/**
 * Base adapter for grids whose items can be dragged to new positions. Subclasses keep their own
 * list of T and must call super.onBindViewHolder first when binding.
 */
public abstract class RecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private SparseBooleanArray mSelectedPositions = new SparseBooleanArray();

    /**
     * Swaps the items at the two positions in the subclass's list.
     */
    public abstract void swapPositions(int src, int dest);

    /**
     * Resets the cell's state. A drag hides cells, and a recycled hidden cell must not stay hidden
     * at another position.
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.itemView.setVisibility(View.VISIBLE);
        holder.itemView.setSelected(mSelectedPositions.get(position, false));
    }

    /**
     * Unselects the position and rebinds its cell.
     */
    public void clearSelection(int position) {
        mSelectedPositions.delete(position);
        notifyItemChanged(position);
    }
}
