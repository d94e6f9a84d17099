package ninja.colorbynumber.narusuke.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ninja.colorbynumber.narusuke.R;
import ninja.colorbynumber.narusuke.util.ColorPixel;
import ninja.colorbynumber.narusuke.widget.ChooseColorView;

/**
 * Adapter for the palette strip: one cell per ColorPixel, with at most one cell drawn as selected
 * and any number drawn as complete.
 */
public class ChooseColorAdapter extends RecyclerView.Adapter<ChooseColorAdapter.ViewHolder> {
    private List<ColorPixel> mListPixel = Collections.emptyList();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Selection starts on cell 0, so the first color shows as selected before any click.
     */
    private int selectedPos = 0;
    private int lastSelectedPos = 0;

    /**
     * Positions marked complete; duplicates are allowed and nothing here ever removes them.
     */
    private List<Integer> completePosition = new ArrayList<>();


    // data is passed into the constructor
    public ChooseColorAdapter(Context context,List<ColorPixel> data) {
        this.mInflater = LayoutInflater.from(context);
        mListPixel = data;

    }
    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.choose_color_items, parent, false);

        return new ViewHolder(view);
    }

    // binds the color and its state (complete, selected or normal) to each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each cell gets its own position, so the view can report which palette entry it shows.
        int color = mListPixel.get(position).getColor();
        holder.myColor.setColor(color);
        holder.myColor.setPosition(position);
        boolean isComplete= false;
        // A complete state wins over selection: a selected cell that is also complete is drawn
        // as COMPLETE, not SELECTED.
        for (int pos : completePosition
             ) {
            if((pos == position)) {
                isComplete = true;
            }
        }
        if(isComplete) {
            holder.myColor.updateState(ChooseColorView.COMPLETE);

        }
        else {
            // Only the cell at selectedPos is SELECTED; every other cell not yet complete is NONE.
            holder.myColor.updateState((selectedPos == position) ? ChooseColorView.SELECTED : ChooseColorView.NONE);
        }
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return mListPixel.size();
    }

    public int getPosSelected() {
        return selectedPos;
    }

    /**
     * Only the changed cell is rebound, so the complete state shows without redrawing the whole
     * strip.
     */
    public void addCompletePosition(int position) {
        completePosition.add(position);
        notifyItemChanged(position);
    }

    public ColorPixel getItem(int id) {
        return mListPixel.get(id);
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ChooseColorView myColor;

        public ViewHolder(View itemView) {
            super(itemView);
            myColor = (ChooseColorView) itemView.findViewById(R.id.backgroundColor);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // The listener is told before selectedPos changes, so during onItemClick
            // getPosSelected still returns the old selection.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            lastSelectedPos = selectedPos;
            selectedPos = getAdapterPosition();

            // Both cells are rebound: the new one to show SELECTED and the old one to drop it.
            notifyItemChanged(selectedPos);
            notifyItemChanged(lastSelectedPos);
        }

    }




    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;

    }

    /**
     * Moves the selection without a click; if select equals the current selection, the same cell
     * is just rebound twice.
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
