/*
 * Callback that receives the adapter position of a clicked row.
 */
package app.adapter;

public interface OnItemClickListener {
    void onItemClick(int position);
}
