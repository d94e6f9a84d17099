/*
 * Shows a fixed row of four share shapes (normal, lego, heart, circle) and reports taps to a
 * listener. Each cell is bound by its index, which is matched against the ShareActivity type
 * constants to set the shape type and its drawable. A tap plays a short grow-and-shrink bounce on
 * the cell and, without waiting for it, passes the view and position to the ItemClickListener. The
 * selection index is kept separately and changed only through setSelectedPos.
 */
package ninja.colorbynumber.narusuke.adapter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ninja.colorbynumber.narusuke.R;
import ninja.colorbynumber.narusuke.activity.ShareActivity;
import ninja.colorbynumber.narusuke.widget.ChooseShapeView;

public class ChooseShapeAdapter extends RecyclerView.Adapter<ChooseShapeAdapter.ViewHolder> {


    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private int selectedPos = 0;
    private int lastSelectedPos = 0;
    /**
     * The item count is fixed; the four switch cases in onBindViewHolder have to cover every index
     * below it.
     */
    private static final int COUNT_ITEM = 4;
    private Context mContext;


    public ChooseShapeAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;

    }
    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.choose_shape_items, parent, false);

        return new ViewHolder(view);
    }

    // binds the shape type and its drawable to each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Case labels are the ShareActivity type constants, so each index shows the shape whose
        // type equals it; an index matching no case leaves a recycled cell showing whatever it
        // showed before.
        switch (position) {
            case ShareActivity.TYPE_NORMAL:
                holder.myShape.setType(ShareActivity.TYPE_NORMAL);
                holder.myShape.setImageDrawable(mContext.getResources().getDrawable(R.drawable.normal_shape));
                break;
            case ShareActivity.TYPE_LEGO:
                holder.myShape.setType(ShareActivity.TYPE_LEGO);
                holder.myShape.setImageDrawable(mContext.getResources().getDrawable(R.drawable.lego_shape));
                break;
            case ShareActivity.TYPE_HEART:
                holder.myShape.setType(ShareActivity.TYPE_HEART);
                holder.myShape.setImageDrawable(mContext.getResources().getDrawable(R.drawable.heart_shape));
                break;
            case ShareActivity.TYPE_CIRCLE:
                holder.myShape.setType(ShareActivity.TYPE_CIRCLE);
                holder.myShape.setImageDrawable(mContext.getResources().getDrawable(R.drawable.circle_shape));
                break;

        }

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return COUNT_ITEM;
    }

    /**
     * Starts at 0 and changes only through setSelectedPos; a tap alone does not update it.
     */
    public int getPosSelected() {
        return selectedPos;
    }



    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ChooseShapeView myShape;


        public ViewHolder(View itemView) {
            super(itemView);
            myShape = (ChooseShapeView) itemView.findViewById(R.id.shape_item);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(final View view) {

            // The bounce is posted to the current thread's looper, so it starts after this click
            // handler returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {

                    // Grows to 1.5x in 200 ms, then shrinks back to 1x in 150 ms, 350 ms in total.
                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.5f).setDuration(200);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.5f).setDuration(200);
                    ObjectAnimator downscaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1.5f, 1f).setDuration(150);
                    ObjectAnimator downscaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1.5f, 1f).setDuration(150);
                    AnimatorSet scaleUp = new AnimatorSet();

                    scaleUp.play(scaleX).with(scaleY);
                    // Both shrink animations start when scaleX ends; scaleY has the same 200 ms
                    // duration, so they follow the full grow.
                    scaleUp.play(downscaleX).after(scaleX);
                    scaleUp.play(downscaleX).with(downscaleY);

                    scaleUp.start();
                }
            });

            // The listener is notified right away, while the bounce is still queued.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }




    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;

    }

    /**
     * Keeps the previous index and asks for both the old and new cells to be rebound.
     */
    public void setSelectedPos(int select) {
        lastSelectedPos = selectedPos;
        selectedPos = select;

        notifyItemChanged(selectedPos);
        notifyItemChanged(lastSelectedPos);
    }
    // callback to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
