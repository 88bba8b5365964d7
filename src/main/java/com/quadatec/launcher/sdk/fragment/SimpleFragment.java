/*
 * Extends BaseFragment and makes onInflate, onCreateView and onHiddenChanged final, each only
 * passing its arguments to the superclass. Subclasses therefore cannot override these callbacks
 * and always get BaseFragment's handling of them.
 */
package com.quadatec.launcher.sdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleFragment extends BaseFragment {

    @Override
    public final void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
