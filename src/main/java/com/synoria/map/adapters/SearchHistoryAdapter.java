/*
 * Feeds a list view with a mixed list of saved address-history records and nearby search results,
 * and picks one of two row layouts for each item by its runtime class. Each row's view holder
 * fills its views and sets click handlers. When an item has a small-picture id, the holder loads
 * the icon from a zip archive on a shared thread pool and posts the bitmap to mHandler, which
 * applies it only if the row still shows the same position. Clicking a history row dispatches on
 * the record's category, and a long press deletes one record or every history row from both the
 * list and the database. JumpToMap resolves the POI id on another handler, then routes the item
 * back through mHandler to open it.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.beans.SearchResultClickEvent;
import com.synoria.CTopWnd;
import com.synoria.bean.MPoint;
import com.synoria.bean.SearchResultItem;
import com.synoria.bean.StaticPOIInfo;
import com.synoria.chat.bean.SelectPosBean;
import com.synoria.chat.utils.ChatUtils;
import com.synoria.db.OperDb;
import com.synoria.map.bean.AdressHistoryRecordBean;
import com.synoria.map.bean.BaseSearchItem;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.PoiFragmentLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.map.logics.SearchLogic;
import com.synoria.map.logics.ThemeChangeLogic;
import com.synoria.trip.R;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.Constant;
import com.synoria.utils.DateUtils;
import com.synoria.utils.Debuglog;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.ImageLoadZipUtils;
import com.synoria.utils.Tools;
import com.synoria.views.DelDialog;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Nearby and History adapter.
 */
public class SearchHistoryAdapter extends BaseAdapter {
    /**
     * Must equal the number of distinct values getItemViewType returns (0 and 1), because list
     * recycling keeps one pool of views per type and needs each type to lie in the range zero to
     * count minus one.
     */
    private final int TYPE_COUNT = 2;
    private final int TYPE_HISTORY = 0;
    private final int TYPE_NEARBY_PLACE = 1;
    /**
     * Message codes for mHandler: CLICK_ITEM_EVENT comes from JumpToMap, and the other two come
     * from the icon-loading runnables of the two holder types.
     */
    private final int CLICK_ITEM_EVENT = 1;
    private final int GET_NEARBY_IMGE = 2;
    private final int GET_HISTORY_IMGE = 3;
    private Context mContext;
    private List<BaseSearchItem> mList;
    private LayoutInflater mInflater;
    private EditText searchText;
    private boolean isDayNight;
    /**
     * Set only through setNearbyPlaceData. A nearby row's click converts this whole list to
     * info-bar items, so it should hold the current nearby results before rows are clicked.
     */
    private List<SearchResultItem> nearbyList;
    /**
     * A Handler built without a Looper argument binds to the looper of the thread that creates it,
     * so the adapter must be built on the UI thread for handleMessage to touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLICK_ITEM_EVENT:
                    InfoBarItem infoItem = (InfoBarItem) msg.obj;
                    List<InfoBarItem> infoBarList = new ArrayList<InfoBarItem>();
                    infoBarList.add(infoItem);
                    // The single clicked item is wrapped in a one-element list because
                    // clickItemIntentLogic takes both the full list and the selected item.
                    SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, infoBarList, infoItem, 1, -1);
                    break;
                case GET_NEARBY_IMGE://nearby
                    Bitmap bitmap = (Bitmap) msg.obj;
                    Bundle bundle = msg.getData();

                    NearbyViewHolder nearbyViewHolder = (NearbyViewHolder) bundle.getSerializable("holderview");
                    // Rows are recycled, and each fill resets the image tag to the row's current
                    // position, so a bitmap that arrives late is dropped. For example, a load
                    // started for position 3 is ignored once the row has been reused for position
                    // 12.
                    if (nearbyViewHolder.left_image.getTag() != null && nearbyViewHolder.left_image.getTag().equals(bundle.getInt("position"))) {
                        // A null bitmap means the zip lookup produced nothing, so the icon falls
                        // back to the drawable named by m_strBeginImageName.
                        if (null == bitmap) {
                            int sponsorType = bundle.getInt("m_poiType");
                            String m_strBeginImageName = bundle.getString("m_strBeginImageName");

                            // Returning here has the same effect as break, since nothing follows
                            // the switch.
                            if (m_strBeginImageName == null || m_strBeginImageName.length() <= 0) {
                                return;
                            }

                            // In day mode the base name is used. Otherwise non-sponsor types get
                            // "_w" inserted before ".png", so a name such as "bank.png" becomes
                            // "bank_w.png", while sponsor types keep the same image in both modes.
                            if (isDayNight) {
                                int id = mContext.getResources().getIdentifier(Tools.convertPicName(m_strBeginImageName), "drawable", mContext.getPackageName());
                                nearbyViewHolder.left_image.setImageResource(id);
                            } else {
                                String imgName;
                                if (Constant.isSponsorType(sponsorType)) {
                                    imgName = m_strBeginImageName;
                                } else {
                                    imgName = m_strBeginImageName.replace(".png", "_w" + ".png");
                                }
                                int id = mContext.getResources().getIdentifier(Tools.convertPicName(imgName), "drawable", mContext.getPackageName());
                                nearbyViewHolder.left_image.setImageResource(id);
                            }
                        } else {
                            nearbyViewHolder.left_image.setImageBitmap(bitmap);
                        }
                    }
                    break;
                // Same stale-row check as the nearby case, but the fallback goes through
                // setPoiIcon with the sponsor and original POI types, as a history row without a
                // picture id does.
                case GET_HISTORY_IMGE://history
                    Bitmap historyBitmap = (Bitmap) msg.obj;
                    Bundle historyBundle = msg.getData();

                    HistoryHolderView historyViewHolder = (HistoryHolderView) historyBundle.getSerializable("holderview");
                    if (historyViewHolder.leftImg.getTag() != null && historyViewHolder.leftImg.getTag().equals(historyBundle.getInt("position"))) {
                        if (null == historyBitmap) {
                            int sponsorType = historyBundle.getInt("m_poiType");
                            int origPoiType = historyBundle.getInt("origPoiType");

                            setPoiIcon(historyViewHolder.leftImg, sponsorType, origPoiType);
                        } else {
                            historyViewHolder.leftImg.setImageBitmap(historyBitmap);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The context is cast to Activity in several places, so it must be an Activity. searchText
     * receives the name when a history address with a house number is clicked.
     */
    public SearchHistoryAdapter(Context context, List<BaseSearchItem> mList, EditText searchText, boolean isDayNight) {
        this.mContext = context;
        this.mList = mList;
        mInflater = LayoutInflater.from(context);
        this.searchText = searchText;
        this.isDayNight = isDayNight;
    }

