/*
 * Lists the stored notifications of one message type, loaded from the local notification database
 * on a worker thread, and opens a screen for the one the user taps. A load keeps every row in
 * notificationList, which feeds the adapter, and also keeps the first row for each msgTypeId in
 * filterList. A tap parses the JSON message body and, based on its own "msgType" key, opens the
 * match screen, the map with a set of info bar items, or a user's page. A long press opens a
 * dialog to mark rows read, delete them, or, for "read boobuz" rows only, ban the sender.
 * setNotificationType must be called before the view is created, because the layout, the query and
 * the bulk mark-read and delete actions all use that type.
 */
package com.synoria.map.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoria.CTopWnd;
import com.synoria.bean.SearchResultItem;
import com.synoria.db.NotificationOperDb;
import com.synoria.map.BoobuzMatchActivity;
import com.synoria.map.MapActivity;
import com.synoria.map.NewsEditActivity;
import com.synoria.map.adapters.NotificationAdapter;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.bean.NotificationBean;
import com.synoria.map.logics.DialogShowLogic;
import com.synoria.map.logics.MapLogic;
import com.synoria.map.logics.NotificationLogic;
import com.synoria.map.logics.PoiLogic;
import com.synoria.taxi.activitys.GuideLoginActivity;
import com.synoria.trip.R;
import com.synoria.utils.ActivityUtils;
import com.synoria.utils.DialogUtil;
import com.synoria.utils.SynoriaApplication;
import com.synoria.utils.HttpServicesImp;
import com.synoria.utils.SettingUtil;
import com.synoria.utils.Tools;
import com.synoria.views.BanUserDialog;
import com.synoria.views.LongPressNotifiDialog;
import com.lidroid.xutils.exception.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click and long-click listener for the list, so both handlers index
 * notificationList by the row position they receive.
 */
