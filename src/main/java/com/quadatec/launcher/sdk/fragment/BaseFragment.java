/*
 * Gives every plug-in fragment a public handler slot, which the hosting launcher fills before the
 * fragment asks for any action.
 */
package com.quadatec.launcher.sdk.fragment;

import android.app.Fragment;

/**
 * Base of the plug-in fragments; the launcher that hosts one sets mFragmentHandler.
 */
public class BaseFragment extends Fragment {

    public FragmentHandler mFragmentHandler;
}
