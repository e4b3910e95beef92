/* Stand-in for the Tencent imsdk package (the newer IM SDK API): sends through the same in-memory IM host as com.tencent (IMHost). */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    private final List<TIMElem> elements = new ArrayList<>();

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    List<TIMElem> getElements() {
        return elements;
    }
}
