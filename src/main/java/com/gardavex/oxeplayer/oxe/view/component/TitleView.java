/*
 * Title bar for a video player's controller: a back button, a scrolling title and icons for DLNA
 * casting, a dunmaku toggle and a "more" popup that holds loop and screen-scale toggles. The
 * ControlWrapper drives it through onVisibilityChanged, onPlayerStateChanged and
 * onLockStateChanged, and applyScreenMode decides per mode which icons show, using the JSON flags
 * stored by showShotDlna. Opening the DLNA popup registers this view for device-change callbacks
 * and starts a search. Closing the popup undoes both, and the grid adapter reads the shared
 * mDevices list that either path refills. attach must run before a back or scale tap, a visibility
 * change or a player-state change, since those dereference mControlWrapper.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.dlna.control.AllShareProxy;
import com.gardavex.oxeplayer.dlna.control.base.IDMRDeviceChangeListener;
import com.gardavex.oxeplayer.dlna.control.model.DMRDeviceBrocastFactory;
import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.exo.player.PlayerUtils;
import com.gardavex.oxeplayer.oxe.widget.MarqueeTextView;
import com.gardavex.oxeplayer.upnp.upnp.Device;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import xyz.doikki.videoplayer.player.VideoView;

public class TitleView extends FrameLayout implements IControlComponent, IDMRDeviceChangeListener {
    /**
     * Receives the Device picked in the DLNA grid. It may be null, and every call site checks it
     * first.
     */
    private DlnaListener mListener;
    private DanmakuListener dunListener;
    private LoopListener loopListener;
    private ControlWrapper mControlWrapper;
    private LinearLayout mTitleContainer;

    private ImageView back;
    private MarqueeTextView mTitle;

    /**
     * For dunmaku, loop and screen, the view's selected state is the toggle's current value, and
     * each click handler flips it.
     */
    private ImageView dlna, dunmaku, loop, more, screen;

    private PopupWindow mPopupWindow;
    private LinearLayout mPopLayout;

    private PopupWindow mMoreWindow;
    private LinearLayout mMoreLayout;

    private AllShareProxy mAllShareProxy;
    private DMRDeviceBrocastFactory rBrocastFactory;

    /**
     * Shared by showDlnaMenu, onDMRDeviceChange and GridViewAdapter. A null list is treated like
     * an empty one by the visibility checks and by getCount.
     */
    private List<Device> mDevices;
    private GridViewAdapter mGridAdapter;

    private GridView mGridView;
    private Button dlnaNotFound;
    
    /**
     * Each is expected to hold the boolean keys "full" and "small". A null or empty object leaves
     * that icon's visibility as it already was.
     */
    private JSONObject showDlna, showMore, showDunmaku;

    public TitleView(@NonNull Context context) {
        this(context, null);
    }

    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starting GONE means the first onVisibilityChanged(true) counts as a real change, so
        // applyScreenMode runs on the first show.
        setVisibility(GONE);

        mPopupWindow = new PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Inflated with this as parent but not attached, so the popup content gets proper layout
        // params without being added to the bar.
        mPopLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_dlna_pop, this, false);
        mPopupWindow.setContentView(mPopLayout);
        mPopupWindow.setOutsideTouchable(true);
        // With clipping disabled, the full-size popup window may extend past the screen edges.
        mPopupWindow.setClippingEnabled(false);
        mGridView = mPopLayout.findViewById(R.id.dlna_gridView);
        dlnaNotFound = mPopLayout.findViewById(R.id.dnla_not_find);

        mMoreWindow = new PopupWindow(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mMoreLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.layout_more_pop, this, false);
        mMoreWindow.setContentView(mMoreLayout);
        mMoreWindow.setOutsideTouchable(true);
        mMoreWindow.setClippingEnabled(false);

        screen = mMoreLayout.findViewById(R.id.iv_screen);
        screen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between centre crop and the default scale. The selected state always
                // means "not centre crop", matching setScreenType.
                if (screen.isSelected()) {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
                } else {
                    mControlWrapper.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
                }
                screen.setSelected(!screen.isSelected());

            }
        });
        loop = mMoreLayout.findViewById(R.id.iv_loop);
        loop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is handed the new state, the inverse of the current selection,
                // before the icon flips. A listener that reads loop.isSelected() would still see
                // the old value.
                if (loopListener != null) {
                    loopListener.onClick(!loop.isSelected());
                }
                loop.setSelected(!loop.isSelected());
            }
        });

        // Attached to this view, so findViewById on the bar works from here on. The popup controls
        // were looked up in their own layouts above.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_title_view, this, true);
        mTitleContainer = findViewById(R.id.title_container);
        back = findViewById(R.id.back);
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = PlayerUtils.scanForActivity(getContext());
                // Back acts only in full screen. The orientation is forced to portrait before
                // stopFullScreen, and in normal mode the button is hidden anyway.
                if (activity != null && mControlWrapper.isFullScreen()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mControlWrapper.stopFullScreen();
                }
            }
        });
        mTitle = findViewById(R.id.title);
        more = findViewById(R.id.iv_more);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        dunmaku = findViewById(R.id.iv_dunmaku);
        dunmaku.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dunListener != null) {
                    // Same order as the loop toggle: the listener gets the new value before the
                    // icon changes.
                    dunListener.onClick(!dunmaku.isSelected());
                }
                dunmaku.setSelected(!dunmaku.isSelected());
            }
        });

        mAllShareProxy = AllShareProxy.getInstance(getContext().getApplicationContext());
        rBrocastFactory = new DMRDeviceBrocastFactory(getContext().getApplicationContext());
        // A touch outside the popup or a detach closes it without hideDlnaMenu, so its dismissal
        // also stops the callbacks and the search.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rBrocastFactory.unRegisterListener();
                mAllShareProxy.stopEngine();
            }
        });

        // A tap on the popup's root area, outside the grid items, closes it through hideDlnaMenu.
        mPopLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideDlnaMenu();
            }
        });
        mMoreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMoreMenu();
            }
        });
        dlna = findViewById(R.id.iv_dlna);
        dlna.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlnaMenu();
            }
        });
    }

    /**
     * The three objects are only stored. They take effect the next time applyScreenMode runs.
     */
    public void showShotDlna(JSONObject dlna, JSONObject more, JSONObject dunmaku) {
        showDlna = dlna;
        showMore = more;
        showDunmaku = dunmaku;
    }

    /**
     * Sets the dunmaku state from code and still notifies the listener, unlike setLoopState, which
     * only changes the icon.
     */
    public void dunmakuClick(boolean isOpen) {
        if (dunListener != null) {
            dunListener.onClick(isOpen);
        }
        dunmaku.setSelected(isOpen);
    }

    private void hideDlnaMenu() {
        // dismiss then fires the dismiss listener, which unregisters and stops the engine a second
        // time. The close path is therefore the same whichever way the popup is closed.
        rBrocastFactory.unRegisterListener();
        mAllShareProxy.stopEngine();
        mPopupWindow.dismiss();
    }

    public void setLoopState(boolean isOpen) {
        if (isOpen) {
            // Changes only the icon; loopListener is not notified.
            loop.setSelected(true);
        } else {
            loop.setSelected(false);
        }
    }

    /**
     * Only centre crop gives the unselected icon. Every other type shows it selected.
     */
    public void setScreenType(int type) {
        if (type == VideoView.SCREEN_SCALE_CENTER_CROP) {
            screen.setSelected(false);
        } else {
            screen.setSelected(true);
        }
    }

    private void hideMoreMenu() {
        mMoreWindow.dismiss();
    }

    public void setListener(DlnaListener listener) {
        mListener = listener;
    }

    public void setDunListener(DanmakuListener listener) {
        dunListener = listener;
    }

    public void setLoopListener(LoopListener listener) {
        loopListener = listener;
    }

    private void showDlnaMenu() {
        // Registering before startSearch means device changes reported after the search begins
        // reach onDMRDeviceChange. The list read just below gives whatever the operator holds at
        // that moment.
        rBrocastFactory.registerListener(this);
        mAllShareProxy.startSearch();
        mDevices = mAllShareProxy.getmDeviceOperator().getDMRDeviceList();
        // A fresh adapter is made on each open. It reads mDevices when it is queried, so
        // reassigning that field and notifying is enough to refresh the grid.
        mGridAdapter = new GridViewAdapter();
        mGridView.setAdapter(mGridAdapter);
        // With no devices the grid is made INVISIBLE rather than GONE, so it keeps its space while
        // the not-found button shows.
        if (mDevices != null && mDevices.size() > 0) {
            mGridView.setVisibility(View.VISIBLE);
            dlnaNotFound.setVisibility(INVISIBLE);
        } else {
            mGridView.setVisibility(View.INVISIBLE);
            dlnaNotFound.setVisibility(View.VISIBLE);
        }
        // On API 22 and lower the popup is centred using its own content view as the location
        // token. Newer versions size it to the bar and drop it from the dlna icon with a y offset
        // of minus the icon height minus 50. For a 40 px icon the offset is -90, which puts the
        // popup's top 50 px above the icon's top.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mPopupWindow.showAtLocation(mPopLayout, Gravity.CENTER, 0, 0);
        } else {
            mPopupWindow.setHeight(getHeight());
            mPopupWindow.setWidth(getWidth());
            mPopupWindow.showAsDropDown(dlna, 0, -dlna.getHeight() - 50);
        }
    }

    private void showMoreMenu() {
        // Same placement rules as showDlnaMenu, anchored on the more icon instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            mMoreWindow.showAtLocation(mMoreLayout, Gravity.CENTER, 0, 0);
        } else {
            mMoreWindow.setHeight(getHeight());
            mMoreWindow.setWidth(getWidth());
            mMoreWindow.showAsDropDown(more, 0, -more.getHeight() - 50);
        }
    }

    public void setTitle(String t) {
        mTitle.setText(t);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closing the popup here fires its dismiss listener, so a detach mid-search also
        // unregisters and stops the engine. The more popup is not dismissed here.
        mPopupWindow.dismiss();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        if (isVisible) {
            // Acts only on a real GONE to VISIBLE change, so repeated show calls neither restart
            // the animation nor re-run applyScreenMode. An INVISIBLE bar is left alone by both
            // branches.
            if (getVisibility() == GONE) {
                setVisibility(VISIBLE);
                applyScreenMode();

                if (anim != null) {
                    startAnimation(anim);
                }
            }
        } else {
            // Hiding does not run applyScreenMode, and a bar that is already GONE or INVISIBLE is
            // left untouched.
            if (getVisibility() == VISIBLE) {
                setVisibility(GONE);
                if (anim != null) {
                    startAnimation(anim);
                }
            }
        }
    }

    /**
     * Re-runs every time the bar becomes visible or the player enters full screen, so the back
     * button, title and optional icons follow the current full-screen flag.
     */
    private void applyScreenMode() {
        // In normal mode the title stays laid out but gets alpha 0, while back is removed entirely
        // with GONE.
        if (mControlWrapper.isFullScreen()) {
            back.setVisibility(VISIBLE);
            mTitle.setAlpha(1f);
        } else {
            back.setVisibility(GONE);
            mTitle.setAlpha(0f);
        }
        // Each icon shows only when the flag for the current mode is true. For example,
        // {"full":true,"small":false} shows the icon in full screen and hides it in the small
        // player. A missing or non-boolean key throws JSONException, and the catch leaves that
        // icon's visibility unchanged.
        if (null != showDunmaku && showDunmaku.length() > 0) {
            try {
                boolean isFull = showDunmaku.getBoolean("full");
                boolean isSmall = showDunmaku.getBoolean("small");
                if ((mControlWrapper.isFullScreen() && isFull)
                        || (!mControlWrapper.isFullScreen() && isSmall)) {
                    dunmaku.setVisibility(VISIBLE);
                } else {
                    dunmaku.setVisibility(GONE);
                }
            } catch (JSONException e) {
            }
        }
        if (null != showDlna && showDlna.length() > 0) {
            try {
                boolean isFull = showDlna.getBoolean("full");
                boolean isSmall = showDlna.getBoolean("small");
                if ((mControlWrapper.isFullScreen() && isFull)
                        || (!mControlWrapper.isFullScreen() && isSmall)) {
                    dlna.setVisibility(VISIBLE);
                } else {
                    dlna.setVisibility(GONE);
                }
            } catch (JSONException e) {
            }
        }
        if (null != showMore && showMore.length() > 0) {
            try {
                boolean isFull = showMore.getBoolean("full");
                boolean isSmall = showMore.getBoolean("small");
                if ((mControlWrapper.isFullScreen() && isFull)
                        || (!mControlWrapper.isFullScreen() && isSmall)) {
                    more.setVisibility(VISIBLE);
                } else {
                    more.setVisibility(GONE);
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onPlayStateChanged(int playState) {

    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        switch (playerState) {
            // Leaving full screen hides the whole bar and turns off the title's marquee focus.
            // Entering it restores focus. The margins for each state are set here.
            case VideoView.PLAYER_NORMAL:
                FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) mTitleContainer.getLayoutParams();
                // Margins are raw pixel values, not dp, so their on-screen size varies with
                // display density.
                lp1.leftMargin = 100;
                lp1.rightMargin = 10;
                lp1.topMargin = 2;
                mTitleContainer.setLayoutParams(lp1);

                // Hidden directly rather than through onVisibilityChanged, so no animation runs. A
                // later onVisibilityChanged(true) still sees GONE and will show the bar again.
                setVisibility(View.GONE);
                mTitle.setNeedFocus(false);
                break;
            case VideoView.PLAYER_FULL_SCREEN:
                FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) mTitleContainer.getLayoutParams();
                lp2.leftMargin = 60;
                lp2.rightMargin = 100;
                lp2.topMargin = 45;
                mTitleContainer.setLayoutParams(lp2);
                // Runs before the visibility check so the icons already match full screen when the
                // bar appears.
                applyScreenMode();
                // The bar is shown again only if the controller is currently showing, so entering
                // full screen alone never pops it up.
                if (mControlWrapper.isShowing()) {
                    setVisibility(View.VISIBLE);
                }
                mTitle.setNeedFocus(true);
                break;
        }

        //title should avoid cutout

        Activity activity = PlayerUtils.scanForActivity(getContext());
        // Cutout padding is set only when an activity is found and the wrapper reports a cutout.
        // Portrait clears the padding, landscape pads the left edge and reverse landscape pads the
        // right. For a cutoutHeight of 80, landscape gives a left padding of 80. Any other
        // requested orientation leaves the padding as it was.
        if (activity == null || !mControlWrapper.hasCutout()) return;
        int orientation = activity.getRequestedOrientation();
        int cutoutHeight = mControlWrapper.getCutoutHeight();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            mTitleContainer.setPadding(0, 0, 0, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            mTitleContainer.setPadding(cutoutHeight, 0, 0, 0);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            mTitleContainer.setPadding(0, 0, cutoutHeight, 0);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
        // Locking hides the bar and unlocking shows it, both without animation. An unlock on a
        // GONE bar also re-runs applyScreenMode.
        onVisibilityChanged(!isLocked, null);
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    public interface DlnaListener {
        public void onClick(Device device);
    }

    public interface DanmakuListener {
        public void onClick(boolean isOpen);
    }

    public interface LoopListener {
        public void onClick(boolean isOpen);
    }

    /**
     * Holds no data of its own. Every call reads the outer mDevices, so reassigning that field
     * followed by notifyDataSetChanged is enough to refresh the grid.
     */
    public class GridViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mDevices == null ? 0 : mDevices.size();
        }

        @Override
        public Object getItem(int position) {
            // Unlike getCount, this does not guard against a null list.
            return mDevices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new Holder is built on every call, but on a recycled row it is replaced by the one
            // stored in the row's tag.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_rate_item, null);
                holder.textView = convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (GridViewAdapter.Holder) convertView.getTag();
            }
            // Uses the device at this position in the current mDevices list.
            final Device device = mDevices.get(position);
            holder.textView.setText(device.getFriendlyName());
            holder.textView.setTag(position);
            // The listener is replaced on every bind and captures this position's device. A tap
            // pauses playback, hides the controller and closes the popup before the device reaches
            // mListener.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mControlWrapper.pause();
                    mControlWrapper.hide();
                    hideDlnaMenu();
                    if (mListener != null) {
                        mListener.onClick(device);
                    }
                }
            });
            convertView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.dkplayer_translucent_color));
            return convertView;
        }

        class Holder {
            private TextView textView;
        }
    }

    @Override
    public void onDMRDeviceChange(boolean condition) {
        // The whole list is re-read on every change notification instead of being updated item by
        // item.
        mDevices = mAllShareProxy.getmDeviceOperator().getDMRDeviceList();
        if (mDevices != null && mDevices.size() > 0) {
            mGridView.setVisibility(View.VISIBLE);
            dlnaNotFound.setVisibility(INVISIBLE);
            // The adapter is null until the popup has been opened once. An empty list needs no
            // notify, because the grid is hidden and any stale rows stay out of view.
            if (mGridAdapter != null) {
                mGridAdapter.notifyDataSetChanged();
            }
        } else {
            mGridView.setVisibility(View.INVISIBLE);
            dlnaNotFound.setVisibility(View.VISIBLE);
        }
    }
}
