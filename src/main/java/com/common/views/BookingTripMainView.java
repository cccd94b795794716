/*
 * Wraps a RecyclerView in a FrameLayout and renders the host's bean list through an inner adapter
 * that builds every row's views in code, with no layout files. The list is held by reference, so
 * the host edits it and then calls notificationDataChange. The header photo is separate view
 * state, set through setTopPhotoUrl or setTopDefaultPhoto, and each of these rebinds all rows.
 * onCreateViewHolder builds views once per row kind, and onBindViewHolder only fills in text and
 * pictures. Every tappable view goes through click, which gives it a fixed id and reports that id
 * together with the row's current position.
 */
package com.common.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.beans.MainPageCommonBean;
import com.common.callback.MainPageClickBack;
import com.lidroid.xutils.BitmapUtils;
import com.common.utils.R;

import java.util.List;

/**
 * Content of the home screen of the trip and booking apps: a list of rows given by the host's
 * list of MainPageCommonBean, by row type: 1 the header (top photo and the category buttons),
 * 2 a section title, 3 a recommended place (photo, name, distance), 5 the "more" footer. Taps go to
 * the host's MainPageClickBack with the tapped view's id and the row's position.
 */
public class BookingTripMainView extends FrameLayout {

    /**
     * onCreateViewHolder builds rows for 1, 2 and 3 only; any other value, such as 0 or 4, is
     * built as the footer.
     */
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_CATEGORY = 2;
    public static final int TYPE_POI = 3;
    public static final int TYPE_FOOTER = 5;

    /** Category buttons of the header: view id and text. */
    private static final int[][] CATEGORIES = {
            {R.id.my_trip_btn, R.string.sMyTrip},
            {R.id.travel_book_btn, R.string.sTravelBook},
            {R.id.diy_tour_btn, R.string.main_diy_tour},
            {R.id.sightseeing_btn, R.string.sHelicopterSightseeing},
            {R.id.sleep_btn, R.string.sHotel},
            {R.id.restaurant_btn, R.string.sRestaurant},
            {R.id.visit_btn, R.string.sVisit},
            {R.id.shopping_btn, R.string.sShopping}};

    private final Context context;
    /**
     * This is the host's own list object, assigned as given, so edits the host makes show here
     * after notificationDataChange.
     */
    private final List<MainPageCommonBean> list;
    private final MainPageClickBack clickBack;
    /** 1 the trip app, 2 the booking app. */
    private final int appType;
    private final RecyclerView recyclerView;
    private final Adapter adapter;
    /**
     * Loads place photos; its default pictures are never configured here, so an empty URL is
     * handled in onBindViewHolder instead.
     */
    private final BitmapUtils bitmapUtils;
    /** Used only for the header photo, so its default picture stays off the place rows. */
    private final BitmapUtils topBitmapUtils;

    /**
     * Header photo state read by every header row: a URL, or null to set only the default; a
     * defaultRes of 0 means there is no default.
     */
    private String topPhotoUrl;
    private int topPhotoDefault;