    /**
     * Keeps a reference to the given list rather than a copy, so the later removals in remove and
     * delete-all also change the caller's list.
     */
    public void setData(List<BaseSearchItem> mList){
        this.mList = mList;
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int pos) {
        // Classification is by runtime class only: any item that is not an AdressHistoryRecordBean
        // is treated as nearby and later cast to SearchResultItem, so the list may hold only these
        // two types.
        BaseSearchItem item = (BaseSearchItem) getItem(pos);
        if (item instanceof AdressHistoryRecordBean) {
            return TYPE_HISTORY;
        } else {
            return TYPE_NEARBY_PLACE;
        }
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getItem, which has no null guard, is not reached for
        // it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int postion) {
        return mList.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        // The id is just the position, so ids are not stable when the list changes.
        return postion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        switch (itemViewType) {
            case TYPE_HISTORY:
                convertView = createHistoryItemView(convertView, position);
                break;
            case TYPE_NEARBY_PLACE:
                convertView = createNearbyItemView(convertView, position);
                break;
            default:
                break;
        }
        return convertView;
    }

    private View createHistoryItemView(View convertView, int postion) {
        final HistoryHolderView hisHolderView;
        // A recycled view without a holder tag is inflated again. Because views are pooled by
        // type, any tagged convertView here was created by this method, so the cast below matches.
        if (convertView == null || convertView.getTag() == null) {
            hisHolderView = new HistoryHolderView();
            // Inflating with a null parent means the layout root's own layout params are not
            // applied.
            convertView = mInflater.inflate(R.layout.search_history_item, null);
            hisHolderView.historyItem = convertView.findViewById(R.id.history_item);
            hisHolderView.leftImg = (ImageView) convertView.findViewById(R.id.left_img);
            hisHolderView.nameView = (TextView) convertView.findViewById(R.id.name);
            hisHolderView.recordTimeView = (TextView) convertView.findViewById(R.id.record_time);
            hisHolderView.delImg = convertView.findViewById(R.id.del_img);
            convertView.setTag(hisHolderView);
        } else {
            hisHolderView = (HistoryHolderView) convertView.getTag();
        }
        // The position is tagged before fillView so the asynchronous icon load started there can
        // be checked against it later.
        hisHolderView.leftImg.setTag(postion);

        hisHolderView.fillView((AdressHistoryRecordBean) mList.get(postion), postion);

        return convertView;
    }

