/*
 * A single callback through which a fragment passes the launcher an action code and that action's
 * data.
 */
package com.quadatec.launcher.sdk.fragment;

/**
 * The launcher's side of a fragment: it carries out the actions the fragment asks for.
 */
public interface FragmentHandler {

    void onFragmentAction(BaseFragment fragment, int action, Object data);
}
