/*
 * Shows a payment-type picker as a DialogFragment. The caller passes the list with setData and the
 * callback with setOnSelectListener before the dialog is shown. Tapping a row dismisses the dialog
 * first and then passes that row's PayTypeData to the listener, if one is set. The row and list
 * layouts and view ids are looked up by resource name through ResourceUtils. Rows are drawn by an
 * inner adapter that reads the same types list.
 */
package com.xxx.sdk.pay.widgets;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.xxx.sdk.core.utils.ResourceUtils;
import com.xxx.sdk.constants.PayPlatformType;

import java.util.List;

public class PayListDialog extends DialogFragment {
	private List<PayTypeData> types;
	private ListView listView;
	private IPayTypeSelectListener onSelectListener;
	private PayTypeListAdapter listAdapter;

	public void setData(List<PayTypeData> types) {
		this.types = types;
	}

	public void setOnSelectListener(IPayTypeSelectListener listener) {
		this.onSelectListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A color of 0 is fully transparent, so only the inflated layout is visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		View view = inflater.inflate(ResourceUtils.getResourceID(getActivity(), "R.layout.x_paylist_dialog"), container);

		listView = (ListView) view.findViewById(ResourceUtils.getResourceID(getActivity(), "R.id.x_paylist"));
		listAdapter = new PayTypeListAdapter(getActivity());
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list the adapter counts, so it always matches a
				// shown row.
				PayTypeData payType = types.get(position);
				dismiss();
				if (onSelectListener != null) {
					onSelectListener.onSelect(payType);
				}
			}
		});

		return view;
	}

	/**
	 * Holds one row's data: a platform type, a drawable resource id for the icon, and a display
	 * name.
	 */
	public static class PayTypeData {
		public PayTypeData() {
		}

		public PayTypeData(PayPlatformType type, int iconID, String name) {
			imgID = iconID;
			typeID = type;
			this.name = name;
		}

		public int imgID;
		public PayPlatformType typeID;
		public String name;
	}

	class PayTypeListAdapter extends BaseAdapter {

		private Context context;

		public PayTypeListAdapter(Context ctx) {
			context = ctx;
		}

		@Override
		public int getCount() {
			// A dialog the system recreated (rotation) never got setData, so it lists nothing.
			return types == null ? 0 : types.size();
		}

		@Override
		public Object getItem(int position) {
			// Unlike getCount, this does not handle a null list. It is only reached for rows that
			// getCount reported.
			return types.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row and caches its two child views in the tag on first use. A recycled
			// row reuses the cached views instead of calling findViewById again.
			PayTypeListCache cache = null;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(ResourceUtils.getResourceID(context, "R.layout.x_paylist_item"), null);

				cache = new PayTypeListCache();
				cache.txtPayTypeName = (TextView) convertView.findViewById(ResourceUtils.getResourceID(context, "R.id.x_pay_type_name"));
				cache.imgPayTypeIcon = (ImageView) convertView.findViewById(ResourceUtils.getResourceID(context, "R.id.x_pay_type_icon"));

				convertView.setTag(cache);
			} else {
				cache = (PayTypeListCache) convertView.getTag();
			}
			PayTypeData currType = types.get(position);
			cache.txtPayTypeName.setText(currType.name);
			// From API 23 the drawable is loaded with a null theme argument. Older versions use
			// the one-argument getDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				cache.imgPayTypeIcon.setBackground(context.getResources().getDrawable(currType.imgID, null));
			} else {
				cache.imgPayTypeIcon.setBackground(context.getResources().getDrawable(currType.imgID));
			}

			return convertView;
		}

		class PayTypeListCache {
			public TextView txtPayTypeName;
			public ImageView imgPayTypeIcon;
		}
	}

	public interface IPayTypeSelectListener {
		void onSelect(PayTypeData payType);
	}

}
