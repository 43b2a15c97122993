/*
 * Html.fromHtml calls getDrawable for each image and at once gets back a placeholder. The download
 * runs on a shared two-thread pool, and the result is posted to the main thread. There onLoaded
 * sizes the bitmap, fills the placeholder and sets the text again. The TextView is held weakly, so
 * a view that is gone by then is skipped, and placeholders have zero size until their picture
 * arrives.
 */
package net.selvobex.lk.vena.funds.components.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image getter for HTML shown in a TextView: each &lt;img&gt; starts as an empty placeholder, the
 * picture is downloaded in the background and the TextView is laid out again once it arrives.
 * With matchParentWidth the picture is scaled to the TextView's width, else drawn at its own size
 * (never wider than the TextView). A failed download leaves the placeholder empty.
 */
public class HtmlHttpImageGetter implements Html.ImageGetter {

    /**
     * Shared by all instances: at most two downloads run at once and the rest wait in the queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    /**
     * Held weakly so pending downloads do not keep the view alive.
     */
    private final WeakReference<TextView> mTextView;
    private final boolean mMatchParentWidth;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public HtmlHttpImageGetter(TextView textView, boolean matchParentWidth) {
        mTextView = new WeakReference<>(textView);
        mMatchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        UrlDrawable placeholder = new UrlDrawable();
        // A null or empty src gives a placeholder that stays empty.
        if (source == null || source.isEmpty()) {
            return placeholder;
        }
        EXECUTOR.execute(() -> {
            Bitmap bitmap = download(source);
            // A failed or undecodable download (decodeStream returning null) posts nothing.
            if (bitmap != null) {
                mMainHandler.post(() -> onLoaded(placeholder, bitmap));
            }
        });
        return placeholder;
    }

    private static Bitmap download(String source) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(source).openConnection();
            // 15 seconds each for connecting and reading, so a stalled server ties up a pool
            // thread only for that long per phase.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void onLoaded(UrlDrawable placeholder, Bitmap bitmap) {
        TextView textView = mTextView.get();
        if (textView == null) {
            return;
        }
        BitmapDrawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // This is 0 or less before the TextView is laid out; the bitmap then keeps its intrinsic
        // size.
        int available = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (available > 0 && width > 0 && (mMatchParentWidth || width > available)) {
            // Long arithmetic avoids int overflow, e.g. a 1200x800 picture into 600 available
            // gives height 800*600/1200 = 400 and width 600.
            height = (int) ((long) height * available / width);
            width = available;
        }
        drawable.setBounds(0, 0, width, height);
        placeholder.drawable = drawable;
        // The text layout measures the placeholder's bounds, while the inner drawable draws within
        // its own bounds.
        placeholder.setBounds(0, 0, width, height);
        // Setting the same text again makes the TextView measure the new image size.
        textView.setText(textView.getText());
    }

    /** Stands in the text for an image until (and after) its picture arrives. */
    private static class UrlDrawable extends BitmapDrawable {
        /**
         * Null until onLoaded sets it; until then draw paints nothing.
         */
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
    }
}
