/*
 * Copies the nodes of a parsed AI image result into its own list, sorted by slice index, so
 * callers can walk lesions slice by slice.
 */
package com.elviro.annetconsultation.bean.image;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 把 AI 解析结果整理成按层号排序的病灶列表
 */
public class ImageNodeUtil {
    private final List<Node> nodeList = new ArrayList<>();

    public static ImageNodeUtil parseImageParseBean(ImageParseBean bean) {
        ImageNodeUtil util = new ImageNodeUtil();
        // A null bean or a null node list gives an empty list, never null.
        if (bean != null && bean.getNodes() != null) {
            util.nodeList.addAll(bean.getNodes());
            // Integer.compare avoids subtraction overflow; the sort is stable, so nodes on the
            // same slice keep their input order (for example, slices 5, 2, 5 become 2, 5, 5).
            Collections.sort(util.nodeList, (a, b) -> Integer.compare(a.getSliceIndex(), b.getSliceIndex()));
        }
        return util;
    }

    public List<Node> getNodeList() {
        return nodeList;
    }
}
