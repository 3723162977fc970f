package com.gardavex.oxeplayer.oxe.util;

import static org.junit.Assert.assertEquals;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

public class ModuleUtilTest {

    @Test
    public void getfixdListReadsEveryKey() throws Exception {
        List<VideoInfoModel> list = ModuleUtil.getfixdList(new JSONArray(
                "[{title:t,thumb:p,url:u,screenScale:2,index:'3',vid:v,uid:w}]"), true);
        VideoInfoModel m = list.get(0);
        assertEquals("t p u true 2 3 v w", m.getTitle() + " " + m.getThumb() + " " + m.getUrl() + " "
                + m.isLive() + " " + m.getScreenScale() + " " + m.getIndex() + " " + m.getVid() + " " + m.getUid());
        list.add(m);
        assertEquals(2, list.size());
    }
}
