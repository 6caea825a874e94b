/*
 * Adds item click and long-click callbacks to a RecyclerView by setting listeners on each child
 * view as it attaches to the window. attach stores the instance as a tag on the RecyclerView, so
 * repeated attach calls return the same object with its listeners. Each callback receives the
 * touched holder's adapter position, found through getChildViewHolder.
 */
package com.melrorio.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (itemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);

                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the adapter is
                // being updated, so listeners should check it before indexing data.
                itemClickListener.onItemClick(recyclerView, holder.getAdapterPosition(), view);
            }
        }
    };
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (itemLongClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);

                // The listener's result is returned; false leaves the long click unconsumed, so
                // the normal click may follow.
                return itemLongClickListener.onItemLongClick(recyclerView, holder.getAdapterPosition(), v);
            }
            return false;
        }
    };
    private final RecyclerView.OnChildAttachStateChangeListener attachStateListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {

            // Listeners are only put on views as they attach, so a listener set after rows are on
            // screen reaches those rows only once they reattach, for example after scrolling.
            if (itemClickListener != null) {

                view.setOnClickListener(clickListener);

            }

            if (itemLongClickListener != null) {

                view.setOnLongClickListener(longClickListener);

            }

        }

        // Nothing is removed on detach; recycled views keep their listeners, which stay harmless
        // because both handlers check for null.
        @Override
        public void onChildViewDetachedFromWindow(View view) {

        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.setTag(R.id.item_click_support, this);
        this.recyclerView.addOnChildAttachStateChangeListener(this.attachStateListener);
    }

    public static ItemClickSupport attach(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);

        if (support == null) support = new ItemClickSupport(recyclerView);

        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;

        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;

        return this;
    }

    public interface OnItemClickListener {

        void onItemClick(RecyclerView recyclerView, int position, View view);

    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(RecyclerView recyclerView, int position, View view);

    }
}
