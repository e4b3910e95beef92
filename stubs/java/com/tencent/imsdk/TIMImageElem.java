/* Stand-in for the Tencent imsdk package (the newer IM SDK API): sends through the same in-memory IM host as com.tencent (IMHost). */
package com.tencent.imsdk;

public class TIMImageElem extends TIMElem {
    String path;

    public void setPath(String path) {
        this.path = path;
    }
}
