/*
 * Connects a Weex page's JavaScript to the M3U8 downloader and to a local HTTP server that serves
 * downloaded playlists for playback. Calls from the page start, pause, delete and check downloads,
 * and download events come back as JSON through the page's callback. All replies and events write
 * into one shared result object. The server's state is held in serverStatus: play() starts the
 * server once, and close() or destroy() stops it.
 */
package jaygoo.library.m3u8downloader;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.io.File;
import java.util.List;

import jaygoo.library.m3u8downloader.bean.M3U8Task;
import jaygoo.library.m3u8downloader.server.M3U8HttpServer;
import jaygoo.library.m3u8downloader.utils.MUtils;

public class M3U8DownloaderWXModule extends WXSDKEngine.DestroyableModule {
    /**
     * One object is reused for every reply and every event, so keys from an earlier call stay in
     * later replies until they are overwritten; noDownloader removes FilePath for this reason.
     */
    private JSONObject result=new JSONObject();
    /**
     * The default callback does nothing, so listener events that fire before state() or download()
     * supply a real callback are dropped instead of failing on null.
     */
    private JSCallback jsCallback=new JSCallback() {
        @Override
        public void invoke(Object o) {
        }

        @Override
        public void invokeAndKeepAlive(Object o) {

        }
    };
    private String dirPath;//  下载文件夹路径
    private M3U8HttpServer m3u8Server=new M3U8HttpServer();

    // 400 until the local server has been started, 200 while it runs
    private int serverStatus=400;
    private boolean isinit=false;
    /**
     * Sets the save directory and registers the event listener on the downloader. DeleteClearDir
     * builds its File from the dirPath stored here, so that call depends on init having run.
     */
    @JSMethod(uiThread = true)
    public void init(String dirPath){

        Log.d("isinit",String.valueOf(isinit));
        this.dirPath=dirPath;
            M3U8DownloaderConfig.build(mWXSDKInstance.getContext())
                    .setSaveDir(this.dirPath).setDebugMode(true);
            M3U8Downloader.getInstance().setOnM3U8DownloadListener(onM3U8DownloadListener);
            isinit = true;
    }

    @JSMethod(uiThread = true)
    public void state(JSCallback jscallback){
        // This replaces the target of every later listener event. download() writes the same
        // field, so whichever call came last receives the events.
        jsCallback=jscallback;
    }

    @JSMethod(uiThread = true)
    public void noDownloader(String id, String url,JSCallback jsCallback){
        // Both branches set checkM3U8. FilePath is written when the file exists and dropped when
        // it doesn't, so no path from an earlier call or event goes with a missing file.
        if (M3U8Downloader.getInstance().checkM3U8IsExist(url)) {
            result.put("checkM3U8", true);
            result.put("FilePath",M3U8Downloader.getInstance().getM3U8Path(url));
            jsCallback.invoke(result);
        } else {
            result.put("checkM3U8", false);
            result.remove("FilePath");
            jsCallback.invoke(result);

        }
    }

    /**
     * The path is returned as the downloader gives it, without checking whether the file exists;
     * noDownloader does that check.
     */
    @JSMethod(uiThread = true)
    public void getM3U8Path(String url,JSCallback jsCallback){

        jsCallback.invoke(M3U8Downloader.getInstance().getM3U8Path(url));
    }

    @JSMethod(uiThread = true)
    public void pause(String id){
        Log.d("liyliyliy",id);
        M3U8Downloader.getInstance().pause(id);
    }
    /**
     * The whole list goes to the downloader in one call rather than one pause per id.
     */
    @JSMethod(uiThread = true)
    public void pauseAll(List<String> ids){
        M3U8Downloader.getInstance().pause(ids);
    }


    //取消并删除下载任务
    @JSMethod(uiThread = true)
    public void cancelAndDelete(String id,JSCallback jsCallback) {
        // This listener only writes msg into the shared result. The reply below is sent as soon as
        // cancelAndDelete returns, so it carries whatever msg has been written by that moment.
        M3U8Downloader.getInstance().cancelAndDelete(id, new OnDeleteTaskListener() {
            @Override
            public void onStart() {
                result.put("msg", "开始删除");
            }

            @Override
            public void onError(Throwable errorMsg) {
                result.put("msg", "删除失败");
            }

            @Override
            public void onSuccess() {
                result.put("msg", "删除成功");
            }

            @Override
            public void onFail() {
                result.put("msg", "删除失败");
            }
        });
        jsCallback.invokeAndKeepAlive(result);
    }

    @JSMethod(uiThread = true)
    public void DeleteClearDir(JSCallback jsCallback){
        jsCallback.invoke(new MUtils().clearDir(new File(dirPath)));
    }

