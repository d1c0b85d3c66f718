/*
 * Fetches and decodes a bitmap on a new thread per call, then posts it to the main thread, because
 * an ImageView may only be changed there. Failures to open or read the URL are only logged, and
 * the view is left as it was.
 */
package com.q1.lib_image_loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.q1.common.util.CommLogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL on a worker thread and shows it on the main thread.
 */
public class ImageLoaderManager {
    private static final ImageLoaderManager sManager = new ImageLoaderManager();

    public static ImageLoaderManager getInstance() {
        return sManager;
    }

    public void displayImageForView(final ImageView view, final String url) {
        // One raw thread per call, with no pool or cache, so every call downloads the image again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    // decodeStream reads the stream to its end before the close below.
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                } catch (IOException e) {
                    CommLogUtils.e("displayImageForView " + url + " failed: " + e);
                }
            }
        }).start();
    }
}
