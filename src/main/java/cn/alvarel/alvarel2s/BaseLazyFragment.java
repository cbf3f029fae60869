package cn.alvarel.alvarel2s;

import android.os.Bundle;

/**
 * A pager page that loads as it is shown: onVisible and onInvisible follow the page, and lazyLoad
 * runs whenever the page is shown once its views exist.
 */
public abstract class BaseLazyFragment extends BaseFragment {

    /**
     * True from onActivityCreated until onDestroyView, that is, while the page's views exist.
     */
    private boolean prepared;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            onVisible();
            // The hint can arrive before the views exist. In that case only onVisible runs here,
            // and onActivityCreated does the load.
            if (prepared) {
                lazyLoad();
            }
        } else {
            onInvisible();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prepared = true;
        if (getUserVisibleHint()) {
            lazyLoad();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        prepared = false;
    }

    protected abstract void lazyLoad();

    protected void onVisible() {
    }

    protected void onInvisible() {
    }
}
