/*
 * Builds its layout in code, a top bar over a ViewPager, and pages through two lists as one index
 * range: positions below onlinePhotos.size() are online photos, the rest index into the shared
 * Bimp.tempSelectBitmap. Deleting moves an online photo into deleted, or removes a pick from the
 * shared list directly, then makes the pager rebuild every page. Because finish is overridden,
 * every exit, including the back key and the close after the last photo goes, returns deleted with
 * RESULT_OK.
 */
package com.synoria.taxi.activitys;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.utils.R;
import com.synoria.map.BaseActivity;
import com.synoria.map.Utils;
import com.synoria.map.bean.ImageItem;
import com.synoria.map.bean.PhotoInfo;
import com.synoria.utils.Bimp;
import com.synoria.utils.Tools;
import com.lidroid.xutils.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen view of a place's or a user's photos, starting at "position": the online ones
 * ("onlinePhotos") first, then the ones picked on the device (Bimp.tempSelectBitmap). The shown
 * photo can be deleted: a picked one leaves the selection at once, an online one is handed back to
 * the caller ("data") to be deleted when the page is saved.
 */
public class PoiPhotoImpreActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private List<PhotoInfo> onlinePhotos;
    /**
     * Online photos removed on this screen, in the order removed; handed back from finish.
     */
    private List<PhotoInfo> deleted = new ArrayList<PhotoInfo>();
    private BitmapUtils bitmapUtils;
    private PhotoPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewPager = new ViewPager(this);
        View topBar = getLayoutInflater().inflate(com.synoria.trip.R.layout.taxi_top_bar, null);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // Opaque black behind the photos, which FIT_CENTER may not fill edge to edge.
        root.setBackgroundColor(0xff000000);
        root.addView(topBar);
        // Height 0 with weight 1 makes the pager take the space left under the top bar.
        root.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        Intent intent = getIntent();
        // A private copy, so removing photos here leaves the list read from the intent unchanged.
        onlinePhotos = new ArrayList<PhotoInfo>();
        List<PhotoInfo> given = (List<PhotoInfo>) intent.getSerializableExtra("onlinePhotos");
        if (given != null) {
            onlinePhotos.addAll(given);
        }
        SetTitleText(intent.getStringExtra("title") == null ? "" : intent.getStringExtra("title"));
        // The top bar's send button is reused as the delete button.
        TextView deleteBtn = (TextView) findViewById(R.id.send_btn);
        deleteBtn.setText(R.string.sDelete);
        deleteBtn.setVisibility(View.VISIBLE);
        deleteBtn.setOnClickListener(this);
        bitmapUtils = Utils.configBitmapUtil(this, null, true, Tools.getPhotoPath(this));
        adapter = new PhotoPagerAdapter();
        viewPager.setAdapter(adapter);
        // Example: with 2 online photos and 3 picks, position 3 opens the second pick.
        viewPager.setCurrentItem(intent.getIntExtra("position", 0));
    }

    private int localCount() {
        // A null shared list counts as no picks.
        return Bimp.tempSelectBitmap == null ? 0 : Bimp.tempSelectBitmap.size();
    }

    @Override
    public void onClick(View v) {
        int position = viewPager.getCurrentItem();
        // Example: with 2 online photos, position 1 moves the second online photo into deleted,
        // while position 2 removes the first pick from the shared list at once.
        if (position < onlinePhotos.size()) {
            deleted.add(onlinePhotos.remove(position));
        } else if (position - onlinePhotos.size() < localCount()) {
            Bimp.tempSelectBitmap.remove(position - onlinePhotos.size());
        }
        adapter.notifyDataSetChanged();
        // With nothing left to show the screen closes, and finish hands back the deletions.
        if (adapter.getCount() == 0) {
            finish();
        }
    }

    /** Every way out hands the deleted online photos back. */
    @Override
    public void finish() {
        Intent data = new Intent();
        // Sent even when empty, so the caller always receives a list.
        data.putExtra("data", (Serializable) deleted);
        setResult(RESULT_OK, data);
        super.finish();
    }

    private class PhotoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return onlinePhotos.size() + localCount();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page after notifyDataSetChanged, so
            // pages after a deleted one show their new photo instead of the old image.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(PoiPhotoImpreActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (position < onlinePhotos.size()) {
                String url = onlinePhotos.get(position).getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // Online photos load by URL through BitmapUtils, cached under the photo path;
                    // a photo without a URL shows an empty page.
                    bitmapUtils.display(imageView, url);
                }
            } else {
                ImageItem item = Bimp.tempSelectBitmap.get(position - onlinePhotos.size());
                // A picked video shows its thumbnail in place of the video file.
                String path = item.isVideo() ? item.getVideoThumbPath() : item.getSourcePath();
                if (!TextUtils.isEmpty(path)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at half width and half height, a quarter of the pixels, to limit
                    // memory for full-screen pages.
                    options.inSampleSize = 2;
                    imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
                }
            }
            // -1 is MATCH_PARENT for both width and height.
            container.addView(imageView, new ViewGroup.LayoutParams(-1, -1));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