    public BookingTripMainView(Context context, List<MainPageCommonBean> list, MainPageClickBack clickBack, int appType) {
        super(context);
        this.context = context;
        this.list = list;
        this.clickBack = clickBack;
        this.appType = appType;
        bitmapUtils = new BitmapUtils(context);
        topBitmapUtils = new BitmapUtils(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new Adapter();
        // The adapter reads list only when asked, and getItemCount returns 0 for a null list, so a
        // null list gives an empty screen.
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The host changed its list. */
    public void notificationDataChange() {
        // Rebinds every row, so additions, removals and edits to the list all show.
        adapter.notifyDataSetChanged();
    }

    public void setTopPhotoUrl(String url, int defaultRes) {
        topPhotoUrl = url;
        topPhotoDefault = defaultRes;
        // Rebinds all rows rather than only the header, because the header's position is not
        // tracked.
        adapter.notifyDataSetChanged();
    }

    public void setTopDefaultPhoto(int defaultRes) {
        // With a null URL, binding skips the loader and sets the resource directly.
        topPhotoUrl = null;
        topPhotoDefault = defaultRes;
        adapter.notifyDataSetChanged();
    }

    private int dp(int value) {
        // Converts dp to pixels using the screen density and truncates the result: at density 3.0,
        // dp(180) gives 540; at 1.5, dp(12) gives 18.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void click(View v, final int id, final RecyclerView.ViewHolder holder) {
        // The host receives this id and tells views apart by it; the same id in several rows is
        // harmless here because it is only reported.
        v.setId(id);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickBack != null) {
                    // The position is read at tap time, not at bind time, so it follows inserts
                    // and removals. When the row has no current adapter position it is
                    // RecyclerView.NO_POSITION (-1), and that -1 is passed on.
                    clickBack.clickBack(id, holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Sizes are in sp, so text follows the user's font scale.
     */
    private TextView text(int sizeSp) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return tv;
    }

    /**
     * Holds only the views its row kind created; the others stay null, and onBindViewHolder
     * touches just the fields that its kind set.
     */
    private class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView distance;

        Holder(View itemView) {
            super(itemView);
        }
    }

    private class Adapter extends RecyclerView.Adapter<Holder> {

        @Override
        public int getItemViewType(int position) {
            // RecyclerView asks only for positions below getItemCount, which is 0 for a null list,
            // so list is not null here.
            return list.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row spans the list's width and wraps its height; its orientation stays
            // horizontal unless a case sets it otherwise.
            LinearLayout row = new LinearLayout(context);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final Holder holder = new Holder(row);
            switch (viewType) {
                case TYPE_HEADER: {
                    row.setOrientation(LinearLayout.VERTICAL);
                    holder.image = new ImageView(context);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    row.addView(holder.image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(180)));
                    // The holder is passed in so the position can be taken from it at tap time,
                    // not fixed now.
                    click(holder.image, R.id.book_trip_top_photo, holder);
                    LinearLayout line = null;
                    for (int i = 0; i < CATEGORIES.length; i++) {
                        // With eight entries, a new line starts at index 0 and at index 4, giving
                        // two lines of four buttons; line is always set at i = 0 before its first
                        // use.
                        if (i % 4 == 0) {
                            line = new LinearLayout(context);
                            line.setOrientation(LinearLayout.HORIZONTAL);
                            row.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                        TextView button = text(13);
                        button.setGravity(Gravity.CENTER);
                        button.setPadding(0, dp(12), 0, dp(12));
                        button.setText(CATEGORIES[i][1]);
                        // Zero width with weight 1 makes each button a quarter of its line.
                        line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        // Each category button reports its own view id from CATEGORIES[i][0].
                        click(button, CATEGORIES[i][0], holder);
                    }
                    break;
                }
                case TYPE_CATEGORY:
                    holder.title = text(16);
                    holder.title.setTypeface(Typeface.DEFAULT_BOLD);
                    holder.title.setPadding(dp(16), dp(16), dp(16), dp(8));
                    row.addView(holder.title);
                    break;
                // Place row: a fixed 96 by 72 dp photo, then a weighted info column that takes the
                // remaining width.
                case TYPE_POI: {
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    row.setPadding(dp(16), dp(8), dp(16), dp(8));
                    holder.image = new ImageView(context);
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    row.addView(holder.image, new LinearLayout.LayoutParams(dp(96), dp(72)));
                    click(holder.image, R.id.book_trip_image, holder);
                    LinearLayout info = new LinearLayout(context);
                    info.setOrientation(LinearLayout.VERTICAL);
                    info.setPadding(dp(12), 0, 0, 0);
                    holder.title = text(15);
                    holder.title.setMaxLines(2);
                    holder.title.setEllipsize(TextUtils.TruncateAt.END);
                    holder.distance = text(13);
                    info.addView(holder.title);
                    info.addView(holder.distance);
                    row.addView(info, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                    // The photo and the text block report different ids, so the host can tell an
                    // image tap from a tap on the info.
                    click(info, R.id.book_trip_info, holder);
                    break;
                }
                // Footer for type 5 and for any type not listed above; its text is fixed here, so
                // binding leaves it alone.
                default: {
                    holder.title = text(14);
                    holder.title.setGravity(Gravity.CENTER);
                    holder.title.setPadding(0, dp(16), 0, dp(16));
                    holder.title.setText(R.string.main_more);
                    row.addView(holder.title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    click(holder.title, R.id.tv_bottom_more, holder);
                    break;
                }
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The switch again reads the bean's type; this matches the holder's kind because
            // getItemViewType read the same field.
            MainPageCommonBean bean = list.get(position);
            switch (bean.getType()) {
                case TYPE_HEADER:
                    if (!TextUtils.isEmpty(topPhotoUrl)) {
                        // With a URL, a nonzero default becomes both the loading and the failure
                        // picture of topBitmapUtils, and those settings stay on it for later
                        // loads.
                        if (topPhotoDefault != 0) {
                            topBitmapUtils.configDefaultLoadingImage(topPhotoDefault);
                            topBitmapUtils.configDefaultLoadFailedImage(topPhotoDefault);
                        }
                        topBitmapUtils.display(holder.image, topPhotoUrl);
                    } else if (topPhotoDefault != 0) {
                        holder.image.setImageResource(topPhotoDefault);
                    }
                    break;
                case TYPE_CATEGORY:
                    holder.title.setText(bean.getTitleName());
                    break;
                case TYPE_POI:
                    holder.title.setText(bean.getTitleName());
                    holder.distance.setText(bean.getDistanceStr());
                    // An empty or null URL shows the built-in poiphoto_100 instead of loading, so
                    // a recycled row does not keep the previous place's photo in that case.
                    if (!TextUtils.isEmpty(bean.getImgUrl())) {
                        bitmapUtils.display(holder.image, bean.getImgUrl());
                    } else {
                        holder.image.setImageResource(R.drawable.poiphoto_100);
                    }
                    break;
                // Footer rows, and any other type, have nothing to bind.
                default:
                    break;
            }
        }
    }
}
