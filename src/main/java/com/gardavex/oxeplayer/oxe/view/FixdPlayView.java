/*
 * Wraps an ExoVideoView as a playlist player configured from one JSON context. setData stores the
 * context and calls fixPlay, which builds the list, wires the control-bar listeners and plays the
 * item at "index". Each item goes through playStart, which may show a pre-roll video ad, and then
 * start, which adds an image ad, title bar, danmaku layer and default controls before setting the
 * URL. mCurPos is kept one past the playing item so that next, prev and playIndex can step through
 * mBeans. Every user event is sent to the inherited listener as a JSONObject whose "code" field
 * tells the events apart.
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
import com.gardavex.oxeplayer.oxe.exo.player.ExoVideoView;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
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

public class FixdPlayView extends ExoVideoView {
    private List<VideoInfoModel>   mBeans;
    private int                    mCurPos;
    /**
     * The controls are created with the view and reused for every item; each item switch empties
     * the controller and start adds the components again.
     */
    private StandardVideoController mController = new StandardVideoController(getContext());
    private MainView               mControlView   = new MainView(getContext());
    private MDanmakuView           danmakuView  = new MDanmakuView(getContext());
    private AdVideoView            adControlView;
    private TitleView              titleView;
    private JSONArray              mStyles;
    private boolean                openCache;
    /**
     * Corner radius in pixels for the clip in dispatchDraw. At 0 the clip is the plain view
     * rectangle.
     */
    private int radius = 0;
    /**
     * Configuration JSON from setData. fixPlay, playStart and start read it, so setData must run
     * before any playback method.
     */
    private JSONObject uzContext;
    private Context    mContext;
    /**
     * When true, picking an item in the selector also plays it; when false, only the code 11 event
     * is sent.
     */
    private boolean selectAutoPlay;
    private boolean forceDeviceOrientation;
    // The item now playing: progress and bottom-bar events carry its vid, uid and url.
    private VideoInfoModel mPlaying;

    public FixdPlayView(Context context) {
        super(context);
    }

    public FixdPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixdPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clips all child drawing to a rounded rectangle the size of the measured view, so video and
     * controls share the rounded corners.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        RectF rect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        // From API 28 the Region.Op overload rejects ops other than INTERSECT and DIFFERENCE, so
        // REPLACE is used only on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(path);
        } else {
            canvas.clipPath(path, Region.Op.REPLACE);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Entry point: stores the radius, cache flag and context, takes the "styles" array for the
     * control view, then starts playback through fixPlay.
     */
    @Override
    public void setData(JSONObject ctx, boolean isLive, boolean openCache, int radius) {
        this.radius = radius;
        this.openCache = openCache;
        this.uzContext = ctx;
        this.mContext = getContext();
        mStyles = ctx.optJSONArray("styles");
        fixPlay(isLive);

    }

    /**
     * Reads the display flags, mostly defaulting to true, from uzContext. It builds mBeans from
     * "data" and hands the list and styles to mControlView, then registers the listeners. It ends
     * by playing the item at "index". An "index" outside the list, or an empty list, makes
     * mBeans.get throw.
     */
    public void fixPlay(final boolean isLive) {
        if (openCache) {
            setCacheEnabled(true);
        } else {
            setCacheEnabled(false);
        }
        forceDeviceOrientation = uzContext.optBoolean("forceDeviceOrientation", true);
        boolean showBottomProcess = uzContext.optBoolean("showBottomProcess", true);
        boolean showSelect = uzContext.optBoolean("showSelect", true);
        boolean showSpeed = uzContext.optBoolean("showSpeed", true);
        boolean showBack = uzContext.optBoolean("showBack", true);
        boolean loop = uzContext.optBoolean("loop", false);
        selectAutoPlay = uzContext.optBoolean("selectAutoPlay", true);
        setLooping(loop);
        mBeans = ModuleUtil.getfixdList(uzContext.optJSONArray("data"), isLive);
        setVideoController(mController);
        mCurPos = uzContext.optInt("index", 0);
        final VideoInfoModel bean = mBeans.get(mCurPos);
        mControlView.mIsShowBottomProgress = showBottomProcess;
        mControlView.setData(mBeans, mCurPos);
        mControlView.setStyles(mStyles);
        mControlView.showSelect(showSelect);
        mControlView.showSpeed(showSpeed);
        mControlView.showBack(showBack);
        // Both this call and the full-screen methods pass the negation of the
        // "forceDeviceOrientation" flag to the control view.
        mControlView.setForceDeviceOrientation(!forceDeviceOrientation);
        mControlView.setOnProcessListener(new VodControlView.OnProcessListener() {
            @Override
            public void onProcessChanged(int position) {
                try {
                    JSONObject js = new JSONObject();
                    js.put("vid", mPlaying.getVid());
                    js.put("uid", mPlaying.getUid());
                    js.put("url", mPlaying.getUrl());
                    js.put("position", position);
                    js.put("code", 1);
                    if (listener != null) {
                        listener.onClick(js);
                    }
                } catch (JSONException ignored) {

                }

            }
        });
        mControlView.setOnRateSwitchListener(new MainView.OnRateSwitchListener() {
            @Override
            public void onRateChange(VideoInfoModel model, int position) {
                mCurPos = position + 1;
                try {
                    JSONObject js = new JSONObject();
                    js.put("vid", model.getVid());
                    js.put("uid", model.getUid());
                    js.put("url", model.getUrl());
                    js.put("index", position);
                    js.put("code", 11);
                    if (listener != null) {
                        listener.onClick(js);
                    }
                } catch (JSONException ignored) {

                }
                if (selectAutoPlay) {
                    // The player is released and the controller emptied first, so start can
                    // rebuild the components for the new item without duplicates.
                    FixdPlayView.this.release();
                    mController.removeAllControlComponent();
                    start(model);
                }
            }
        });
        addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                // Moves on after completion only if the list has more than one item and "loop" was
                // false in the config. It uses the loop value read here, not the looping state
                // changed later from the title bar.
                if (playState == STATE_PLAYBACK_COMPLETED && !loop && mBeans.size() > 1) {
                    next();
                }
            }
        });
        mControlView.setOnActionListener(new MainView.OnActionListener() {
            @Override
            public void onClick(JSONObject object) {
                try {
                    object.put("vid", mPlaying.getVid());
                    object.put("uid", mPlaying.getUid());
                    if (listener != null) {
                        listener.onClick(object);
                    }
                } catch (JSONException ignored) {

                }
            }
        });
        // Makes mCurPos one past the item about to play. Example: "index" 0 gives mCurPos 1, so
        // next() will load index 1.
        mCurPos += 1;
        playStart(bean);
    }

    /**
     * Plays a pre-roll video ad only when "vad" is a non-empty object with "isShow" true and a
     * non-empty "url". In every other case it goes straight to start(bean). After the ad ends or
     * is skipped, the same bean is started.
     */
    private void playStart(final VideoInfoModel bean) {
        final JSONObject adVideo = uzContext.optJSONObject("vad");
        if (adVideo != null && adVideo.length() > 0) {
            boolean adShow = adVideo.optBoolean("isShow", false);
            boolean isShowSkip = adVideo.optBoolean("isShowSkip", true);
            String adType = adVideo.optString("type", "video");
            int duration = adVideo.optInt("duration", 10);
            if (adShow) {
                String adUrl = adVideo.optString("url", "");
                if (adUrl != null && adUrl.length() > 0) {
                    // A new ad view is created for each pre-roll and kept in adControlView after
                    // the ad ends, so pause, start and skip keep forwarding to it.
                    adControlView = new AdVideoView(mContext);
                    if (uzContext.optBoolean("showBack", true)) {
                        adControlView.showBack();
                    }
                    adControlView.setListener(new AdVideoView.AdVideoListener() {
                        @Override
                        public void onAdClick() {
                            try {
                                JSONObject js = new JSONObject();
                                js.put("ad1", adVideo);
                                js.put("vid", bean.getVid());
                                js.put("uid", bean.getUid());
                                js.put("text", "vad点击返回");
                                js.put("code", 2);
                                if (listener != null) {
                                    listener.onClick(js);
                                }
                            } catch (JSONException ignored) {

                            }

                        }

                        @Override
                        public void onSkipAd() {
                            try {
                                JSONObject js = new JSONObject();
                                js.put("ad1", adVideo);
                                js.put("vid", bean.getVid());
                                js.put("uid", bean.getUid());
                                js.put("text", "Skip点击返回");
                                js.put("code", 14);
                                if (listener != null) {
                                    listener.onClick(js);
                                }
                            } catch (JSONException ignored) {

                            }
                            FixdPlayView.this.release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onComplete() {
                            FixdPlayView.this.release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onBack() {
                            try {
                                JSONObject js = new JSONObject();
                                js.put("text", "返回按钮点击");
                                js.put("code", 0);

                                if (listener != null) {
                                    listener.onClick(js);
                                }
                            } catch (JSONException ignored) {

                            }
                        }

                        @Override
                        public void detail() {
                            try {
                                JSONObject js = new JSONObject();
                                js.put("text", "广告详情按钮点击");
                                js.put("code", 12);

                                if (listener != null) {
                                    listener.onClick(js);
                                }
                            } catch (JSONException ignored) {

                            }

                        }

                        @Override
                        public void onSkip() {
                            FixdPlayView.this.release();
                            mController.removeAllControlComponent();
                            start(bean);
                        }

                        @Override
                        public void onTimeClick() {
                            try {
                                JSONObject js = new JSONObject();
                                js.put("ad1", adVideo);
                                js.put("vid", bean.getVid());
                                js.put("uid", bean.getUid());
                                js.put("text", "Skip点击返回");
                                js.put("code", 15);
                                if (listener != null) {
                                    listener.onClick(js);
                                }
                            } catch (JSONException ignored) {

                            }
                        }
                    });
                    mController.addControlComponent(adControlView);
                    // The ad runs inside the controller. The content URL is not set until one of
                    // the callbacks above calls start(bean).
                    adControlView.play(adUrl, isShowSkip, adType, duration);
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


    /**
     * Since mCurPos already points one past the playing item, the next item is
     * mBeans.get(mCurPos). Example: with 4 items and index 2 playing, mCurPos is 3, so index 3
     * plays and mCurPos becomes 4. A further call shows a toast and leaves playback alone.
     */
    @Override
    public void next() {
        if (mBeans.size() > 1) {
            if (mCurPos <= mBeans.size() - 1) {
                VideoInfoModel bean = mBeans.get(mCurPos);
                mControlView.setData(mBeans, mCurPos);
                mCurPos += 1;
                release();
                mController.removeAllControlComponent();
                playStart(bean);
            } else {
                Toast.makeText(getContext(), "没有下一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            // A one-item list replays its only item, pre-roll ad included, and mCurPos stays
            // unchanged.
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            playStart(bean);
        }
    }

    @Override
    public void prev() {
        if (mBeans.size() > 1) {
            // The previous item is at mCurPos - 2. Example: with index 2 playing, mCurPos is 3, so
            // index 1 plays and mCurPos becomes 2. At index 0, mCurPos is 1, so a toast is shown.
            if (mCurPos <= mBeans.size() && mCurPos >= 2) {
                VideoInfoModel bean = mBeans.get(mCurPos - 2);
                mControlView.setData(mBeans, mCurPos - 2);
                mCurPos -= 1;
                release();
                mController.removeAllControlComponent();
                // Goes to start directly, so going back never shows the pre-roll video ad, unlike
                // next and playIndex.
                start(bean);
            } else {
                Toast.makeText(getContext(), "没有上一集了!", Toast.LENGTH_LONG).show();
            }
        } else {
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            start(bean);
        }

    }

    @Override
    public void playIndex(int index) {
        if (mBeans.size() > 1) {
            // Out-of-range indexes are ignored without any message. On success mCurPos = index + 1
            // keeps next and prev consistent.
            if (mCurPos <= mBeans.size() && index >= 0 && index < mBeans.size()) {
                VideoInfoModel bean = mBeans.get(index);
                mControlView.setData(mBeans, index);
                mCurPos = index + 1;
                release();
                mController.removeAllControlComponent();
                playStart(bean);
            }
        } else {
            // With one item or fewer, index is ignored and item 0 is replayed. An empty list makes
            // get(0) throw.
            VideoInfoModel bean = mBeans.get(0);
            mControlView.setData(mBeans, 0);
            release();
            mController.removeAllControlComponent();
            playStart(bean);
        }
    }

    @Override
    public void addComponent(JSONObject jsonObject) {
        if (mControlView != null) {
            try {
                // JSON errors from the component description are swallowed, so a bad component is
                // just not added.
                mControlView.addComponent(jsonObject);
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Builds the controls for one item and loads it. The image ad (config "ad", when "isShow" is
     * true) is added first, then the danmaku layer, then the default components with the title
     * bar.
     */
    private void start(final VideoInfoModel bean) {
        mPlaying = bean;
        String title = bean.getTitle();
        boolean isLive = bean.isLive();
        String url = bean.getUrl();
        boolean autoPlay = uzContext.optBoolean("autoPlay", true);
        boolean showShot = uzContext.optBoolean("showShot", true);
        final JSONObject adImage = uzContext.optJSONObject("ad");
        if (adImage != null && adImage.length() > 0) {
            boolean isShow = adImage.optBoolean("isShow", false);
            if (isShow) {
                AdImageView imageView = new AdImageView(mContext);
                imageView.setAdImage(adImage);
                imageView.setListener(new AdImageView.AdImageListener() {
                    @Override
                    public void onAdClick() {
                        try {
                            JSONObject js = new JSONObject();
                            js.put("text", " 点击返回");
                            js.put("vid", bean.getVid());
                            js.put("uid", bean.getUid());
                            js.put("ad", adImage);
                            js.put("code", 3);
                            if (listener != null) {
                                listener.onClick(js);
                            }
                        } catch (JSONException ignored) {

                        }
                    }
                });
                mController.addControlComponent(imageView);
            }
        }
        titleView = new TitleView(getContext());
        titleView.setTitle(title);
        // The title bar starts from the player's current looping state and scale type, so these
        // carry over between items.
        titleView.setLoopState(mIsLooping);
        titleView.setScreenType(mCurrentScreenScaleType);
        titleView.setLoopListener(new TitleView.LoopListener() {
            @Override
            public void onClick(boolean isLoop) {
                // Changes looping only on the player. Auto-advance in fixPlay still uses the loop
                // value read at setup.
                setLooping(isLoop);
            }
        });
        titleView.setDunListener(new TitleView.DanmakuListener() {
            @Override
            public void onClick(boolean isChecked) {
                // Shows or hides the danmaku layer and the control view's pan together, then
                // reports the new state as code 5.
                if (isChecked) {
                    danmakuView.show();
                    mControlView.showPan();
                } else {
                    danmakuView.hide();
                    mControlView.hidePan();
                }
                try {
                    JSONObject js = new JSONObject();
                    js.put("text", "弹幕开启状态");
                    js.put("vid", bean.getVid());
                    js.put("uid", bean.getUid());
                    js.put("isOpen", isChecked);
                    js.put("code", 5);
                    if (listener != null) {
                        listener.onClick(js);
                    }
                } catch (JSONException ignored) {

                }
            }
        });
        mController.showShot(showShot);
        mController.addControlComponent(danmakuView);
        mController.addDefaultControlComponent(titleView, isLive,mControlView,uzContext,bean,listener);
        // With "hideControl" true, everything just added, ads included, is removed again, so the
        // video plays with no overlay.
        if (uzContext.optBoolean("hideControl", false)) {
            mController.removeAllControlComponent();
        }
        setUrl(url);
        // When "autoPlay" is false the URL is only set, and playback waits for an explicit
        // start().
        if (autoPlay) {
            start();
        }

    }

    @Override
    public void openDanmaku() {
        if (titleView != null) {
            // Goes through the title bar's toggle so the danmaku layer, the pan and the code 5
            // event all change as if the user tapped it. Before the first start, titleView is null
            // and nothing happens.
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
        if (danmakuView != null) {
            danmakuView.addDanmaku(text, isSelf);
        }

    }

    @Override
    public void addDanmakus(JSONArray jsonArray) {
        if (danmakuView != null) {
            danmakuView.addDanmakus(jsonArray);
        }
    }

    @Override
    public void addVipView() {
        // The control view builds and shows the VIP overlay, and removeVipView hides it again.
        mControlView.showVipView();
    }

    @Override
    public void removeVipView() {
        mControlView.hideVipView();
    }

    @Override
    public void enterFullScreen() {
        // Toggles only when the state would actually change, so repeated calls do nothing.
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
        // The pre-roll ad runs in its own view, so it is paused along with the main player.
        super.pause();
        if (adControlView != null) {
            adControlView.pause();
        }

    }

    @Override
    public void start() {
        // Also resumes any ad view kept from the last pre-roll.
        super.start();
        if (adControlView != null) {
            adControlView.start();
        }
    }

    @Override
    public void skip() {
        // Does nothing when no video ad has been created.
        if (adControlView != null) {
            adControlView.skip();
        }

    }

    @Override
    public void clean() {
        // Frees the ad view's player before pausing and releasing the main player. adControlView
        // keeps its reference, so later start or pause calls still reach it.
        if (adControlView != null) {
            adControlView.release();
        }
        pause();
        release();
    }

    /**
     * Replaces one entry in place; the control view's list and the playing item are not updated.
     */
    @Override
    public void updateData(int index, VideoInfoModel model) {
        // Indexes at or beyond the list size leave the list unchanged.
        if (mBeans.size() > index) {
            mBeans.set(index, model);
        }
    }

    @Override
    public void updateAll(List<VideoInfoModel> list) {
        // Swaps the list reference but leaves mCurPos and the control view as they were. If the
        // new list is shorter, next or prev may index past its end.
        mBeans = list;
    }

    @Override
    public boolean isLock() {
        // mController is created with the view, so this falls back to false only if the field has
        // been cleared.
        if (mController != null) {
            return mController.isLocked();
        }
        return false;
    }
}
