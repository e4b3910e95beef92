/*
 * Builds a fixed AIResultMode from embedded JSON. Gson parses the JSON into an ImageParseBean,
 * ImageNodeUtil turns that bean into nodes, and each node is stored in a SparseArray keyed by its
 * sliceIndex.
 */
package com.elviro.annetconsultation.fragment.pacs;

import android.util.SparseArray;

import com.elviro.annetconsultation.bean.image.AIResultMode;
import com.elviro.annetconsultation.bean.image.AISliceMode;
import com.elviro.annetconsultation.bean.image.ImageNodeUtil;
import com.elviro.annetconsultation.bean.image.ImageParseBean;
import com.elviro.annetconsultation.bean.image.Node;
import com.google.gson.Gson;

/**
 * 演示检查 3503050 的 AI 结果：第 3 个序列上的一个结节
 */
class DemoAiResult {
    private static final String DEMO = "{\"examId\":\"3503050\",\"nodes\":[{\"sliceIndex\":2,\"x\":0.42,\"y\":0.38,"
            + "\"diameter\":6.5,\"type\":\"实性结节\",\"probability\":0.91}]}";

    static AIResultMode create() {
        ImageParseBean bean = new Gson().fromJson(DEMO, ImageParseBean.class);
        SparseArray<AISliceMode> array = new SparseArray<>();
        for (Node node : ImageNodeUtil.parseImageParseBean(bean).getNodeList()) {
            // Because entries are keyed by sliceIndex, two nodes on the same slice would keep only
            // the last one.
            array.put(node.getSliceIndex(), new AISliceMode(node));
        }
        AIResultMode result = new AIResultMode();
        result.setIndexMap(array);
        return result;
    }
}
