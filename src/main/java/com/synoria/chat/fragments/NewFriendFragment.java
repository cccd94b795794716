/*
 * Shows two lists of would-be contacts: new friends, taken from chat sessions whose sender is not
 * yet a contact, and invited friends, read from the invitation table. Each list loads on a
 * background thread, drops anyone who is already a contact from the database, and then hands the
 * result to mHandler, which shows or hides that list's section. An unread-message broadcast
 * reloads the new-friend list, and the invited list reloads when the activity is created and on
 * every resume. Taps open a contact page, the add icon opens AddFriendActivity, and a long press
 * can delete an invitation.
 */
package com.synoria.chat.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoria.chat.activitys.AddFriendActivity;
import com.synoria.chat.adapters.InvitedFriendsAdapter;
import com.synoria.chat.adapters.NewFriendsAdapter;
import com.synoria.chat.logic.ContactLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.chat.tablebean.ContactBean;
import com.synoria.db.ChatOperDb;
import com.synoria.db.ContactOperDb;
import com.synoria.db.DbUtilDao;
import com.synoria.db.InvitedFriendOperDb;
import com.synoria.db.InvitedFriendsBean;
import com.synoria.trip.R;
import com.synoria.utils.SettingUtil;
import com.synoria.views.DelDialog;

import java.util.ArrayList;
import java.util.List;

