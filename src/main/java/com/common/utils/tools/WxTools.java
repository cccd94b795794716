package com.common.utils.tools;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The app's link to the WeChat app (registered once under the app id): whether WeChat is there,
 * and sending it requests (login, share, pay).
 */
public class WxTools {

    private static WxTools instance;
    private final IWXAPI api;

    private WxTools(Context context, String appId) {
        api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
    }

    public static synchronized WxTools getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new WxTools(context, appId);
        }
        return instance;
    }


    public boolean isWXAppInstalled() {
        return api.isWXAppInstalled();
    }

    /** Sends a request to WeChat; false when WeChat did not take it. */
    public boolean sendReq(BaseReq req) {
        return api.isWXAppInstalled() && api.sendReq(req);
    }
}
