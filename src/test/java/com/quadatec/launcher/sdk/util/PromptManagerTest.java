/*
 * Checks PromptManager's static toast and progress-dialog helpers on a Robolectric activity. What
 * was shown is read back through ShadowToast and ShadowDialog.
 */
package com.quadatec.launcher.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromptManagerTest {

    @Test
    public void toastsShowTheLatestTextFromAStringOrAResource() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromptManager.showToast(activity, "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // The resource-id overload must show the resolved string, so the expected text comes from
        // activity.getString on the same id.
        PromptManager.showToast(activity, android.R.string.ok);
        assertEquals(activity.getString(android.R.string.ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closeProgressDialogClosesEveryDialogShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PromptManager.showProgressDialog(activity, "Loading");
        // getLatestDialog returns the most recently shown dialog, which lets the test keep a
        // handle on each one.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        PromptManager.closeProgressDialog();
        assertFalse(first.isShowing());

        PromptManager.showProgressDialog(activity, "Loading");
        Dialog second = ShadowDialog.getLatestDialog();
        // Two progress dialogs are now open at once.
        PromptManager.showProgressDialog(activity, "Still loading");
        Dialog third = ShadowDialog.getLatestDialog();
        // One close is expected to dismiss both dialogs, not only the latest.
        PromptManager.closeProgressDialog();
        assertFalse(second.isShowing());
        assertFalse(third.isShowing());
    }
}
