/*
 * Shows a caller-owned list of GridPayTypeData as grid rows with name and icon, drawing checked
 * items opaque and selected and the rest dimmed. The adapter never changes isChecked itself: taps
 * on items that allow checking go to the Handler, whose owner must update the list and call
 * notifyDataSetChanged to move the highlight.
 */
package com.xxx.sdk.pay.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xxx.sdk.constants.PayPlatformType;
import com.xxx.sdk.core.utils.ResourceUtils;

import java.util.List;

/**
 * 支付方式网格：选中的一项高亮，点击一项发送消息 101（obj 为位置）
 */
public class GridPayAdapter extends BaseAdapter {
	/**
	 * Image alpha on the 0 to 255 scale: checked icons are opaque, and unchecked ones are drawn at
	 * 100/255, about 39%.
	 */
	private static final int ALPHA_CHECKED = 255;
	private static final int ALPHA_UNCHECKED = 100;

	private Context context;
	private List<GridPayTypeData> types;
	private Handler handler;

	public GridPayAdapter(Context context, List<GridPayTypeData> types, Handler handler) {
		this.context = context;
		this.types = types;
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; every view property is set again below, so nothing carries
		// over from another position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					ResourceUtils.getResourceID(context, "R.layout.x_paylist_item"), parent, false);
		}
		GridPayTypeData item = types.get(position);
		TextView name = (TextView) ResourceUtils.getViewByParent(convertView, "R.id.x_pay_type_name");
		ImageView icon = (ImageView) ResourceUtils.getViewByParent(convertView, "R.id.x_pay_type_icon");
		name.setText(item.name);
		icon.setImageResource(item.imgID);
		icon.setImageAlpha(item.isChecked ? ALPHA_CHECKED : ALPHA_UNCHECKED);
		convertView.setSelected(item.isChecked);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!types.get(position).canChecked) {
					return;
				}
				Message msg = handler.obtainMessage(101);
				// The position is boxed as an Integer; the handler looks the item up in the list
				// itself.
				msg.obj = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	public static class GridPayTypeData {
		public PayPlatformType typeID;
		public int imgID;
		public String name;
		public boolean isChecked;
		public boolean canChecked;
	}
}