public class NewFriendFragment extends Fragment implements View.OnClickListener {
    private ListView mListView;
    private View newFriendsLayout;
    private ListView invitedList;
    private View invitedFriendsLayout;
    private InvitedFriendsAdapter invitedFriendsAdapter;
    private NewFriendsAdapter mAdapter;
    ChatDbChangeReceiver dbChangeReceiver;
    /**
     * Runs on whatever thread delivers the broadcast and reloads on a new worker thread, because
     * getNewFriends reads the database.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {

        @Override
        public void onChange(Context context, Intent intent) {
            new Thread() {
                @Override
                public void run() {
                    getNewFriends();
                }

            }.start();
        }
    };
    /**
     * Built on a worker thread in getInvitedFriends as a fresh list on each load, and handed to a
     * new InvitedFriendsAdapter by the INIT_INVITED_DATA message. It stays null until the first
     * non-empty load.
     */
    private List<InvitedFriendsBean> invitedFriendList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the unread-message action triggers a reload. A receiver from an earlier view is
        // unregistered here; the current one is unregistered in onDestroy.
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.unread.msg");
        if (dbChangeReceiver != null) {
            getActivity().unregisterReceiver(dbChangeReceiver);
        }
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        getActivity().registerReceiver(dbChangeReceiver, filterIntent);
        View view = inflater.inflate(R.layout.activity_new_friends_list, container, false);
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(dbChangeReceiver);
    }

    private void initView(View view) {
        View addView = view.findViewById(com.common.utils.R.id.img_add);
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(this);
        mListView = (ListView) view.findViewById(R.id.listView);
        newFriendsLayout = view.findViewById(R.id.layout_new_friend);
        invitedList = (ListView) view.findViewById(R.id.listview_invited);
        invitedFriendsLayout = view.findViewById(R.id.layout_invited_friend);
        view.findViewById(com.common.utils.R.id.btnBack).setOnClickListener(this);
        TextView titleTv = (TextView) view.findViewById(com.common.utils.R.id.top_bar_title);
        view.findViewById(com.common.utils.R.id.top_layout).setVisibility(View.GONE);
        titleTv.setText(com.common.utils.R.string.sChatNewFriends);
        // Passes every invited user id, in list order, along with the tapped user's id, so the
        // contact page gets the whole invited list as well as the chosen entry.
        invitedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                InvitedFriendsBean bean = invitedFriendList.get(arg2);

                List<Long> userIdList = new ArrayList<Long>();
                for (int i=0;i<invitedFriendList.size();i++){
                    userIdList.add(invitedFriendList.get(i).getUserId());
                }
                ContactLogic.getInstance().jump2ContactInfopage(getActivity(),userIdList,bean.getUserId(), null);

            }
        });
        invitedList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // The index is captured as final so the delete callback removes the same row that
                // was long-pressed.
                final InvitedFriendsBean bean = invitedFriendList.get(i);
                if (bean != null) {
                    final DelDialog delDialog = new DelDialog(getActivity());
                    delDialog.showDelDialog(new DelDialog.DelDialogCallback() {
                        @Override
                        public void onClickBack(int id) {
                            switch (id) {
                                case R.id.cancel_view:
                                    delDialog.dismiss();
                                    break;
                                case R.id.del_view:
                                    delDialog.dismiss();
                                    // A failed database delete is ignored, and the row is still
                                    // removed from the list on screen.
                                    try {
                                        DbUtilDao.getDb().deleteById(InvitedFriendsBean.class, bean.id);
                                    } catch (Exception e) {
                                    }
                                    invitedFriendList.remove(i);
                                    invitedFriendsAdapter.notifyDataSetChanged();
                                    // Hides the invited section once its last row is deleted, just
                                    // as NO_INVITED_DATA would on a reload.
                                    if (invitedFriendList.size() == 0) {
                                        invitedFriendsLayout.setVisibility(View.GONE);
                                    }
                                    break;
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * These are the message codes for mHandler. The workers send one of each pair, depending on
     * whether their list is empty.
     */
    private final int INIT_NEW_DATA = 1;
    private final int NO_NEW_DATA = 2;
    private final int INIT_INVITED_DATA = 3;
    private final int NO_INVITED_DATA = 4;
    /**
     * Built with no looper argument, so it binds to the looper of the thread that creates the
     * fragment. Every view change in this class happens there, and any exception thrown by those
     * view updates is caught and dropped.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case INIT_NEW_DATA:
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        newFriendsLayout.setVisibility(View.VISIBLE);
                        break;
                    case NO_NEW_DATA:
                        newFriendsLayout.setVisibility(View.GONE);
                        break;
                    case INIT_INVITED_DATA:
                        invitedFriendsLayout.setVisibility(View.VISIBLE);
                        // A new adapter is made on each invited load because getInvitedFriends
                        // replaces invitedFriendList with a new list rather than refilling it.
                        invitedFriendsAdapter = new InvitedFriendsAdapter(getActivity(), invitedFriendList);
                        invitedList.setAdapter(invitedFriendsAdapter);
                        break;
                    case NO_INVITED_DATA:
                        invitedFriendsLayout.setVisibility(View.GONE);
                        break;

                }
            } catch (Exception e) {

            }

        }
    };
    /**
     * This is the backing list for mAdapter. getNewFriends clears and refills it in place on the
     * handler's thread and never replaces the reference.
     */
    private List<ContactBean> mAllList = new ArrayList<ContactBean>();

    /**
     * Binds mAdapter to mAllList before the first load, so later loads only refill the list and
     * notify. Row indexes map straight to mAllList because this list has no header.
     */
    private void initData() {
        mAdapter = new NewFriendsAdapter(getActivity(), mAllList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ContactBean contactBean = mAllList.get(arg2);
                ContactLogic.getInstance().jump2contactInfoPage(getActivity(), contactBean.getUserId(), null, null, 0);
            }
        });
        new Thread() {
            @Override
            public void run() {
                getNewFriends();
            }
        }.start();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getInvitedFriends();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.common.utils.R.id.img_add:
                Intent intent = new Intent(getActivity(), AddFriendActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Runs on a new thread each time. It is called from both onActivityCreated and onResume, so
     * the first display starts two loads.
     */
    private void getInvitedFriends() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<InvitedFriendsBean> mList = InvitedFriendOperDb.getInstance().getInvitedFriends();
                if (mList != null && mList.size() != 0) {
                    for (int i = 0; i < mList.size(); i++) {
                        InvitedFriendsBean bean = mList.get(i);
                        long userId = bean.getUserId();
                        // Anyone who is already a contact has their invitation deleted from
                        // storage and is dropped from the list. After a removal, i-- keeps the
                        // next element from being skipped. For example, with [A, B, C] where B is
                        // a contact, removal at i=1 leaves [A, C], i goes back to 0 and then to 1,
                        // and C is checked.
                        if (ContactOperDb.getInstance().isExistContact(userId)) {
                            InvitedFriendOperDb.getInstance().remove(SettingUtil.getInstance().getUserId(), userId);
                            mList.remove(i);
                            i--;
                        }
                    }
                }
                if (mList != null && mList.size() != 0) {
                    // The filtered list is copied into a new list and only then assigned. The
                    // handler message sent next reads it to build the adapter.
                    invitedFriendList = new ArrayList<>();
                    invitedFriendList.addAll(mList);
                    mHandler.sendEmptyMessage(INIT_INVITED_DATA);
                } else {
                    mHandler.sendEmptyMessage(NO_INVITED_DATA);
                }

            }
        }).start();

    }

    @Override
    public void onResume() {
        super.onResume();
        getInvitedFriends();
    }


    /**
     * synchronized so the initData thread and the change-listener threads never interleave the
     * database loading.
     */
    private synchronized void getNewFriends() {
        final List<ContactBean> newList = new ArrayList<ContactBean>();
        // Sessions from senders who are now contacts are deleted from the new-friend records.
        // Every other session becomes a ContactBean of type 1, owned by the current user, with the
        // session attached.
        List<ChatSessionBean> mList = ChatOperDb.getInstance().findNewFriends();
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                ChatSessionBean chatSessionBean = mList.get(i);
                if (ContactOperDb.getInstance().isExistContact(chatSessionBean.getFromUserId())) {
                    ChatOperDb.getInstance().delNewFriend(chatSessionBean.getId());
                } else {
                    ContactBean bean = new ContactBean();
                    bean.setUserId(chatSessionBean.getFromUserId());
                    bean.setOwnerId(SettingUtil.getInstance().getUserId());
                    bean.setType(1);
                    bean.setChatSessionBean(chatSessionBean);
                    newList.add(bean);
                }
            }
        }
        // The refill is posted to the handler instead of being done here, so mAllList only changes
        // on the handler's thread while the adapter may be reading it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mAllList.clear();
                mAllList.addAll(newList);
            }
        });
        // newList is never null, so only its size decides which message is sent.
        if (newList != null && newList.size() != 0) {
            mHandler.sendEmptyMessage(INIT_NEW_DATA);
        } else {
            mHandler.sendEmptyMessage(NO_NEW_DATA);
        }
    }
}
