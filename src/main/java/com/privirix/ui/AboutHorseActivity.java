/*
 * Shows an about screen whose only action is a rating button. findViews sets the title and finds
 * the button, and initViews sends its clicks to onClick. onClick opens a two-button dialog whose
 * confirm button starts a view intent for this app's own market details page; cancel does nothing.
 */
package com.privirix.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;

public class AboutHorseActivity extends BaseActivity {

	// 去评分
	private TextView toScoreBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about_horse);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
		((TextView) findViewById(R.id.base_title_titletextView))
				.setText(getString(R.string.title_activity_about_horse));
		toScoreBtn = (TextView) findViewById(R.id.about_horse_to_score_btn);
	}

	@Override
	protected void initViews() {
		toScoreBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_horse_to_score_btn:
			// The first button is cancel and the second is confirm, so only btn2Onclick does
			// anything.
			ViewUtil.show2BtnDialog(this, R.string.info_about_horse_to_score_text,
					R.string.cancel, R.string.info_confirm,
					new ViewUtil.MyDialog2BtnOnClickListener() {
						
						@Override
						public Void btn2Onclick() {
							// The market scheme with the running package name points at this app's
							// own store listing.
							Uri uri = Uri.parse("market://details?id="
									+ getPackageName());
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							return null;
						}
						
						@Override
						public Void btn1Onclick() {
							return null;
						}
					});
			break;

		default:
			break;
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {

	}

}
