/*
 * Shows favourite places from a list kept by reference, optionally capped by setDisplayCount. The
 * first case-insensitive match of the key set with setHighKey is coloured blue in each name. A tap
 * wraps the place as a single InfoBarItem and opens it through SearchLogic. A long press opens
 * RenameDelDialog, which either deletes the favourite or opens RenameDialog. Both change the
 * database through DbUtilDao and the shown list.
 */
package com.synoria.map.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.synoria.db.DbUtilDao;
import com.synoria.map.bean.FavoriteBean;
import com.synoria.map.bean.InfoBarItem;
import com.synoria.map.logics.SearchLogic;
import com.synoria.trip.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of saved favourite places. A tap shows the place on the map; a long press offers to rename
 * or delete it. The key given with setHighKey is highlighted in the names.
 */
public class FavoriteAdapter extends BaseAdapter {
	/** The open rename/delete choice and rename dialogs, laid out again after a rotation. */
	public static RenameDelDialog renameDelDialog;
	/**
	 * Each dialog is stored here when shown and cleared by its own dismiss listener.
	 */
	public static RenameDialog renameDialog;

	private final Context context;
	private final List<FavoriteBean> mList;
	private String highKey;
	/**
	 * -1 means no limit.
	 */
	private int displayCount = -1;

	public FavoriteAdapter(Context context, List<FavoriteBean> list) {
		this.context = context;
		this.mList = list == null ? new ArrayList<FavoriteBean>() : list;
	}

	public void setHighKey(String key) {
		highKey = key;
		notifyDataSetChanged();
	}

	/** Shows at most count rows. */
	public void setDisplayCount(int count) {
		displayCount = count;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, a count of 3 with 10 favourites shows 3 rows; with 2 favourites it shows 2.
		return displayCount < 0 ? mList.size() : Math.min(displayCount, mList.size());
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.map_item_two_line, parent, false);
		final FavoriteBean bean = mList.get(position);
		TextView title = (TextView) convertView.findViewById(R.id.map_item_title);
		TextView sub = (TextView) convertView.findViewById(R.id.map_item_sub);
		title.setText(highLight(bean.getsPlaceName()));
		sub.setText(bean.getSimpleName() == null ? "" : bean.getSimpleName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoBarItem item = toInfoBar(bean);
				List<InfoBarItem> list = new ArrayList<InfoBarItem>();
				list.add(item);
				// The place is passed as the only entry of a new list.
				SearchLogic.getInstance().clickItemIntentLogic((Activity) context, list, item, 1, -1);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Kept in the static field so the open dialog can be reached from outside the
				// adapter.
				renameDelDialog = new RenameDelDialog((Activity) context, bean);
				renameDelDialog.show();
				return true;
			}
		});
		return convertView;
	}

	private CharSequence highLight(String text) {
		if (text == null)
			return "";
		if (TextUtils.isEmpty(highKey))
			return text;
		SpannableString span = new SpannableString(text);
		// Only the first match is coloured. For example, text "Central Park" with key "park" gives
		// start 8 and colours 8 to 12.
		int start = text.toLowerCase().indexOf(highKey.toLowerCase());
		if (start >= 0)
			span.setSpan(new ForegroundColorSpan(Color.BLUE), start, start + highKey.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	private static InfoBarItem toInfoBar(FavoriteBean bean) {
		InfoBarItem item = new InfoBarItem();
		item.m_fx = bean.getPointx();
		item.m_fy = bean.getPointy();
		item.m_nPoiId = bean.getM_poiId();
		item.m_OrigPoitype = bean.getM_OrigPoitype();
		item.m_strResultText = bean.getsPlaceName();
		item.m_strSimpleName = bean.getSimpleName();
		item.m_nStaticLat = bean.getM_nStaticLat();
		item.m_nStaticLng = bean.getM_nStaticLng();
		item.m_sStaticName = bean.getM_sStaticName();
		return item;
	}

	private void delete(FavoriteBean bean) {
		try {
			// A database failure is only printed; the row is still removed from the list below.
			DbUtilDao.getDb().delete(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mList.remove(bean);
		notifyDataSetChanged();
	}

	private void rename(FavoriteBean bean, String name) {
		// The new name is set on the bean before saving, so the row shows it even if the save
		// fails.
		bean.setsPlaceName(name);
		try {
			DbUtilDao.getDb().saveOrUpdate(bean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	/** Sizes a dialog to 85% of the screen width of the activity. */
	private static void fitWidth(Dialog dialog, Activity activity) {
		if (dialog.getWindow() == null || activity == null)
			return;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// For example, a screen 1080 px wide gives a dialog 918 px wide.
		lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.85f);
		dialog.getWindow().setAttributes(lp);
	}

	/** Asks whether to rename or delete a favourite. */
	public class RenameDelDialog extends Dialog {
		public RenameDelDialog(final Activity activity, final FavoriteBean bean) {
			super(activity);
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			Button renameBtn = new Button(activity);
			renameBtn.setText(R.string.map_rename);
			renameBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissing first runs this dialog's dismiss listener, which clears
					// renameDelDialog before the rename dialog is stored.
					dismiss();
					renameDialog = new RenameDialog(activity, bean);
					renameDialog.show();
				}
			});
			Button deleteBtn = new Button(activity);
			deleteBtn.setText(com.common.utils.R.string.sDelete);
			deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					delete(bean);
				}
			});
			layout.addView(renameBtn);
			layout.addView(deleteBtn);
			setContentView(layout);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(android.content.DialogInterface d) {
					// The field is cleared only while it still points to this dialog, so a newer
					// dialog stored there is kept.
					if (renameDelDialog == RenameDelDialog.this)
						renameDelDialog = null;
				}
			});
			init(activity);
		}

		/**
		 * Public so the width can be fitted again for a new activity.
		 */
		public void init(Activity activity) {
			fitWidth(this, activity);
		}
	}

	/** Edits the name of a favourite. */
	public class RenameDialog extends Dialog {
		public RenameDialog(Activity activity, final FavoriteBean bean) {
			super(activity);
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);
			final EditText edit = new EditText(activity);
			edit.setText(bean.getsPlaceName());
			edit.setSelectAllOnFocus(true);
			Button okBtn = new Button(activity);
			okBtn.setText(com.common.utils.R.string.sOK);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = edit.getText().toString().trim();
					// A name that is empty after trimming is ignored, but the dialog still closes.
					if (name.length() > 0)
						rename(bean, name);
					dismiss();
				}
			});
			layout.addView(edit);
			layout.addView(okBtn);
			setContentView(layout);
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(android.content.DialogInterface d) {
					// The field is cleared only while it still points to this dialog.
					if (renameDialog == RenameDialog.this)
						renameDialog = null;
				}
			});
			init(activity);
		}

		public void init(Activity activity) {
			fitWidth(this, activity);
		}
	}
}
