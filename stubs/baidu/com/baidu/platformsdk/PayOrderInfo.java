// Stand-in for the Baidu game SDK (not available here): an order handed to pay.
package com.baidu.platformsdk;

public class PayOrderInfo {
    private String cooperatorOrderSerial;
    private String productName;
    private String cpUid;
    private long totalPriceCent;
    private int ratio;
    private String extInfo;

    public void setCooperatorOrderSerial(String cooperatorOrderSerial) {
        this.cooperatorOrderSerial = cooperatorOrderSerial;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setCpUid(String cpUid) {
        this.cpUid = cpUid;
    }

    public void setTotalPriceCent(long totalPriceCent) {
        this.totalPriceCent = totalPriceCent;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public String toString() {
        return cooperatorOrderSerial + " " + productName + " " + totalPriceCent + "x" + ratio + " uid " + cpUid + " (" + extInfo + ")";
    }
}
