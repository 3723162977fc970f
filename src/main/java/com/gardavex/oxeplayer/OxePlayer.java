/*
 * Exposes a Weex UI component that wraps a video view. The constructor asks for storage
 * permissions, reads the `isLive` attribute and gives `AssetUtil` a base asset path.
 * `initComponentHostView` then builds one of two view types based on `isLive`, and sends that
 * view's click payloads to the page as the global `actionCallback` event. The Activity resume,
 * pause and destroy hooks start, pause and tear down the view. The `@JSMethod` methods are
 * script-callable commands that convert fastjson arguments to org.json where needed and pass them
 * to the view; most do nothing while no view exists.
 */
package com.gardavex.oxeplayer;

import android.Manifest;
import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.exo.ExoMediaSourceHelper;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;
import com.gardavex.oxeplayer.oxe.util.ModuleUtil;
import com.gardavex.oxeplayer.oxe.util.PermissionUtils;
import com.gardavex.oxeplayer.oxe.util.UZUtility;
import com.gardavex.oxeplayer.oxe.view.FixdPlayView;
import com.gardavex.oxeplayer.oxe.view.FixzPlayView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

public class OxePlayer extends WXComponent {
    /**
     * Assigned only in `initComponentHostView` and null until then, which is why the delegating
     * methods check it first.
     */
    private VideoView fView;
    public static final int PERMISSION_CODE_SECOND = 19;
    /**
     * Taken from the component's `isLive` attribute and used once, to choose the view type.
     * `initVideoData` reads its own `isLive` option and never changes this field.
     */
    private boolean isLive = false;

