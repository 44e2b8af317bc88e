/*
 * Lists contacts, one row per ContacterBean showing real name, a masked ID number and mobile
 * number. The class is generic in T, yet createView casts every item to ContacterBean, so the list
 * given through HorseBaseAdapter must hold only that type.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.ContacterBean;
import com.privirix.util.CCTools;
import com.dorvotix.ui.R;

public class MyContactListAdapter<T> extends HorseBaseAdapter<T>{

	public MyContactListAdapter(BaseActivity context) {
		super(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_my_contacter_list, null);
			holder.headIv = (ImageView) convertView.findViewById(R.id.item_my_contact_list_head_iv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.item_my_contact_list_name_tv);
			holder.idcardTv = (TextView) convertView.findViewById(R.id.item_my_contact_list_idcard_tv);
			holder.mobileTv = (TextView) convertView.findViewById(R.id.item_my_contact_list_mobile_tv);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The item is read from getList() by position and cast; any other element type throws
		// ClassCastException.
		ContacterBean contacterBean = (ContacterBean)getList().get(position);
		holder.nameTv.setText(contacterBean.getRealname());
		// The ID number goes through CCTools.hidePartIdNo before display rather than being shown
		// as stored.
		holder.idcardTv.setText(CCTools.hidePartIdNo(contacterBean.getIdcard()));
		holder.mobileTv.setText(contacterBean.getMobile());
		return convertView;
	}

	private class ViewHolder{
		private ImageView headIv;
		private TextView nameTv;
		private TextView idcardTv;
		private TextView mobileTv;
	}
}
