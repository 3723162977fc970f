// Stand-in for the M3U8 downloader library's OnDeleteTaskListener: the steps of deleting a task.
package jaygoo.library.m3u8downloader;

public interface OnDeleteTaskListener {
    void onStart();

    void onError(Throwable errorMsg);

    void onSuccess();

    void onFail();
}
