package touchhelper;

/**
 * An adapter whose rows can be moved by drag.
 */
public interface ItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

    /** Called once a drag has ended. */
    void onItemMoveFinished();
}
