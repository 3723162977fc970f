/*
 * Converts data for the player: a page's JSON array into VideoInfoModel items, and a bitmap into
 * Base64 PNG text.
 */
package com.gardavex.oxeplayer.oxe.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleUtil {

    /** The playlist items of a page; missing keys read as "" or 0. */
    public static List<VideoInfoModel> getfixdList(JSONArray array, boolean isLive) {
        List<VideoInfoModel> list = new ArrayList<>();
        // A null array gives an empty list, never null.
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not objects are skipped: [{"title":"A"}, 5] gives one item titled
            // A, with url "" and screenScale 0.
            if (item == null) {
                continue;
            }
            list.add(new VideoInfoModel(item.optString("title"), item.optString("thumb"),
                    item.optString("url"), isLive, item.optInt("screenScale"),
                    item.optString("index"), item.optString("vid"), item.optString("uid")));
        }
        return list;
    }

    /** The bitmap as PNG, Base64 without line breaks. */
    public static String base64String(Bitmap bitmap) throws IOException {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        }
    }
}
