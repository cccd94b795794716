/*
 * Collects card and billing details from a payment form, checks them, and books either a hotel or
 * a tour, depending on the isExpedia extra. getIntentData reads the checkout context before
 * initView lays out the form. The card type and the country come back from other screens through
 * onActivityResult into selectCreditCardBean and saveDataBean. A submit tap validates the fields
 * in a fixed order, fills saveDataBean, and hands off to checkOutHotel or checkOutViator. Both
 * paths use isBooking to ignore repeat taps while a request is in flight, and finish with
 * RESULT_OK only on success.
 */
package com.synoria.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.synoria.bean.CreditCardBean;
import com.synoria.bean.viator.CalculateItem;
import com.synoria.bean.viator.Traveller;
import com.synoria.bean.viator.VaitorBookingQuestionAnswer;
import com.synoria.bean.viator.ViatorBookerBean;
import com.synoria.bean.viator.ViatorCartBean;
import com.synoria.bean.viator.ViatorItemBean;
import com.synoria.bean.viator.ViatorPayDetailBean;
import com.synoria.bean.viator.ViatorTraveller;
import com.synoria.map.bean.AddressInfoBean;
import com.synoria.map.bean.CheckOutBean;
import com.synoria.map.bean.CreditCardPayBean;
import com.synoria.map.bean.GuestInfoBean;
import com.synoria.map.bean.ReservationInfo;
import com.synoria.map.bean.TravellerAgeBandsBean;
import com.synoria.map.bean.ViatorBookingQuestions;
import com.synoria.map.bean.ViatorCalculateBean;
import com.synoria.map.bean.ViatorCalculateItem;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.HotelLogic;
import com.synoria.map.logics.StaticRecordLogic;
import com.synoria.taxi.activitys.CountrySelectActivity;
import com.synoria.taxi.bean.CountryBean;
import com.synoria.taxi.bean.NewOrderBean;
import com.synoria.trip.R;
import com.synoria.utils.CountryId;
import com.synoria.utils.CreditCardUtils;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.Tools;
import com.synoria.utils.UnitConvert;
import com.synoria.views.BirthDateDialog;
import com.synoria.views.DelEditText;
import com.google.gson.Gson;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardPayActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private TextView creditName;
	private DelEditText firstNameEdit;
	private DelEditText lastNameEdit;
	
	private DelEditText creditCardEdit;
	private DelEditText ccvEdit;
	private TextView paymentValue;
	
	private DelEditText addressEdit;
	private DelEditText cityEdit;
	private DelEditText postCodeEdit;
	private DelEditText provinceCodeEdit;
    private View addressView;
    private View cityView;
    private View postCodeView;
	private TextView countryText;
	private View countryLayout;
	private TextView expireDate;
    private String expiryLayout;
    /**
     * Stays null until a card type is returned from the card list screen. Submit refuses to
     * continue while it is null, and both checkout paths send its code as the card type.
     */
    private CreditCardBean selectCreditCardBean = null;

	private CheckOutBean checkOutBean;
	private CreditCardPayBean defaultBean = new CreditCardPayBean();
	/**
	 * Gathers the validated form values across submits, so values from an earlier failed attempt
	 * remain until they are overwritten. Country and country code are written only in
	 * onActivityResult, never from a text field.
	 */
	private CreditCardPayBean saveDataBean = new CreditCardPayBean();
	private String hotelId;
	private String supplierType;
	/**
	 * Picks the checkout branch and whether the address, city and post code rows are shown.
	 */
	private boolean isExpedia = false;
	/**
	 * price and unit are used only once, to format the total shown in initView.
	 */
	private float price;

	private int unit;
	/**
	 * Set just before a booking request and cleared in its callback. While it is true, further
	 * submit taps do nothing in either checkout method.
	 */
	private boolean isBooking;
	/**
	 * Both are filled by bookCalculateprice from the checkout bean. guestList is a copy because
	 * traveller matching removes guests from it.
	 */
	private List<GuestInfoBean> guestList;
	private Map<Integer, ViatorBookingQuestions> questionMap;
	private final int REQUEST_COUNTRY_CODE  = 301;
	private final int REQUEST_CREDITCARD_CODE  = 302;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this; 
		setContentView(R.layout.activity_payment);
		// getIntentData must run before initView, because initView formats the price and hides
		// rows using isExpedia, price and unit read from the intent.
		getIntentData();
		initView();
	}
	
	public void getIntentData()
	{
		Intent intent = getIntent();
		if(intent!= null)
		{
			hotelId = intent.getStringExtra("hotelId");
			supplierType = intent.getStringExtra("supplierType");
			// Missing extras fall back to 0 for price and unit and to false for Expedia.
			price = intent.getFloatExtra("price", 0);
			unit = intent.getIntExtra("unit", 0);
			isExpedia = intent.getBooleanExtra("Expedia", false);
			checkOutBean = (CheckOutBean) intent.getSerializableExtra("checkout");
		}	
	}
	
	public void initView()
	{
		findViewById(R.id.select_card).setOnClickListener(this);
		findViewById(com.common.utils.R.id.top_bar_title).setVisibility(View.GONE);
		findViewById(com.common.utils.R.id.icon_title).setVisibility(View.VISIBLE);
		TextView title = (TextView) findViewById(com.common.utils.R.id.icon_title_title);
		title.setText(mContext.getString(com.common.utils.R.string.sPayment));

		firstNameEdit = (DelEditText) findViewById(R.id.edit_first_name);
		lastNameEdit= (DelEditText) findViewById(R.id.edit_last_name);
		creditCardEdit = (DelEditText) findViewById(R.id.edit_credit_card);
		ccvEdit = (DelEditText) findViewById(R.id.edit_credit_ccv);
		
		addressEdit = (DelEditText) findViewById(R.id.edit_address);
		cityEdit = (DelEditText) findViewById(R.id.edit_city);
		postCodeEdit = (DelEditText) findViewById(R.id.edit_post_code);
		provinceCodeEdit = (DelEditText) findViewById(R.id.edit_province_code);
		
		countryText = (TextView) findViewById(R.id.edit_country);
		findViewById(R.id.register_submit).setOnClickListener(this);
		findViewById(R.id.country).setOnClickListener(this);	
		findViewById(R.id.expire_date).setOnClickListener(this);
		
		creditName = (TextView) findViewById(R.id.card_name);

		paymentValue= (TextView) findViewById(R.id.total_payment);
		expireDate = (TextView) findViewById(R.id.edit_expire_date);
	
		// The sTotalPaymentTip string is used as a format pattern whose placeholder receives the
		// price text built with the unit.
		String priceWithUnit =UnitConvert.getPriceWithUnit(price,unit);
		String format = String.format(mContext.getString(com.common.utils.R.string.sTotalPaymentTip),priceWithUnit);
		paymentValue.setText(format);
		
        addressView = findViewById(R.id.address);
        cityView = findViewById(R.id.city);
        postCodeView = findViewById(R.id.post_code);
        // The address rows matter only to the hotel path, so the tour path hides them. The
        // province field stays visible in both modes.
        if(!isExpedia)
        {
        	addressView.setVisibility(View.GONE);
        	cityView.setVisibility(View.GONE);
        	postCodeView.setVisibility(View.GONE);
        }
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.select_card:
			// The card type comes back in onActivityResult under REQUEST_CREDITCARD_CODE.
			Intent creditListIntent = new Intent(mContext, CreditCardListActivity.class);
			creditListIntent.putExtra("hotelId", hotelId);
			creditListIntent.putExtra("supplierType", supplierType);
			creditListIntent.putExtra("isExpedia", isExpedia);
			startActivityForResult(creditListIntent, REQUEST_CREDITCARD_CODE);
			break;
		case R.id.expire_date:
			final BirthDateDialog birthDateDialog = new BirthDateDialog(mContext,true);
			// The dialog opens at the current year and month. Calendar.MONTH is zero-based, so +1
			// gives 1 to 12, for example March gives 3.
			Calendar cal=Calendar.getInstance();
			int year= cal.get(Calendar.YEAR);
			int month= cal.get(Calendar.MONTH)+1;
			birthDateDialog.setCreditcardDiaplayDate(year, month);
			birthDateDialog.show(new BirthDateDialog.SelectDialogCallback(){
				@Override
				public void onClickCallback(int whichButton){
					// The picked value is written as yyyy-MM text into the expiry view. That view
					// is the only place it is kept until submit reads it back.
					String date =  birthDateDialog.getCreditcardSelectTime("yyyy-MM");
					expireDate.setText(date);
					birthDateDialog.dismiss();
				}
			});
			break;
		case R.id.country:
		{
			Intent intent = new Intent(mContext,CountrySelectActivity.class);
			startActivityForResult(intent, REQUEST_COUNTRY_CODE);
		}
			break;
		// Checks run in order: card type, first name, last name, card number, card validity, CCV,
		// CCV validity, expiry, country. The first failure shows a toast and returns, but fields
		// that passed earlier are already written into saveDataBean.
		case R.id.register_submit:
		{
			String firstNameStr =firstNameEdit.getText().toString().trim();
		
			if(selectCreditCardBean == null)
			{
				Tools.showToast(mContext.getString(com.common.utils.R.string.sPleaseSelectCardType));
				return;
			}
			// The card bean is stored before the name checks, so even a failed attempt records it.
			saveDataBean.setCardBean(selectCreditCardBean);
			if(TextUtils.isEmpty(firstNameStr))
			{
				showToast(mContext.getString(com.common.utils.R.string.sFirstName));
				return;
			}
			saveDataBean.setFirstName(firstNameStr);
		
			String lastNameStr = lastNameEdit.getText().toString().trim();
			if(TextUtils.isEmpty(lastNameStr))
			{
				showToast(mContext.getString(com.common.utils.R.string.sLastName));
				return;
			}	
			saveDataBean.setLastName(lastNameStr);
			String createCardStr = creditCardEdit.getText().toString().trim();
			if(TextUtils.isEmpty(createCardStr))
			{
				showToast(mContext.getString(com.common.utils.R.string.sCreditCard));
				return;
			}
			
			// The number is checked against the code of the selected card type, not only for being
			// present.
			boolean validVisaCard  = CreditCardUtils.isCardNoValid(createCardStr,selectCreditCardBean.getCode());
			if(!validVisaCard)
			{
				String StrpromptCard = mContext.getString(com.common.utils.R.string.sCreditCard);
				String promptStr = mContext.getString(com.common.utils.R.string.sPleaseInputCorrectSSS);
				String format = String.format(promptStr,StrpromptCard);
				Tools.showToast(format);
				return;
			}
			saveDataBean.setCreditCard(createCardStr);
			
			String ccvStr = ccvEdit.getText().toString().trim();
			if(TextUtils.isEmpty(ccvStr))
			{
				// The literal "CCV" is inserted into the same "please input" prompt that showToast
				// builds for the other fields.
				showToast("CCV");
				return;
			}
			boolean ccvValid = CreditCardUtils.isCCVValid(ccvStr);
			if(!ccvValid)
			{
				String StrpromptCard = "CCV";
				String promptStr = mContext.getString(com.common.utils.R.string.sPleaseInputCorrectSSS);
				String format = String.format(promptStr,StrpromptCard);
				Tools.showToast(format);
				return;
			}
			saveDataBean.setCcv(ccvStr);
			
			// The expiry text is filled only by the dialog, so it is empty until a date has been
			// picked.
			String expriteDate = expireDate.getText().toString().toString();
			if(TextUtils.isEmpty(expriteDate))
			{
				showToast(mContext.getString(com.common.utils.R.string.sExpireDateNoColon));
				return;
			}
			saveDataBean.setExpiryDate(expriteDate);
			
			// The address fields are copied without checks. When their rows are hidden, they carry
			// whatever the views hold.
			saveDataBean.setAddress(addressEdit.getText().toString());
			saveDataBean.setCity(cityEdit.getText().toString());
			saveDataBean.setPostCode(postCodeEdit.getText().toString());
			saveDataBean.setProvinceCode(provinceCodeEdit.getText().toString());
			// The country check reads saveDataBean rather than the text view, so it passes only
			// after a country has come back from CountrySelectActivity.
			if(TextUtils.isEmpty(saveDataBean.getCountry()))
			{
				showToast(mContext.getString(com.common.utils.R.string.sCountry));
				return;
			}
			if(isExpedia)
			{
				checkOutHotel();	
			}
			else
			{
				checkOutViator();
			}				
		}
			break;
		default:
			break;
		}
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any result other than RESULT_CANCELED is handled, and the extras are read directly from
		// data.
		if(resultCode != RESULT_CANCELED)
		{
			switch (requestCode)
			{
			case REQUEST_COUNTRY_CODE:
				CountryBean countryBean = (CountryBean) data.getSerializableExtra("country");
				String countryName = countryBean.getCountryName();
				int countryBeanId = countryBean.getId();
				// The country code is looked up in CountryId.COUNTRY_ID_CODE by the bean's id,
				// while the display name is stored separately for the text view and the bean.
				String countryCode = CountryId.COUNTRY_ID_CODE.get(countryBeanId);
				saveDataBean.setCountryCode(countryCode);
				countryText.setText(countryName);
				saveDataBean.setCountry(countryName);
				break;
			case REQUEST_CREDITCARD_CODE:
				// The field is replaced even when no card bean comes back, but the name label
				// changes only for a non-null bean.
				selectCreditCardBean = (CreditCardBean) data.getSerializableExtra("creditCardBean");
				if(selectCreditCardBean!= null)
				{
					creditName.setText(selectCreditCardBean.getName());
				}
				break;
			default:
				break;
			}
		
		}
		// super runs for every result, cancelled ones included.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void showToast(String str)
	{
		// sPleaseInputSSS is a pattern whose placeholder receives the field label, producing one
		// prompt shape for every missing field.
		String promptStr = mContext.getString(com.common.utils.R.string.sPleaseInputSSS);
		String format = String.format(promptStr,str);
		Tools.showToast(format);
	}
	
	private void checkOutViator()
	{
		// Taps during an active booking are ignored; the callback below clears the flag again.
		if( !isBooking)
		{
			// Records a fixed event id through StaticRecordLogic before the request starts.
			StaticRecordLogic.getInstance().addRecord(100000019);
			DialogShowLogic.showDialog(CreditCardPayActivity.this, getString(com.common.utils.R.string.sLoading), true);
			isBooking = true;
			// The callback clears isBooking and the loading dialog before reacting. Success
			// returns RESULT_OK with no data and closes the screen; failure keeps the form open so
			// the user can retry.
			bookCalculateprice(checkOutBean, new CheckOutActivity.CheckOutResultCallBack()
			{
				@Override
				public void result(boolean isSuccess,NewOrderBean bean)
				{
					isBooking = false;
					DialogShowLogic.dimissDialog();
					if(isSuccess)
					{
						Tools.showToast(com.common.utils.R.string.sSuccessPayment);
						setResult(RESULT_OK, null);
						finish();
					}
					else
					{
						Tools.showToast(com.common.utils.R.string.sFailed);
					}
				}	
			});
		}
	}
	
	/**
	 * Chains two requests: a price calculation built from the cart's band counts, then a booking
	 * whose travellers are named by matching guests to age bands. Every failure path, including
	 * parse errors and a missing itinerary, ends in callBack.result(false, null).
	 */
	private void bookCalculateprice(final CheckOutBean bean,final CheckOutActivity.CheckOutResultCallBack callBack)
	{
		// The copy keeps the checkout bean's guest list intact while matched guests are removed
		// below. A null list stays null.
		guestList = bean.getGuestList() == null ? null : new ArrayList<GuestInfoBean>(bean.getGuestList());
		questionMap = bean.getQuestionMap();
		
		// Keys are age band ids and each value carries a count of travellers in that band.
		Map<Long, ViatorCartBean>  bandMap = bean.getViatorCartBeanMap();
		final ViatorBookerBean viatorBookerBean = new ViatorBookerBean();
		viatorBookerBean.setFirstname(saveDataBean.getFirstName());
		viatorBookerBean.setSurname(saveDataBean.getLastName());
		viatorBookerBean.setEmail(bean.getEmail());
		viatorBookerBean.setHomePhone(bean.getPhone());
		
      final ViatorPayDetailBean viatorPayDetailBean = new ViatorPayDetailBean();
	  viatorPayDetailBean.setCcaddressCountryId(saveDataBean.getCountryCode());
	  viatorPayDetailBean.setCcadditionalDigits(saveDataBean.getCcv());
	  // The expiry is sent as saveDataBean's month and year joined by a slash, not as the raw
	  // yyyy-MM text.
	  viatorPayDetailBean.setCcexpire(saveDataBean.getExpiryMonth()+"/"+saveDataBean.getExpiryYear());
	  viatorPayDetailBean.setCcname(saveDataBean.getFirstName()+" "+saveDataBean.getLastName());
	  viatorPayDetailBean.setCcnumber(saveDataBean.getCreditCard());
	  viatorPayDetailBean.setCctype(saveDataBean.getCardBean().getCode());
	  
	  List<Traveller> travellers = new ArrayList<>();
	  CalculateItem item = new CalculateItem();
	  List<CalculateItem> calculateItemList = new ArrayList<>();
	  Set<Long> bandIds = bandMap.keySet();
	  // Adds one Traveller per unit of each band's count. For example, band 1 with count 2 and
	  // band 3 with count 1 give three travellers with band ids 1, 1 and 3.
	  for(long bandId : bandIds)
	  {
		  ViatorCartBean viatorCartBean = bandMap.get(bandId);
		  for(int i = 0 ; i< viatorCartBean.getCount(); i++)
		  {
			  Traveller traveller = new Traveller();
			  traveller.bandId = bandId;
			  travellers.add(traveller);
		  }
	  }
	  item.travellers = travellers;
	  item.tourGradeCode = bean.getRoomTypeCode();
	  item.productCode = bean.getProductCode();
	  String timeStr = DateUtils.getTimeStr(bean.getTravelDate(),"yyyy-MM-dd");
	  item.travelDate = timeStr;
	  // A single calculate item carries every traveller for the chosen product, grade and date.
	  calculateItemList.add(item);
	 HttpServicesImp.getInstance().bookCalculateprice(calculateItemList, new HttpServicesImp.HttpRequestCallBack()
	 {
		
		
		@Override
		public void onSuccess(String result,boolean isSuccess)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.optString("code");
				// Only code "200" proceeds. The response field holds JSON as a string, so it is
				// parsed a second time before data.itinerary is mapped with Gson.
				if(TextUtils.equals("200", code))
				{
					String response = jsonObject.getString("response");
					JSONObject response2 = new JSONObject(response);
					JSONObject data = response2.getJSONObject("data");
					JSONObject itinerary = data.getJSONObject("itinerary");
					Gson gson = new Gson();
					ViatorCalculateBean viatorCalculateBean = gson.fromJson(itinerary.toString(), ViatorCalculateBean.class);
					if(viatorCalculateBean != null)
					{
						List<ViatorItemBean> mList = new ArrayList<>();
						// Each item summary in the itinerary becomes one booking item.
						for (int i = 0; i < viatorCalculateBean.getItemSummaries().size(); i++)
						{
							ViatorCalculateItem viatorCalculateItem = viatorCalculateBean.getItemSummaries().get(i);
							ViatorItemBean viatorAddNewItemBean = new ViatorItemBean();
							// The language defaults to the hotel locale and is overridden below
							// when the checkout has a selected language service.
							viatorAddNewItemBean.setLanguageOptionCode(Tools.getHotelLocale());
							viatorAddNewItemBean.setProductCode(viatorCalculateItem.getProductCode());
							viatorAddNewItemBean.setSpecialReservation(false);
							if (!TextUtils.isEmpty(checkOutBean.getSelectLangService()))
							{
								viatorAddNewItemBean.setLanguageOptionCode(checkOutBean.getSelectLangService());
							}
							viatorAddNewItemBean.setTravelDate(viatorCalculateItem.getTravelDate());
							// An empty grade code from the calculation is replaced by "DEFAULT".
							if (!TextUtils.isEmpty(viatorCalculateItem.getTourGradeCode()))
							{
								viatorAddNewItemBean.setTourGradeCode(viatorCalculateItem.getTourGradeCode());
							} else
							{
								viatorAddNewItemBean.setTourGradeCode("DEFAULT");
							}
							List<ViatorTraveller> viatorTravellers = new ArrayList<ViatorTraveller>();
							// Each traveller slot of each age band takes the first remaining guest
							// with the same band id, and that guest is removed, so no guest fills
							// two slots. A slot with no matching guest adds no traveller. For
							// example, two adult slots with guests [A adult, B child, C adult]
							// take A, then C.
							for (int j = 0; j < viatorCalculateItem.getTravellerAgeBands().size(); j++)
							{
								TravellerAgeBandsBean travellerAgeBandsBean = viatorCalculateItem.getTravellerAgeBands().get(j);
								for (int m = 0; m < travellerAgeBandsBean.getCount(); m++) 
								{
								    long ageBandId = travellerAgeBandsBean.getAgeBandId();

									for (int k = 0; k < guestList.size(); k++)
									{
										GuestInfoBean guestInfoBean = guestList.get(k);
										if(ageBandId != guestInfoBean.getBandId())
										{
											continue;
										}
										ViatorTraveller viatorTraveller = new ViatorTraveller();
										viatorTraveller.setBandId(travellerAgeBandsBean.getAgeBandId());
										viatorTraveller.setFirstname(guestInfoBean.getFirstName());
										viatorTraveller.setSurname(guestInfoBean.getLastName());
										// The lead flag needs an Adult or adult band and a guest
										// at index 0 of the list as it stands now. In the example
										// above, A is lead, but C sits at index 1 of [B, C] and is
										// not.
										if ((TextUtils.equals(travellerAgeBandsBean.getDescription(), "Adult") || TextUtils
												.equals(travellerAgeBandsBean.getDescription(), "adult")) && k == 0)
										{
											viatorTraveller.setLeadTraveller(true);
										}
										guestList.remove(k);
										viatorTravellers.add(viatorTraveller);
										// each traveller slot takes only the first matching guest
										break;
									}
								}
							}
							viatorAddNewItemBean.setTravellers(viatorTravellers);
							// Every booking item gets the full set of answers from questionMap,
							// each paired with its question id.
							if (questionMap.size() != 0) 
							{
								List<VaitorBookingQuestionAnswer> bookingQuestionAnswers = new ArrayList<VaitorBookingQuestionAnswer>();
								Set<Integer> ids = questionMap.keySet();
								for (int id : ids)
								{
									ViatorBookingQuestions bookingQuestions = questionMap.get(id);
									VaitorBookingQuestionAnswer bookingQuestionAnswer = new VaitorBookingQuestionAnswer();

									bookingQuestionAnswer.setAnswer(bookingQuestions.getAnswer());
									bookingQuestionAnswer.setQuestionId(bookingQuestions.getQuestionId());
									bookingQuestionAnswers.add(bookingQuestionAnswer);
								}
								viatorAddNewItemBean.setBookingQuestionAnswers(bookingQuestionAnswers);

							}
							// A pickup point is attached only when hotel pickup was chosen at
							// checkout.
							if (bean.isHotelPickup())
							{
								viatorAddNewItemBean.setPickupPoint(bean.getSelectHotel());
							}
							mList.add(viatorAddNewItemBean);
						}
						
						// Sends the booker and payment details built earlier together with the
						// assembled items.
						HttpServicesImp.getInstance().bookTourgrades(viatorBookerBean, viatorPayDetailBean, mList, new HttpServicesImp.HttpRequestCallBack()
						{
							
							@Override
							public void onSuccess(String result,boolean isSuccess)
							{
								try
								{
									JSONObject jsonObject = new JSONObject(result);
									String code = jsonObject.optString("code");
									// Only code "200" counts as booked. Any other code or a JSON
									// error falls through to the failure report below.
									if (code.equals("200"))
									{
										callBack.result(true,null);
										StaticRecordLogic.getInstance().addRecord(100000020);
										return;
									}
								} catch (JSONException e)
								{
									e.printStackTrace();
								}
								
								callBack.result(false,null);
								StaticRecordLogic.getInstance().addRecord(100000021);
							}
							
							@Override
							public void onFailure(HttpException exception, String result)
							{
								Debuglog.i("@@@!!!", result);
								callBack.result(false,null);
								StaticRecordLogic.getInstance().addRecord(100000021);
							}
						});
						// Returns so that the shared failure handling at the end runs only when
						// the itinerary is missing or an exception is thrown.
						return;
					}
					else
					{
						Debuglog.i("dd", "dd");
					}					
				}
				else
				{
					// A non-200 calculation code reports failure at once, without the debug log.
					StaticRecordLogic.getInstance().addRecord(100000021);
					callBack.result(false,null);
					return;
				}
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Reached when Gson yields no itinerary or any exception is thrown while parsing or
			// building the items.
			Debuglog.i("!!!", result);
			callBack.result(false,null);
			StaticRecordLogic.getInstance().addRecord(100000021);
		}
		
		@Override
		public void onFailure(HttpException exception, String result)
		{
			// A transport failure of the calculation request reports failure with the same event
			// as the other failure paths.
			callBack.result(false,null);	
			StaticRecordLogic.getInstance().addRecord(100000021);
		}
	 });
	  
	}
	
	private void checkOutHotel()
	{
		// The reservation and address are built from saveDataBean and the checkout contact details
		// on every call, even when the isBooking guard then skips the request.
		ReservationInfo reservationInfo = new ReservationInfo();
		reservationInfo.setFirstName(saveDataBean.getFirstName());
		// Expiration month and year come from saveDataBean's expiry getters rather than the raw
		// yyyy-MM text.
		reservationInfo.setCreditCardExpirationMonth(saveDataBean.getExpiryMonth());
		reservationInfo.setCreditCardExpirationYear(saveDataBean.getExpiryYear());
		reservationInfo.setCreditCardIdentifier(saveDataBean.getCcv());
		reservationInfo.setCreditCardNumber(saveDataBean.getCreditCard());
		reservationInfo.setCreditCardType(saveDataBean.getCardBean().getCode());
		reservationInfo.setEmail(checkOutBean.getEmail());
		reservationInfo.setHomePhone(checkOutBean.getPhone());
		reservationInfo.setLastName(saveDataBean.getLastName());
		AddressInfoBean addressInfoBean = new AddressInfoBean();
		addressInfoBean.setAddress1(saveDataBean.getAddress());
		addressInfoBean.setCity(saveDataBean.getCity());
		addressInfoBean.setCountryCode(saveDataBean.getCountryCode());
		addressInfoBean.setStateProvinceCode(saveDataBean.getProvinceCode());
		addressInfoBean.setPostalCode(saveDataBean.getPostCode());
		if(!isBooking)
		{
			isBooking = true;
			StaticRecordLogic.getInstance().addRecord(100000016);
			DialogShowLogic.showDialog(CreditCardPayActivity.this, getString(com.common.utils.R.string.sLoading), true);
			// HotelLogic performs the booking. The callback mirrors the tour path, clearing
			// isBooking and the dialog before reacting.
			HotelLogic.getInstance().bookHotel(checkOutBean, reservationInfo, addressInfoBean, new HotelLogic.HotelBookCallBack()
			{
				
				@Override
				public void result(boolean isSuccess, String error)
				{
					isBooking = false;
					DialogShowLogic.dimissDialog();
					// Success records its event, returns RESULT_OK and closes the screen. Failure
					// records a different event and leaves the form for another try.
					if(isSuccess)
					{
						StaticRecordLogic.getInstance().addRecord(100000017);
						Tools.showToast(com.common.utils.R.string.sSuccessPayment);
						setResult(RESULT_OK);
						finish();
					}else
					{
						Tools.showToast(com.common.utils.R.string.sFailed);
						StaticRecordLogic.getInstance().addRecord(100000018);
					}
				}
			});
		}

	}
}
