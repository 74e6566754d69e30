/*
 * Base for tab-style fragments: it inflates the subclass layout and turns the user-visible hint
 * into onVisible and onInvisible calls. Hint changes that arrive before onActivityCreated are
 * ignored. Once initViews has run, viewReady lets dispatchVisibility act, and onDestroyView resets
 * the flags so the next view goes through the same order.
 */
package io.brabevel.cashier.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    protected boolean viewReady = false;
    protected boolean wasVisible = false;
    protected boolean active = false;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(),container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        viewReady = true;
        dispatchVisibility();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
        wasVisible = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchVisibility();
    }

    /**
     * onVisible runs on every visible dispatch, and active is set only after it returns;
     * onInvisible runs only after an earlier visible dispatch.
     */
    private void dispatchVisibility() {
        if (!viewReady) {
            return;
        }
        if (getUserVisibleHint()) {
            wasVisible = true;
            onVisible();
            active = true;
        } else if (wasVisible) {
            active = false;
            onInvisible();
        }
    }

    protected abstract int getLayoutId();
    protected abstract void initViews();
    protected abstract void onVisible();

    protected void onInvisible(){}

}
