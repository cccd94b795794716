/*
 * Lets the user build up to three lists of option values and set a price, discount and stock for
 * every combination of those values. initData seeds the three lists from the size_desc of each
 * ProductDetail passed in the "productDetails" extra, splitting each one on ";". Adding, editing
 * or removing an option in a header grid calls forData. forData rebuilds the combined level
 * strings and syncs the shared row list that the ListView adapter shows. On send, the rows are
 * checked and then either returned as the activity result, when the intent carried
 * "productDetails", or posted as a MultiplePriceEvent on the EventBus.
 */
package com.synoria.taxi.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.map.BaseActivity;
import com.synoria.taxi.bean.MultiplePriceEvent;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CustomGridView;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MultiplePriceActivity extends BaseActivity implements View.OnClickListener {
	private ListView 		lv_multiple;
	private MultiplePriceAdapter multiplePriceAdapter;
	private Intent intent;
	private View headerView;
	private TextView sLevelTip;
	private TextView txt_level1, txt_level2, txt_level3, send_btn;
	private CustomGridView gv_level1, gv_level2, gv_level3;
	private EditTextAdapter adapter1, adapter2, adapter3;
	/**
	 * Captured at construction; both inner adapters use it to inflate their item layouts.
	 */
	private Context context =this;
	/**
	 * Scratch reference for each row that forData creates.
	 */
	private ProductDetail p;
	/**
	 * While true, MultiplePriceAdapter.getView does not move focus, so rebuilding price rows does
	 * not take focus from an option being typed. It is set when an add button is pressed or an
	 * option field gains focus, and cleared when an option field loses focus.
	 */
	private boolean isClearFoucus;
	/**
	 * ets1, ets2 and ets3 hold the option values of levels one to three in order. Each list is
	 * shared with its grid's EditTextAdapter, which edits it in place.
	 */
	private List<String> ets1 = new ArrayList<String>();
	private List<String> ets2 = new ArrayList<String>();
	private List<String> ets3 = new ArrayList<String>();
	/**
	 * Rows shown in the ListView and sent back. initData replaces this with the intent's list,
	 * which is null when the extra is absent.
	 */
	private List<ProductDetail> list = new ArrayList<ProductDetail>();
	/**
	 * Combined strings from the latest forData run. oldLevels is filled and cleared within a
	 * single forData call.
	 */
	private List<String> levels = new ArrayList<String>();
	private List<String> oldLevels = new ArrayList<String>();
	/**
	 * Called when the activity is first created. 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_price);
		// initData fills ets1 to ets3 and list before initView hands those lists to the adapters.
		initData();		
		initView();
	}

	private void initView() {
		//标题显示
		TextView topTitle = (TextView) findViewById(com.common.utils.R.id.top_bar_title);
		topTitle.setText(com.common.utils.R.string.sPriceAndOption);
		lv_multiple = (ListView) findViewById(R.id.lv_multiple);
		sLevelTip = (TextView) findViewById(R.id.sLevelTip);
		// Header holding the three option grids and their add buttons. It scrolls with the price
		// rows.
		headerView = LayoutInflater.from(context).inflate(R.layout.product_multiple_option, null);
		multiplePriceAdapter = new MultiplePriceAdapter();
		lv_multiple.setAdapter(multiplePriceAdapter);
		lv_multiple.addHeaderView(headerView);
		txt_level1 = (TextView) headerView.findViewById(R.id.txt_level1);
		txt_level2 = (TextView) headerView.findViewById(R.id.txt_level2);
		txt_level3 = (TextView) headerView.findViewById(R.id.txt_level3);
		txt_level1.setText(getString(com.common.utils.R.string.sOption)+" 1");
		txt_level2.setText(getString(com.common.utils.R.string.sOption)+" 2");
		txt_level3.setText(getString(com.common.utils.R.string.sOption)+" 3");
		gv_level1 = (CustomGridView)headerView.findViewById(R.id.gv_level1);
		// The tag string tells EditTextAdapter.getCount which grid to show or hide.
		adapter1 = new EditTextAdapter(context, ets1, "gv_level1");
		gv_level1.setAdapter(adapter1);
		gv_level2 = (CustomGridView)headerView.findViewById(R.id.gv_level2);
		adapter2 = new EditTextAdapter(context, ets2, "gv_level2");
		gv_level2.setAdapter(adapter2);
		gv_level3 = (CustomGridView)headerView.findViewById(R.id.gv_level3);
		adapter3 = new EditTextAdapter(context, ets3, "gv_level3");
		gv_level3.setAdapter(adapter3);
		send_btn = (TextView) findViewById(com.common.utils.R.id.send_btn);
		send_btn.setVisibility(View.VISIBLE);
		clickListener();
	}
	
	private void initData(){
		intent = getIntent();
		// Null when the extra is absent; onClick and getCount check for that.
		list = (List<ProductDetail>) intent.getSerializableExtra("productDetails");
		if (null != list) {
			String[] ets = null;
			for (int i = 0; i < list.size(); i++) {
				// Position in the ";"-split text decides the level. For example, "Red;L" adds
				// "Red" to ets1 and "L" to ets2. Parts past the third are ignored, and contains
				// skips duplicate values.
				ets = list.get(i).getSize_desc().split(";");
				for (int j = 0; j < ets.length; j++) {
					if (j == 0 && !ets1.contains(ets[j])) {
						ets1.add(ets[j]);
					}
					if (j == 1 && !ets2.contains(ets[j])) {
						ets2.add(ets[j]);
					}
					if (j == 2 && !ets3.contains(ets[j])) {
						ets3.add(ets[j]);
					}
				}
			}
		}
	}
	
	private void clickListener() {
		headerView.findViewById(R.id.level1_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tests the combination count as it would be after this add, so the limit is
				// checked before the list grows.
				if (isMaxLength("ets1")) {
					Tools.showToast(com.common.utils.R.string.sOptionMaximum);
				}else {
					isClearFoucus = true;
					// Only one blank option may exist at a time; the user must fill it before
					// adding another. A blank entry produces no level, so forData is not called
					// here.
					if (!ets1.contains("")) {
						ets1.add("");
						adapter1.notifyDataSetChanged();
					} else
						Tools.showToast(com.common.utils.R.string.sOptionNotEmpty);
				}
			}
		});
		headerView.findViewById(R.id.level2_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMaxLength("ets2")) {
					Tools.showToast(com.common.utils.R.string.sOptionMaximum);
				}else {
					isClearFoucus = true;
					if (!ets2.contains("")) {
						ets2.add("");
						adapter2.notifyDataSetChanged();
					} else
						Tools.showToast(com.common.utils.R.string.sOptionNotEmpty);
				}
			}
		});
		headerView.findViewById(R.id.level3_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isMaxLength("ets3")) {
					Tools.showToast(com.common.utils.R.string.sOptionMaximum);
				}else {
					isClearFoucus = true;
					if (!ets3.contains("")) {
						ets3.add("");
						adapter3.notifyDataSetChanged();
					} else {
						Tools.showToast(com.common.utils.R.string.sOptionNotEmpty);
					}
				}
			}
		});
		send_btn.setOnClickListener(this);
	}
	
	/** 
	 * forData(根据属性的不同，将省在list中，并刷新listView(所有的数据全在list))
	 */
	private void forData(List<String> ets1, List<String> ets2, List<String> ets3) {
	
		// Builds every combination across the three lists, counting an empty list as size 1 so it
		// does not zero the product.
		levels.clear();
		StringBuffer sb = new StringBuffer();
		int ets1Size = ets1.size();
		int ets2Size = ets2.size();
		int ets3Size = ets3.size();
		// Example: ets1=[Red,Blue], ets2=[], ets3=[S,M] loops 2×1×2 and yields Red;S, Red;M,
		// Blue;S and Blue;M.
		if (ets1Size == 0) {
			ets1Size = 1;
		}
		if (ets2Size == 0) {
			ets2Size = 1;
		}
		if (ets3Size == 0) {
			ets3Size = 1;
		}
		for (int x = 0; x < ets1Size; x++) {
			for (int y = 0; y < ets2Size; y++) {
				for (int z = 0; z < ets3Size; z++) {
					sb.delete(0, sb.length());
					// Blank values are skipped. A trailing ";" left when the third value is
					// missing is stripped below, so "Red;" becomes "Red". When all three parts are
					// blank, no level is added.
					if (ets1.size() != 0 && !ets1.get(x).equals("")) {
						sb.append(ets1.get(x) + ";");
					}
					if (ets2.size() != 0 && !ets2.get(y).equals("")) {
						sb.append(ets2.get(y) + ";");
					}
					if (ets3.size() != 0 && !ets3.get(z).equals("")) {
						sb.append(ets3.get(z));
					}
					if (sb.toString().endsWith(";")) {
						sb.deleteCharAt(sb.length() - 1);
					}
					if (!sb.toString().isEmpty()) {
						levels.add(sb.toString());
					}
				}
			}
		}
		// Created here when no extra was passed, so that rows can be added.
		if (list == null) {
			list = new ArrayList<ProductDetail>();
		}
		// First build: one new row per level, with only size_desc set.
		if (list.size() == 0) {
			for (int i = 0; i < levels.size(); i++) {
				p = new ProductDetail();
				p.setSize_desc(levels.get(i));
				list.add(p);
			}
		} else {
			// Otherwise rows are matched by their exact size_desc text. Rows whose text is no
			// longer a level are removed, and levels without a row get a new one. Surviving rows
			// keep their price, discount and stock.
			for (int i = 0; i < list.size(); i++) {
				oldLevels.add(list.get(i).getSize_desc());
			}
			for (int i = 0; i < oldLevels.size(); i++) {
				if (!levels.contains(oldLevels.get(i))) {
					for (int j = 0; j < list.size(); j++) {
						if (list.get(j).getSize_desc().equals(oldLevels.get(i))) {
							list.remove(j);
						}
					}
				}
			}
			for (int i = 0; i < levels.size(); i++) {
				if (!oldLevels.contains(levels.get(i))) {
					p = new ProductDetail();
					p.setSize_desc(levels.get(i));
					list.add(p);
				}
			}
		}
		// Cleared so the next call compares against fresh data.
		oldLevels.clear();
		// The refresh reruns getCount, which also toggles sLevelTip.
		multiplePriceAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * Description:				点击事件
	 *					
	 * @param v
	 *
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.common.utils.R.id.send_btn:
				// A null list means no rows were passed in or built, so the screen closes without
				// a result.
				if(list == null)
				{
					finish();
					break;
				}
				// At least two rows are required; zero or one shows sOptionMinimum.
				if (list.size() > 1) {
					// Every row needs a price above zero, and the rows together need some stock, so
					// a first row with zero count passes when later rows have stock.
					int sum = 0;
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).getPrice()<=0) {
							Tools.showToast(com.common.utils.R.string.sPriceNotEmpty);
							return;
						}
						sum += list.get(i).getCount();
					}
					if (sum <= 0) {
						Tools.showToast(com.common.utils.R.string.sInputQuantity);
						return;
					}
					// When the caller passed rows in the extra, they are returned as the result on
					// that same intent. Otherwise they go out as an EventBus event.
					if(intent.hasExtra("productDetails")){
						intent.putExtra("productDetails", (Serializable)list);
						setResult(RESULT_OK, intent);
						finish();
					}
					else
					{
						EventBus.getDefault().post(new MultiplePriceEvent(list));
						finish();						
					}
				}
				else 
					Tools.showToast(com.common.utils.R.string.sOptionMinimum);
				break;
			default:
				break;
		}
	}
	
	/**
	 * true:超出最大值50
	 * false:没有超出最大值50
	 */
	public boolean isMaxLength(String type) {
		int x = ets1.size();
		if (x==0) {
			x=1;
		}
		if (type.equals("ets1")) {
			x++;
		}
		int y = ets2.size();
		if (y==0) {
			y=1;
		}
		if (type.equals("ets2")) {
			y++;
		}
		int z = ets3.size();
		if (z==0) {
			z=1;
		}
		if (type.equals("ets3")) {
			z++;
		}
		if ((x*y*z)>50) {
			return true;
		}
		return false;
	}
	
	

	/**
	 * Shows one row per entry of list. Each row's price, discount and stock fields write straight
	 * into that row's ProductDetail.
	 */
	public class MultiplePriceAdapter extends BaseAdapter {
		/**
		 * Records which field (1 price, 2 discount, 3 stock) in which row was last tapped, so
		 * getView can put focus back there after a refresh.
		 */
		private int et_type;
		private int index;
		public MultiplePriceAdapter() {
			super();
		}
		public int getCount() {
			if (list != null) {
				if (list.size() > 0) {
					// Hides the empty-state tip when there are rows and shows it when list is
					// empty; a null list leaves it unchanged.
					sLevelTip.setVisibility(View.GONE);
				}else {
					sLevelTip.setVisibility(View.VISIBLE);
				}
			}
			return list != null?list.size():0;
		}

		public ProductDetail getItem(int pos) {
			return list.get(pos);
		}

		public long getItemId(int pos) {
			return 0;
		}

		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder = null;
			if (true) {
				holder = new ViewHolder();
				// A fresh row view is inflated on each call, so watchers attached for an earlier
				// position never stay on it.
				convertView = LayoutInflater.from(context).inflate(R.layout.product_multiple_item, null);
				holder.level = (TextView) convertView.findViewById(R.id.txt_level);
				holder.price = (EditText) convertView.findViewById(R.id.et_price);
				holder.currencyText = (TextView) convertView.findViewById(R.id.currency_text);
				Tools.setPricePoint(holder.price);
				holder.discount = (EditText) convertView.findViewById(R.id.et_discount);
				holder.stock =(EditText) convertView.findViewById(R.id.et_stock);
				convertView.setTag(holder);
				parent.setTag(holder.discount);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String showUnit = Tools.getShowUnit();
			holder.currencyText.setText(showUnit);

			final ProductDetail bean = this.getItem(position);
			String level = bean.getSize_desc();
			if (level != null && !level.equals("")) {
				holder.level.setText(level);
			}
			float price = bean.getPrice();
			// Zero price and zero stock are left blank rather than shown as "0".
			if (price != 0) {
				String sPrice = String.format("%.2f", price);
				holder.price.setText(sPrice);
			}
			// Discount is stored as 100 minus the entered value. A stored 80 displays "20", and
			// entering 20 stores 80.
			int discount = 100 - bean.getDiscount();
			if (discount != 0) {
				holder.discount.setText(discount + "");
			}
			int stock = bean.getCount();
			if (stock != 0) {
				holder.stock.setText(stock + "");
			}

			holder.price.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					// Unparseable text keeps the previous price. An empty field sets 0, which the
					// send check rejects.
					if (s.toString().length() > 0) {
						try {
							float price = Float.parseFloat(s.toString());
							bean.setPrice(price);
						} catch (Exception e) {

						}
					}else {
						bean.setPrice(0);
					}

				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});

			holder.discount.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					if (s.toString().length() > 0) {
						try {
							int i_discount = Integer.parseInt(s.toString());
							// Values above 99 are cleared. Clearing fires this watcher again with
							// empty text, which stores 100.
							if (i_discount > 99) {
								Tools.showToast(com.common.utils.R.string.sAlertInputDiscount);
								s.clear();
							}else {
								bean.setDiscount(100 - i_discount);
							}
						} catch (Exception e) {
						}
					} else {
						bean.setDiscount(100);
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
			
			holder.stock.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					if (s.toString().length() > 0) {
						// Text that does not parse as an int keeps the previous count.
						try {
							bean.setCount(Integer.parseInt(s.toString()));
						} catch (Exception e) {
						}
					} else {
						bean.setCount(0);
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
			
			holder.price.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns false so the EditText still handles the touch and takes focus.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = position;
						et_type = 1;
					}
					return false;
				}
			});
			
			holder.discount.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = position;
						et_type = 2;
					}
					return false;
				}
			});
			
			holder.stock.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = position;
						et_type = 3;
					}
					return false;
				}
			});
			
			// Unless an option field holds focus, the last-tapped field regains focus on its row
			// after a refresh, with the cursor at the end. The same field on other rows loses
			// focus.
			if (!isClearFoucus) {
				switch (et_type) {
				case 1:
					holder.price.clearFocus();
					if (index != -1 && index == position) {
						holder.price.requestFocus();
						holder.price.setSelection(holder.price.getText().length());
					}
					break;
				case 2:
					holder.discount.clearFocus();
					if (index != -1 && index == position) {
						holder.discount.requestFocus();
						holder.discount.setSelection(holder.discount.getText().length());
					}
					break;
				case 3:
					holder.stock.clearFocus();
					if (index != -1 && index == position) {
						holder.stock.requestFocus();
						holder.stock.setSelection(holder.stock.getText().length());
					}
					break;
				default:
					break;
				}
			}
			// Writes the same bean object back to its position.
			list.set(position, bean);
			return convertView;
		}

		public class ViewHolder {
			TextView level;
			EditText price;
			TextView currencyText;
			EditText discount;
			EditText stock;
		}
	}
	/**
	 * Shows one editable field with a remove button per entry of its list. Edits and removals
	 * write into the shared list and rerun forData on all three lists.
	 */
	class EditTextAdapter extends BaseAdapter {
		private List<String> ets;
		private String gv;
		public EditTextAdapter(Context context, List<String> ets, String gv) {
			super();
			this.ets = ets;
			this.gv = gv;
		}
		
		@Override
		public int getCount() {
			// Hides this adapter's grid when its list is empty and shows it otherwise; the gv tag
			// selects the grid.
			if (ets.size()>0) {
				if (gv.equals("gv_level1")) {
					gv_level1.setVisibility(View.VISIBLE);
				}
				if (gv.equals("gv_level2")) {
					gv_level2.setVisibility(View.VISIBLE);
				}
				if (gv.equals("gv_level3")) {
					gv_level3.setVisibility(View.VISIBLE);
				}
			}else {
				if (gv.equals("gv_level1")) {
					gv_level1.setVisibility(View.GONE);
				}
				if (gv.equals("gv_level2")) {
					gv_level2.setVisibility(View.GONE);
				}
				if (gv.equals("gv_level3")) {
					gv_level3.setVisibility(View.GONE);
				}
			}
			return ets.size();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public String getItem(int position) {
			return ets.get(position);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(context).inflate(R.layout.cancel_edittext, null);
			ImageView button = (ImageView) convertView.findViewById(R.id.et_cancel);
			EditText et = (EditText) convertView.findViewById(R.id.et);
			et.setHint(getString(com.common.utils.R.string.sOption));
			// The text is set before the watcher is attached, so filling the field does not
			// trigger forData.
			et.setText(ets.get(position));
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removing shifts later entries down. The refresh rebinds positions, and
					// forData drops rows for combinations that used this value.
					ets.remove(position);
					notifyDataSetChanged();
					forData(ets1, ets2, ets3);
				}
			});

			
			et.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					try {
						// An exception from set is swallowed, and forData still runs.
						ets.set(position, s.toString());
					} catch (Exception e) {
					}
					// Runs on every keystroke. Because rows match by full text, renaming an option
					// replaces its rows with new blank ones.
					forData(ets1, ets2, ets3);
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
			
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Keeps isClearFoucus true only while an option field has focus.
					if (hasFocus) {
						isClearFoucus = true;
					}else {
						isClearFoucus = false;
					}
				}
			});

			if (ets.get(position) != null) {
				et.setText(ets.get(position));
			}
			return convertView;
		}
	}

}
