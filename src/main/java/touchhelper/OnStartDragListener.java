package touchhelper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row's handle asks for a drag to start.
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
