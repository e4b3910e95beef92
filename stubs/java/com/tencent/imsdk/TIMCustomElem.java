/* Stand-in for the Tencent imsdk package (the newer IM SDK API): sends through the same in-memory IM host as com.tencent (IMHost). */
package com.tencent.imsdk;

public class TIMCustomElem extends TIMElem {
    private byte[] data;

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
