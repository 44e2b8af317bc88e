/*
 * Lists messages as rows showing a time and a prefixed body, with the body collapsed to a few
 * lines and a tap target that expands or collapses it. Each item is cast to
 * MessageListBean.HMMessage, and its text first goes through toDBC, which turns full-width
 * characters into half-width ones. The expanded or collapsed state is kept only in the row's
 * TextView, so every bind resets the row to collapsed.
 */
package com.privirix.ui.adapt;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.MessageListBean;
import com.dorvotix.ui.R;

@SuppressLint({ "NewApi", "InflateParams" }) 
public class MyMsgListAdapter<T> extends HorseBaseAdapter<T>{

	public MyMsgListAdapter(BaseActivity context) {
		super(context);
	}
	
	@Override
	public View createView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_my_msg, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_my_msg_title_tv);
			holder.contextTv = (TextView) convertView.findViewById(R.id.item_my_msg_context_tv);
			holder.lookMoreBtn = (TextView) convertView.findViewById(R.id.item_my_msg_look_more_btn);
			holder.lookMoreLayout = (RelativeLayout) convertView.findViewById(R.id.no_item_my_msg_look_more_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Items must be HMMessage instances; the type parameter T is not checked.
		MessageListBean.HMMessage message = (MessageListBean.HMMessage)getList().get(position);
		holder.titleTv.setText(message.getTime());
		// toDBC calls toCharArray on the message, so a null message throws here.
		holder.contextTv.setText(context.getString(R.string.info_item_my_msg_context_pro)+toDBC(message.getMessage()));
		holder.lookMoreBtn.setCompoundDrawablePadding(10);
		// Every bind collapses the text and sets the label and down arrow (10 px padding) before
		// the click listener is attached.
		holder.contextTv.setMaxLines(defaultMaxLines);
		holder.lookMoreBtn.setText(context.getString(R.string.info_item_my_msg_look_more));
		holder.lookMoreBtn.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.item_my_msg_look_more_down),null);
		// Toggles between the collapsed text and the full text
		holder.lookMoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row counts as collapsed when its line limit equals defaultMaxLines;
				// expanding sets Integer.MAX_VALUE, which removes the limit.
				if(holder.contextTv.getMaxLines() == defaultMaxLines){
					holder.contextTv.setMaxLines(Integer.MAX_VALUE);
					holder.lookMoreBtn.setText(context.getString(R.string.info_item_my_msg_up));
					holder.lookMoreBtn.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.item_my_msg_look_more_up),null);
				}else{
					holder.contextTv.setMaxLines(defaultMaxLines);
					holder.lookMoreBtn.setText(context.getString((R.string.info_item_my_msg_look_more)));
					holder.lookMoreBtn.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.item_my_msg_look_more_down),null);
				}
			}
		});
		return convertView;
	}
	
	// Line limit for the collapsed state, read by both the bind and the toggle.
	private int defaultMaxLines = 3;
	private class ViewHolder{
		TextView titleTv;
		TextView contextTv;
		TextView lookMoreBtn;
		RelativeLayout lookMoreLayout;
	}
	
	// Converts full-width characters to their half-width forms
	public static String toDBC(String str)
    {
       // Ideographic space 12288 (U+3000) becomes the ASCII space 32; characters from 65281 to
       // 65374 (U+FF01 to U+FF5E) move down by 65248 into ASCII 33 to 126, so 65313 becomes 65,
       // 'A'. All other characters are kept as they are.
       char[] c = str.toCharArray();
       for (int i = 0; i < c.length; i++)
       {
       if (c[i] == 12288)
       {
       c[i] = (char) 32;
       continue;
       }
       if (c[i] > 65280&& c[i] < 65375)
          c[i] = (char) (c[i] - 65248);
       }
       return new String(c);
    }

}
