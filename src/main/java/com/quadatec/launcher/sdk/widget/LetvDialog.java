/*
 * Holds a dialog's message, button labels and click listeners for a BaseFragment, and asks that
 * fragment's handler to show or dismiss it by passing itself with action codes 13 and 14. The
 * getters expose the text to whoever handles those actions, and setOkClick and setCancelClick run
 * the stored listeners.
 */
package com.quadatec.launcher.sdk.widget;

import com.quadatec.launcher.sdk.fragment.BaseFragment;
import com.quadatec.launcher.sdk.logger.Logger;

public class LetvDialog {
    private String mMessage = "";
    private BaseFragment mFragment;
    private Logger mLogger = Logger.getLogger("SDK",
            "LetvDailog");
    private DialogClickListener mOKBtnClick;
    private DialogClickListener mCancelBtnClick;
    private String mBtnOkString = "";
    private String mBtnCancelString = "";
    /**
     * A null fragment is only logged, not rejected; show and hide then silently skip.
     */
    public LetvDialog(BaseFragment fragment) {
        if (fragment == null) {
            mLogger.d("int LetvDailog error fragment is null");
        }
        mFragment = fragment;
    }

    public interface DialogClickListener {
        void onClick();
    }

    /**
     * 设置 dialog 显示文字
     * 
     * @param message
     */
    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * 显示dialog
     */
    public void show() {
        // Both show and hide need mFragmentHandler already set on the fragment, since it is
        // dereferenced without a check.
        if (mFragment != null) {
            // 13: show dialog action
            mFragment.mFragmentHandler.onFragmentAction(mFragment,
                    13, this);
        }
    }

    /**
     * 隐藏dialog
     */
    public void hide() {
        if (mFragment != null) {
            // 14: dismiss dialog action
            mFragment.mFragmentHandler.onFragmentAction(mFragment,
                    14, this);
        }
    }

    /**
     * 设置ok按钮点击 监听事件
     * 
     * @param text
     *            ok 按钮文字
     * @param listener
     *            the 监听事件
     */
    public void setOkBtn(String text, DialogClickListener listener) {
        mBtnOkString = text;
        mOKBtnClick = listener;
    }

    public String getOkBtnString() {
        return mBtnOkString;
    }

    /**
     * 设置取消按钮 监听事件
     * 
     * @param text
     *            取消按钮文字
     * @param listener
     *            the 监听事件
     */
    public void setCancelBtn(String text, DialogClickListener listener) {
        mBtnCancelString = text;
        mCancelBtnClick = listener;
    }

    public String getCancelBtnString() {
        return mBtnCancelString;
    }

    /**
     * Runs the OK listener set by setOkBtn, if any; with no listener the press has no effect here.
     */
    public void setOkClick() {
        if (mOKBtnClick != null) {
            mOKBtnClick.onClick();
        }
    }

    /**
     * Runs the cancel listener from setCancelBtn; passing null there makes this a no-op.
     */
    public void setCancelClick() {
        if (mCancelBtnClick != null) {
            mCancelBtnClick.onClick();
        }
    }

 


}
