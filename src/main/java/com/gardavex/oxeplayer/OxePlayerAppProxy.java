/*
 * Registers `OxePlayer` under the Weex tag `oxeVideo` and the M3U8Downloader module when the
 * application starts. It then sets the global video view config to use the Ijk player factory with
 * orientation handling turned off. A WXException is printed, and the steps after the throwing call
 * are skipped.
 */
package com.gardavex.oxeplayer;

import android.app.Application;

import com.gardavex.oxeplayer.oxe.exo.player.VideoViewConfig;
import com.gardavex.oxeplayer.oxe.exo.player.VideoViewManager;
import com.gardavex.oxeplayer.oxe.ijk.IjkPlayerFactory;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.weex.AppHookProxy;
import jaygoo.library.m3u8downloader.M3U8DownloaderWXModule;

public class OxePlayerAppProxy implements AppHookProxy {

    @Override
    public void onCreate(Application application) {
        try {
            System.out.println("组件注册开始");
            // If this registration throws, neither the module nor the player config gets set.
            boolean success = WXSDKEngine.registerComponent("oxeVideo", OxePlayer.class,true);
            WXSDKEngine.registerModule("M3U8Downloader", M3U8DownloaderWXModule.class);
            VideoViewManager.setConfig(VideoViewConfig.newBuilder()
                    //使用使用IjkPlayer解码
                    .setPlayerFactory(IjkPlayerFactory.create())
                    .setEnableOrientation(false)
                    .build());

            System.out.println(success);
            System.out.println("组件注册成功");
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

}
