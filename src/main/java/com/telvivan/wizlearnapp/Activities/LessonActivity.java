package com.telvivan.wizlearnapp.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvivan.wizlearnapp.Objects.Lesson;
import com.telvivan.wizlearnapp.Objects.Lessons;
import com.telvivan.wizlearnapp.ThirdParty.NiuListView;
import com.telvivan.wizlearnapp.Utility.DataManager;
import com.telvivan.wizlearnapp.Utility.Tracking;
import com.telvivan.wizlearnapp.Utility.Utils;
import com.telvivan.wizlearnapp_nuhs.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows the lessons either as one pull-to-refresh list or, when the "is_mp" extra is true, as a
 * two-page pager of MPFragment. Lessons calls back here through enableRefresh when its saving
 * ends.
 */
public class LessonActivity extends FragmentActivity
		implements NiuListView.IXListViewListener,Lessons.OnSavedListener {
	protected NiuListView listView;
	private ProgressBar loadingBar;
	private Button backBtn;
	protected TextView headerTextView;

	private boolean isMP;
	private boolean isFromPN;
	protected ArrayList<Lesson> lessons;
	private LayoutInflater inflater;
	private MobileProAdapter adapter;

	protected String puid;
	private SharedPreferences sp;
	private TitlePageIndicator titleIndicator;
	private ViewPager viewPager;
	public List<Fragment> fragments;
	private int titles[] = {R.string.indicator_nor, R.string.indicator_pre};
	public static final String LESSON_SAVED_TMP_FILENAME = "les_saved";

	// ******************** onCreate *******************************
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobilepro_layout);
		initViews();

		// get data from the intent
		isMP = getIntent().getBooleanExtra("is_mp", false);
		isFromPN = getIntent().getBooleanExtra("is_from_pn", false);

		// get puid from shared preference
		sp = getSharedPreferences("wizlearn_preference", MODE_PRIVATE);
		puid = sp.getString("puid", null);
		loadingBar.setVisibility(View.VISIBLE);
		if (isMP){
			viewPager.setVisibility(View.VISIBLE);
			titleIndicator.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
		}
		//if it is saving
		if(Lessons.getInstance(LessonActivity.this).isRefreshing){
			checkSaveStatus();
		}else{
			loadLessonView();
		}
	}//end of onCreate

	// load the data from db and set adapter
	private void loadLessonView(){
		lessons = Lessons.getInstance(this).readLessonOrMpFromDB(isMP);
		Lessons.getInstance(this).setListener(this);//set listener
		if (isFromPN) {// if it is from PN, then reload the data from internet
			onRefresh();
		} else if (lessons.size() == 0) {// if there is no data in the DB, then reload the data from the server
			getLessonFromInternet();
		}else{
			// The loading bar stays visible while a fetch is pending; the fetch callbacks hide it.
			loadingBar.setVisibility(View.GONE);
		}

		//set adapter
		if (isMP){
			loadMPView();
		}else{
			loadLNView();
		}

	}

	/**
	 * initiate views
	 */
	private void initViews() {
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		loadingBar = (ProgressBar) findViewById(R.id.loading_mobilepro_bar);
		listView = (NiuListView) findViewById(R.id.mobilepro_listview);
		titleIndicator = (TitlePageIndicator) findViewById(R.id.mp_title_indicator);
		viewPager = (ViewPager) findViewById(R.id.mp_viewpager);
		// title header
		headerTextView = (TextView) findViewById(R.id.mobilepro_header_logo);
		headerTextView.setText(getIntent().getStringExtra("header_title"));
		backBtn = (Button) findViewById(R.id.mobilepro_back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}// end of onClick
		});
	}

	/**
	 * if current is saving, check the Boolean value
	 */
	private void checkSaveStatus(){
		// Polls the shared flag once a second off the UI thread. An interrupt only prints the
		// trace and the loop goes on. The view is then loaded on the UI thread.
		new Thread(){
			@Override
			public void run() {
				while(Lessons.getInstance(LessonActivity.this).isRefreshing){
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadLessonView();
					}
				});
			}
		}.start();
	};

	/**
	 * 加载普通网页视图
	 */
	private void loadLNView(){
		listView.setCacheColorHint(getResources()
				.getColor(R.color.content_bg_color));
		listView.setPullLoadEnable(false);
		if (lessons == null) {
			lessons = new ArrayList<Lesson>();
		}
		adapter = new MobileProAdapter(lessons);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				intent.setClass(LessonActivity.this, LessonSubActivity.class);
				intent.putExtra("is_mp", isMP);
				// one offset because the header is a part of the listview
				intent.putExtra("lesson", lessons.get(position - 1));
				intent.putExtra("header_title", headerTextView.getText()
						.toString());
				startActivity(intent);

				Bundle bundle = new Bundle();
				bundle.putString("cate_id", "Native View");
				bundle.putString("act_id", "Open lesson");
				bundle.putString("lbl_id", "Lesson View");
				Tracking.getInstance().sendModuleByGoogleAnalysis(LessonActivity.this.getApplicationContext(), "Lesson", bundle);
			}// end of onItemClick

		});

	}//end of loadLNView

	/**
	 * 加载MP视图
	 */
	private void loadMPView(){
		//设置frame
		fragments = new ArrayList<Fragment>();
		// Two pages, one per entry in titles. Each fragment gets its page index, 0 or 1, under
		// "id".
		for (int i = 0; i < 2; i++){
			Bundle args = new Bundle();
			args.putInt("id", i);
			MPFragment frag = new MPFragment();
			frag.setRetainInstance(true);
			frag.setArguments(args);
			fragments.add(frag);
		}
		viewPager.setAdapter(new MPagerAdapter(getSupportFragmentManager()));
		titleIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
		titleIndicator.setTextColor(getResources().getColor(R.color.holo_blue));
		titleIndicator.setSelectedColor(getResources().getColor(R.color.black));
		titleIndicator.setViewPager(viewPager);
	}//end of loadMPView().

	// get lesson data from server, need to parse the data again
	protected void getLessonFromInternet() {
		// Set before the request and cleared in enableRefresh, or when the request fails. While
		// it is set, pull-to-refresh is off in the list and in every fragment, so a pull cannot
		// start a second request.
		Lessons.getInstance(this).isRefreshing = true;
		listView.setPullRefreshEnable(false);
		//if is MP, unable all pullRefreshEnable
		if (isMP&&fragments!=null){
			for (Fragment frag:fragments){
				MPFragment mp = (MPFragment)frag;
				mp.listView.setPullRefreshEnable(false);
			}
		}
		String url = DataManager.getLessonUrl(this);
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is in milliseconds: 20000 ms is 20 seconds.
		client.setTimeout(20000);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			protected void handleSuccessMessage(int statusCode, String content) {
				super.handleSuccessMessage(statusCode, content);

				lessons = Lessons.getInstance(LessonActivity.this).getLessons(content, true);
				// Keeps only the lessons of this screen's mode before any view sees them.
				mobileProjectFilter();
				if (lessons.size() == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(LessonActivity.this, "Sorry, no lesson resources.", Toast.LENGTH_LONG).show();
						}
					});
				}

				//take action depending on the lesson mode : NL or MP
				if (!isMP) {
					// In list mode the adapter takes the new list. In MP mode each fragment
					// refilters and redraws itself.
					loadingBar.setVisibility(View.GONE);
					adapter.updateAdapter(lessons);
					listView.stopRefresh();
				}else{
					updateMPFragments();
				}
			}//end of handleSuccessMessage()

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Nothing will be saved, so a later opening must not wait for it.
				Lessons.getInstance(LessonActivity.this).isRefreshing = false;
				if (!isMP) {
					loadingBar.setVisibility(View.GONE);
				}

				Toast.makeText(LessonActivity.this,
						"Failed to get lesson data from server.",
						Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	/**
	 * 如果为mp, 则更新fragment视图
	 */
	private void updateMPFragments(){
		loadingBar.setVisibility(View.GONE);
		if (fragments!=null&&fragments.size()>0){
			for (Fragment frag:fragments){
				MPFragment mp = (MPFragment)frag;
				// a page that the pager has not made yet fills itself in onCreateView
				if (mp.listView == null)
					continue;
				mp.filterOutPreView();
				mp.adapter.notifyDataSetChanged();
				mp.listView.stopRefresh();
				mp.loadingBar.setVisibility(View.GONE);
			}
		}
	}//end of updateMPFragments()

	// need to get filter interested lesson resources based on isMP
	private void mobileProjectFilter() {
		// Builds a new list, so the adapter's old list stays untouched until updateAdapter.
		// String.valueOf turns a null mode into "null", which counts as not "mobileproject". The
		// match ignores case, so "MobileProject" is kept in MP mode.
		ArrayList<Lesson> filtered = new ArrayList<Lesson>();
		for (Lesson l : lessons) {
			String lesMode = String.valueOf(l.getLessonMode());// value is 'mobileproject' or else
			if (isMP) {
				if (lesMode.equalsIgnoreCase("mobileproject")) {
					filtered.add(l);
				}
			} else {
				if (!lesMode.equalsIgnoreCase("mobileproject")) {
					filtered.add(l);
				}
			}
		}
		lessons = filtered;
	}

	@Override
	public void onRefresh() {
		// The list is cleared in place, and the adapter holds this same list object, so it is
		// told at once.
		listView.setRefreshTime(String.valueOf(Utils.DateConvertor(new Date())));
		if (lessons!=null){
			lessons.clear();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		loadingBar.setVisibility(View.VISIBLE);
		getLessonFromInternet();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void enableRefresh() {
		// The flag is dropped first so that a waiting checkSaveStatus loop can finish. The view
		// changes are posted to the UI thread.
		Lessons.getInstance(this).isRefreshing = false;
		if (listView!=null){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listView.setPullRefreshEnable(true);
					if (isMP){
						// In MP mode this assumes loadMPView has already filled fragments. Pages made
						// while the reply was being saved are filled here.
						updateMPFragments();
						for (Fragment frag:fragments){
							MPFragment mp = (MPFragment)frag;
							if (mp.listView != null)
								mp.listView.setPullRefreshEnable(true);
						}
					}
				}
			});
		}
	}

	// ************************ Utility classes ***************************

	/**
	 * ViewPager Adapter
	 */
	public class MPagerAdapter extends FragmentStatePagerAdapter{
		/**
		 * Pages come from the activity's fragments and titles. titles holds two entries, so
		 * fragments must not grow past two.
		 */
		public MPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getResources().getString(titles[position]);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}
	}

	/**
	 * Mobile Pro Adapter
	 *
	 */
	class MobileProAdapter extends BaseAdapter{
		/**
		 * Keeps a reference to the given list, not a copy, so changes to that list show on the
		 * next redraw.
		 */
		private List<Lesson> lessons =null;

		public MobileProAdapter(List<Lesson> lessons){
			this.lessons = lessons;
		}

		public List<Lesson> getLessons() {
			return lessons;
		}

		public void setLessons(List<Lesson> lessons) {
			this.lessons = lessons;
		}

		private void updateAdapter(List<Lesson> lessons){
			this.lessons = lessons;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return lessons.size();
		}

		@Override
		public Object getItem(int position) {
			return lessons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused: a new row is inflated only when no recycled view is given, and its
			// text views are cached in the tag.
			if (convertView==null){
				convertView = inflater.inflate(R.layout.mobile_pro_item_layout, null);
				holder = new ViewHolder();
				holder.titleTextView = (TextView) convertView.findViewById(R.id.mobile_pro_title);
				holder.creatorTextView = (TextView) convertView.findViewById(R.id.mobile_pro_creator);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleTextView.setText(lessons.get(position).getTitle());
			holder.creatorTextView.setText(lessons.get(position).getCreatorName());
			return convertView;
		}

		class ViewHolder{
			private TextView titleTextView,creatorTextView;
		}

	}//end of MobileProAdapter
}//end of class LessonActivity
