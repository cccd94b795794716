/*
 * Fills a five-field form and a price-options row from an optional ProductInfoBean, and on save
 * builds the product back from the fields. A price lives either in priceEt, used only while
 * options is empty, or in the options list returned by MultiplePriceActivity; setOptions keeps the
 * list, the price field's visibility and the options label in step. Saving always yields at least
 * one ProductDetail, then either returns the product to the caller or, for the personal type,
 * sends it to the server and closes only when that request succeeds.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.taxi.bean.ProductDetail;
import com.synoria.taxi.bean.ProductInfoBean;
import com.synoria.utils.Bimp;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.ToJsonUtils;
import com.synoria.utils.Tools;
import com.lidroid.xutils.exception.HttpException;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one product of the user's own page: name, key words, description, link and either one price
 * or price options (MultiplePriceActivity). Opened
 * for a result ("productinfobean" to edit, or none for a new one), it hands the product back as
 * "productInfoBean" (with "position"); opened from the account ("type" personal), it adds the new
 * product to the user's page at once.
 */
public class ProductEditActivity extends BaseActivity implements View.OnClickListener {
    /** Online poi type of a user's own page. */
    private static final int POI_TYPE_PERSONAL = 3;
    private ProductInfoBean product;
    /**
     * Index of the product in the caller's list, handed back unchanged; 0 when not given.
     */
    private int position;
    /**
     * True only when type is personal; decides whether saving uploads the product or returns it.
     */
    private boolean isPersonal;
    private static final int REQUEST_OPTIONS = 1;
    private EditText nameEt, keyWordsEt, descriptionEt, urlEt, priceEt;
    private TextView optionsTv;
    /** Price options (size, price, stock) set in MultiplePriceActivity; empty for a single price. */
    private ArrayList<ProductDetail> options = new ArrayList<ProductDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.synoria.trip.R.layout.taxi_edit_form);
        Intent intent = getIntent();
        // Null means a new product, which is created only on save.
        product = (ProductInfoBean) intent.getSerializableExtra("productinfobean");
        position = intent.getIntExtra("position", 0);
        isPersonal = "personal".equals(intent.getStringExtra("type"));
        SetTitleText(R.string.sPriceAndOption);
        ((TextView) findViewById(com.synoria.trip.R.id.edit_label)).setText(R.string.sPleaseEnter);
        nameEt = field(com.synoria.trip.R.id.edit_first, R.string.sName);
        keyWordsEt = field(com.synoria.trip.R.id.edit_second, R.string.sCategories);
        descriptionEt = field(com.synoria.trip.R.id.edit_third, R.string.sInformation);
        urlEt = field(com.synoria.trip.R.id.edit_fourth, R.string.sViewStore);
        priceEt = field(com.synoria.trip.R.id.edit_fifth, R.string.sPriceAbout);
        optionsTv = (TextView) findViewById(com.synoria.trip.R.id.edit_options);
        optionsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent optionsIntent = new Intent(ProductEditActivity.this, MultiplePriceActivity.class);
                // The current options go along so the options screen starts from them.
                optionsIntent.putExtra("productDetails", ProductEditActivity.this.options);
                startActivityForResult(optionsIntent, REQUEST_OPTIONS);
            }
        });
        if (product != null) {
            nameEt.setText(product.getProductName());
            keyWordsEt.setText(product.getKeyWords());
            descriptionEt.setText(product.getDescription());
            urlEt.setText(product.getUrl());
            List<ProductDetail> details = product.getProductDetails();
            // A single detail with no size description is a plain price and goes into the price
            // field; any other list, even an empty one, becomes options. Example: one detail
            // priced 12.5 with no size shows 12.5 in the price field.
            if (details != null && details.size() == 1 && TextUtils.isEmpty(details.get(0).getSize_desc())) {
                priceEt.setText(String.valueOf(details.get(0).getPrice()));
            } else if (details != null) {
                setOptions(details);
            }
        }
        TextView saveBtn = (TextView) findViewById(R.id.send_btn);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setOnClickListener(this);
    }

    private void setOptions(List<ProductDetail> details) {
        // Kept as its own copy, so later changes to the passed list do not reach options.
        options = new ArrayList<ProductDetail>(details);
        // Example: three options hide the price field and label the row with (3); an empty list
        // shows the price field and the plain label.
        priceEt.setVisibility(options.isEmpty() ? View.VISIBLE : View.GONE);
        optionsTv.setText(getString(R.string.sPriceAndOption) + (options.isEmpty() ? "" : " (" + options.size() + ")"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_OPTIONS && resultCode == RESULT_OK && data != null) {
            // A null list from the options screen leaves the current options as they are.
            List<ProductDetail> details = (List<ProductDetail>) data.getSerializableExtra("productDetails");
            if (details != null) {
                setOptions(details);
            }
        }
    }

    private EditText field(int viewId, int hintId) {
        EditText editText = (EditText) findViewById(viewId);
        editText.setHint(hintId);
        return editText;
    }

    @Override
    public void onClick(View v) {
        String name = nameEt.getText().toString().trim();
        // The name is the only required text.
        if (name.length() == 0) {
            Tools.showToast(R.string.sAlertContentNotNull);
            return;
        }
        // Copied, so the product's details list and the options field stay separate objects.
        List<ProductDetail> details = new ArrayList<ProductDetail>(options);
        if (details.isEmpty()) {
            ProductDetail detail = new ProductDetail();
            try {
                // Without options the typed price must parse as a float; empty or non-numeric text
                // stops saving with a toast. Example: 9.90 becomes one detail with price 9.9 and
                // count 1.
                detail.setPrice(Float.parseFloat(priceEt.getText().toString().trim()));
            } catch (NumberFormatException e) {
                Tools.showToast(R.string.sPriceNotEmpty);
                return;
            }
            detail.setCount(1);
            details.add(detail);
        }
        if (product == null) {
            product = new ProductInfoBean();
        }
        product.setProductName(name);
        product.setKeyWords(keyWordsEt.getText().toString().trim());
        product.setDescription(descriptionEt.getText().toString().trim());
        product.setUrl(urlEt.getText().toString().trim());
        product.setProductDetails(details);
        // the pictures picked for it (the caller empties the shared pick list first), none yet sent
        if (product.getImages() == null) {
            product.setImages(new ArrayList(Bimp.tempSelectBitmap));
        }
        // An empty photo list stands for no online photos, so later readers of the product do not
        // meet null.
        if (product.getPhotos() == null) {
            product.setPhotos(new ArrayList<PhotoInfo>());
        }
        // Personal saves upload now and finish in the callback; otherwise the product goes back
        // with its position for the caller to store.
        if (isPersonal) {
            addToPage();
        } else {
            Intent data = new Intent();
            data.putExtra("productInfoBean", product);
            data.putExtra("position", position);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void addToPage() {
        // Progress dialog stays up until either callback dismisses it.
        DialogShowLogic.showDialog(this, getString(R.string.sProcessing), false);
        // Uses the user id with the personal poi type, an empty photo list, and the details turned
        // into JSON by ToJsonUtils.
        HttpServicesImp.getInstance().addOnlinePoiProduct(SettingUtil.getInstance().getUserId(), POI_TYPE_PERSONAL,
                product.getOrderNum(), product.getProductName(), product.getKeyWords(), product.getDescription(),
                new ArrayList<PhotoInfo>(), product.getUrl(), product.getCategory(),
                ToJsonUtils.getProductDetailsJson(product.getProductDetails()).toString(), null, null,
                new HttpServicesImp.HttpRequestCallBack2() {
                    @Override
                    public void onSuccess(String result, boolean isSuccess) {
                        DialogShowLogic.dimissDialog();
                        if (isSuccess) {
                            Tools.showToast(R.string.sSetSuccess);
                            finish();
                        } else {
                            // A refused request leaves the screen open with the form filled, so
                            // the user can save again.
                            Tools.showToast(R.string.sFailed);
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        DialogShowLogic.dimissDialog();
                        // A network failure likewise keeps the form open for another try.
                        Tools.showToast(R.string.sAlertNetError);
                    }
                });
    }
}
