// Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif): the served package
// decodes GIFs with a native library that does not load on the JVM (Robolectric). This one shows
// the GIF's first frame through the platform's BitmapFactory; start/stop only mark it running.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private boolean running;

    /**
     * Unlike the library's GifDrawable, this declares no IOException: undecodable data gives a
     * null bitmap, not an exception.
     */
    public GifDrawable(Resources res, int id) {
        super(res, BitmapFactory.decodeResource(res, id));
    }

    @Override
    public void start() {
        running = true;
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
