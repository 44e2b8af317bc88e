/*
 * Walks the user through the app with a swipeable pager of three image pages and a final page
 * whose button closes this screen. The intent's IS_FIRST_INSTAL extra decides the title bar:
 * IS_FIRST_INSTAL_YES hides it, and any other value, or none, shows the tutorial title. initViews
 * shows a loading dialog and builds the pages in an AsyncTask. It then attaches a MyPagerAdapter
 * over those pages when the task finishes.
 */
package com.privirix.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.dorvotix.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 学习使用软件
 */
public class StudyAppActivity extends BaseActivity {
	
	private ViewPager viewPager;
	private String flagString;
	
	/**
	 * Intent extra key whose value is compared only against IS_FIRST_INSTAL_YES, so
	 * IS_FIRST_INSTAL_NO behaves the same as a missing value.
	 */
	public final static String IS_FIRST_INSTAL="is_first_instal";//首次安装参数
	public final static String IS_FIRST_INSTAL_YES="is_first_instal_yes";
	public final static String IS_FIRST_INSTAL_NO="is_first_instal_no";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_study_app);
		flagString = getIntent().getStringExtra(StudyAppActivity.IS_FIRST_INSTAL);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.study_img_view_openapp_ibutton:
			// Within this class, only the last page's button is given this listener.
			finish();//打开应用
			break;
		default:
			break;
		}
	}

	@Override
	protected void findViews() {
		viewPager = ((ViewPager) findViewById(R.id.studyapp_view_viewpager));
	}

	@Override
	protected void initViews() {
		if(IS_FIRST_INSTAL_YES.equals(flagString)){
			findViewById(R.id.base_title).setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.base_title_titletextView)).setText(R.string.title_activity_study_app);
		}
		
		showLoading();
		// The page views and the adapter are built in doInBackground; onPostExecute runs on the
		// main thread, where the dialog is dismissed and the adapter is attached.
		new AsyncTask<MyPagerAdapter, Integer, MyPagerAdapter>(){
			@Override
			protected MyPagerAdapter doInBackground(MyPagerAdapter... params) {
				return new MyPagerAdapter(getImageViews());
			}
			
			@Override
			protected void onPostExecute(MyPagerAdapter result) {
				dismissMpDialog();
				viewPager.setAdapter(result);
			 super.onPostExecute(result);
			}
		}.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 获取滑动View
	 */
	private List<View> getImageViews(){
		// Returns four views in swipe order: three inflations of view_study_app with backgrounds
		// 1, 2 and 3, then view_study_app_last with the open button.
		List<View> imageViews=new ArrayList<View>();
		View imgView=getLayoutInflater().inflate(R.layout.view_study_app, null);
		ImageView imageView=(ImageView) imgView.findViewById(R.id.study_img_view_imageview);
		imageView.setBackgroundResource(R.drawable.study_img_bg_1);
		imageViews.add(imgView);
		imgView=getLayoutInflater().inflate(R.layout.view_study_app, null);
		imageView=(ImageView) imgView.findViewById(R.id.study_img_view_imageview);
		imageView.setBackgroundResource(R.drawable.study_img_bg_2);
		imageViews.add(imgView);
		imgView=getLayoutInflater().inflate(R.layout.view_study_app, null);
		imageView=(ImageView) imgView.findViewById(R.id.study_img_view_imageview);
		imageView.setBackgroundResource(R.drawable.study_img_bg_3);
		imageViews.add(imgView);
		View lastView=getLayoutInflater().inflate(R.layout.view_study_app_last, null);
		View lastBtn=lastView.findViewById(R.id.study_img_view_openapp_ibutton);
		lastBtn.setOnClickListener(this);
		imageViews.add(lastView);
		return imageViews;
	}
	
	@Override
	protected void myHanleMessage(Message msg) {
		
	}
	
	/**
	 * Pages are inflated once and kept, and the adapter adds and removes those same views instead
	 * of creating new ones. Each view is its own page key, which is why isViewFromObject compares
	 * by identity.
	 */
	private class MyPagerAdapter extends PagerAdapter {  
		  
	    private List<View> mListViews;  
	  
	    public MyPagerAdapter(List<View> mListViews) {  
	        this.mListViews = mListViews;  
	    }  
	  
	    @Override  
	    public void destroyItem(ViewGroup container, int position, Object object) {    
	        container.removeView(mListViews.get(position));  
	    }  
	  
	  
	    @Override  
	    public Object instantiateItem(ViewGroup container, int position) {              
	        container.addView(mListViews.get(position), 0);  
	        // The view itself is returned as the key object that destroyItem and isViewFromObject
	        // later receive.
	        return mListViews.get(position);  
	    }  
	  
	  
	    @Override  
	    public int getCount() {              
	        return  mListViews.size();  
	    }  
	  
	  
	    @Override  
	    public boolean isViewFromObject(View view, Object object) {              
	        return view==object;  
	    }  

	}  
}
