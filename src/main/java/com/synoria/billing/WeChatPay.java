package com.synoria.billing;

import com.common.utils.tools.WxTools;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.utils.SynoriaApplication;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Payment through WeChat Pay: the order is handed to the WeChat app as a payment request, whose
 * answer comes back to WXPayEntryActivity. When WeChat does not take the request the callback is
 * told it failed (unpaid).
 */
public class WeChatPay {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static void pay(NewOrderInfoBean order, AlipayUtils.PayCallBack callBack) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.extData = order == null ? "" : String.valueOf(order.hashCode());
        boolean sent = WxTools.getInstance(SynoriaApplication.getInstance(), APP_ID).sendReq(req);
        if (!sent && callBack != null) {
            callBack.callback("", false);
        }
    }
}
