/*
 * Checks that LetvDialog passes its show and hide requests to its fragment's mFragmentHandler, and
 * that its OK and cancel buttons run the listeners set on them. The handler is replaced by a
 * lambda that appends the sending fragment, the action code and the data of each call to one list.
 * Each call therefore fills three slots in order: 0 to 2 for show, 3 to 5 for hide.
 */
package com.quadatec.launcher.sdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quadatec.launcher.sdk.fragment.BaseFragment;
import com.quadatec.launcher.sdk.fragment.SimpleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetvDialogTest {

    /**
     * A public static subclass with nothing added, so the fragment manager can create it by its
     * no-argument constructor.
     */
    public static class PluginFragment extends SimpleFragment {
    }

    @Test
    public void showAndHideReachTheHostAndTheButtonsRunTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PluginFragment fragment = new PluginFragment();
        // commitNow attaches the fragment at once, before the dialog is built on it.
        activity.getFragmentManager().beginTransaction().add(fragment, "plugin").commitNow();
        final List<Object> actions = new ArrayList<>();
        fragment.mFragmentHandler = (BaseFragment from, int action, Object data) -> {
            actions.add(from);
            actions.add(action);
            actions.add(data);
        };
        final List<String> clicks = new ArrayList<>();
        LetvDialog dialog = new LetvDialog(fragment);
        dialog.setMessage("Delete?");
        dialog.setOkBtn("Yes", () -> clicks.add("ok"));
        dialog.setCancelBtn("No", () -> clicks.add("cancel"));

        dialog.show();
        // Slot 2 is the data of the show call. The test reads it as a LetvDialog and checks the
        // text, labels and clicks through it.
        LetvDialog shown = (LetvDialog) actions.get(2);
        assertSame(fragment, actions.get(0));
        // Show arrives as action 13; hide arrives as action 14 at 352.
        assertEquals(13, actions.get(1));
        assertEquals("Delete?", shown.getMessage());
        assertEquals("Yes", shown.getOkBtnString());
        assertEquals("No", shown.getCancelBtnString());
        shown.setOkClick();
        shown.setCancelClick();
        dialog.hide();
        assertEquals(14, actions.get(4));
        // The hide call carries the dialog itself as its data.
        assertSame(dialog, actions.get(5));
        // Each button ran its listener once, ok first and cancel second.
        assertEquals(2, clicks.size());
        assertEquals("cancel", clicks.get(1));
    }

    @Test
    public void withoutListenersOrFragmentNothingHappens() {
        // With a null fragment and no listeners, every call returns without throwing, and the
        // message defaults to empty rather than null.
        LetvDialog dialog = new LetvDialog(null);
        dialog.setOkClick();
        dialog.setCancelClick();
        dialog.show();
        dialog.hide();
        assertTrue(dialog.getMessage().isEmpty());
    }
}
