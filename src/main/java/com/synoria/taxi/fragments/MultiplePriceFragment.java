/*
 * Edits a list of ProductDetail price options, each with a price, a discount and a description,
 * shown in a CustomListView. The list comes from the "productDetails" argument; with no arguments
 * it starts with one empty entry, and the add button appends more. OptionAdapter holds the same
 * list object, and each row's text watchers write straight into that row's ProductDetail, so the
 * list follows what is typed. Discounts from the arguments are turned into 100 minus their value
 * once, and the "discountInverted" flag keeps a recreated view from converting them again.
 */
package com.synoria.taxi.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoria.taxi.bean.ProductDetail;
import com.synoria.trip.R;
import com.synoria.utils.Tools;
import com.synoria.views.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class MultiplePriceFragment extends Fragment{
    private CustomListView lv_option;
    /**
     * True only when the fragment has no arguments; initView then adds one empty option.
     */
    private boolean isDefault;
    private OptionAdapter adapter;
    /**
     * Shared with OptionAdapter; replaced by the argument list when arguments exist.
     */
    private List<ProductDetail> productDetails=new ArrayList<ProductDetail>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_multiple_price, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            productDetails = (List<ProductDetail>) bundle.getSerializable("productDetails");
            // A stored discount of 20 is shown as 80. The flag is written into the arguments
            // bundle itself, so a later onCreateView on the same fragment skips the loop.
            if (!bundle.getBoolean("discountInverted")) {
                for (int i = 0; i < productDetails.size(); i++) {
                    productDetails.get(i).setDiscount(100 - productDetails.get(i).getDiscount());
                    productDetails.set(i, productDetails.get(i));
                }
                bundle.putBoolean("discountInverted", true);
            }
        } else {
            isDefault=true;
        }
        initView(rootView);
        return rootView;
    }

    private void initView(View rootView) {
        lv_option=(CustomListView) rootView.findViewById(R.id.lv_option);
        if (isDefault) {
            // With arguments present nothing is added here, so an empty argument list shows no
            // rows.
            productDetails.add(new ProductDetail());
        }
        adapter=new OptionAdapter(getActivity(), productDetails);
        lv_option.setAdapter(adapter);
        clickListener(rootView);
    }


    private void clickListener(View rootView) {
        rootView.findViewById(R.id.add_newoption).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                productDetails.add(new ProductDetail());
                // The adapter shares this list, so notifying it is enough to show the new empty
                // row.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * getView inflates a new row on every call, so the watchers attached in one call only see that
     * row's fields.
     */
    class OptionAdapter extends BaseAdapter{
        private List<ProductDetail> productDetails;

        public OptionAdapter(Context context,List<ProductDetail> productDetails){
            this.productDetails=productDetails;
        }

        @Override
        public int getCount() {
            return productDetails.size();
        }

        @Override
        public ProductDetail getItem(int position) {
            return productDetails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view= LayoutInflater.from(getActivity()).inflate(R.layout.multiple_price_option, null);
            ImageView option_delete=(ImageView) view.findViewById(R.id.option_delete);
            // The first row has no delete icon, so the entry at position 0 can't be removed from
            // the list.
            if (position==0) {
                option_delete.setVisibility(View.GONE);
            }
            TextView option = (TextView) view.findViewById(R.id.option);
            EditText et_price = (EditText) view.findViewById(R.id.et_price);
            Tools.setPricePoint(et_price);
            EditText et_discount = (EditText) view.findViewById(R.id.et_discount);
            Tools.setRegion(et_discount, 99, 0, getActivity());
            EditText et_option = (EditText) view.findViewById(R.id.et_option);

            final ProductDetail detail=productDetails.get(position);
            if (detail!=null) {
                // Zero values show as empty fields; a price of 12.5 is written with two decimals
                // as "12.50".
                if (detail.getPrice() == 0.0f) {
                    et_price.setText("");
                }else {
                    String sPrice = String.format("%.2f", detail.getPrice());
                    et_price.setText(sPrice);
                }
                if (detail.getDiscount() == 0) {
                    et_discount.setText("");
                }else {
                    et_discount.setText("" + detail.getDiscount());
                }
                if (detail.getSize_desc() == null) {
                    et_option.setText("");
                }else {
                    et_option.setText("" + detail.getSize_desc());
                }
            }
            // Labels count from 1, so position 0 reads as option 1; after a deletion the redraw
            // renumbers the rows below it.
            option.setText(getString(com.common.utils.R.string.sOption) + " " + (position+1));

            option_delete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Removes the index captured when the row was bound; notifyDataSetChanged then
                    // rebinds every row, so later rows get their new positions.
                    productDetails.remove(position);
                    notifyDataSetChanged();
                }
            });

            // Watchers are added after the fields are filled, so the setText calls above don't
            // write back into the detail.
            et_price.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text that fails Float.parseFloat, such as a lone ".", keeps the previous
                    // price; an emptied field sets the price to 0.
                    if (s.toString().length()>0) {
                        try {
                            detail.setPrice(Float.parseFloat(s.toString()));
                            productDetails.set(position, detail);
                        } catch (Exception e) {
                        }                        
                    } else {
                        detail.setPrice(0f);
                    }
                    
                }
            });

            et_discount.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.toString().length()>0) {
                        try {
                            // Text that fails Integer.parseInt keeps the previous discount;
                            // clearing the field sets 0, which getView then shows as empty.
                            detail.setDiscount(Integer.parseInt(s.toString()));
                            productDetails.set(position, detail);
                        } catch (Exception e) {
                        }
                    } else {
                        detail.setDiscount(0);
                    }
                }
            });

            et_option.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Stored on every change, so an emptied field holds an empty string, not null.
                    detail.setSize_desc(s.toString());
                    productDetails.set(position, detail);
                }
            });
            return view;
        }

    }
    
}
