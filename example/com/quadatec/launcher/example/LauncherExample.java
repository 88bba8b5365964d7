/*
 * Runs both sides of the SDK in one Robolectric test. The launcher side starts Fresco on heap
 * pools, hands the same config to the SDK's producer factory, and hosts a plug-in fragment whose
 * FragmentHandler turns LetvDialog requests into an AlertDialog. The plug-in side then shows a
 * dialog, clicks its OK button, and loads an asset image into an EcoImageView, printing each step.
 * Fresco must be initialized before replaceProducerFactory and before any EcoImageView is built.
 * The handler must be set before the fragment asks for anything, because mShown is assigned only
 * by action 13.
 */
package com.quadatec.launcher.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.memory.HeapPoolFactory;
import com.quadatec.launcher.sdk.fragment.SimpleFragment;
import com.quadatec.launcher.sdk.graphics.EcoImageRequest;
import com.quadatec.launcher.sdk.graphics.EcoImageView;
import com.quadatec.launcher.sdk.graphics.impl.PreWorkHandler;
import com.quadatec.launcher.sdk.graphics.subscriber.EcoImageResult;
import com.quadatec.launcher.sdk.graphics.subscriber.Subscriber;
import com.quadatec.launcher.sdk.widget.LetvDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher's part, under Robolectric (Android's host here): it sets up Fresco for the SDK's
 * image view and shows a plug-in fragment's LetvDialog as an AlertDialog; a plug-in fragment then
 * uses both. Run it with: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherExample {

    /** A plug-in's page. */
    public static class WeatherFragment extends SimpleFragment {
    }

    /**
     * The AlertDialog built for the latest action 13; action 14 dismisses it. The OK click below
     * reads it right after dialog.show(), so it must already be set by then.
     */
    private AlertDialog mShown;

    /**
     * Idles the main looper up to steps times, sleeping 10 ms between rounds so background work
     * can post back, and stops early once a callback sets until[0]. With 100 steps that is a wait
     * of about a second at most. The flag is a one-element array because the callbacks capture it
     * from a lambda or inner class.
     */
    private static void idleFor(int steps, boolean[] until) throws InterruptedException {
        for (int i = 0; i < steps && !until[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so it has a window for the
        // dialog and for setContentView.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Launcher: Fresco on heap memory, then the SDK's asset and resource producers.
        SoLoaderShim.setInTestMode();
        // SoLoaderShim is put in test mode first. The config built here is reused for
        // replaceProducerFactory, so both work on the same pipeline setup.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(activity)
                .setPoolFactory(new HeapPoolFactory()).build();
        Fresco.initialize(activity, config);
        new PreWorkHandler().replaceProducerFactory(activity, config);
        System.out.println("launcher: Fresco initialized, producer factory replaced");

        // Launcher: host the plug-in's fragment and carry out its dialog actions.
        final WeatherFragment fragment = new WeatherFragment();
        // Every action's data is cast to LetvDialog before the action code is checked. Code 13
        // builds and shows an AlertDialog whose buttons call back into that LetvDialog, 14
        // dismisses the last one shown if there is one, and any other code is ignored.
        fragment.mFragmentHandler = (from, action, data) -> {
            final LetvDialog dialog = (LetvDialog) data;
            if (action == 13) {
                mShown = new AlertDialog.Builder(activity).setMessage(dialog.getMessage())
                        .setPositiveButton(dialog.getOkBtnString(), (d, which) -> dialog.setOkClick())
                        .setNegativeButton(dialog.getCancelBtnString(), (d, which) -> dialog.setCancelClick())
                        .show();
                System.out.println("launcher: showing dialog \"" + dialog.getMessage() + "\"");
            } else if (action == 14 && mShown != null) {
                mShown.dismiss();
                System.out.println("launcher: dialog dismissed");
            }
        };
        // commitNow adds the fragment synchronously, so it is attached before the LetvDialog is
        // created from it.
        activity.getFragmentManager().beginTransaction().add(fragment, "weather").commitNow();

        // Plug-in: ask before refreshing, and the user presses OK.
        final boolean[] answered = {false};
        final LetvDialog dialog = new LetvDialog(fragment);
        dialog.setMessage("Refresh the forecast?");
        // Besides printing, the OK action sets answered so idleFor can stop early, and calls
        // hide(). The isShowing() print below reports whether the launcher dismissed mShown
        // afterwards.
        dialog.setOkBtn("OK", () -> {
            System.out.println("plug-in: OK pressed");
            answered[0] = true;
            dialog.hide();
        });
        dialog.setCancelBtn("Cancel", () -> System.out.println("plug-in: cancelled"));
        dialog.show();
        // Clicking the positive button runs setOkClick through the listener set at action 13. Its
        // effects may be posted, so the looper is pumped until answered is set.
        mShown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100, answered);
        System.out.println("dialog showing afterwards: " + mShown.isShowing());

        // Plug-in: load an image from its assets into the SDK's image view.
        final boolean[] loaded = {false};
        EcoImageView view = new EcoImageView(activity);
        // The view is made the activity's content so it is attached to a window before the request
        // starts.
        activity.setContentView(view);
        view.setImage(new EcoImageRequest.Builder("weather").setUri("asset:///a.png")
                .setCornersRadius(2).setCallerContext(activity).build(), new Subscriber() {
                    public void onSuccess(EcoImageResult result) {
                        System.out.println("plug-in: image loaded, controller " + result.getResult());
                        loaded[0] = true;
                    }

                    public void onFailure(EcoImageResult result) {
                        System.out.println("plug-in: image failed: " + result.getFailure());
                        loaded[0] = true;
                    }
                });
        // Up to 500 rounds, about five seconds. Both callbacks set loaded, so the final print
        // shows only that the request ended, not whether it succeeded.
        idleFor(500, loaded);
        System.out.println("image request finished: " + loaded[0]);
    }
}