    public OxePlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        PermissionUtils.checkPermissionFirst(getInstance().getUIContext(),PERMISSION_CODE_SECOND, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE});
        if (basicComponentData.getAttrs().containsKey("isLive")) {
            // The attribute is cast to String, and `Boolean.valueOf` gives true only for "true" in
            // any letter case. Any other text gives false.
            isLive = Boolean.valueOf((String) basicComponentData.getAttrs().get("isLive"));
        }
        String appid = null;
        try {
            // The first entry listed under the "apps" asset folder becomes the app id. An
            // IOException or an empty folder leaves `appid` null.
            String[] files = getContext().getAssets().list("apps");
            if (files.length > 0) {
                appid = files[0];
            }
        } catch (IOException e) {
        }
        // 媒资库相对路径
        String basePath = "";
        if (appid != null && appid.length() != 0) {
            basePath = "apps/" + appid + "/www";
        } else {
            // Without an app id, the path is the bundle URL up to its first "www", plus "www". For
            // example, ".../x/www/pages/a.js" gives ".../x/www". If the URL has no "www", the
            // whole URL gets "www" appended.
            basePath = instance.getBundleUrl().split("www")[0] + "www";
        }
        // Every new component resets the context and base path on the instance that
        // `getInstance()` returns.
        AssetUtil.getInstance().setContext(getContext());
        AssetUtil.getInstance().setBaseUrl(basePath);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (fView != null)
            fView.start();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (fView != null)
            fView.pause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (fView != null) {
            // `clean` runs before the child views are removed, the same order `remove()` uses.
            fView.clean();
            fView.removeAllViews();
        }
    }

    @Override
    protected VideoView initComponentHostView(Context context) {
        // True gives `FixzPlayView` and false gives `FixdPlayView`; both are held through the
        // `VideoView` field.
        if (isLive) {
            fView = new FixzPlayView(context);
        } else {
            fView = new FixdPlayView(context);
        }
        fView.setOnActionListener(new VideoView.OnActionListener() {
            @Override
            public void onClick(JSONObject jsonObject) {
                if (jsonObject != null) {
                    try {
                        // The org.json payload is serialized to text and parsed back as a fastjson
                        // object, the type this event call takes. A parse error means no event is
                        // fired, and a null payload fires nothing either.
                        com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString());
                        OxePlayer.this.getInstance().fireGlobalEventCallback("actionCallback", object);

                    } catch (JSONException e) {

                    }
                }

            }
        });
        return fView;
    }

    @JSMethod
    public void initVideoData(com.alibaba.fastjson.JSONObject options) {
        if (fView != null) {
            // This works because a fastjson `JSONObject` is a Map, which org.json's Map
            // constructor accepts.
            JSONObject object = new JSONObject(options);
            boolean isLive = object.optBoolean("isLive", false);
            boolean cache = object.optBoolean("openCache", false);
            // The radius is given in dp and converted to pixels; it defaults to 0.
            int radius = UZUtility.dipToPix(getContext(), object.optInt("radius", 0));
            fView.setData(object, isLive, cache, radius);
        }
    }

    @JSMethod
    public void addComponent(com.alibaba.fastjson.JSONObject options) {
        if (fView != null) {
            JSONObject object = new JSONObject(options);
            fView.addComponent(object);
        }
    }

    @JSMethod
    public void updateComponent(com.alibaba.fastjson.JSONObject options){
        if (fView != null) {
            JSONObject object = new JSONObject(options);
            // Calls the same `addComponent` as the `addComponent` command, so the two commands
            // behave identically here.
            fView.addComponent(object);
        }
    }

    @JSMethod
    public void updateDataAtIndex(com.alibaba.fastjson.JSONObject options) {
        if (fView != null) {
            JSONObject object = new JSONObject(options);
            // The outer "index" picks the slot and defaults to 0. The "index" inside "data" is
            // read separately as a string and stored on the item.
            int index = object.optInt("index", 0);
            // Without a "data" object there is nothing to put at the index.
            JSONObject data = object.optJSONObject("data");
            if (data == null) {
                return;
            }
            String vid = data.optString("vid", "");
            String uid = data.optString("uid", "");
            String title = data.optString("title", "");
            String thumbUrl = data.optString("thumb", "");
            String videoUrl = data.optString("url", "");
            int screenScale = data.optInt("screenScale", 0);
            String indexStr = data.optString("index", "");
            // The fourth argument is fixed at false, matching the false that `updateAll` passes to
            // `getfixdList`.
            VideoInfoModel item = new VideoInfoModel(title, thumbUrl, videoUrl, false, screenScale, indexStr, vid, uid);
            fView.updateData(index, item);
        }
    }

    @JSMethod
    public void updateAll(com.alibaba.fastjson.JSONObject options) {
        if (fView != null) {
            JSONObject object = new JSONObject(options);
            // A missing or non-array "data" field passes null to `getfixdList`.
            org.json.JSONArray array = object.optJSONArray("data");
            List<VideoInfoModel> datas = ModuleUtil.getfixdList(array, false);
            fView.updateAll(datas);
        }
    }

    @JSMethod
    public void showVipView() {
        if (fView != null) {
            fView.addVipView();

        }
    }

    @JSMethod
    public void hideVipView() {
        if (fView != null) {
            try {
                fView.removeVipView();
            } catch (JSONException e) {
            }
        }
    }

    @JSMethod
    public void clearCache(){
        // Has no `fView` check, so the cache can be cleared before any view exists.
        ExoMediaSourceHelper.getInstance(getContext()).clearCache();
    }

    @JSMethod
    public void next() {
        if (fView != null) {
            fView.next();
        }
    }

    @JSMethod
    public void prev() {
        if (fView != null) {
            fView.prev();
        }
    }

    @JSMethod
    public void playIndex(int index) {

        if (fView != null) {

            fView.playIndex(index);

        }
    }


    @JSMethod
    public void seekTo(long seek) {
        if (fView != null) {

            fView.seekTo(seek);

        }
    }

    @JSMethod
    public void setMuted(boolean muted) {
        if (fView != null) {
            fView.setMute(muted);
        }
    }

    @JSMethod
    public void setSpeed(float speed) {
        if (fView != null) {
            fView.setSpeed(speed);
        }
    }

    @JSMethod
    public void exitFullScreen() {
        if (fView != null) {
            fView.exitFullScreen();
        }
    }

    @JSMethod
    public void openDanmaku() {
        if (fView != null) {
            fView.openDanmaku();
        }
    }

    @JSMethod
    public void closeDanmaku() {
        if (fView != null) {
            fView.closeDanmaku();
        }
    }

    @JSMethod
    public void addDanmaku(com.alibaba.fastjson.JSONObject options) {
        if (fView != null) {
            // A missing "isSelf" counts as false.
            boolean isSelf = options.getBooleanValue("isSelf");
            String text = options.getString("text");
            fView.addDanmaku(text, isSelf);
        }
    }

    @JSMethod
    public void addDanmakus(JSONArray options) {
        if (fView != null) {
            fView.addDanmakus(new org.json.JSONArray(options));
        }
    }

    @JSMethod
    public void enterFullScreen() {
        if (fView != null) {
            fView.enterFullScreen();
        }
    }

    @JSMethod
    public void setVolume(float volume) {
        if (fView != null) {
            // The single volume value is passed as both arguments.
            fView.setVolume(volume, volume);
        }
    }

    @JSMethod
    public void getSpeed(JSCallback call) {
        if (fView != null) {
            float speed = fView.getSpeed();
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            // Code 0 carries the value under "speed", and code -1 means there is no view.
            // `duration` and `isFull` use the same pattern.
            object.put("code", 0);
            object.put("speed", speed);
            call.invoke(object);
        } else {
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put("code", -1);
            call.invoke(object);
        }
    }

    @JSMethod
    public void screenShot(JSCallback call) {
        if (fView != null) {
            try {
                // The screenshot is encoded to Base64. An IOException during encoding replies with
                // code -1, the same as when there is no view.
                String base64 = ModuleUtil.base64String(fView.doScreenShot());
                com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                object.put("code", 0);
                object.put("base64", base64);
                call.invoke(object);
            } catch (IOException e) {
                com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                object.put("code", -1);
                call.invoke(object);
            }

        } else {
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put("code", -1);
            call.invoke(object);
        }
    }

    @JSMethod
    public void isFull(JSCallback call) {
        if (fView != null) {
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put("code", 0);
            object.put("isFull", fView.isFullScreen());
            call.invoke(object);
        } else {
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put("code", -1);
            call.invoke(object);
        }
    }

    @JSMethod
    public void start() {
        if (fView != null) {
            fView.start();
        }
    }

    @JSMethod
    public void pause() {
        if (fView != null) {
            fView.pause();
        }
    }

    @JSMethod
    public void replay() {
        if (fView != null) {
            fView.replay(true);
        }

    }

    @JSMethod
    public void showPlay() {
        if (fView != null) {
            // Playback starts before the view becomes visible. `hidePlay` does the reverse and
            // uses GONE so the view also gives up its layout space.
            fView.start();
            fView.setVisibility(View.VISIBLE);
        }
    }

    @JSMethod
    public void hidePlay() {
        if (fView != null) {
            fView.pause();
            fView.setVisibility(View.GONE);
        }
    }

    @JSMethod
    public void adSkip() {
        if (fView != null){
            fView.skip();
        }
    }

    @JSMethod
    public void duration(JSCallback call) {
        if (fView != null) {
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put("code", 0);
            object.put("duration", fView.getDuration());
            call.invoke(object);
        } else {
            com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
            object.put("code", -1);
            call.invoke(object);
        }
    }

    @JSMethod
    public void remove() {
        if (fView != null) {
            // Performs the same teardown as `onActivityDestroy`. `fView` stays non-null
            // afterwards, so later commands still reach the cleaned view.
            fView.clean();
            fView.removeAllViews();
        }
    }

}