    /**
     * With a positive sponsor type, an original type of 3999 replaces the sponsor type. The
     * displayed type is the original type if it is a positive recommended type, and the sponsor
     * type otherwise. Otherwise the icon is looked up by the original type, and a resource id of 0
     * falls back to the recent icon. Example: sponsor 0 and an original type with no matching
     * drawable in night mode gives icon_recent_night.
     */
    private void setPoiIcon(ImageView leftImg, int m_nPoiSponserType, int m_OrigPoitype) {
        int id;
        if (m_nPoiSponserType > 0) {
            if (3999 == m_OrigPoitype) {
                m_nPoiSponserType = m_OrigPoitype;
            }
            int nPoiTypeForDisplay;
            if (Constant.IsRecommendedPoiType(m_OrigPoitype) && m_OrigPoitype > 0){
                nPoiTypeForDisplay = m_OrigPoitype;
            }else{
                nPoiTypeForDisplay = m_nPoiSponserType;
            }
            // The "_w" night suffix is skipped for sponsor types, and this check uses the sponsor
            // value after the 3999 replacement.
            if (isDayNight || Constant.isSponsorType(m_nPoiSponserType)){
                id = Tools.getPoiTypeImgId(mContext.getResources(), nPoiTypeForDisplay, mContext.getPackageName(), "");
                leftImg.setImageResource(id);
            }else{
                id = Tools.getPoiTypeImgId(mContext.getResources(), nPoiTypeForDisplay, mContext.getPackageName(), "_w");
                leftImg.setImageResource(id);
            }
        } else {
            id = Tools.getPoiTypeImgId(mContext.getResources(), m_OrigPoitype, mContext.getPackageName(), isDayNight?"":"_w");
            if (0 == id) {
                if (isDayNight) {
                    leftImg.setImageResource(com.common.utils.R.drawable.icon_recent);
                }else{
                    leftImg.setImageResource(com.common.utils.R.drawable.icon_recent_night);
                }
            } else {
                leftImg.setImageResource(id);
            }
        }
    }

    private View createNearbyItemView(View convertView, int position) {
        final NearbyViewHolder nearbyHolder;
        if (convertView == null || convertView.getTag() == null) {
            nearbyHolder = new NearbyViewHolder();
            convertView = mInflater.inflate(R.layout.search_result_item, null);
            nearbyHolder.resultItemView = convertView.findViewById(R.id.result_item);
            nearbyHolder.result_text = (TextView) convertView.findViewById(R.id.result_text);
            // TruncateAt.valueOf("END") returns the same constant as TruncateAt.END, so long
            // results end with an ellipsis.
            nearbyHolder.result_text.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            nearbyHolder.left_image = (ImageView) convertView.findViewById(com.common.utils.R.id.left_image);
            nearbyHolder.distanceValue = (TextView) convertView.findViewById(R.id.distance_value);
            convertView.setTag(nearbyHolder);
        } else {
            nearbyHolder = (NearbyViewHolder) convertView.getTag();
        }

        nearbyHolder.fillView((SearchResultItem) mList.get(position), position);
        return convertView;
    }

