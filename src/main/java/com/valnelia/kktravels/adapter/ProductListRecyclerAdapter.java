/*
 * Binds each passenger row to the pick or drop address and status, chosen by the row's type, and
 * reports a tapped row to the listener set through setOnClickListener1. removePassanger and
 * AddPassanger change the list and notify the view of that single position, so the row animates
 * out or back in.
 */
package com.valnelia.kktravels.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnelia.kktravels.R;
import com.valnelia.kktravels.interfaces.RecyclerViewToActivityInterface;
import com.valnelia.kktravels.model.TripDetailsClass;

import java.util.List;

/**
 * The passengers of the trip's current leg. It works on the screen's own list, so a row that it
 * replaces is replaced there too.
 */
public class ProductListRecyclerAdapter extends RecyclerView.Adapter<ProductListRecyclerAdapter.PassangerViewHolder> {
    private Context context;
    private List<TripDetailsClass> list;
    private RecyclerViewToActivityInterface listener;

    public ProductListRecyclerAdapter(Context context, List<TripDetailsClass> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Must be called before the first tap, since each row's click calls the listener without a
     * null check.
     */
    public void setOnClickListener1(RecyclerViewToActivityInterface listener) {
        this.listener = listener;
    }

    @Override
    public PassangerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PassangerViewHolder(LayoutInflater.from(context).inflate(R.layout.passanger_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PassangerViewHolder holder, int position) {
        final TripDetailsClass tdc = list.get(position);
        // The parts are joined with single spaces, so an empty middle name gives two spaces
        // between first and last.
        holder.tv_pass_name.setText(tdc.getPass_name() + " " + tdc.getPass_name_middle() + " " + tdc.getPass_name_last());
        // "M" passengers ride the return leg, where the drop counts; "P" ones are picked on the way out.
        if (tdc.getType().equals("M")) {
            holder.tv_address.setText(tdc.getDropAddress());
            holder.tv_status.setText(tdc.getDropstatus());
        } else {
            holder.tv_address.setText(tdc.getPicAddress());
            holder.tv_status.setText(tdc.getPickStatus());
        }
        // The click uses the row's object captured at bind time, so the listener gets the
        // passenger itself rather than a position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(tdc);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void removePassanger(int position) {
        // Removing before notifying keeps the list and the view in step; position must be a valid
        // index of the list.
        list.remove(position);
        notifyItemRemoved(position);
    }

    // The row's new status is already in tdc.
    public void AddPassanger(TripDetailsClass tdc, int position, String status) {
        // position may equal the list size to append; anything larger throws from add.
        list.add(position, tdc);
        notifyItemInserted(position);
    }

    public static class PassangerViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are public so that code outside the adapter can reach a row's foreground and
         * both backgrounds.
         */
        public RelativeLayout viewForeground;
        public View viewBackground, view_background_right;
        private TextView tv_pass_name, tv_address, tv_status;

        PassangerViewHolder(View view) {
            super(view);
            viewForeground = view.findViewById(R.id.view_foreground);
            viewBackground = view.findViewById(R.id.view_background);
            view_background_right = view.findViewById(R.id.view_background_right);
            tv_pass_name = view.findViewById(R.id.tv_pass_name);
            tv_address = view.findViewById(R.id.tv_address);
            tv_status = view.findViewById(R.id.tv_status);
        }
    }
}
