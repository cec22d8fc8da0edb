/*
 * Generic RecyclerView adapter that inflates one item layout for every row and leaves filling each
 * row to a subclass's bindView. Rows get a click handler at bind time that reports the row's
 * current adapter position to an optional listener.
 */
package com.velriria.inanming.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 通用RecyclerView适配器：每项用layoutId布局，子类在bindView中填充数据
 */
public abstract class RecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied, so changes to the caller's list show up after a notify call.
     * A null list means zero items.
     */
    private List<T> list;
    private int layoutId;
    private OnItemClickListener onItemClickListener;

    public RecyclerViewAdapter(List<T> list, int layoutId) {
        this.list = list;
        this.layoutId = layoutId;
    }

    public abstract void bindView(MyViewHolder holder, int position);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The subclass fills the row before the click handler is attached. Each bind replaces the
        // previous handler on the recycled view.
        bindView(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still works.
                if (onItemClickListener != null) {
                    // Uses the position at click time rather than the bound one, so moved rows
                    // report correctly. A row being removed can report RecyclerView.NO_POSITION
                    // (-1).
                    onItemClickListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Looks the view up on every call. A missing id or a different view type throws.
         */
        public void setImageView(int viewId, int resId) {
            ((ImageView) itemView.findViewById(viewId)).setImageResource(resId);
        }

        public void setTextView(int viewId, String text) {
            ((TextView) itemView.findViewById(viewId)).setText(text);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