public class NotificationFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
    private ListView mListView;
    private NotificationAdapter mAdapter;
    private Activity mActivity;
    /**
     * This is the database key for the query and for the bulk actions. The value "notifi_moment"
     * also turns on the bottom send bar.
     */
    private String msgType;
    /**
     * Rows appear in query order, and the adapter shows this same list, so a list position is also
     * an index into it. It stays null until the first load finishes.
     */
    private List<NotificationBean> notificationList;
    /**
     * Holds one notification per distinct msgTypeId, taken from the latest load that found rows.
     * The click handlers build the sibling info bar lists passed to the map from it.
     */
    private List<NotificationBean> filterList;

    private ProgressBar mProgBar;
    private TextView firstTooltipTv;
    private TextView secondTooltipTv;
    private View noResultView;
    /**
     * Kept as a field so that onConfigurationChanged can lay out the open photo prompt again.
     */
    private DialogUtil dialogUtil;
    private View sendMomentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.fragment_notification_boobuz, container, false);
        mListView = (ListView) view.findViewById(R.id.notifi_boobuz_list_view);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
        mProgBar = (ProgressBar) view.findViewById(com.common.utils.R.id.progress_img);
        firstTooltipTv = (TextView) view.findViewById(com.common.utils.R.id.first_tooltip_tv);
        secondTooltipTv = (TextView) view.findViewById(R.id.second_tooltip_tv);

        // At first creation notificationList is usually still null. The real rows arrive later
        // through setDatas in initData's onPostExecute.
        mAdapter = new NotificationAdapter(mActivity, notificationList);
        mListView.setAdapter(mAdapter);

        noResultView = view.findViewById(com.common.utils.R.id.no_result_view);

        sendMomentLayout = view.findViewById(R.id.layout_bottom);
        view.findViewById(R.id.layout_send_snapshot).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of zero or less means no one is signed in, so the login guide opens
                // instead of the editor.
                if(SettingUtil.getInstance().getUserId() <= 0){
                    startActivity(new Intent(getActivity(), GuideLoginActivity.class));
                }else {
                    Intent cameraIntent = new Intent(getActivity(), NewsEditActivity.class);
                    cameraIntent.putExtra("style", 9);          // 发送snapshot
                    startActivity(cameraIntent);
                }
            }
        });
        // For the moment type, the bottom send bar is shown, and the list gets a 50dp bottom
        // margin so that bar does not cover its last rows.
        if(TextUtils.equals(msgType, "notifi_moment")) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
            lp.bottomMargin = Tools.dip2px(mActivity, 50);
            mListView.setLayoutParams(lp);

            sendMomentLayout.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /**
     * Call this before the fragment's view is created. onCreateView, initData and the long-press
     * actions all read the value; they do not take it as a parameter.
     */
    public void setNotificationType(String msgType){
        this.msgType = msgType;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The query runs only when loginSuccess() is above zero. Otherwise no query runs, and the
        // empty view shows both login tooltips.
        if (SettingUtil.getInstance().loginSuccess() > 0) {
            noResultView.setVisibility(View.GONE);
            initData();
        } else {
            mProgBar.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            firstTooltipTv.setText(com.common.utils.R.string.sFriendLogin);
            secondTooltipTv.setVisibility(View.VISIBLE);
            secondTooltipTv.setText(com.common.utils.R.string.sFriendLoginTip);
        }
    }

    /**
     * Each call starts a new task, which reloads the list from the database. The delete actions
     * call it again after removing rows.
     */
    public void initData(){
        new AsyncTask<String,Void,List<NotificationBean>>() {
            // The task writes this in doInBackground and reads it in onPostExecute, so the worker
            // thread and the UI thread use it one after the other, not at once.
            private List<NotificationBean> newFilterList;

            @Override
            protected List<NotificationBean> doInBackground(String... params) {
                // The query runs here on the worker thread. onPostExecute assigns the fields on
                // the UI thread from the returned list.
                List<NotificationBean> result = NotificationOperDb.getInstance().getNotificationByMsgType(msgType);
                // Example: rows with msgTypeIds 5, 7, 5 give newFilterList [first 5, 7], and
                // result keeps all three. A null or empty result leaves newFilterList null.
                if (result != null && result.size() > 0){
                    newFilterList = new ArrayList<>();
                    Set<Long> set = new HashSet<>();
                    Iterator<NotificationBean> iter = result.iterator();
                    while (iter.hasNext()){
                        NotificationBean element = iter.next();
                        // Set.add returns false when the id is already present, so only the first
                        // row for each id is kept, in query order.
                        if (set.add(element.getMsgTypeId())) {
                            newFilterList.add(element);
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(List<NotificationBean> notifications) {
                super.onPostExecute(notifications);
                notificationList = notifications;
                // When the query found no rows, filterList keeps the value from the previous load
                // rather than being replaced.
                if (newFilterList != null) {
                    filterList = newFilterList;
                }
                // Both branches give the adapter the latest list, so the rows shown always match
                // this load. Only the visibility of the list and the empty view differs.
                if (notificationList != null && notificationList.size() > 0) {
                    if (mListView != null){
                        mListView.setVisibility(View.VISIBLE);
                    }
                    noResultView.setVisibility(View.GONE);
                    mAdapter.setDatas(notificationList);
                } else {
                    if (mListView != null){
                        mListView.setVisibility(View.GONE);
                    }
                    noResultView.setVisibility(View.VISIBLE);
                    firstTooltipTv.setText(com.common.utils.R.string.sNoNotifications);
                    secondTooltipTv.setVisibility(View.GONE);
                    mAdapter.setDatas(notificationList);
                }
                // The progress bar is hidden in both cases, once the load has finished.
                mProgBar.setVisibility(View.GONE);
            }
        }.execute("hkjshk");
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is the same list the adapter shows, so the position maps straight to the tapped
        // row.
        final NotificationBean bean = notificationList.get(position);
        clickNotification(bean.getMsgBody());
        // The system notification is cancelled on the UI thread. The database writes run on a new
        // thread, and the list is not reloaded, so the row keeps its old look until the next
        // initData.
        Tools.cancelNotification(bean.getNotificationId(), mActivity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationOperDb.getInstance().deletePublishMoment(bean.getMsgTypeId(), bean.getMsgBody());
                // A value of 0 means unread, so only unread rows are written back as read.
                if (bean.getIsReaded() == 0){
                    NotificationOperDb.getInstance().unreadToReaded(bean.getId(), msgType);
                }
            }
        }).start();
    }

    /**
     * Dispatches on the "msgType" key inside the body, which the local variable of the same name
     * hides from the field. Snapshot-style types build info bar items with kind 2, and experience
     * types use 8. Types that match no branch do nothing. A body that is not valid JSON is logged
     * and ignored.
     */
    private void clickNotification(String msgBody) {
        try {
            JSONObject jsonObj = new JSONObject(msgBody);
            long fromId = jsonObj.optLong("from");
            jsonObj.optLong("to");
            String nickName = jsonObj.optString("nickName");
            String msgType = jsonObj.optString("msgType");
            // A match opens the match screen with the sender's id, nickname and image URL from the
            // body.
            if ("match boobuz".equals(msgType)) {
                String imgUrl = jsonObj.optString("image");
                Intent intent = new Intent(mActivity, BoobuzMatchActivity.class);
                intent.putExtra("userId",fromId);
                intent.putExtra("nickName",nickName);
                intent.putExtra("imgUrl",imgUrl);
                startActivity(intent);
            } else if ("like boobuz".equals(msgType)) {
                jump2BoobuzPage(mActivity, fromId, filterList);
            } else if ("like snapshot".equals(msgType)) {
                // Each map jump passes the tapped item plus one item per filterList entry,
                // converted with the same kind. Example: three distinct ids give a list of three
                // items.
                InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                for (NotificationBean notificationBean2 : filterList) {
                    infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean2.getMsgBody(), 2));
                }
                jumpToMap(mActivity, infoBarItem, infoBarList);
            } else if ("like experience".equals(msgType)) {
                InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                for (NotificationBean notificationBean2 : filterList) {
                    infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean2.getMsgBody(), 8));
                }
                jumpToMap(mActivity, infoBarItem, infoBarList);
            } else if ("comment boobuz".equals(msgType)) {
                // A comment on the user's own page opens the current user's page, not the
                // commenter's.
                jump2BoobuzPage(mActivity, SettingUtil.getInstance().getUserId(), filterList);
            } else if ("comment snapshot".equals(msgType)) {
                InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                for (NotificationBean notificationBean2 : filterList) {
                    infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean2.getMsgBody(), 2));
                }
                jumpToMap(mActivity, infoBarItem, infoBarList);
            } else if ("comment experience".equals(msgType)) {
                InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                for (NotificationBean notificationBean2 : filterList) {
                    infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean2.getMsgBody(), 8));
                }
                jumpToMap(mActivity, infoBarItem, infoBarList);
            } else if ("experience published".equals(msgType)) {
                InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody,8);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                for (NotificationBean notificationBean2 : filterList) {
                    infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean2.getMsgBody(), 8));
                }
                jumpToMap(mActivity, infoBarItem, infoBarList);
            } else if ("boobuz update".equals(msgType)) {
                jump2BoobuzPage(mActivity, fromId, filterList);
            } else if ("snapshot published".equals(msgType)) {
                InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                for (NotificationBean notificationBean2 : filterList) {
                    infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean2.getMsgBody(), 2));
                }
                jumpToMap(mActivity, infoBarItem, infoBarList);
            } else if ("famous boobuz".equals(msgType)) {
                InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
                List<InfoBarItem> infoBarList = new LinkedList<>();
                for (NotificationBean notificationBean2 : filterList) {
                    infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean2.getMsgBody(), 2));
                }
                jumpToMap(mActivity, infoBarItem, infoBarList);
            } else if ("famous snapshot".equals(msgType)) {
                jump2BoobuzPage(mActivity, fromId, filterList);
            } else if ("reply comment".equals(msgType)) {
                // Comment replies and likes carry the target's type in the body, so a second parse
                // routes them by "objType".
                replyAndLikeComm(mActivity, msgBody);
            } else if ("like comment".equals(msgType)){
                replyAndLikeComm(mActivity, msgBody);
            } else if ("read boobuz".equals(msgType)) {
                jump2BoobuzPage(mActivity, fromId, filterList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Routes by objType. With 2, it opens the map with kind 2 items. With 3, it opens the page of
     * the user given by objId. With 8, it opens the map with kind 8 items. Any other value does
     * nothing.
     */
    private void replyAndLikeComm(Context context, String msgBody) {
        try {
            JSONObject jsonObj = new JSONObject(msgBody);
            int objType = jsonObj.optInt("objType");
            long objId = jsonObj.optLong("objId");
            switch (objType) {
                case 2:
                    InfoBarItem infoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 2);
                    List<InfoBarItem> infoBarList = new LinkedList<>();
                    for (NotificationBean notificationBean2 : filterList) {
                        infoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean2.getMsgBody(), 2));
                    }
                    jumpToMap(mActivity, infoBarItem, infoBarList);
                    break;
                case 3:
                    jump2BoobuzPage(mActivity, objId, filterList);
                    break;
                case 8:
                    InfoBarItem exeprienceInfoBarItem = NotificationLogic.getInstance().moment2InfoBarItem(msgBody, 8);
                    List<InfoBarItem> exeprienceInfoBarList = new LinkedList<>();
                    for (NotificationBean notificationBean2 : filterList) {
                        exeprienceInfoBarList.add(NotificationLogic.getInstance().moment2InfoBarItem(notificationBean2.getMsgBody(), 8));
                    }
                    jumpToMap(mActivity, exeprienceInfoBarItem, exeprienceInfoBarList);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A user id of -1 only shows a login toast. A user who has not filled in a page photo and
     * targets someone else is asked to fill it in first. Otherwise the map opens with the target
     * user and one item per list entry.
     */
    private void jump2BoobuzPage(final Context mContext, long userId, final List<NotificationBean> list) {
        if (SettingUtil.getInstance().getUserId() == -1) {
            Tools.showToast(com.common.utils.R.string.sFriendLogin);
        } else {
            // Example: when userId equals the current user's id, the photo check is skipped, so
            // users can always open their own page.
            if (!SettingUtil.getInstance().getIsFilledBoobuzPhoto() && SettingUtil.getInstance().getUserId() != userId) {
                int[] bIds = {R.id.cancel_boobuz, R.id.fill_boobuz};
                dialogUtil = new DialogUtil(getActivity(), R.layout.dialog_isfilled_boobuz,
                        bIds, Gravity.CENTER, 50, 0, 50, 0);
                dialogUtil.showDialog(new DialogUtil.DialogCallback() {
                    @Override
                    public void onClickBack(int bID) {
                        switch (bID) {
                            case R.id.cancel_boobuz:
                                dialogUtil.dismiss();
                                break;
                            case R.id.fill_boobuz:
                                Tools.jumpToPersonalPage(getActivity());
                                dialogUtil.dismiss();
                                break;
                        }
                    }
                });
            } else {
                // Copied into a final local so the posted Runnable can capture it.
                final long userIdTemp = userId;
                // The lookups through CTopWnd run in a Runnable posted to
                // SynoriaApplication.zorroHandler rather than inline. jumpToMap is called from
                // there once the whole list is built.
                SynoriaApplication.zorroHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tapped user is looked up first. Then each list entry is looked up
                        // with its msgTypeId used as the user id.
                        SearchResultItem item = CTopWnd.GetBoobuzInfoByUserId(userIdTemp);
                        InfoBarItem infoBarItem = PoiLogic.getInstance().searchResult2Inforbar(item, userIdTemp, "");
                        infoBarItem.typeNameRemark = getString(com.common.utils.R.string.sMenuNotification);
                        infoBarItem.typeNameRemark = getString(com.common.utils.R.string.sBoobuzNotification);
                        List<InfoBarItem> infoBarItems = new LinkedList<InfoBarItem>();
                        // Since the list is filterList, each distinct msgTypeId gives exactly one
                        // item.
                        for (NotificationBean notification:list){
                            SearchResultItem notiResultItem = CTopWnd.GetBoobuzInfoByUserId(notification.getMsgTypeId());
                            InfoBarItem retInfo = PoiLogic.getInstance().searchResult2Inforbar(notiResultItem, notification.getMsgTypeId(), "");
                            retInfo.typeNameRemark = getString(com.common.utils.R.string.sMenuNotification);
                            retInfo.typeNameRemark = getString(com.common.utils.R.string.sBoobuzNotification);
                            infoBarItems.add(retInfo);
                        }
                        jumpToMap(mContext, infoBarItem, infoBarItems);
                    }
                });
            }
        }
    }


    /**
     * Before launching MapActivity with the "search_result" action, any existing map-to-map state
     * is cleared, along with the current highlight and all flags, so the new results are drawn on
     * a clean map.
     */
    private void jumpToMap(Context mContext, InfoBarItem barItem, List<InfoBarItem> infoBarItems) {
        //if exist 2 map...
        if (ActivityUtils.isExist2Map()) {
            ActivityUtils.clearMap2Map();
        }
        MapLogic.cancelHighLight();
        MapLogic.removeAllFlags();
        Intent intent = new Intent(mContext, MapActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isShowFullPoi", true);
        intent.setAction("search_result");
        intent.putExtra("InfoBarItem", barItem);
        // The cast selects the Serializable overload of putExtra. The runtime list is always a
        // LinkedList, which implements Serializable.
        intent.putExtra("InfoBarList", (Serializable) infoBarItems);
        intent.putExtra("mode", 1);
        intent.putExtra("poiHighLight", 1);
        mContext.startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes notificationList in the same way as in onItemClick.
        final NotificationBean notificationBean = notificationList.get(position);
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject(notificationBean.getMsgBody());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String type = jsonObj.optString("msgType");
        // Only "read boobuz" rows get the dialog with a ban option. Every other type gets the
        // plain notification dialog, whose actions are otherwise the same.
        if ("read boobuz".equals(type)) {
            final BanUserDialog banUserDialog = new BanUserDialog(mActivity);
            // For a row already marked read, the mark-as-read option is hidden.
            if (notificationBean.getIsReaded() == 1) {
                banUserDialog.setGoneView(R.id.marked_as_read_view);
            }
            banUserDialog.showDelDialog(new BanUserDialog.NotificationDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch (id) {
                        case R.id.cancel_view:
                            banUserDialog.dismiss();
                            break;
                        case R.id.ban_user_view:
                            // The progress dialog opens before the request. Both callbacks close
                            // it, and a successful ban also broadcasts
                            // "com.action.blacklist_change" so listeners can refresh their lists.
                            DialogShowLogic.showDialog(mActivity, getString(com.common.utils.R.string.sProcessing), true);
                            JSONObject jsonObj = null;
                            try {
                                jsonObj = new JSONObject(notificationBean.getMsgBody());
                                long fromId = jsonObj.optLong("from");
                                // The ban request takes the notification's user id and the "from"
                                // id in the body as the blocked sender.
                                HttpServicesImp.getInstance().banUser(notificationBean.getUserId(), fromId, new HttpServicesImp.HttpRequestCallBack() {
                                    @Override
                                    public void onSuccess(String result, boolean isSuccess) {
                                        Tools.showToast(com.common.utils.R.string.sSetSuccess);
                                        Intent intent = new Intent();
                                        intent.setAction("com.action.blacklist_change");
                                        SynoriaApplication.getInstance().sendBroadcast(intent);
                                        DialogShowLogic.dimissDialog();
                                    }

                                    @Override
                                    public void onFailure(HttpException exception, String result) {
                                        Tools.showToast(com.common.utils.R.string.sFailed);
                                        DialogShowLogic.dimissDialog();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                banUserDialog.dismiss();
                            }

                            // The dialog closes as soon as the request is sent; it does not wait
                            // for the result.
                            banUserDialog.dismiss();
                            break;
                        case R.id.marked_as_read_view:
                            Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId(), msgType);
                                }
                            }).start();
                            banUserDialog.dismiss();
                            break;
                        // Every row of this type is marked read, but only the tapped row's system
                        // notification is cancelled.
                        case R.id.mark_all_as_read_view:
                            Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationOperDb.getInstance().unreadToReadedByType(msgType);
                                }
                            }).start();
                            banUserDialog.dismiss();
                            break;
                        case R.id.del_view:
                            // The delete runs on the UI thread before initData, so the reload
                            // already sees the removed row. The mark-read actions run on their own
                            // threads and do not reload the list.
                            NotificationOperDb.getInstance().deleteNotification(notificationBean.getId());
                            initData();
                            banUserDialog.dismiss();
                            break;
                        case R.id.delete_all_view:
                            // This removes every stored row of this fragment's type, and the
                            // reload then shows the empty state.
                            NotificationOperDb.getInstance().deleteNotificationByMsgType(msgType);
                            initData();
                            banUserDialog.dismiss();
                            break;
                    }
                }
            });
        } else {
            // This dialog is titled with the notifications menu string.
            final LongPressNotifiDialog notifiDialog = new LongPressNotifiDialog(mActivity,mActivity.getString(com.common.utils.R.string.sMenuNotification));
            if (notificationBean.getIsReaded() == 1) {
                notifiDialog.setGoneView(R.id.marked_as_read_view);
            }
            notifiDialog.showDelDialog(new LongPressNotifiDialog.NotificationDialogCallback() {
                @Override
                public void onClickBack(int id) {
                    switch (id) {
                        case R.id.cancel_view:
                            notifiDialog.dismiss();
                            break;
                        case R.id.marked_as_read_view:
                            Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationOperDb.getInstance().unreadToReaded(notificationBean.getId(), msgType);
                                }
                            }).start();
                            notifiDialog.dismiss();
                            break;
                        case R.id.mark_all_as_read_view:
                            Tools.cancelNotification(notificationBean.getNotificationId(), mActivity);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    NotificationOperDb.getInstance().unreadToReadedByType(msgType);
                                }
                            }).start();
                            notifiDialog.dismiss();
                            break;
                        case R.id.del_view:
                            NotificationOperDb.getInstance().deleteNotification(notificationBean.getId());
                            initData();
                            notifiDialog.dismiss();
                            break;
                        case R.id.delete_all_view:
                            NotificationOperDb.getInstance().deleteNotificationByMsgType(msgType);
                            initData();
                            notifiDialog.dismiss();
                            break;
                    }
                }
            });
        }
        return true;
    }

    /**
     * After a configuration change, the open photo prompt is laid out again with the same gravity
     * and margins used when it was built in jump2BoobuzPage.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (dialogUtil != null){
            dialogUtil.initdialog(getActivity(), Gravity.CENTER, 50, 0, 50, 0);
        }
    }
}
