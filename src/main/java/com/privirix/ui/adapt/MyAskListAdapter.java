/*
 * Binds AskBean question-and-answer records into list rows, with HorseBaseAdapter supplying the
 * items and the inflater and calling createView for each row. Each row shows the item's name, the
 * question and its time, and an answer block that appears only when the item has an answer.
 */
package com.privirix.ui.adapt;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.AskBean;
import com.dorvotix.ui.R;

public class MyAskListAdapter extends HorseBaseAdapter<AskBean>{

	public MyAskListAdapter(BaseActivity context) {
		super(context);
	}
	
	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and kept in the tag, so recycled rows reuse
		// the same holder.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = getInflater().inflate(R.layout.item_my_ask_list, null);
			holder.askTv = (TextView) convertView.findViewById(R.id.item_ask_answer_list_ask_tv);
			holder.askTimeTv = (TextView) convertView.findViewById(R.id.item_ask_answer_list_asktime_tv);
			holder.answerTv = (TextView) convertView.findViewById(R.id.item_ask_answer_list_answer_tv);
			holder.answerTimeTv = (TextView) convertView.findViewById(R.id.item_ask_answer_list_answertime_tv);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_my_ask_list_title_tv);
			holder.answerLL = convertView.findViewById(R.id.item_ask_answer_list_answer_layout);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		AskBean askBean = getItem(position);
		// A null or empty answer hides the whole answer layout. Both branches set visibility
		// because rows are recycled, and a hidden block would otherwise carry over to a row that
		// has an answer.
		if(TextUtils.isEmpty(askBean.getAnswer())){
			holder.answerLL.setVisibility(View.GONE);
		}else{
			holder.answerLL.setVisibility(View.VISIBLE);
		}
		holder.titleTv.setText(askBean.getShowName());
		holder.askTv.setText(askBean.getQuestion());
		holder.askTimeTv.setText(askBean.getQuestionTime());
		// The answer text is set even when its block is hidden, so text left from a recycled row
		// is always replaced.
		holder.answerTv.setText(askBean.getAnswer());
		holder.answerTimeTv.setText(askBean.getAnswerTime());
		return convertView;
	}

	private class ViewHolder{
		private TextView titleTv;
		private TextView askTv;
		private TextView askTimeTv;
		private TextView answerTv;
		private TextView answerTimeTv;
		private View answerLL;
	}
}