    /**
     * Removes by equality and refreshes the rows; the database delete is done separately by the
     * caller.
     */
    public void remove(AdressHistoryRecordBean bean) {
        mList.remove(bean);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, because this list is only read when a nearby row is
     * clicked, not when rows are drawn.
     */
    public void setNearbyPlaceData(List<SearchResultItem> nearbyList) {
        this.nearbyList = nearbyList;

    }

    /**
     * Implements Serializable so the handler can receive this holder inside a Bundle through
     * putSerializable.
     */
    public class NearbyViewHolder implements Serializable {
        public View resultItemView;
        public TextView result_text = null;
        public ImageView left_image = null;
        public TextView distanceValue;

        public void fillView(final SearchResultItem item, final int position) {
            // The distance is shown only for category 1; other categories hide the view so a
            // recycled row does not keep an old distance.
            if (1 == item.m_eItemCategory) {
                distanceValue.setVisibility(View.VISIBLE);
                distanceValue.setText(item.m_strDistance);
            } else {
                distanceValue.setVisibility(View.GONE);
            }
            // Reads the highlight color from the theme attributes, using blue if it is absent, and
            // recycles the array at once as TypedArray requires.
            TypedArray typedArray = ThemeChangeLogic.getViewTyped((Activity) mContext);
            result_text.setText(SearchLogic.getInstance().highLight(item.m_strResultText,
                    item.m_arrHighLightPos, typedArray.getColor(181, Color.BLUE)));
            typedArray.recycle();
            left_image.setTag(position);

            // With no picture id the icon is chosen synchronously by name. If the name is null or
            // empty, the image is left as it was.
            if (0 == item.m_lSmallPicId) {
                if (item.m_strBeginImageName != null && item.m_strBeginImageName.length() > 0) {
                    if (isDayNight) {
                        int id = mContext.getResources().getIdentifier(Tools.convertPicName(item.m_strBeginImageName), "drawable", mContext.getPackageName());
                        left_image.setImageResource(id);
                    } else {
                        String imgName;
                        if (Constant.isSponsorType(item.m_poiSponsorType)) {
                            imgName = item.m_strBeginImageName;
                        } else {
                            imgName = item.m_strBeginImageName.replace(".png", "_w" + ".png");
                        }
                        int id = mContext.getResources().getIdentifier(Tools.convertPicName(imgName), "drawable", mContext.getPackageName());
                        left_image.setImageResource(id);
                    }
                }
            } else {
                // The zip read runs off the UI thread. The result, the position and the fallback
                // data travel to mHandler, which sets the image on the UI thread.
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        // The cast to int truncates the density, so 1.5 becomes 1 and 2.75 becomes
                        // 2.
                        Bitmap bitmap = Tools.getZipPicByZipPath(item.m_lSmallPicId, item.m_sZipFullPath, (int) mContext.getResources().getDisplayMetrics().density);
                        Message msg = new Message();
                        msg.obj = bitmap;

                        Bundle bundle = new Bundle();
                        msg.what = GET_NEARBY_IMGE;
                        bundle.putInt("position", position);
                        bundle.putInt("m_poiType", item.m_poiSponsorType);
                        bundle.putString("m_strBeginImageName", item.m_strBeginImageName);
                        bundle.putSerializable("holderview", NearbyViewHolder.this);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
            }

            // The clicked result becomes the selected info-bar item, and the whole nearbyList is
            // converted alongside it as the full set passed to clickItemIntentLogic.
            resultItemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    InfoBarItem infoItem = PoiLogic.getInstance().searchResult2Inforbar(item, 0L, "");
                    List<InfoBarItem> infoBarItems = PoiLogic.getInstance().searchResult2InforbarList(nearbyList, 0L, "");
                    SearchLogic.getInstance().clickItemIntentLogic((Activity) mContext, infoBarItems, infoItem, 1, -1);
                }
            });

        }

    }

    /**
     * History view holder
     */
    class HistoryHolderView implements Serializable {
        View historyItem;
        ImageView leftImg;
        TextView nameView;
        TextView recordTimeView;
        View delImg;

        public void fillView(final AdressHistoryRecordBean bean, final int position) {
            nameView.setText(bean.getsPlaceName());
            // The recent icon is set first so a recycled row does not show the previous row's icon
            // while setPoiIcon or the zip load below replaces it.
            if (isDayNight) {
                leftImg.setImageResource(com.common.utils.R.drawable.icon_recent);
            } else {
                leftImg.setImageResource(com.common.utils.R.drawable.icon_recent_night);
            }
            // The delete icon is always hidden here; deletion is reached through a long press
            // instead.
            delImg.setVisibility(View.GONE);
            int category = bean.getM_eItemCategory();
            // Categories 10 and 4 show only the time. Others prefix the distance from CTopWnd's
            // current position. The record time is divided by 1000 because it is stored in
            // milliseconds, so 90000 becomes 90.
            if (category != 10 && category != 4) {
                MPoint point = CTopWnd.GetPosition();
                String dis = SearchLogic.getInstance().getDis((float) bean.getPointx(), (float) bean.getPointy(), point.x, point.y);
                recordTimeView.setText(dis + " - " + Tools.getShowTimeString(mContext, bean.getRecordTime() / 1000L));
            } else {
                recordTimeView.setText(Tools.getShowTimeString(mContext, bean.getRecordTime() / 1000L));
            }
            historyItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    clickHistoryItem(bean);
                }
            });
            historyItem.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // The dialog is made to show its delete-all option in addition to deleting one
                    // record and cancelling.
                    final DelDialog delDialog = new DelDialog(mContext);
                    delDialog.setViewVisible(R.id.del_all_view);
                    delDialog.showDelDialog(bean.getSimpleName(), new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int id) {
                            switch (id) {
                                case R.id.del_view:
                                    // The row leaves the adapter first, and then the record is
                                    // deleted from the database on the UI thread.
                                    remove(bean);
                                    OperDb.getInstance().deleteHistoryRecord(bean);
                                    delDialog.dismiss();
                                    break;
                                case R.id.cancel_view:
                                    delDialog.dismiss();
                                    break;
                                case R.id.del_all_view:
                                    // Delete-all asks for confirmation in a separate dialog.
                                    AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage(com.common.utils.R.string.sConfirmToDelete).
                                            setPositiveButton(com.common.utils.R.string.sYes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // History rows are removed from mList first; deleting all
                                                    // records then runs off the UI thread.
                                                    for (int i = mList.size() - 1; i >= 0; i--) {
                                                        // The loop walks backwards so removing index i never
                                                        // shifts the items not yet visited. For [H, N, H],
                                                        // index 2 is removed first and indexes 0 and 1 stay
                                                        // valid. Nearby rows are kept.
                                                        if (mList.get(i) instanceof AdressHistoryRecordBean) {
                                                            mList.remove(i);
                                                        }
                                                    }
                                                    notifyDataSetChanged();
                                                    // The list and the rows are already updated, so the
                                                    // database wipe runs on a new thread without
                                                    // blocking the UI.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            OperDb.getInstance().delAllHistoryRecord();
                                                        }
                                                    }).start();
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(com.common.utils.R.string.sNo, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create();
                                    dialog.show();
                                    // The delete dialog closes at once while the confirmation
                                    // dialog stays on screen.
                                    delDialog.dismiss();
                                    break;
                            }
                        }
                    });

                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });

            // A zero picture id picks the icon by POI type at once; otherwise it is loaded from
            // the zip in the background as for nearby rows.
            if (0 == bean.getM_nSmallPicId()) {
                setPoiIcon(leftImg, bean.getM_poiSponsorType(), bean.getM_OrigPoitype());
            } else {
                ImageLoadZipUtils.getInstance().getThreadPool().execute(new Runnable() {

                    @Override
                    public void run() {
                        Bitmap bitmap = Tools.getZipPicByZipPath(bean.getM_nSmallPicId(), bean.getM_sZipFullPath(), (int) mContext.getResources().getDisplayMetrics().density);

                        Message msg = new Message();
                        msg.obj = bitmap;

                        Bundle bundle = new Bundle();
                        msg.what = GET_HISTORY_IMGE;
                        bundle.putInt("position", position);
                        bundle.putInt("m_poiType", bean.getM_poiSponsorType());
                        bundle.putInt("origPoiType", bean.getM_OrigPoitype());
                        bundle.putSerializable("holderview", HistoryHolderView.this);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
            }
        }
    }

    /**
     * Dispatches on the record's category. Category 2 does nothing, and any unlisted category
     * opens the map.
     */
    private void clickHistoryItem(final AdressHistoryRecordBean item) {
        int type = item.getM_eItemCategory();
        switch (type) {
            //Address
            case 1:
                //Address containing house number.
                if (item.isM_bContainHouseNumber()){
                    // Putting the name in the search box leaves the user on the search screen
                    // instead of leaving it.
                    searchText.setText(item.getSimpleName());
                }else{
                    JumpToMap(item);
                }
                break;
            case 2:
                break;
            case 3:
            case 11:
                // The event carries only the coordinates and is posted before the activity
                // finishes.
                SearchResultClickEvent clickEvent = new SearchResultClickEvent();
                clickEvent.setX((float) item.getPointx());
                clickEvent.setY((float) item.getPointy());
                EventBus.getDefault().post(clickEvent);
                ((Activity) mContext).finish();
                break;
            //POI
            case 4:
                PoiFragmentLogic.getInstance().JumpToPoiListPage(mContext, item.getM_OrigPoitype(), 0,0);
                break;
            // position for Send Address
            case 5:
                // The chosen position is posted on the EventBus, then this activity and any
                // specially tracked ones are closed.
                SelectPosBean selectPosBean = new SelectPosBean();
                selectPosBean.setX((float) item.getPointx());
                selectPosBean.setY((float) item.getPointy());
                selectPosBean.setName(item.getSimpleName());
                selectPosBean.setPoiId(item.getM_poiId());
                selectPosBean.setPoiType(item.getM_OrigPoitype());
                EventBus.getDefault().post(selectPosBean);
                ((Activity) mContext).finish();
                ActivityUtils.closeSpecial();
                break;
            // POI or position for Send Location.
            case 7:
                InfoBarItem infoBarItem = new InfoBarItem();
                // With no POI id the location is described by its name, text and coordinates.
                // Otherwise only the id is passed, and getSendLocationJson works from it.
                if (item.getM_poiId() == 0) {
                    infoBarItem.m_nPoiId = item.getM_poiId();
                    infoBarItem.m_OrigPoitype = item.getM_OrigPoitype();
                    infoBarItem.m_strSimpleName = item.getSimpleName();
                    infoBarItem.m_strResultText = item.getsPlaceName();
                    infoBarItem.m_fx = item.getPointx();
                    infoBarItem.m_fy = item.getPointy();
                } else {
                    infoBarItem.m_nPoiId = item.getM_poiId();
                }
                ChatUtils.getSendLocationJson(mContext, infoBarItem);
                ((Activity) mContext).finish();
                ActivityUtils.closeSpecial();
                break;
            //Brand.
            case 10:
                Debuglog.i("poitype", "7");
                int nBrandType = item.getM_brandtype();
                PoiFragmentLogic.getInstance().ClickBrandJump(mContext, item.getM_OrigPoitype(),item.getM_poiRecommendedType(), nBrandType, item.getsPlaceName());
                break;
            default:
                JumpToMap(item);
                break;
        }
    }

    /**
     * Builds the info item on the calling thread, then on zorroHandler resolves the POI id: online
     * POIs use the server id and zero the local id, while others look up an id from the stored
     * static name and coordinates. It then stamps and saves the record, and hands the item to
     * mHandler, which opens it on the UI thread.
     */
    private void JumpToMap(final AdressHistoryRecordBean bean) {
        final InfoBarItem infoItem = PoiLogic.getInstance().addrHis2Info(bean);
        infoItem.isClickMapPOI = true;
        SynoriaApplication.zorroHandler.post(new Runnable() {

            @Override
            public void run() {
                if (bean.isbOnlinePOI()) {
                    infoItem.m_lOnlinePoiId = bean.getM_lServerPoiId();
                    infoItem.m_nPoiId = 0;
                } else {
                    StaticPOIInfo poiInfo = new StaticPOIInfo();
                    poiInfo.m_sStaticName = bean.getM_sStaticName();
                    poiInfo.m_nStaticLat = bean.getM_nStaticLat();
                    poiInfo.m_nStaticLng = bean.getM_nStaticLng();
                    infoItem.m_nPoiId = CTopWnd.GetPoiIDByStaticInfo(poiInfo);
                }
                // The record's time is set to now and saved, so its shown time reflects this
                // visit.
                bean.setRecordTime(DateUtils.getCurrTime());
                OperDb.getInstance().updateHistoryRecord(bean);
                // obtainMessage takes a pooled Message; handleMessage casts obj back to
                // InfoBarItem for CLICK_ITEM_EVENT.
                mHandler.sendMessage(mHandler.obtainMessage(CLICK_ITEM_EVENT, infoItem));
            }
        });
    }
}
