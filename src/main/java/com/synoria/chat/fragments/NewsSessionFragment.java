/*
 * Lists the stored chat sessions under a network-status header. It reloads them from ChatOperDb
 * whenever a session or message broadcast arrives, and only redraws when a draft broadcast
 * arrives. Loading runs in an AsyncTask, and the result replaces sessionList and the adapter's
 * data on the main thread. Tapping a row opens TabChatActivity with the whole list and the chosen
 * index. A long press offers a delete that is routed by chat type. Both receivers are registered
 * in onCreateView and unregistered in onDestroyView.
 */
package com.synoria.chat.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.synoria.chat.activitys.TabChatActivity;
import com.synoria.chat.adapters.SessionAdapter;
import com.synoria.chat.logic.SessionLogic;
import com.synoria.chat.receivers.ChatDbChangeReceiver;
import com.synoria.chat.receivers.ChatDraftChangeReceiver;
import com.synoria.chat.tablebean.ChatSessionBean;
import com.synoria.db.ChatOperDb;
import com.synoria.trip.R;
import com.synoria.utils.Debuglog;
import com.synoria.utils.DialogUtil;
import com.synoria.views.NetworkStatusView;

import java.io.Serializable;
import java.util.List;

public class NewsSessionFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private SessionAdapter mAdapter;
    private List<ChatSessionBean> sessionList;
    /**
     * Read from the fragment arguments and forwarded to TabChatActivity on every tap.
     */
    private boolean isFromNavi;
    private DialogUtil dialog;
    /**
     * Kept from onAttach so the receivers can be registered and unregistered through the same
     * activity.
     */
    private Activity mActivity;
    private ChatDbChangeReceiver dbChangeReceiver;
    /**
     * A session or message change reloads the whole list from the database.
     */
    private ChatDbChangeReceiver.DbChangeListener dbChangeListener = new ChatDbChangeReceiver.DbChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            initData();
        }
    };
    private NetworkStatusView networkStatusView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getArgumentsData();
        dbChangeReceiver = new ChatDbChangeReceiver(dbChangeListener);
        IntentFilter filterIntent = new IntentFilter();
        filterIntent.addAction("db.chat.action.session");
        filterIntent.addAction("db.chat.action.msg");
        mActivity.registerReceiver(dbChangeReceiver, filterIntent);
        draftChangeReceiver = new ChatDraftChangeReceiver(draftChangeListener);
        IntentFilter draftFilterIntent = new IntentFilter();
        draftFilterIntent.addAction("db.chat.draft.action.session");
        mActivity.registerReceiver(draftChangeReceiver, draftFilterIntent);
        View view = inflater.inflate(R.layout.fragment_chat_session, container, false);
        ListView listView = (ListView) view.findViewById(R.id.session_listview);
        networkStatusView = new NetworkStatusView(mActivity);
        listView.addHeaderView(networkStatusView);
        // sessionList is still unset at this point, since initData fills it only after the view
        // exists, through setDatas.
        mAdapter = new SessionAdapter(mActivity, sessionList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    private void initData() {
        // Only the database read runs off the main thread. onPostExecute runs on the main thread,
        // so replacing sessionList there cannot overlap with clicks that read it.
        new AsyncTask<String, Void, List<ChatSessionBean>>() {
            @Override
            protected List<ChatSessionBean> doInBackground(String... params) {
                return ChatOperDb.getInstance().findAllSessions();
            }

            @Override
            protected void onPostExecute(List<ChatSessionBean> result) {
                super.onPostExecute(result);
                sessionList = result;
                mAdapter.setDatas(sessionList);
            }
        }.execute("hkjshk");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on each resume without reloading, so rows pick up any state the adapter reads at
        // draw time.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // An open delete dialog is set up again at the bottom gravity after a configuration
        // change.
        if (dialog != null) {
            dialog.initdialog(getActivity(), Gravity.BOTTOM, 0, 0, 0, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // position 0 is the network status header
        if (position == 0) {
            return;
        }
        long start = System.currentTimeMillis();
        intent = new Intent(mActivity, TabChatActivity.class);
        // The list view's positions include the header, so they are one ahead of sessionList.
        // Tapping position 3, for example, sends index 2.
        intent.putExtra("position", position - 1);
        intent.putExtra("sessionList", (Serializable) sessionList);
        intent.putExtra("isFromNavi", isFromNavi);
        Debuglog.i("enterchatroomtime", "" + (System.currentTimeMillis() - start));
        startActivity(intent);

    }

    private void getArgumentsData() {
        Bundle data = getArguments();
        // Requires the fragment to be created with an arguments Bundle. A missing "isFromNavi" key
        // reads as false.
        isFromNavi = data.getBoolean("isFromNavi");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int[] itemViews = null;
        if (position == 0) {
            return false;
        }
        // The same header offset applies here: the row at position 1 maps to sessionList.get(0).
        final ChatSessionBean sessionBean = sessionList.get(position - 1);
        itemViews = new int[]{R.id.del_view, R.id.cancel_view};
        dialog = new DialogUtil(mActivity, R.layout.del_session_dialog_view, itemViews, Gravity.BOTTOM, 0, 0, 0, 0);
        dialog.showDialog(new DialogUtil.DialogCallback() {
            @Override
            public void onClickBack(int resultId) {
                switch (resultId) {
                    case R.id.del_view:
                        // Group and call-center sessions are deleted by room JID and chat type,
                        // while one-to-one "chat" sessions are deleted by their two user ids. A
                        // session of any other type only closes the dialog. The list is not
                        // reloaded here.
                        if ("groupChat".equals(sessionBean.getChatType()) || "callcenterChat".equals(sessionBean.getChatType())) {
                            SessionLogic.getInstance().delMultiSession(sessionBean.getRoomJid(), sessionBean.getToUserId(), sessionBean.getChatType(), null);
                        } else if ("chat".equals(sessionBean.getChatType())) {
                            SessionLogic.getInstance().delSingleSession(sessionBean.getFromUserId(), sessionBean.getToUserId(), null);
                        }
                        dialog.dismiss();
                        break;
                    case R.id.cancel_view:
                        dialog.dismiss();
                        break;
                }
            }
        });
        return true;
    }

    /**
     * Draft changes only redraw the list, because sessionList is not reloaded from the database.
     */
    private ChatDraftChangeReceiver.DbDraftChangeListener draftChangeListener = new ChatDraftChangeReceiver.DbDraftChangeListener() {
        @Override
        public void onChange(Context context, Intent intent) {
            mAdapter.notifyDataSetChanged();
        }
    };
    private ChatDraftChangeReceiver draftChangeReceiver;

    /**
     * Unregisters both receivers that onCreateView registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mActivity.unregisterReceiver(dbChangeReceiver);
        mActivity.unregisterReceiver(draftChangeReceiver);
    }

    /**
     * Releases the header view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        networkStatusView.recycle();
    }
}
