/*
 * Opens the large-image viewer (ChatBigImgActivity) on a list of image URLs, starting at a chosen
 * index. A null or empty list, or a position at or past the list size, is only logged and nothing
 * opens.
 */
package com.elviro.annetconsultation.engine;

import android.content.Intent;
import android.os.Bundle;

import com.elviro.annetconsultation.activity.ChatBigImgActivity;
import com.elviro.annetconsultation.activity.addremoterounds.AddRemoteRoundsActivity;
import com.elviro.annetconsultation.util2.LogUtil;

import java.util.ArrayList;

/**
 * 图片导航
 */

public class ImageViewNavigator {



    public static void openBigImageView(ArrayList<String> urlList, int position, AddRemoteRoundsActivity context) {
        if (urlList == null || urlList.size() < 1) {
            LogUtil.log(ImageViewNavigator.class, "goToBigImageView ---- urlList == null || urlList.size() < 1");
            return;
        }
        if (position >= urlList.size()) {
            LogUtil.log(ImageViewNavigator.class, "goToBigImageView ---- position >= urlList.size()");
            return;
        }

        Intent intent = new Intent(context, ChatBigImgActivity.class);
        Bundle bundle = new Bundle();
        // The viewer reads the list and start index from these two Bundle keys, so both keys must
        // match what ChatBigImgActivity expects.
        bundle.putStringArrayList("imgUrl", urlList);
        bundle.putInt("position", position);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
