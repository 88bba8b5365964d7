/*
 * Builds a rounded-corner copy of a pipeline bitmap. It draws an anti-aliased rounded rectangle
 * into a new bitmap of the same size, then draws the source over it with SRC_IN, so only source
 * pixels inside the rectangle are kept. A radius of zero or less defers to the base postprocessor,
 * and timing is logged only when debug is enabled.
 */
package com.quadatec.launcher.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.request.BasePostprocessor;

@Deprecated
public class RoundPostprocessor extends BasePostprocessor {

    private int radius;
    private boolean debug;
    

    public RoundPostprocessor(int radius) {
        this.radius = radius;
    }
    
    public void setDebugEnable(boolean enable){
        debug = enable;
    }

    /**
     * Only delegates to the base class; the rounding happens in the two-argument overload.
     */
    @Override
    public void process(Bitmap bitmap) {
        super.process(bitmap);
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        if(radius <= 0){
            return super.process(sourceBitmap, bitmapFactory);
        }
        // Measures thread CPU time, not wall-clock time.
        long start = SystemClock.currentThreadTimeMillis();
        CloseableReference<Bitmap> result = null;
        // Below Lollipop, a plain ARGB_8888 bitmap is allocated and released through
        // SimpleBitmapReleaser; from Lollipop on, the pipeline's bitmap factory supplies it.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            result = CloseableReference.of(Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888), SimpleBitmapReleaser.getInstance());
        }else{
            result = bitmapFactory.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
        try {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Canvas canvas = new Canvas(result.get());
            canvas.drawRoundRect(new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()), radius, radius, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(sourceBitmap, 0, 0, paint);
            // The caller receives its own cloned reference, and the finally block closes the local
            // one. The bitmap therefore outlives this method only through the returned reference.
            return CloseableReference.cloneOrNull(result);
        }finally{
            CloseableReference.closeSafely(result);
            if(debug){
                long end = SystemClock.currentThreadTimeMillis();
                Log.d("RoundPostprocessor","process bitmap use " + (end - start) + " ms");
            }
        }
    }
}
