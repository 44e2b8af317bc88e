/*
 * Binds question-and-answer entries to rows, each showing the question, its time, the answer and
 * the answer's time. The row background and padding are applied only once, when a row is inflated.
 * Recycled rows keep them, so binding only has to set text.
 */
package com.privirix.ui.adapt;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.AskBean;
import com.privirix.util.CCTools;
import com.dorvotix.ui.R;

public class ShowAskListAdapter extends HorseBaseAdapter<AskBean> {

    public ShowAskListAdapter(BaseActivity context) {
        super(context);
    }

    @Override
    public View createView(int position, View convertView, ViewGroup parent) {
        final ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = getInflater().inflate(R.layout.item_ask_question_list, null);
            // 设置背景
            convertView.setBackgroundResource(R.drawable.bg_white);
            // 设置padding
            int px = CCTools.dip2px(context, 10);
            // The same padding value, from CCTools.dip2px(context, 10), is used on all four sides.
            convertView.setPadding(px, px, px, px);

            vh.askTv = (TextView) convertView.findViewById(R.id.item_ask_answer_list_ask_tv);
            vh.askTimeTv = (TextView) convertView.findViewById(R.id.item_ask_answer_list_asktime_tv);
            vh.answerTv = (TextView) convertView.findViewById(R.id.item_ask_answer_list_answer_tv);
            vh.answerTimeTv = (TextView) convertView.findViewById(R.id.item_ask_answer_list_answertime_tv);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Every bind sets all four texts, so no stale text stays on a reused row.
        AskBean askBean = getItem(position);
        vh.askTv.setText(askBean.getQuestion());
        vh.askTimeTv.setText(askBean.getQuestionTime());
        vh.answerTv.setText(askBean.getAnswer());
        vh.answerTimeTv.setText(askBean.getAnswerTime());

        return convertView;
    }

    private class ViewHolder {
        private TextView askTv;
        private TextView askTimeTv;
        private TextView answerTv;
        private TextView answerTimeTv;
    }

}
