/*
 * Tests the SDK's image path under Robolectric with native graphics. Each test starts Fresco on
 * heap pools and installs the SDK's producer factory. Images are loaded from a generated 32×32
 * blue PNG in a temporary file, from the test assets, or from a loopback HTTP server, through
 * EcoImageView, the asset and resource fetch producers, or ImagePrefetcher. show() attaches the
 * view, starts the request and pumps the main looper until the Recorder sees a result, so
 * assertions run once the request has ended or about five seconds have passed. The checks cover
 * the reported controller id, URI fallback, failure causes, corner clipping, log lines,
 * per-request caller contexts, and prefetch counts.
 */
package com.quadatec.launcher.sdk.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.listener.ForwardingRequestListener;
import com.facebook.imagepipeline.listener.RequestListener;
import com.facebook.imagepipeline.memory.HeapPoolFactory;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.producers.BaseConsumer;
import com.facebook.imagepipeline.producers.SettableProducerContext;
import com.facebook.imagepipeline.request.ImageRequest;
import com.quadatec.launcher.sdk.graphics.impl.PreWorkHandler;
import com.quadatec.launcher.sdk.graphics.impl.fresco.MyLocalAssetFetchProducer;
import com.quadatec.launcher.sdk.graphics.impl.fresco.MyLocalResourceFetchProducer;
import com.quadatec.launcher.sdk.graphics.subscriber.EcoImageResult;
import com.quadatec.launcher.sdk.graphics.subscriber.Subscriber;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Native graphics mode gives Bitmap real pixel data, so compress, draw and getPixel behave as on a
 * device, which the PNG and corner tests rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoadingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity activity;

    /** The launcher's part: Fresco with heap memory, then the SDK's producer factory. */
    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SoLoaderShim.setInTestMode();
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(activity)
                .setPoolFactory(new HeapPoolFactory()).build();
        Fresco.initialize(activity, config);
        // Receives the same config Fresco was started with, and runs after initialize, so every
        // test's asset and resource loads use the SDK's producers.
        new PreWorkHandler().replaceProducerFactory(activity, config);
    }

    /**
     * Encodes a 32×32 opaque blue bitmap as PNG; the quality value 100 has no effect on PNG. The
     * size matches the canvas in the corner test, where (16,16) is the center.
     */
    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private String pngFile() throws Exception {
        File file = tmp.newFile("blue.png");
        FileOutputStream out = new FileOutputStream(file);
        out.write(png());
        out.close();
        return Uri.fromFile(file).toString();
    }

    /**
     * Keeps the last result of each kind. show() stops waiting as soon as either field is
     * non-null.
     */
    private static class Recorder implements Subscriber {
        EcoImageResult success;
        EcoImageResult failure;

        public void onSuccess(EcoImageResult result) {
            success = result;
        }

        public void onFailure(EcoImageResult result) {
            failure = result;
        }
    }

    /**
     * The view is set as content first so it is attached before the request starts. Up to 500
     * rounds of idle plus a 10 ms sleep means a request that never ends returns a Recorder with
     * both fields null after about five seconds, and the test's asserts then fail.
     */
    private Recorder show(EcoImageView view, EcoImageRequest.Builder builder) throws Exception {
        activity.setContentView(view);
        Recorder recorder = new Recorder();
        view.setImage(builder.setCallerContext(activity).build(), recorder);
        for (int i = 0; i < 500 && recorder.success == null && recorder.failure == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return recorder;
    }

    @Test
    public void setImageReportsTheControllerIdOfALoadedImage() throws Exception {
        EcoImageView view = new EcoImageView(activity);
        Recorder recorder = show(view, new EcoImageRequest.Builder("test").setUri(pngFile())
                .setResize(16, 16).setScaleType(android.widget.ImageView.ScaleType.FIT_XY));
        assertNotNull(recorder.success);
        // The reported result must equal the id of the controller that setImage installed on the
        // view.
        assertEquals(((AbstractDraweeController) view.getController()).getId(), recorder.success.getResult());
    }

    @Test
    public void aMainUriIsLoadedEvenWhenFirstAvailableUrisAreSetToo() throws Exception {
        // The fallback list names a file that does not exist, so a success shows that the main URI
        // was loaded and the missing fallback did not stop it.
        Recorder recorder = show(new EcoImageView(activity), new EcoImageRequest.Builder("test")
                .setUri(pngFile()).setFirstAvailableUri(new String[] {"file:///no/such/image.png"}));
        assertNotNull(recorder.success);
    }

    @Test
    public void aMissingImageReachesOnFailureWithItsCause() throws Exception {
        // With no main URI and only a missing fallback, the failure side must be called and must
        // carry a non-null cause.
        Recorder recorder = show(new EcoImageView(activity), new EcoImageRequest.Builder("test")
                .setFirstAvailableUri(new String[] {"file:///no/such/image.png"}));
        assertNull(recorder.success);
        assertNotNull(recorder.failure.getFailure());
    }

    @Test
    public void roundedCornersLeaveTheCornerPixelsTransparent() throws Exception {
        EcoImageView view = new EcoImageView(activity);
        // Radius 12 on a 32-pixel image; a fade of 0 means the drawn frame is the final image
        // rather than one caught mid-fade.
        Recorder recorder = show(view, new EcoImageRequest.Builder("test").setUri(pngFile())
                .setCornersRadius(12).setFadeDuration(0));
        assertNotNull(recorder.success);
        // The top-level drawable is drawn at 32×32. Pixel (0,0) lies outside the 12-pixel corner
        // arc, so its alpha must be 0, while the center (16,16) keeps the source's opaque blue.
        Bitmap drawn = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        view.getTopLevelDrawable().setBounds(0, 0, 32, 32);
        view.getTopLevelDrawable().draw(new Canvas(drawn));
        assertEquals(0, Color.alpha(drawn.getPixel(0, 0)));
        assertEquals(Color.BLUE, drawn.getPixel(16, 16));
    }

    @Test
    public void assetAndResourceImagesLoadThroughTheCallerContext() throws Exception {
        Recorder asset = show(new EcoImageView(activity),
                new EcoImageRequest.Builder("test").setUri("asset:///a.png"));
        assertNotNull(asset.success);
        Recorder res = show(new EcoImageView(activity), new EcoImageRequest.Builder("test")
                .setUri("res:///" + android.R.drawable.star_big_on));
        assertNotNull(res.success);
        String log = ShadowLog.getLogs().toString();
        assertTrue(log.contains("Encoded assets image -> a.png"));
        assertTrue(log.contains("Encoded res image -> res:///" + android.R.drawable.star_big_on));
    }

    /**
     * Builds a full-fetch producer context at medium priority with an empty listener set. The
     * caller context is the only thing that changes between calls.
     */
    private static SettableProducerContext fetch(String uri, Context callerContext) {
        return new SettableProducerContext(ImageRequest.fromUri(uri), uri,
                new ForwardingRequestListener(Collections.<RequestListener>emptySet()), callerContext,
                ImageRequest.RequestLevel.FULL_FETCH, false, false, Priority.MEDIUM);
    }

    @Test
    public void requestsFetchedAtOnceEachReadThroughTheirOwnCallerContext() {
        // Each ContextWrapper adds itself to asked whenever its assets or resources are requested,
        // so asked records which caller context each producer task read through, in order.
        final List<Context> asked = new ArrayList<>();
        Context[] contexts = new Context[2];
        for (int i = 0; i < 2; i++) {
            contexts[i] = new ContextWrapper(activity) {
                public AssetManager getAssets() {
                    asked.add(this);
                    return super.getAssets();
                }

                public Resources getResources() {
                    asked.add(this);
                    return super.getResources();
                }
            };
        }
        // queued::add serves as the producers' executor. Work is stored instead of run, so all
        // four requests exist before any of them executes.
        List<Runnable> queued = new ArrayList<>();
        PooledByteBufferFactory buffers = new HeapPoolFactory().getPooledByteBufferFactory();
        BaseConsumer<EncodedImage> consumer = new BaseConsumer<EncodedImage>() {
            protected void onNewResultImpl(EncodedImage image, boolean isLast) {
            }

            protected void onFailureImpl(Throwable t) {
            }

            protected void onCancellationImpl() {
            }
        };
        // The producers are built with the activity's own AssetManager and Resources. The test
        // watches only which request's caller context gets read.
        MyLocalAssetFetchProducer assets =
                new MyLocalAssetFetchProducer(queued::add, buffers, activity.getAssets(), false);
        assets.produceResults(consumer, fetch("asset:///a.png", contexts[0]));
        assets.produceResults(consumer, fetch("asset:///b.png", contexts[1]));
        MyLocalResourceFetchProducer resources =
                new MyLocalResourceFetchProducer(queued::add, buffers, activity.getResources(), false);
        resources.produceResults(consumer, fetch("res:///" + android.R.drawable.star_big_on, contexts[0]));
        resources.produceResults(consumer, fetch("res:///" + android.R.drawable.star_big_off, contexts[1]));
        // This assumes each produceResults queues exactly one task. Index 0 is the first asset
        // request and index 2 the first resource request, both on contexts[0]. Expecting
        // contexts[0] twice shows each task read through its own request's caller context, not
        // that of the later request made before it ran. The tasks that were never run touched
        // nothing.
        queued.get(0).run();
        queued.get(2).run();
        assertEquals(Arrays.asList(contexts[0], contexts[0]), asked);
    }

    @Test
    public void prefetchCountsServedImagesAndListsFailuresInOrder() throws Exception {
        final byte[] body = png();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the PNG for any path starting with /ok and a bodiless 404 otherwise.
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().startsWith("/ok");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Misses and hits alternate, so the failure list must keep input order, missing1 then
            // missing2, and leave out the two served images.
            List<Uri> uris = Arrays.asList(Uri.parse(base + "/missing1.png"), Uri.parse(base + "/ok1.png"),
                    Uri.parse(base + "/missing2.png"), Uri.parse(base + "/ok2.png"));
            // The asserts read outcome right after prefetchImages, so the callback is expected to
            // have run by the time prefetchImages returns.
            final Object[] outcome = new Object[2];
            ImagePrefetcher.Callback callback = (successNum, failedUris) -> {
                outcome[0] = successNum;
                outcome[1] = failedUris;
            };
            new ImagePrefetcher().prefetchImages(uris, callback);
            assertEquals(2, outcome[0]);
            assertEquals(Arrays.asList(uris.get(0), uris.get(2)), outcome[1]);

            new ImagePrefetcher().prefetchImages(Collections.<Uri>emptyList(), callback);
            // An empty list reports -1 and a null failure list, not 0 and an empty list.
            assertEquals(-1, outcome[0]);
            assertNull(outcome[1]);
        } finally {
            // The server is stopped in finally so a failed assert does not leave its port bound.
            server.stop(0);
        }
    }
}
