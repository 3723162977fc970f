// Stand-in for the M3U8 downloader library's M3U8Downloader: fetches a playlist and its segments
// into the save dir, one task at a time, and writes a local playlist that points at them.
package jaygoo.library.m3u8downloader;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import jaygoo.library.m3u8downloader.bean.M3U8;
import jaygoo.library.m3u8downloader.bean.M3U8Task;
import jaygoo.library.m3u8downloader.utils.MUtils;

public class M3U8Downloader {
    private static final String TAG = "M3U8Downloader";
    private static final String LOCAL_PLAYLIST = "local.m3u8";
    private static final M3U8Downloader INSTANCE = new M3U8Downloader();

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "m3u8-download");
        t.setDaemon(true);
        return t;
    });
    /** Known tasks by id; a task that is no longer here has been cancelled. */
    private final Map<String, M3U8Task> tasks = new HashMap<>();
    private M3U8Task current;
    /** Set when the running task is cancelled: the worker deletes it once it stops. */
    private OnDeleteTaskListener deleteListener;
    private volatile OnM3U8DownloadListener listener;

    public static M3U8Downloader getInstance() {
        return INSTANCE;
    }

    public void setOnM3U8DownloadListener(OnM3U8DownloadListener listener) {
        this.listener = listener;
    }

    public synchronized void download(String id, String url) {
        M3U8Task task = tasks.get(id);
        if (task != null && task.getUrl().equals(url)) {
            if (task == current) {
                if (task.getState() == M3U8Task.PAUSE) {
                    task.setState(M3U8Task.DOWNLOADING);
                }
                return;
            }
            if (task.getState() == M3U8Task.PENDING) {
                return;
            }
        } else {
            task = new M3U8Task(id, url, new M3U8(getM3U8Path(url)));
            tasks.put(id, task);
        }
        boolean busy = current != null;
        for (M3U8Task t : tasks.values()) {
            busy |= t.getState() == M3U8Task.PENDING;
        }
        task.setState(M3U8Task.PENDING);
        if (busy) {
            M3U8Task pending = task;
            post(l -> l.onDownloadPending(pending));
        }
        M3U8Task queued = task;
        worker.execute(() -> run(queued));
    }

    public synchronized void pause(String id) {
        M3U8Task task = tasks.get(id);
        if (task == null || (task.getState() != M3U8Task.PENDING && task.getState() != M3U8Task.DOWNLOADING)) {
            return;
        }
        task.setState(M3U8Task.PAUSE);
        // The running task reports its pause when it stops, between segments.
        if (task != current) {
            post(l -> l.onDownloadPause(task));
        }
    }

    public void pause(List<String> ids) {
        for (String id : ids) {
            pause(id);
        }
    }

    public boolean checkM3U8IsExist(String url) {
        return new File(getM3U8Path(url)).isFile();
    }

    public String getM3U8Path(String url) {
        return new File(taskDir(url), LOCAL_PLAYLIST).getAbsolutePath();
    }

    public void cancelAndDelete(String id, OnDeleteTaskListener deleteListener) {
        deleteListener.onStart();
        M3U8Task task;
        synchronized (this) {
            task = tasks.remove(id);
            if (task != null && task == current) {
                this.deleteListener = deleteListener;
                return;
            }
        }
        if (task == null) {
            new Handler(Looper.getMainLooper()).post(deleteListener::onFail);
        } else {
            new Thread(() -> delete(task, deleteListener), "m3u8-delete").start();
        }
    }

    private void run(M3U8Task task) {
        synchronized (this) {
            if (tasks.get(task.getid()) != task || task.getState() != M3U8Task.PENDING) {
                return;
            }
            current = task;
            task.setState(M3U8Task.DOWNLOADING);
        }
        post(l -> l.onDownloadPrepare(task));
        try {
            URL base = new URL(task.getUrl());
            List<String> lines = readLines(base);
            int total = 0;
            for (String line : lines) {
                total += isUri(line) ? 1 : 0;
            }
            File dir = taskDir(task.getUrl());
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            StringBuilder local = new StringBuilder();
            long start = System.currentTimeMillis();
            long bytes = 0;
            int cur = 0;
            for (String line : lines) {
                if (!isUri(line)) {
                    local.append(line).append('\n');
                    continue;
                }
                if (end(task, false)) {
                    return;
                }
                String name = cur + ".ts";
                long size = save(new URL(base, line), new File(dir, name));
                local.append(name).append('\n');
                bytes += size;
                cur++;
                task.setProgress((float) cur / total);
                task.setSpeed(bytes * 1000 / Math.max(1, System.currentTimeMillis() - start));
                int totalTs = total;
                int curTs = cur;
                post(l -> l.onDownloadItem(task, size, totalTs, curTs));
                post(l -> l.onDownloadProgress(task));
            }
            // The local playlist is written last, so its existence means the download is complete.
            Files.write(new File(task.getM3U8().getM3u8FilePath()).toPath(),
                    local.toString().getBytes(StandardCharsets.UTF_8));
            task.setState(M3U8Task.SUCCESS);
            post(l -> l.onDownloadSuccess(task));
        } catch (Exception e) {
            if (M3U8DownloaderConfig.isDebugMode()) {
                Log.d(TAG, "download " + task.getid() + " failed", e);
            }
            task.setState(M3U8Task.ERROR);
            post(l -> l.onDownloadError(task, e));
        }
        end(task, true);
    }

    /**
     * Ends the running task when it is done, paused or cancelled, and returns whether it ended.
     * A cancelled task's folder is deleted here; a paused one reports its pause.
     */
    private boolean end(M3U8Task task, boolean done) {
        OnDeleteTaskListener deletion;
        boolean cancelled;
        synchronized (this) {
            cancelled = tasks.get(task.getid()) != task;
            if (!done && !cancelled && task.getState() != M3U8Task.PAUSE) {
                return false;
            }
            current = null;
            deletion = deleteListener;
            deleteListener = null;
        }
        if (deletion != null) {
            delete(task, deletion);
        } else if (!done && !cancelled) {
            post(l -> l.onDownloadPause(task));
        }
        return true;
    }

    private void delete(M3U8Task task, OnDeleteTaskListener deleteListener) {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            File dir = taskDir(task.getUrl());
            boolean ok = !dir.exists() || (new MUtils().clearDir(dir) & dir.delete());
            main.post(ok ? deleteListener::onSuccess : deleteListener::onFail);
        } catch (Exception e) {
            main.post(() -> deleteListener.onError(e));
        }
    }

    private void post(Consumer<OnM3U8DownloadListener> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            OnM3U8DownloadListener l = listener;
            if (l != null) {
                event.accept(l);
            }
        });
    }

    private static boolean isUri(String line) {
        return !line.isEmpty() && !line.startsWith("#");
    }

    private static InputStream open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }

    private static List<String> readLines(URL url) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(open(url), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static long save(URL url, File file) throws IOException {
        long size = 0;
        try (InputStream in = open(url); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[16 * 1024];
            for (int n; (n = in.read(buffer)) != -1; size += n) {
                out.write(buffer, 0, n);
            }
        }
        return size;
    }

    /** The folder of a url's download: the MD5 hex of the url, under the save dir. */
    private static File taskDir(String url) {
        try {
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
            return new File(M3U8DownloaderConfig.getSaveDir(), name.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
