// Stand-in for ExoPlayer's SimpleExoPlayer: the platform MediaPlayer plays, with a copy cache.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Unlike ExoPlayer's SimpleExoPlayer, which is not a MediaPlayer and has no setCacheDir, this stub
 * plays through the platform MediaPlayer and caches by copying whole files.
 */
public class SimpleExoPlayer extends MediaPlayer {
    private File mCacheDir;

    /** Given a folder, each uri played is copied there and its copy is played the next time. */
    public void setCacheDir(File cacheDir) {
        mCacheDir = cacheDir;
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException {
        if (mCacheDir == null) {
            super.setDataSource(context, uri, headers);
            return;
        }
        final File copy = new File(mCacheDir, md5(uri.toString()));
        if (copy.exists()) {
            super.setDataSource(copy.getPath());
            return;
        }
        super.setDataSource(context, uri, headers);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            new Thread(() -> keep(uri, headers, copy)).start();
        } else if (scheme == null || "file".equals(scheme)) {
            keep(uri, headers, copy);
        }
    }

    /** Writes beside the copy first, so a half-written copy is never played. */
    private static void keep(Uri uri, Map<String, String> headers, File copy) {
        File part = new File(copy.getPath() + ".part");
        try (InputStream in = open(uri, headers); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            part.delete();
            return;
        }
        part.renameTo(copy);
    }

    private static InputStream open(Uri uri, Map<String, String> headers) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        URLConnection connection = new URL(uri.toString()).openConnection();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection.getInputStream();
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
