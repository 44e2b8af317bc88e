/*
 * Binds each AddressBean in the base adapter's list to an item_address_list row that shows the
 * real name, mobile, full address and a default-address marker. A new row stores its four
 * TextViews in a ViewHolder set as the view tag. A recycled row reads them back, so each bind only
 * sets the text and the marker's visibility.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.AddressBean;
import com.privirix.util.CCTools;
import com.dorvotix.ui.R;

public class AddressListAdapter  extends HorseBaseAdapter<AddressBean>{

	public AddressListAdapter(BaseActivity context) {
		super(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_address_list, null);
			
			viewHolder.realNameTv = (TextView) convertView.findViewById(R.id.item_address_list_realname_tv);
			viewHolder.mobileTv = (TextView) convertView.findViewById(R.id.item_address_list_mobile_tv);
			viewHolder.defaultAddressBtn = (TextView) convertView.findViewById(R.id.item_address_list_default_address_btn);
			viewHolder.fullAddressTv = (TextView) convertView.findViewById(R.id.item_address_list_full_address_tv);
			
			convertView.setTag(viewHolder);
		} else {
			// A recycled row was inflated in the branch above, so its tag holds the ViewHolder
			// built there.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		AddressBean info = getList().get(position);
		
		viewHolder.realNameTv.setText(info.getRealname());
		// The mobile goes through CCTools.hidePartPhoneNo before display instead of being shown as
		// stored.
		viewHolder.mobileTv.setText(CCTools.hidePartPhoneNo(info.getMobile()));
		viewHolder.fullAddressTv.setText(info.getFullAddress());
		// Only the exact string "1" marks the default address, and null or any other value hides
		// the marker. INVISIBLE rather than GONE keeps the marker's space, so rows line up either
		// way.
		if(info.getIsDefault() != null && info.getIsDefault().equals("1")) {
			viewHolder.defaultAddressBtn.setVisibility(View.VISIBLE);
		} else {
			viewHolder.defaultAddressBtn.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	private class ViewHolder {
		private TextView realNameTv;
		private TextView mobileTv;
		private TextView defaultAddressBtn;
		private TextView fullAddressTv;
	}
}
