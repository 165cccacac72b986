/*
 * Swipe handler for passenger rows. Only the foreground layer of each PassangerViewHolder moves,
 * through the default UI util, while one of two background layers is revealed depending on swipe
 * direction. Whether a trip is running is read from pref_tripstart in the shared preferences on
 * every draw and swipe, and only "Y" counts as started. When not started, dragging shows a warning
 * toast and leaves the backgrounds as they were. A finished swipe goes to the listener as a left
 * or right callback with the adapter position and the trip status "Y" or "N".
 */
package com.valnelia.kktravels;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valnelia.kktravels.adapter.ProductListRecyclerAdapter;
import com.valnelia.kktravels.model.TripDetailsClass;

import java.util.List;

public class PassangerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private RecyclerItemTouchHelperListener listener;
    private Context context;
    private List<TripDetailsClass> list;
    private Toast toast;

    /**
     * Receives finished swipes. tripStatus is "Y" when pref_tripstart held "Y" at swipe time,
     * otherwise "N".
     */
    public interface RecyclerItemTouchHelperListener {
        void LtRSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position, String tripStatus);

        void RtLSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position, String tripStatus);
    }

    public PassangerItemTouchHelper(Context context, int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener, List<TripDetailsClass> list) {
        super(dragDirs, swipeDirs);
        this.listener = listener;
        this.context = context;
        this.list = list;
        this.toast = Toast.makeText(this.context, "", Toast.LENGTH_LONG);
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        // Refreshes the static preferences handle, which onChildDraw and onSwiped read without a
        // null check.
        FirstActivity.pref = this.context.getSharedPreferences(FirstActivity.PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes null here when the selection is cleared, so the cast is only
        // tried for a real holder.
        if (viewHolder != null) {
            RelativeLayout viewForeground = ((ProductListRecyclerAdapter.PassangerViewHolder) viewHolder).viewForeground;
            getDefaultUIUtil().onSelected(viewForeground);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The cast assumes every row uses PassangerViewHolder; any other holder type throws
        // ClassCastException.
        ProductListRecyclerAdapter.PassangerViewHolder holder = (ProductListRecyclerAdapter.PassangerViewHolder) viewHolder;
        View foregroundView = holder.viewForeground;
        getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
        View viewBackground = holder.viewBackground;
        View view_background_right = holder.view_background_right;
        String tripstart = FirstActivity.pref.getString(this.context.getString(R.string.pref_tripstart), "");
        if (tripstart.equals("Y")) {
            // Positive dX is a rightward swipe and shows viewBackground; zero or negative shows
            // the right-side background instead. Example: dX = -30 hides viewBackground and shows
            // view_background_right.
            if (dX > 0.0f) {
                viewBackground.setVisibility(View.VISIBLE);
                view_background_right.setVisibility(View.GONE);
            } else {
                view_background_right.setVisibility(View.VISIBLE);
                viewBackground.setVisibility(View.GONE);
            }
        } else {
            // This runs on every draw frame while no trip is started. Reusing the single Toast
            // keeps the warning to one visible message rather than a queue.
            this.toast.setText("Please,Start Trip to Update Picked Status Of Passanger");
            this.toast.show();
            if (dX > 0.0f) {
                foregroundView.setVisibility(View.VISIBLE);
            } else {
                foregroundView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        RelativeLayout foregroundView = ((ProductListRecyclerAdapter.PassangerViewHolder) viewHolder).viewForeground;
        getDefaultUIUtil().onDrawOver(c, recyclerView, foregroundView, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RelativeLayout foregroundView = ((ProductListRecyclerAdapter.PassangerViewHolder) viewHolder).viewForeground;
        getDefaultUIUtil().clearView(foregroundView);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        String status = FirstActivity.pref.getString(this.context.getString(R.string.pref_tripstart), "");
        if (!status.equals("Y")) {
            // Every direction other than ItemTouchHelper.LEFT is treated as left-to-right.
            if (direction == ItemTouchHelper.LEFT) {
                // Position comes from getAdapterPosition, which can be RecyclerView.NO_POSITION
                // (-1) if the item's position is no longer known.
                this.listener.RtLSwiped(viewHolder, direction, viewHolder.getAdapterPosition(), "N");
                return;
            } else {
                this.listener.LtRSwiped(viewHolder, direction, viewHolder.getAdapterPosition(), "N");
                return;
            }
        }
        // Same left/right split as above but reporting "Y"; what a swipe does to the row is left
        // to the listener.
        if (direction == ItemTouchHelper.LEFT) {
            this.listener.RtLSwiped(viewHolder, direction, viewHolder.getAdapterPosition(), "Y");
        } else {
            this.listener.LtRSwiped(viewHolder, direction, viewHolder.getAdapterPosition(), "Y");
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Accepts every drag move without reordering the list. Whether dragging can start at all
        // depends on the dragDirs passed to the constructor.
        return true;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }
}
