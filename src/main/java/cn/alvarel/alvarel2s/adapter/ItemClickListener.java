/*
 * Callback for a tap on a list row; it receives the row's adapter position at the moment of the
 * tap.
 */
package cn.alvarel.alvarel2s.adapter;

public interface ItemClickListener {
    void onItemClick(int position);
}
