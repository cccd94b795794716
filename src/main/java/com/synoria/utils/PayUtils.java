/*
 * Starts a payment and reports the outcome as a numeric result code through a PayCallBack, and
 * maps those codes to tip string resources.
 */
package com.synoria.utils;

import android.content.Context;

import com.common.utils.R;
import com.common.utils.tools.WxTools;
import com.synoria.billing.AlipayUtils;
import com.synoria.billing.WeChatPay;
import com.synoria.taxi.bean.NewOrderInfoBean;
import com.synoria.taxi.logic.PayResultLogic;

public class PayUtils {
	public interface PayCallBack{
		void payResult(int aPayType, int aResult);
	}
	/**
	 * 根据支付结果给出提示
	 * @param aResult 1：无安装微信；2：支付失败；3：支付成功；4：支付失败；5：用户取消支付；6：网络断开
	 * @return 需要提示的文字
	 */
	public static int showTipByResult(int aResult){
		// Codes 2 and 4 keep this sPaymentFail default, and codes outside 1 to 6 return 0 instead
		// of a resource id.
		int aTipContent = R.string.sPaymentFail;
		switch (aResult) {
		case 1:
			aTipContent = R.string.sNoWechat;
			break;
		case 2:
			break;
		case 3:
			aTipContent = R.string.sPaymentSucceed;
			break;
		case 4:
			break;
		case 5:
			aTipContent = R.string.sPaymentCancel;
			break;
		case 6:
			aTipContent = R.string.sInternetClosed;
			break;
		default:
			aTipContent = 0;
			break;
		}
		return aTipContent;
	}
	public static void pay(final Context mContext, final int aPayType,final NewOrderInfoBean aOrderInfoBean, final PayCallBack back){
		// The callback is kept in a static field, so every report below goes through it, and a
		// later pay call replaces it.
		PayResultLogic.back = back;
		// Type 4 first checks that WeChat is installed (result 1), then every type checks the
		// network (result 6). Only types 4 and 3 start a payment, and other types report nothing
		// once connected.
		if(aPayType == 4 && 
				!(WxTools.getInstance(SynoriaApplication.getInstance(), "YOUR_WECHAT_APP_ID").isWXAppInstalled())){
			PayResultLogic.back.payResult(aPayType, 1);
		}else if(!Tools.isNetworkConnected()){
			PayResultLogic.back.payResult(aPayType, 6);
		}else{
			if(aPayType == 4)
				WeChatPay.pay(aOrderInfoBean, new AlipayUtils.PayCallBack() {

					@Override
					public void callback(String result, boolean isSuccess) {
						// The WeChatPay callback here reports only failure (4), and this method
						// sends no success code for type 4.
						if(!isSuccess)
							PayResultLogic.back.payResult(aPayType, 4);
					}
				});
			else if(aPayType == 3 ){
				AlipayUtils.pay(mContext, aOrderInfoBean, new AlipayUtils.PayCallBack() {
					
					@Override
					public void callback(String result, boolean isSuccess) {
						if(isSuccess)
							PayResultLogic.back.payResult(aPayType, 3);
						else
							PayResultLogic.back.payResult(aPayType, 4);
					}
				});
			}
		}
	}
	
}
