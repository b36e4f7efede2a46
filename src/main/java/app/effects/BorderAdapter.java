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
     * Defaults to 0, the "none" entry, which never shows a check, so nothing looks selected at
     * first.
     */
    private int selectedPosition;
    private  Activity activity;

    public interface FrameSelectListener {
        void onFrameSelected(int i, Bitmap bitmap);
    }

    public final class FrameViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView checkView;
        RelativeLayout contentLayout;
        LinearLayout noneLayout;


        public FrameViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.imageView);
            this.checkView = (ImageView) view.findViewById(R.id.imgCheck);
            this.contentLayout = (RelativeLayout) view.findViewById(R.id.relContent);
            this.noneLayout = (LinearLayout) view.findViewById(R.id.llNone);
        }
    }

    public BorderAdapter(Activity activity, ArrayList<Bitmap> arrayList) {
        this.activity = activity;
        this.frames = arrayList;
        // The activity must implement FrameSelectListener, or construction fails with
        // ClassCastException.
        this.frameSelectListener = (FrameSelectListener) activity;
    }

    private void onFrameClicked(int frameIndex, View view) {
        this.selectedPosition = frameIndex;
        // Clicking position 0 still passes frames.get(0) to the listener.
        frameSelectListener.onFrameSelected(frameIndex, (Bitmap) frames.get(frameIndex));
        // A full refresh clears the check from the previously selected row.
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FrameViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_frame, viewGroup, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FrameViewHolder holder = (FrameViewHolder) viewHolder;
        // Holders are recycled, so the check is hidden first and only re-shown for the selected
        // row.
        holder.checkView.setVisibility(8);
        // Position 0 is the "none" entry
        if (i == 0) {
            holder.noneLayout.setVisibility(0);
            holder.contentLayout.setVisibility(8);
            holder.checkView.setVisibility(8);
        } else {
            holder.noneLayout.setVisibility(8);
            holder.contentLayout.setVisibility(0);
            // frames.get(0) is never displayed, but frames still needs an element at 0 because the
            // item count is frames.size().
            holder.imageView.setImageBitmap((Bitmap) frames.get(i));
            if (selectedPosition == i) {
                holder.checkView.setVisibility(0);
            }
        }
        // Captures the position from bind time; the full refresh after each click rebinds every
        // row, so it stays current.
        holder.itemView.setOnClickListener(view -> onFrameClicked(i, view));
    }

    @Override
    public final int getItemCount() {
        return this.frames.size();
    }
}
