/*
 * Shows a list of frame bitmaps in a RecyclerView, with index 0 drawn as a "none" tile instead of
 * its bitmap. A row click stores the index as selected, reports it with its bitmap to the hosting
 * activity, and rebinds every row so the check mark moves to the new row. Only rows above 0 can
 * show the mark.
 */
package app.effects;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.hearteffectvideomaker.heartphotoeffectvideomaker.R;

import java.util.ArrayList;

public final class BorderAdapter extends RecyclerView.Adapter {
    private ArrayList<Bitmap> frames;
    private FrameSelectListener frameSelectListener;
    /**
     * Starts at 0, which never shows a check, so no frame is marked until a row above 0 is
     * clicked.
     */
    private int selectedPosition;
    private  Activity activity;

    public interface FrameSelectListener {
        void onFrameSelected(int position, Bitmap bitmap);
    }

    public final class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView checkView;
        RelativeLayout contentLayout;
        LinearLayout noneLayout;


        public FrameViewHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.imageView);
            this.checkView = view.findViewById(R.id.imgCheck);
            this.contentLayout = view.findViewById(R.id.relContent);
            this.noneLayout = view.findViewById(R.id.llNone);
        }
    }

    public BorderAdapter(Activity activity, ArrayList<Bitmap> frames) {
        this.activity = activity;
        this.frames = frames;
        // The activity must implement FrameSelectListener, or this cast throws ClassCastException
        // at construction.
        this.frameSelectListener = (FrameSelectListener) activity;
    }

    private void onFrameClicked(int frameIndex, View view) {
        this.selectedPosition = frameIndex;
        // Clicking the none tile still passes frames.get(0), so the list must hold an element at
        // index 0.
        frameSelectListener.onFrameSelected(frameIndex, frames.get(frameIndex));
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FrameViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_frame, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        FrameViewHolder holder = (FrameViewHolder) viewHolder;
        // Reset first because a recycled holder may still show the mark from the row it was bound
        // to before.
        holder.checkView.setVisibility(View.GONE);
        // Position 0 is the "none" entry
        if (position == 0) {
            holder.noneLayout.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.GONE);
            holder.checkView.setVisibility(View.GONE);
        } else {
            holder.noneLayout.setVisibility(View.GONE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.imageView.setImageBitmap(frames.get(position));
            if (selectedPosition == position) {
                holder.checkView.setVisibility(View.VISIBLE);
            }
        }
        // The lambda captures the position bound here; it stays in step because every click calls
        // notifyDataSetChanged, which rebinds all rows.
        holder.itemView.setOnClickListener(view -> onFrameClicked(position, view));
    }

    @Override
    public final int getItemCount() {
        return this.frames.size();
    }
}
