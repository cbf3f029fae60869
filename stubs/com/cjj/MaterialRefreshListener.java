/*
 * Stand-in for the com.cjj pull-to-refresh library (not served): what the layout tells the page.
 */
package com.cjj;

public abstract class MaterialRefreshListener {

    /** The list was pulled down, or autoRefresh was called. */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    /** The list was pulled up at its end while loading more is on. */
    public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
    }
}
