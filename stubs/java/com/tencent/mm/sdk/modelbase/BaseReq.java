// Stands in for the WeChat SDK's BaseReq (served by no registry): a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    public abstract int getType();

    public boolean checkArgs() {
        return true;
    }
}
