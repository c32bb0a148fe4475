/*
 * Shows a dialog listing saved logged-in users so the caller can pick one or delete entries. An
 * inner adapter draws rows straight from the shared users field, and the remove-mode flag decides
 * whether each row shows its delete icon. The toggle button flips that flag and redraws the rows.
 * Tapping a row dismisses the dialog and hands that user to the listener. Tapping a delete icon
 * removes the user through DataManager, reloads the list and tells the listener with null.
 */
package com.xxx.sdk.widgets;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xxx.sdk.core.utils.DimenUtils;
import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.data.SimpleUser;
import com.xxx.sdk.service.DataManager;
import com.xxx.sdk.service.SdkManager;

import java.util.List;

public class UserListDialog extends DialogFragment {
	private ListView listView;
	private List<SimpleUser> users;
	private UserListAdapter listAdapter;
	private boolean isRemoveMode = false;
	private UserAccountChangedListener changeListener;
	
	/**
	 * Reads the row position that getView stored in the icon's tag, and uses it as an index into
	 * the current users list.
	 */
	private OnClickListener onRemoveClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int pos = (Integer)v.getTag();
			SimpleUser user = users.get(pos);
			DataManager.getInstance().removeLoginedUser(getActivity(),user);
			// Swaps in a freshly loaded list rather than editing the old one; the adapter reads
			// the field on every call, so it sees the new list.
			users = DataManager.getInstance().getAllLoginedUsersWithoutSdk(getActivity());
			// Notifying the change rebinds every row, so each remove button gets its new position
			// tag.
			listAdapter.notifyDataSetChanged();
			if(changeListener != null) {
				// A null user tells the listener the saved users changed but none was chosen.
				changeListener.onUserChanged(null);
			}
		}
	};

	/**
	 * The framework rebuilds a shown dialog (rotation) through this one, with no users or
	 * listener; it then lists nothing.
	 */
	public UserListDialog() {
		super();
	}

	public UserListDialog(List<SimpleUser> users,UserAccountChangedListener listener) {
		super();
		this.users = users;
		this.changeListener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout is visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		View view = inflater.inflate(ResourceUtils.getResourceID(this.getActivity(),"R.layout.x_userslist_dialog"),container);
		final Button btnRemove = (Button)view.findViewById(ResourceUtils.getResourceID(this.getActivity(),"R.id.x_userlist_remove"));
		btnRemove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// Each tap flips remove mode and swaps the button's drawable between the
					// normal and pressed images, so the button shows which mode is on.
					if(isRemoveMode) {
						isRemoveMode = false;
						btnRemove.setBackgroundResource(ResourceUtils.getResourceID(UserListDialog.this.getActivity(),"R.drawable.x_userlist_remove"));
					} else {
						isRemoveMode = true;
						btnRemove.setBackgroundResource(ResourceUtils.getResourceID(UserListDialog.this.getActivity(),"R.drawable.x_userlist_remove_pressed"));
					}
					// Redraws every visible row so getView can show or hide each delete icon for
					// the new mode.
					listAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		listView = (ListView)view.findViewById(ResourceUtils.getResourceID(this.getActivity(),"R.id.x_userlist"));
		listAdapter = new UserListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SimpleUser user = users.get(position);
				// Dismisses first, then passes the tapped user to the listener if one was given.
				UserListDialog.this.dismiss();
				if(changeListener != null) {
					changeListener.onUserChanged(user);
				}
			}
		});
		return view;
	}

	class UserListAdapter extends BaseAdapter {
		private Context context;

		public UserListAdapter(Context ctx) {
			this.context = ctx;
		}

		@Override
		public int getCount() {
			// A null list is treated as empty, which is the case when the no-argument constructor
			// was used.
			return users == null ? 0 : users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			UserListCache cache = null;
			// A recycled row already holds its view lookups in a UserListCache stored in its tag,
			// so the by-name resource lookups run only when a row is first inflated.
			if (null == view) {
				LayoutInflater layoutInflater = (LayoutInflater) SdkManager.getInstance().getApplication().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(ResourceUtils.getResourceID(context,"R.layout.x_userslist_item"),null);
				cache = new UserListCache();
				cache.txtUsername = (TextView)view.findViewById(ResourceUtils.getResourceID(context,"R.id.x_username"));
				cache.btnRemove = (ImageView)view.findViewById(ResourceUtils.getResourceID(context,"R.id.x_del_button"));
				cache.btnCheck = (ImageView)view.findViewById(ResourceUtils.getResourceID(context,"R.id.x_curr_user_check"));
				view.setTag(cache);
			} else {
				cache = (UserListCache) view.getTag();
			}
			SimpleUser user = users.get(position);
			cache.txtUsername.setText(user.getUsername());
			if(user.isCurrSelected()) {
				cache.btnCheck.setVisibility(View.VISIBLE);
			} else {
				cache.btnCheck.setVisibility(View.INVISIBLE);
			}
			// The tag is set on every bind because a recycled row may have held another position
			// before.
			cache.btnRemove.setTag(position);
			cache.btnRemove.setOnClickListener(UserListDialog.this.onRemoveClickListener);
			// In remove mode the icon is shown and the name's left padding is 0dp. Otherwise the
			// icon is gone and the padding is 9dp.
			if(UserListDialog.this.isRemoveMode) {
				cache.btnRemove.setVisibility(View.VISIBLE);
				cache.txtUsername.setPadding(DimenUtils.dp2px(context.getResources(),0), 0, 0, 0);
			} else {
				cache.btnRemove.setVisibility(View.GONE);
				cache.txtUsername.setPadding(DimenUtils.dp2px(context.getResources(),9), 0, 0, 0);
			}
			return view;
		}

		class UserListCache {
			public TextView txtUsername;
			public ImageView btnRemove;
			public ImageView btnCheck;
		}
	}
	
	/**
	 * Gets the chosen user, or null after a user was removed.
	 */
	public static interface UserAccountChangedListener {
		public void onUserChanged(SimpleUser user);
	}
}
