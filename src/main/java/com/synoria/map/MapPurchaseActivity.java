/*
 * Shows the current map expiry above a buy button and starts the store purchase of the product
 * "map_" plus the country id. The store's answer reaches the billing helper through
 * onActivityResult, which then calls the purchase listener set in buy(). The helper and its
 * billing-support flag are static fields of the application class, so every screen shares them,
 * and buy() creates the helper only when none exists yet.
 */
package com.synoria.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.synoria.CTopWnd;
import com.synoria.map.logics.MapPurchaseLogic;
import com.synoria.trip.R;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.Tools;

/**
 * Buys or extends the maps of a country ("countryId", named "countryName") through the store.
 * Only a purchase the store confirms extends the maps: the new expiry is then fetched from the
 * licence server.
 */
public class MapPurchaseActivity extends BaseActivity {
	/**
	 * Request code given to launchPurchaseFlow, so the helper can recognise its own result when it
	 * returns in onActivityResult.
	 */
	private static final int REQUEST_PURCHASE = 10001;
	private int countryId;
	private TextView stateTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_activity_list);
		// Defaults to 0 when the extra is missing, which gives the product id "map_0".
		countryId = getIntent().getIntExtra("countryId", 0);
		String countryName = getIntent().getStringExtra("countryName");
		SetTitleText(countryName == null ? getString(com.common.utils.R.string.sBuy) : countryName);
		findViewById(R.id.map_list).setVisibility(View.GONE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		LinearLayout header = (LinearLayout) findViewById(R.id.map_page_header);
		// 16 dp converted to pixels, used on all four sides.
		int pad = Tools.dp2Px(this, 16);
		header.setPadding(pad, pad, pad, pad);
		stateTv = new TextView(this);
		header.addView(stateTv);
		showExpiry();
		Button buyBtn = new Button(this);
		buyBtn.setText(com.common.utils.R.string.sBuyNow);
		buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buy();
			}
		});
		header.addView(buyBtn);
	}

	private void showExpiry() {
		// The expiry is read again on each call, so the label shows whatever CTopWnd reports at
		// that moment.
		stateTv.setText(getString(com.common.utils.R.string.sExpireDateNoColon) + " " + CTopWnd.GetExpireDays());
	}

	private void buy() {
		// The helper is built and set up only when no screen has created one yet.
		if (SynoriaApplication.mIabHelper == null) {
			SynoriaApplication.mIabHelper = new IabHelper(this, "");
			SynoriaApplication.mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					// Setup finishes asynchronously; the support flag is stored here when it does.
					SynoriaApplication.mIsSupportedBillingV3 = result.isSuccess();
				}
			});
		}
		// Without billing support the user only gets a toast and no purchase flow starts.
		if (!SynoriaApplication.mIsSupportedBillingV3) {
			Tools.showToast(com.common.utils.R.string.sBuyNotSupport);
			return;
		}
		// The product id joins "map_" and the country id, e.g. country 46 buys "map_46".
		SynoriaApplication.mIabHelper.launchPurchaseFlow(this, "map_" + countryId, REQUEST_PURCHASE,
				new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase info) {
						if (result.isSuccess() && info != null) {
							// syncExpireTime is called before showExpiry reads the expiry again
							// for the label.
							MapPurchaseLogic.getInstance().syncExpireTime();
							Tools.showToast(com.common.utils.R.string.sPaySuccessfully);
							showExpiry();
						} else {
							Tools.showToast(com.common.utils.R.string.sPaymentFail);
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper consumes results from its own purchase flow; any other result, or any result
		// when no helper exists, goes to the base class.
		if (SynoriaApplication.mIabHelper == null
				|| !SynoriaApplication.mIabHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}
}
