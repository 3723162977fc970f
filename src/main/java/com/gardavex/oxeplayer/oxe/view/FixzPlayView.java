/*
 * Plays a playlist described by a JSON options object, with an optional pre-roll ad before an
 * entry, and reports user actions to the inherited listener as JSON objects with a numeric code.
 * setData stores the options and corner radius, then fixPlay builds the playlist, wires the
 * control-view and state listeners, and hands the first entry to playStart. playStart either shows
 * the video pre-roll and moves on to start when the ad ends, or calls start directly; start builds
 * the per-entry components and loads the URL. next, prev, playIndex and the selection callback
 * release the player and clear every control component before starting another entry, and they all
 * share mCurPos, which holds the index just after the entry playing.
 */
package com.gardavex.oxeplayer.oxe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Toast;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.ijk.IjkVideoView;
import com.gardavex.oxeplayer.oxe.util.ModuleUtil;
import com.gardavex.oxeplayer.oxe.view.component.AdImageView;
import com.gardavex.oxeplayer.oxe.view.component.AdVideoView;
import com.gardavex.oxeplayer.oxe.view.component.MDanmakuView;
import com.gardavex.oxeplayer.oxe.view.component.MainView;
import com.gardavex.oxeplayer.oxe.view.component.TitleView;
import com.gardavex.oxeplayer.oxe.view.component.VodControlView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FixzPlayView extends IjkVideoView {
    /**
     * Owns the control components; removeAllControlComponent is called on it before each new entry
     * so start can add a fresh title view, danmaku view and control view without stacking them on
     * the previous entry's set.
     */
    private StandardVideoController mController = new StandardVideoController(getContext());

    /**
     * One control view reused for every entry; its listeners are attached once in fixPlay, and
     * setData(mBeans, index) is called on each switch so it reflects the entry now selected.
     */
    private MainView mControlView = new MainView(getContext());
    private Context mContext;
    /**
     * Set only when a pre-roll ad is shown and kept afterwards, so start, pause, skip and clean
     * keep forwarding to it even after the main video has begun.
     */
    private AdVideoView adControlView;
    private MDanmakuView danmakuView = new MDanmakuView(getContext());
    private JSONArray mStyles;
    private JSONObject uzContext;
    /**
     * Options object from setData; start re-reads autoPlay, showShot, ad and hideControl from it
     * for every entry.
     */
    private TitleView titleView;
    private List<VideoInfoModel> mBeans;
    /**
     * One past the index of the entry playing: fixPlay, next, playIndex and the selection callback
     * store index + 1. Example with three entries starting at index 0: mCurPos is 1, next plays
     * entry 1 and sets 2, next plays entry 2 and sets 3, and a further next finds 3 > 2 and shows
     * the toast.
     */
    private int mCurPos;
    //强制全屏
    private boolean forceDeviceOrientation;
    // The item now playing: progress and bottom-bar events carry its vid, uid and url.
    private VideoInfoModel mPlaying;
    /**
     * Corner radius of the clip in dispatchDraw; stays 0, a plain rectangle, until setData
     * supplies one.
     */
    private int radius = 0;
    //是否自动切换
    private boolean selectAutoPlay;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The rounded-rect path is rebuilt from the measured size on every draw, so it follows
        // size changes, and children are drawn only inside it.
        Path path = new Path();
        RectF rectF = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        // For apps targeting Android P or later, clip operations other than intersect and
        // difference are rejected, so the single-argument clipPath is used there and REPLACE only
        // on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        super.dispatchDraw(canvas);
    }

    public FixzPlayView(Context context) {
        super(context);
    }

    public FixzPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixzPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void setData(JSONObject uzContext, boolean isLive, boolean openCache, int radius) {
        this.setEnableAccurateSeek(true);

        this.radius = radius;
        this.uzContext = uzContext;
        // mContext must be set before fixPlay runs, because playStart builds the ad view with it.
        mContext = getContext();

        mStyles = uzContext.optJSONArray("styles");

        fixPlay(isLive);
    }

    public void fixPlay(boolean isLive) {
        forceDeviceOrientation = uzContext.optBoolean("forceDeviceOrientation", true);
        boolean showBottomProcess = uzContext.optBoolean("showBottomProcess", true);
        boolean showSelect = uzContext.optBoolean("showSelect", true);
        boolean showSpeed = uzContext.optBoolean("showSpeed", true);
        boolean showBack = uzContext.optBoolean("showBack", true);
        boolean loop = uzContext.optBoolean("loop", false);
        // Checked later inside the selection callback: when false, choosing an entry only reports
        // it and moves mCurPos.
        selectAutoPlay = uzContext.optBoolean("selectAutoPlay", true);
        // The same loop value gates auto-advance in the state listener below; it is captured here,
        // so toggling looping from the title view later changes setLooping but not that check.
        setLooping(loop);

        // isLive is passed on to each entry of the playlist built from the "data" array.
        mBeans = ModuleUtil.getfixdList(uzContext.optJSONArray("data"), isLive);

        // The controller has to be attached before playStart adds the ad or default components to
        // it.
        setVideoController(mController);
        // index defaults to 0 and must lie within the data array, since mBeans.get below throws
        // IndexOutOfBoundsException otherwise.
        mCurPos = uzContext.optInt("index", 0);
        // The entry to play first; the progress and action callbacks below report mPlaying, the
        // entry playing at the time.
        VideoInfoModel bean = mBeans.get(mCurPos);

        //处理更新组件
        mControlView.mIsShowBottomProgress = showBottomProcess;
        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles);
        mControlView.showSelect(showSelect);
        mControlView.showSpeed(showSpeed);
        mControlView.showBack(showBack);
        // Receives the inverse of forceDeviceOrientation, which defaults to true; enterFullScreen
        // and exitFullScreen pass the same inverse.
        mControlView.setForceDeviceOrientation(!forceDeviceOrientation);
        // Code 1; only the position comes from the control view, the rest from mPlaying, which is
        // assigned only in start, so it is null until the first start(bean) call.
        mControlView.setOnProcessListener(new VodControlView.OnProcessListener() {
            @Override
            public void onProcessChanged(int position) {
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("vid", mPlaying.getVid());
                    ret.put("uid", mPlaying.getUid());
                    ret.put("url", mPlaying.getUrl());
                    ret.put("position", position);
                    ret.put("code", 1);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException ignored) {
                }

            }
        });
        // A selection from the list reports code 11 with the chosen entry and its index, then, if
        // selectAutoPlay is on, switches to it through start directly, so the vad pre-roll of
        // playStart is not shown for it.
        mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel model, int position) {
                // Updated even when the switch below is skipped, so next and prev then move
                // relative to the chosen entry rather than the one still playing. Example:
                // choosing position 2 sets mCurPos to 3.
                mCurPos = position + 1;
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("vid", model.getVid());
                    ret.put("uid", model.getUid());
                    ret.put("url", model.getUrl());
                    ret.put("index", position);
                    ret.put("code", 11);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException ignored) {
                }
                if (!selectAutoPlay) {
                    return;
                }
                // Release the player and clear every control component before start adds a fresh
                // set; next, prev and playIndex repeat these three steps in the same order.
                FixzPlayView.this.release();
                mController.removeAllControlComponent();
                FixzPlayView.this.start(model);
            }
        });
        //自动播放下一个逻辑、有循环播放的开启下不会开启
        this.addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Auto-advance only when playback completes, looping was off in the options and
                // there is more than one entry; at the last entry next shows the no-next toast
                // instead.
                if (playState == STATE_PLAYBACK_COMPLETED && !loop && mBeans.size() > 1) {
                    next();
                }
            }
        });

        // Bottom-bar actions arrive as JSON from the control view; vid and uid are added to that
        // same object before it is forwarded.
        mControlView.setOnActionListener(new MainView.OnActionListener() {
            @Override
            public void onClick(JSONObject data) {
                try {
                    data.put("vid", mPlaying.getVid());
                    data.put("uid", mPlaying.getUid());
                    if (listener != null) {
                        listener.onClick(data);
                    }
                } catch (JSONException ignored) {
                }
            }
        });
        // Move to one past the starting index before playing, keeping the mCurPos rule; for
        // example, index 1 leaves mCurPos at 2.
        mCurPos = mCurPos + 1;
        playStart(bean);
    }

    /**
     * 处理广告
     *
     * @param bean
     */
    private void playStart(VideoInfoModel bean) {
        //获取vad，区别于ad-- 用于实现视频查看加载前的广告
        final JSONObject vad = uzContext.optJSONObject("vad");

        // The pre-roll is shown only if vad is present and non-empty, isShow is true and url is
        // non-empty; every other case falls through to start(bean).
        if (vad != null && vad.length() > 0) {
            //是否显示vad广告
            boolean showad = vad.optBoolean("isShow", false);
            //是否显示vad广告跳转
            boolean showSkip = vad.optBoolean("isShowSkip", true);
            //指定是视频还是图片
            String vadtype = vad.optString("type", "video");

            //如果是视频，指定显示时间，默认10s
            int vadduration = vad.optInt("duration", 10);
            if (showad) {
                String vadUrl = vad.optString("url", "");
                if (vadUrl != null && vadUrl.length() > 0) {
                    // showBack is read from the top-level options, not from vad, so the ad and the
                    // main controls follow the same setting.
                    boolean showBack = uzContext.optBoolean("showBack", true);
                    //视频
                    adControlView = new AdVideoView(mContext);
                    // 显示回退
                    if (showBack) {
                        adControlView.showBack();
                    }
                    // Codes sent to the listener: 2 ad click, 14 skip, 0 back, 12 detail, 15 time
                    // click. onSkipAd, onComplete and onSkip are the callbacks that end the ad by
                    // releasing, clearing components and starting bean.
                    adControlView.setListener(new AdVideoView.AdVideoListener() {
                        @Override
                        public void onAdClick() {
                            try {
                                JSONObject ret = new JSONObject();
                                ret.put("ad1", vad);
                                ret.put("vid", bean.getVid());
                                ret.put("uid", bean.getUid());
                                ret.put("text", "vad点击返回");
                                ret.put("code", 2);
                                if (listener != null) {
                                    listener.onClick(ret);
                                }
                            } catch (JSONException ignored) {

                            }
                        }

                        @Override
                        public void onSkipAd() {
                            try {
                                JSONObject ret = new JSONObject();
                                ret.put("ad1", vad);
                                ret.put("vid", bean.getVid());
                                ret.put("uid", bean.getUid());
                                ret.put("text", "Skip点击返回");
                                ret.put("code", 14);
                                if (listener != null) {
                                    listener.onClick(ret);
                                }
                            } catch (JSONException ignored) {

                            }
                            // Reports first, then switches; onComplete and onSkip switch without
                            // any report.
                            FixzPlayView.this.release();
                            mController.removeAllControlComponent();

                            FixzPlayView.this.start(bean);
                        }

                        @Override
                        public void onComplete() {
                            FixzPlayView.this.release();
                            mController.removeAllControlComponent();
                            FixzPlayView.this.start(bean);
                        }

                        @Override
                        public void onBack() {
                            try {
                                JSONObject ret = new JSONObject();
                                ret.put("text", "返回按钮点击");
                                ret.put("code", 0);
                                if (listener != null) {
                                    listener.onClick(ret);
                                }
                            } catch (JSONException ignored) {
                            }
                        }

                        @Override
                        public void detail() {
                            try {
                                JSONObject ret = new JSONObject();
                                ret.put("text", "广告详情按钮点击");
                                ret.put("code", 12);
                                if (listener != null) {
                                    listener.onClick(ret);
                                }
                            } catch (JSONException ignored) {
                            }
                        }

                        @Override
                        public void onSkip() {
                            FixzPlayView.this.release();
                            mController.removeAllControlComponent();
                            FixzPlayView.this.start(bean);
                        }

                        @Override
                        public void onTimeClick() {
                            try {
                                JSONObject ret = new JSONObject();
                                ret.put("ad1", vad);
                                ret.put("vid", bean.getVid());
                                ret.put("uid", bean.getUid());
                                ret.put("text", "Skip点击返回");
                                ret.put("code", 15);
                                if (listener != null) {
                                    listener.onClick(ret);
                                }
                            } catch (JSONException ignored) {

                            }
                        }
                    });
                    // The ad view is added before play is called and stays until the
                    // release-and-clear step in one of the ending callbacks removes it.
                    mController.addControlComponent(adControlView);
                    // Type defaults to video and duration to 10; both are passed with the skip
                    // flag to the ad view.
                    adControlView.play(vadUrl, showSkip, vadtype, vadduration);
                } else {
                    start(bean);
                }
            } else {
                start(bean);
            }

        } else {
            start(bean);
        }
    }

    @Override
    public void next() {
        // With a single entry next restarts entry 0 and leaves mCurPos as it is; with several it
        // plays mBeans.get(mCurPos), the entry after the one playing.
        if (mBeans.size() > 1) {
            // mCurPos equal to size means the last entry is playing; for example, size 3 with
            // mCurPos 3 goes to the toast.
            if (mCurPos <= mBeans.size() - 1) {
                VideoInfoModel bean = mBeans.get(mCurPos);
                // The control view gets the new index before mCurPos moves on, since mCurPos is
                // that index at this point.
                mControlView.setData(mBeans, mCurPos);
                mCurPos = mCurPos + 1;
                this.release();
                mController.removeAllControlComponent();
                playStart(bean);
            } else {
                Toast.makeText(getContext(), "没有下一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            this.release();
            mController.removeAllControlComponent();
            playStart(bean);
        }
    }

    @Override
    public void prev() {
        // Unlike next and playIndex, prev goes straight to start, so the vad pre-roll is not shown
        // when going back.
        if (mBeans.size() > 1) {
            // mCurPos 为当前序号加一，故上一集下标为 mCurPos - 2
            if (mCurPos <= mBeans.size() && mCurPos >= 2) {
                // mCurPos 1 means entry 0 is playing, so there is nothing before it; mCurPos 3
                // plays entry 1 and leaves 2.
                VideoInfoModel bean = mBeans.get(mCurPos - 2);
                mControlView.setData(mBeans, mCurPos - 2);
                mCurPos = mCurPos - 1;
                this.release();
                mController.removeAllControlComponent();
                this.start(bean);
            } else {
                Toast.makeText(getContext(), "没有上一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            this.release();
            mController.removeAllControlComponent();
            this.start(bean);
        }
    }

    @Override
    public void playIndex(int index) {
        // With several entries an index outside 0..size-1 is ignored without a toast; a one-entry
        // list replays entry 0 whatever index is given.
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() && index >= 0 && index < mBeans.size()) {
                VideoInfoModel bean = mBeans.get(index);
                mControlView.setData(mBeans, index);
                mCurPos = index + 1;
                this.release();
                mController.removeAllControlComponent();
                playStart(bean);
            }
        } else {
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            this.release();
            mController.removeAllControlComponent();
            playStart(bean);
        }
    }

    /**
     * Runs for every entry, not once: the image ad, title view and default components are created
     * anew each time, which is why callers clear the controller first.
     */
    private void start(final VideoInfoModel bean) {
        mPlaying = bean;

        // With autoPlay false the URL is still set, but playback waits for a later start() call.
        boolean autoPlay = uzContext.optBoolean("autoPlay", true);
        boolean showShot = uzContext.optBoolean("showShot", true);
        //处理广告
        final JSONObject ad = uzContext.optJSONObject("ad");
        //添加图片控制
        if (ad != null && ad.length() > 0) {
            // When ad.isShow is true an image ad component is added over the video; its click
            // reports code 3 with the ad object.
            boolean showad = ad.optBoolean("isShow", false);
            if (showad) {
                AdImageView adImageView = new AdImageView(mContext);
                adImageView.setAdImage(ad);
                adImageView.setListener(new AdImageView.AdImageListener() {
                    @Override
                    public void onAdClick() {
                        try {
                            JSONObject ret = new JSONObject();
                            ret.put("text", " 点击返回");
                            ret.put("vid", bean.getVid());
                            ret.put("uid", bean.getUid());
                            ret.put("ad", ad);
                            ret.put("code", 3);
                            if (listener != null) {
                                listener.onClick(ret);
                            }
                        } catch (JSONException ignored) {

                        }

                    }
                });
                mController.addControlComponent(adImageView);
            }
        }

        //视频数据获取
        String title = bean.getTitle();
        boolean isLive = bean.isLive();
        String url = bean.getUrl();

        // A new title view per entry, seeded with the current looping flag and screen scale type
        // so settings chosen during the previous entry carry over.
        titleView = new TitleView(getContext());
        titleView.setTitle(title);
        titleView.setLoopState(mIsLooping);
        titleView.setScreenType(mCurrentScreenScaleType);
        // 循环
        titleView.setLoopListener(new TitleView.LoopListener() {
            @Override
            public void onClick(boolean isLoop) {
                setLooping(isLoop);
            }
        });
        // 弹幕
        titleView.setDunListener(new TitleView.DanmakuListener() {
            @Override
            public void onClick(boolean isOpen) {
                // The toggle shows or hides both the danmaku overlay and the control view's pan,
                // then reports code 5 with the new state.
                if (isOpen) {
                    danmakuView.show();
                    mControlView.showPan();
                } else {
                    danmakuView.hide();
                    mControlView.hidePan();
                }
                try {
                    JSONObject ret = new JSONObject();
                    ret.put("text", "弹幕开启状态");
                    ret.put("vid", bean.getVid());
                    ret.put("uid", bean.getUid());
                    ret.put("isOpen", isOpen);
                    ret.put("code", 5);
                    if (listener != null) {
                        listener.onClick(ret);
                    }
                } catch (JSONException ignored) {

                }
            }
        });
        // 截图按钮
        mController.showShot(showShot);
        // The same danmaku view instance is added back for each entry after the controller was
        // cleared.
        mController.addControlComponent(danmakuView);
        mController.addDefaultControlComponent(titleView, isLive, mControlView, uzContext, bean, listener);

        // hideControl removes everything added above, the image ad included, so the video plays
        // with no control components at all.
        if (uzContext.optBoolean("hideControl", false)) {
            mController.removeAllControlComponent();
        }

        setUrl(url);
        if (autoPlay) {
            // This is the overridden start(), which also resumes adControlView if one was ever
            // created.
            start();
        }
    }


    @Override
    public void openDanmaku() {
        // titleView exists only after the first start call. Before it, during a pre-roll ad, this
        // does nothing.
        if (titleView != null) {
            titleView.dunmakuClick(true);
        }
    }

    @Override
    public void closeDanmaku() {
        if (titleView != null) {
            titleView.dunmakuClick(false);
        }
    }

    @Override
    public void addDanmaku(String text, boolean isSelf) {
        // danmakuView is created with the view, so these calls reach it even before playback or
        // during a pre-roll.
        if (danmakuView != null) {
            danmakuView.addDanmaku(text, isSelf);
        }
    }

    @Override
    public void addDanmakus(JSONArray danmuArray) {
        if (danmakuView != null) {
            danmakuView.addDanmakus(danmuArray);
        }
    }

    @Override
    public void addVipView() {
        mControlView.showVipView();
    }

    @Override
    public void removeVipView() {
        mControlView.hideVipView();
    }

    @Override
    public void enterFullScreen() {
        // Toggles only when not already full screen, so a second call does not switch back out;
        // exitFullScreen is the mirror case.
        if (mControlView != null && !isFullScreen()) {
            mControlView.toggleFullScreen(!forceDeviceOrientation);
        }
    }

    @Override
    public void exitFullScreen() {
        if (mControlView != null && isFullScreen()) {
            mControlView.toggleFullScreen(!forceDeviceOrientation);
        }
    }

    @Override
    public void pause() {
        // Pauses both the main player and any pre-roll ad view; start follows the same order.
        super.pause();
        if (adControlView != null) {
            adControlView.pause();
        }
    }

    @Override
    public void start() {
        super.start();
        if (adControlView != null) {
            adControlView.start();
        }
    }

    @Override
    public void skip() {
        // Does nothing when no pre-roll ad was ever shown.
        if (adControlView != null) {
            adControlView.skip();
        }
    }

    @Override
    public void clean() {
        // Releases the ad view first, then pauses and releases the main player; adControlView
        // keeps its reference afterwards.
        if (adControlView != null) {
            adControlView.release();
        }
        this.pause();
        this.release();
    }

    @Override
    public void updateData(int index, VideoInfoModel model) {
        // An index at or beyond size is ignored; nothing is replayed or redrawn here, and the
        // control view gets the list again at its next setData call from a switch.
        if (mBeans.size() > index) {
            mBeans.set(index, model);
        }
    }

    @Override
    public void updateAll(List<VideoInfoModel> mBeans) {
        // Replaces the list but keeps mCurPos, so next and prev continue from the same offset in
        // the new list.
        this.mBeans = mBeans;
    }

    @Override
    public void addComponent(JSONObject params) {
        if (mControlView != null) {
            try {
                // JSON errors from the control view are dropped without a report.
                mControlView.addComponent(params);
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    public boolean isLock() {
        // Reports the controller's lock state; false only when there is no controller.
        if (mController != null) {
            return mController.isLocked();
        }
        return false;
    }


}
