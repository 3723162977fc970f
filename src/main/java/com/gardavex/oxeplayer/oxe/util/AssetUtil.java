/*
 * Loads images named by a page into ImageViews through one shared instance. setContext and
 * setBaseUrl must come before asset loads, and loadImage picks a source by the path's scheme. A
 * relative path is joined to the base URL and then either loaded again by scheme or, when the
 * result has no scheme, read from the app's assets.
 */
package com.gardavex.oxeplayer.oxe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the images a page names into views: http(s) off the main thread, file:// from disk, and
 * any other path from the page's own files under the base URL.
 */
public class AssetUtil {
    private static AssetUtil instance;
    private Context context;
    private String baseUrl = "";

    public static synchronized AssetUtil getInstance() {
        if (instance == null) {
            instance = new AssetUtil();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void loadImage(final ImageView view, final String path) {
        // A null or empty path leaves the view as it is.
        if (path == null || path.length() == 0) {
            return;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(path).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        // The bitmap is set back on the main thread, where views must be touched;
                        // a failed read leaves the view unchanged.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                view.setImageBitmap(bitmap);
                            }
                        });
                    } catch (IOException ignored) {
                    }
                }
            }).start();
        } else if (path.startsWith("file://")) {
            view.setImageBitmap(BitmapFactory.decodeFile(path.substring("file://".length())));
        } else {
            String full = baseUrl + "/" + path.replaceFirst("^\\./|^/", "");
            if (full.startsWith("http://") || full.startsWith("https://") || full.startsWith("file://")) {
                loadImage(view, full);
                return;
            }
            try (InputStream in = context.getAssets().open(full)) {
                view.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException ignored) {
            }
        }
    }
}
