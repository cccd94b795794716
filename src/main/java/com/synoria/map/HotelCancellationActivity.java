/*
 * Shows a hotel cancellation request screen. It reads the order and itinerary beans from the
 * launching Intent, then fills in the title, order details, policy text, an optional gift row and
 * an estimated refund. Submit sends a cancellation request and reports the result with a toast.
 * The refund estimate is built in two steps: estimateRefundAmountWithRoomRateInfo picks the first
 * or last cancel policy from the time left before check-in, and getRefuseMoney turns that policy
 * into a penalty that is taken off the room total. Both steps read only the first hotel
 * confirmation and its first rate info.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.synoria.map.bean.CancelPolicyInfo;
import com.synoria.map.bean.ExpediaOrderBean;
import com.synoria.map.bean.ItineraryBean;
import com.synoria.map.bean.NightlyRateBean;
import com.synoria.map.bean.RateInfo;
import com.synoria.map.bean.RateInfoBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.trip.R;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.SwipeBackActivity;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import org.json.JSONObject;

public class HotelCancellationActivity extends SwipeBackActivity implements View.OnClickListener {

   /**
    * These views are bound in initView and filled in initData, so initView must run first or
    * initData dereferences null fields.
    */
   private TextView nameTv;
   private TextView infoTv;
   private TextView refundTv;
   private TextView giftTv;
   private View giftLayout;
   private TextView requestTitleTv;
   private TextView policyTv;
   private EditText reasonEt;

   /**
    * Both beans come from the Intent extras and are used without null checks, so a launch without
    * these extras fails in initData.
    */
   private ExpediaOrderBean bean;
   private ItineraryBean itineraryBean;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_viator_amendment);
      // The order matters: the beans and views must exist before initData reads them.
      getIntentData();
      initView();
      initData();
   }

   private void getIntentData() {
      Intent intent = getIntent();
      // The extra keys must match the names used by whoever starts this activity.
      bean = (ExpediaOrderBean) intent.getSerializableExtra("ExpediaOrderBean");
      itineraryBean = (ItineraryBean) intent.getSerializableExtra("ItineraryBean");
   }

   private void initView() {
      TextView titleTv = (TextView) this.findViewById(com.common.utils.R.id.top_bar_title);
      titleTv.setText(com.common.utils.R.string.sCancellation);
      nameTv = (TextView) findViewById(R.id.amendment_title);
      infoTv = (TextView) findViewById(R.id.order_detail);
      requestTitleTv = (TextView) findViewById(R.id.request_amendment);
      policyTv = (TextView) findViewById(R.id.amendment_policy);
      giftTv = (TextView) findViewById(R.id.textview_boobuz_gift);
      refundTv = (TextView) findViewById(R.id.textview_refunds);
      findViewById(R.id.submit).setOnClickListener(this);
      reasonEt = (EditText) findViewById(R.id.edittext);

      // The gift row is the click target that opens the gift instructions in onClick.
      giftLayout = findViewById(R.id.layout_boobuz_gift);
      giftLayout.setOnClickListener(this);
   }

   private void initData() {
      nameTv.setText(String.format(getString(com.common.utils.R.string.sAmendmentRequestFor), bean.getHotelName()));
      infoTv.setText(itineraryBean.getOrderInfo(this));

      requestTitleTv.setText(com.common.utils.R.string.sRequestCancellation);
      policyTv.setText(bean.getCancellationPolicy());

      // Only a positive gross profit shows the gift.
      if(bean.getGrossProfitOnline() > 0) {
         // The gift amount is the online gross profit passed through Tools.operFloat with 0.6f and
         // 3, then formatted in the order's chargeable currency.
         String price = UnitConvert.getShowPriceWithUnit(Tools.operFloat(bean.getGrossProfitOnline(), 0.6f, 3), UnitConvert.getCurrencyByStr(bean.getChargeableCurrency()), true, true);
         giftTv.setText(String.format(getString(com.common.utils.R.string.sBoobuzGift), price));
         giftTv.setVisibility(View.VISIBLE);
         giftLayout.setVisibility(View.VISIBLE);
      } else {
         giftTv.setVisibility(View.GONE);
         giftLayout.setVisibility(View.GONE);
      }

      // The refund line is made visible only when the whole estimate succeeds; any exception, such
      // as a bad date, a number parse error or an empty policy list, is swallowed and the line
      // stays as the layout defines it.
      float price;
      try {
         // The arrival date is parsed with the MM/dd/yyyy pattern into epoch milliseconds, which
         // is the unit the estimate expects.
         price = estimateRefundAmountWithRoomRateInfo(DateUtils.getTime(bean.getArrivalDate(), "MM/dd/yyyy").getTime());
         Debuglog.i("price", price + "");
         refundTv.setText(getString(com.common.utils.R.string.sRefundWithColon) + UnitConvert.getShowPriceWithUnit(price, UnitConvert.getCurrencyByStr(bean.getChargeableCurrency()), true, true));

         refundTv.setVisibility(View.VISIBLE);
      } catch (Exception e) {
      }
   }

   @Override
   public void onClick(View view) {
      switch (view.getId()) {
         case R.id.layout_boobuz_gift:
            Tools.jump2BoobuzGiftInstruction(this, false);
            break;
         case R.id.submit:
            // The request carries the order id, a fixed supplier tag, the first confirmation's
            // number and the reason text exactly as typed, which may be empty.
            HttpServicesImp.getInstance().cancelExpediaReservation(bean.getOrderId(), "Expedia",
                    itineraryBean.getHotelConfirmation().get(0).getConfirmationNumber(), reasonEt.getText().toString(),
                    new HttpServicesImp.HttpRequestCallBack() {
                       @Override
                       public void onSuccess(String msgInfo, boolean isHaveMore) {
                          // The cancel counts as a success only when the code is "200" and the
                          // inner response has no error object. For example,
                          // {"code":"200","response":"{\"HotelRoomCancellationResponse\":{}}"}
                          // succeeds; every other outcome, parse failures included, ends in the
                          // failure toast.
                          boolean cancelSuccess = false;
                          if (DialogShowLogic.isDialogShowing()) {
                             DialogShowLogic.dimissDialog();
                          }

                          Debuglog.i("cancel", msgInfo);

                          try {
                             JSONObject jsonObject = new JSONObject(msgInfo);
                             if (TextUtils.equals(jsonObject.optString("code"), "200")) {
                                // The "response" field holds JSON as a string, so it is parsed a
                                // second time. If HotelRoomCancellationResponse is absent, the
                                // chained call throws, the catch below handles it and the failure
                                // toast is shown.
                                jsonObject = new JSONObject(jsonObject.optString("response")).optJSONObject("HotelRoomCancellationResponse").optJSONObject("EanWsError");
                                if (jsonObject == null) {
                                   cancelSuccess = true;
                                   Tools.showToast(com.common.utils.R.string.sAlertCancelSuccess);
                                }
                             }
                          } catch (Exception e) {
                             e.printStackTrace();
                          }

                          if (!cancelSuccess) {
                             Tools.showToast(com.common.utils.R.string.sAlertCancelFail);
                          }
                       }

                       @Override
                       public void onFailure(HttpException error, String msg) {
                          // On a transport failure the toast is shown before any progress dialog
                          // is dismissed; the success path dismisses the dialog first.
                          Debuglog.i("cancel", msg);
                          Tools.showToast(com.common.utils.R.string.sAlertCancelFail);
                          if (DialogShowLogic.isDialogShowing()) {
                             DialogShowLogic.dimissDialog();
                          }
                       }
                    });
            break;
         default:
            break;
      }
   }

   /**
    * Returns the penalty for the first policy, or for the last when isLastPolicy is true; an empty
    * list or a null entry gives 0. A fixed amount is added to either a percentage of the
    * chargeable rate or the cost of N nights; if there is no fixed amount, either a percentage of
    * the room total or the cost of N nights is used.
    */
   private float getRefuseMoney(boolean isLastPolicy) {
      float fRefuseMoney = 0;
      List<CancelPolicyInfo> cancelPolicyInfoList = bean.getCancelPolicyInfoList().getCancelPolicyInfo();
      if (cancelPolicyInfoList.size() == 0) {
         return fRefuseMoney;
      }
      CancelPolicyInfo cancelPolicyInfo;
      if(isLastPolicy) {
         cancelPolicyInfo = cancelPolicyInfoList.get(cancelPolicyInfoList.size() - 1);
      } else {
         cancelPolicyInfo = cancelPolicyInfoList.get(0);
      }
      if (cancelPolicyInfo == null) {
         return fRefuseMoney;
      }
      RateInfo rateInfo = itineraryBean.getHotelConfirmation().get(0).getRateInfos();
      RateInfoBean roomRateBean = rateInfo.RateInfo.get(0);
      if (cancelPolicyInfo.getAmount() > 0) {
         fRefuseMoney = cancelPolicyInfo.getAmount();
         if (cancelPolicyInfo.getPercent() > 0) {
            // Example: amount 50, percent 0.1 and chargeable rate 300 give 50 + 30 = 80.
            fRefuseMoney += bean.getChargeableRate() * cancelPolicyInfo.getPercent();
         } else if (cancelPolicyInfo.getNightCount() > 0) {
            Float rate = 0f;
            // The nights are summed only when nightCount equals the number of nightly rates;
            // otherwise rate stays 0 and no night cost is added.
            if (cancelPolicyInfo.getNightCount() == rateInfo.RateInfo.get(0).ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.size()) {
               for (int i = 0; i < cancelPolicyInfo.getNightCount(); i++) {
                  NightlyRateBean item = rateInfo.RateInfo.get(0).ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.get(i);
                  rate += Float.parseFloat(item.getRate());
               }
            }
            fRefuseMoney += rate;
            // The surcharge is shared out in proportion to the nights charged. For example, nights
            // 100 + 120 = 220, surcharge 44 and nightly total 220 add 44 * 220 / 220 = 44, giving
            // 264.
            fRefuseMoney += (Float.parseFloat(rateInfo.RateInfo.get(0).ChargeableRateInfo.getSurchargeTotal()) * rate / Float.parseFloat(rateInfo.RateInfo.get(0).ChargeableRateInfo.getNightlyRateTotal()));
         }
      } else if (cancelPolicyInfo.getPercent() > 0) {
         // Without a fixed amount, the percentage applies to the room's full chargeable total
         // rather than to the bean's chargeable rate.
         fRefuseMoney = Float.parseFloat(roomRateBean.ChargeableRateInfo.getTotal()) * cancelPolicyInfo.getPercent();
      } else if (cancelPolicyInfo.getNightCount() > 0) {
         Float rate = 0f;
         if (cancelPolicyInfo.getNightCount() == roomRateBean.ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.size()) {
            for (int i = 0; i < cancelPolicyInfo.getNightCount(); i++) {
               NightlyRateBean item = roomRateBean.ChargeableRateInfo.getNightlyRatesPerRoom().NightlyRate.get(i);
               rate += Float.parseFloat(item.getRate());
            }
         }
         fRefuseMoney += rate;
         fRefuseMoney += (Float.parseFloat(roomRateBean.ChargeableRateInfo.getSurchargeTotal()) * rate / Float.parseFloat(roomRateBean.ChargeableRateInfo.getNightlyRateTotal()));
      }

      return fRefuseMoney;
   }

   /**
    * checkInDate is in epoch milliseconds. The policy list must be non-empty, because the last
    * element is read directly. The result is the room total minus the penalty of the policy chosen
    * here.
    */
   float estimateRefundAmountWithRoomRateInfo(long checkInDate) {
      float fRefuseMoney = 0;
      List<CancelPolicyInfo> cancelPolicyInfoList = bean.getCancelPolicyInfoList().getCancelPolicyInfo();
      RateInfo rateInfo = itineraryBean.getHotelConfirmation().get(0).getRateInfos();
      RateInfoBean rateInfoBean = rateInfo.RateInfo.get(0);
      // seconds left until check-in, plus the policy's cancel time of day
      long secondsLeft = (checkInDate - System.currentTimeMillis()) / 1000;
      CancelPolicyInfo lastPolicy = cancelPolicyInfoList.get(cancelPolicyInfoList.size() - 1);
      String[] cancelTimeParts = lastPolicy.getCancelTime().split(":");
      if (cancelTimeParts.length == 3) {
         // The cancel time is added only when it has exactly three colon-separated parts. For
         // example, 30 hours left plus "12:00:00" gives 108000 + 43200 = 151200 seconds, which is
         // 42 hours.
         secondsLeft += Integer.parseInt(cancelTimeParts[0]) * 60 * 60 + Integer.parseInt(cancelTimeParts[1]) * 60 + Integer.parseInt(cancelTimeParts[2]);
      }
      // The hours are truncated by integer division and are negative once check-in has passed.
      // With 42 hours left and a 48-hour start window, the first policy's penalty is used.
      if (secondsLeft / 60 / 60 < lastPolicy.getStartWindowHours()) {
         fRefuseMoney = Float.parseFloat(rateInfoBean.ChargeableRateInfo.getTotal()) - getRefuseMoney(false);
      } else {
         fRefuseMoney = Float.parseFloat(rateInfoBean.ChargeableRateInfo.getTotal()) - getRefuseMoney(true);
      }
      return fRefuseMoney;
   }
}