    //开始下载
    @JSMethod(uiThread = true)
    public void download(String id, String url,JSCallback jsCallback) {
        Log.d("liyliyliy",id);
        // A finished file is answered at once with success 200 and its path. Otherwise this
        // callback becomes the event target, and progress reaches it later through the listener.
        if (M3U8Downloader.getInstance().checkM3U8IsExist(url)) {
            result.put("id",id);
            result.put("success",200);
            result.put("msg","播放");
            result.put("FilePath",M3U8Downloader.getInstance().getM3U8Path(url));
            jsCallback.invoke(result);

        } else {
            this.jsCallback=jsCallback;
            M3U8Downloader.getInstance().download(id, url);
        }
    }
    //本地m3u8播放器
    @JSMethod(uiThread = true)
    public void play(String id,String url,JSCallback jsCallback){

        Log.d("liyliyliy",url);
        // The server is started lazily, only while the status is still 400, and the status becomes
        // whatever execute() returns. Later plays reuse the running server.
        if (serverStatus == 400) {
            serverStatus = m3u8Server.execute();
        }
        String m3u8FilePath = M3U8Downloader.getInstance().getM3U8Path(url);
        // The local URL is built and sent whatever serverStatus holds; the page can read
        // ism3u8Server to tell whether the server is running.
        String m3u8Url = m3u8Server.createLocalHttpUrl(m3u8FilePath);
        Log.d("liyliyliy",m3u8Url);
        JSONObject playJsonObject=new JSONObject();
        playJsonObject.put("palysrc",m3u8Url);
        playJsonObject.put("ism3u8Server",serverStatus);
        playJsonObject.put("msg","启动成功");
        jsCallback.invoke(playJsonObject);
    }

    @JSMethod(uiThread = true)
    public void close(JSCallback jsCallback){
        // Only a running server (200) is stopped. Otherwise the reply just reports the current
        // status with a not-started message.
        if (serverStatus==200){
            serverStatus = m3u8Server.finish();
            JSONObject playJsonObject=new JSONObject();
            playJsonObject.put("ism3u8Server",serverStatus);
            playJsonObject.put("msg","关闭成功");
            jsCallback.invoke(playJsonObject);
        }else {
            JSONObject playJsonObject=new JSONObject();
            playJsonObject.put("ism3u8Server",serverStatus);
            playJsonObject.put("msg","服务未开启");
            jsCallback.invoke(playJsonObject);
        }
    }


    @Override
    public void destroy() {
        // The local server that play() started goes with the page.
        serverStatus = m3u8Server.finish();
    }

    /**
     * Turns download events into success codes: 100 for pending, prepare and pause, 150 for
     * progress, 200 for success and 400 for error. Each uses invokeAndKeepAlive so the same
     * callback can fire many times.
     */
    private OnM3U8DownloadListener onM3U8DownloadListener=new OnM3U8DownloadListener() {

        // Per-segment events send nothing to the page; only the base behaviour runs.
        @Override
        public void onDownloadItem(M3U8Task task, long itemFileSize, int totalTs, int curTs) {
            super.onDownloadItem(task, itemFileSize, totalTs, curTs);
        }

        @Override
        public void onDownloadSuccess(M3U8Task task) {
            super.onDownloadSuccess(task);
            result.put("id",task.getid());
            result.put("success",200);
            result.put("msg","播放");
            result.put("FilePath",task.getM3U8().getM3u8FilePath());
            jsCallback.invokeAndKeepAlive(result);
        }

        @Override
        public void onDownloadPending(M3U8Task task) {
            super.onDownloadPending(task);
            result.put("id",task.getid());
            result.put("success",100);
            result.put("msg","等待");
            jsCallback.invokeAndKeepAlive(result);
        }

        @Override
        public void onDownloadPause(M3U8Task task) {
            super.onDownloadPause(task);
            result.put("id",task.getid());
            result.put("success",100);
            result.put("msg","暂停");
            jsCallback.invokeAndKeepAlive(result);
        }

        @Override
        public void onDownloadProgress(M3U8Task task) {
            super.onDownloadProgress(task);
            result.put("id",task.getid());
            result.put("success",150);
            result.put("msg","下载");
            // The fraction is scaled to a percent with one decimal and a trailing space, for
            // example 0.4567 becomes "45.7 ".
            result.put("Progress",String.format("%.1f ", task.getProgress() * 100));
            result.put("FormatSpeed",task.getFormatSpeed());
            result.put("Speed",task.getSpeed());
            jsCallback.invokeAndKeepAlive(result);
        }

        @Override
        public void onDownloadPrepare(M3U8Task task) {
            super.onDownloadPrepare(task);
            result.put("success",100);
            result.put("id",task.getid());
            result.put("msg","等待");
            jsCallback.invokeAndKeepAlive(result);
        }

        @Override
        public void onDownloadError(M3U8Task task, Throwable errorMsg) {
            // The task state is logged before the base handler runs, so the log shows the state
            // the error arrived with.
            Log.d("liyliyliy",String.valueOf(task.getState()));
            super.onDownloadError(task, errorMsg);
            result.put("id",task.getid());
            result.put("success",400);
            result.put("msg","失败");
            jsCallback.invokeAndKeepAlive(result);
        }
    };
}
