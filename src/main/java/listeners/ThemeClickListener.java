package listeners;

/**
 * Row click of the transition and border lists; position is the adapter position of the row.
 */
public interface ThemeClickListener {
    void onItemClick(int position);
}
