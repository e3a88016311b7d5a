/*
 * Shows a paged list of items fetched from a JSON endpoint through NewsService3 and opens
 * Activity4 for a tapped item. A worker thread fetches the data and posts result codes to a
 * handler on the UI thread. addList sorts the list and shows its first ten items through list2,
 * and footer taps append up to ten more at a time. Pull-to-refresh calls getData2, which rebuilds
 * the page only when the first id differs from firstid. Back asks for confirmation before
 * finishing.
 */
package com.galvebex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dalvik.system.VMRuntime;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityNews7 extends Activity {

	ImageView bigImgx;
	TextView bigtitle;
	Bitmap bmico;
	int snum = 0;
	Drawable cacheImage;
	int firstid;
	private View loaderror;
	String bigImg1 = null;
	String bigImg2 = null;
	String bigImg3 = null;
	List<ListData_zl> list = null;
	String bigImg = null;
	List<ListData_zl> list2;
	
	TextView titlev;
	String app_base;
	int listnum = 0;
	// index in list of the last item shown in list2
	int lastIndex = 0;

	/**
	 * Both values are applied in onCreate: a target heap utilisation of 75% and a minimum heap of
	 * 6*1024*1024 bytes, that is 6 MB.
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static final int CWJ_HEAP_SIZE = 6 * 1024 * 1024;
	String feedId = null;
	myAdapterz3 saImageItems;
	String base = null;
	MyListView listView;
	InputStream is = null;
	ListData_zl listFirst;
	TextView storenum;
	View footer;
	ProgressBar progressBar1;
	TextView footText;
	private Button retrybtn;
	// 50 once all items are shown and the footer is hidden, 1 otherwise
	int footerState = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VMRuntime.getRuntime().setTargetHeapUtilization(
				TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);

		app_base = "galvebex_42";
		setContentView(R.layout.wen);
		listView = (MyListView) findViewById(R.id.listView1);
		Bundle bundle = this.getIntent().getExtras();
		feedId = bundle.getString("id");
		loaderror = findViewById(R.id.loaderror);
		retrybtn = (Button) findViewById(R.id.btnretry);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		listView.setDivider(null);

		// getData both starts the first fetch and sets the refresh listener. The retry button
		// below calls it again after hiding the error view.
		getData();

		retrybtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar1.setVisibility(View.VISIBLE);
				loaderror.setVisibility(View.GONE);
				getData();
			}
		});


	}

	private void getData() {

		// The network fetch runs on its own thread, and the UI learns the outcome only through
		// handler messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// No case handles message 0, so sending it changes nothing on screen.
				Message msg = handler.obtainMessage(0);
				handler.sendMessage(msg);
				try {

					list = NewsService3.getJSONLastNews("http://www.portal.example/home_json/alist/41/2");

					// An empty response throws here, and the catch turns it into -1, the same as a
					// network or parsing failure.
					firstid = list.get(0).getId();

					msg = handler.obtainMessage(1);
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
					msg = handler.obtainMessage(-1);
					handler.sendMessage(msg);
				}

			}
		}).start();

		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							// The sleep happens on the AsyncTask's worker thread. getData2 returns
							// as soon as its thread starts, so the refresh indicator is cleared
							// before the refetch completes.
							Thread.sleep(1000);

						} catch (Exception e) {
							e.printStackTrace();
						}

						getData2();

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						listView.onRefreshComplete();
					}
				}.execute();
			}
		});

	}

	/**
	 * The handler runs on the main thread. Code 1 builds the first page, 3 rebuilds it from the
	 * list carried in obj, 4 and -3 only show a toast, and -1 shows the error view.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				loaderror.setVisibility(View.GONE);
				progressBar1.setVisibility(View.GONE);
				addList();

				break;
			case 2:

				try {
					is = new FileInputStream("mnt/sdcard/" + app_base + ".jpg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				Bitmap bm1 = BitmapFactory.decodeStream(is);
				bigImgx.setImageBitmap(bm1);
				progressBar1.setVisibility(View.GONE);

				break;
			case 3:
				// The new list replaces list before addList2 sorts and pages it.
				list = (List<ListData_zl>) msg.obj;
				loaderror.setVisibility(View.GONE);
				progressBar1.setVisibility(View.GONE);

				Toast.makeText(ActivityNews7.this, "正在刷新...", Toast.LENGTH_LONG).show();

				addList2();

				Toast.makeText(ActivityNews7.this, "已刷新", Toast.LENGTH_LONG).show();

				break;

			case 4:

				Toast.makeText(ActivityNews7.this, "目前是最新数据", Toast.LENGTH_LONG).show();
				break;
			case -1:
				loaderror.setVisibility(View.VISIBLE);
				progressBar1.setVisibility(View.GONE);

				break;
			case -2:
				progressBar1.setVisibility(View.GONE);
				Toast.makeText(ActivityNews7.this, "图片未能更新,请稍后再试", Toast.LENGTH_LONG).show();
				break;
			case -3:
			

				Toast.makeText(ActivityNews7.this, "刷新不成功，請稍後再試", Toast.LENGTH_LONG).show();
				break;

			}
		}
	};


	@SuppressWarnings("unused")
	private void addList() {

		
		footer = LayoutInflater.from(this).inflate(R.layout.footmore2,
				null);

		footText = (TextView) footer.findViewById(R.id.footmore);
		LinearLayout footLay = (LinearLayout) footer
				.findViewById(R.id.linearLayout1);

		new AlertDialog.Builder(this).create();

		// The footer is attached only when there are more than ten items to page through.
		if (list.size() > 10)
			listView.addFooterView(footer);
		// The list is sorted in place in reverse natural order, which requires ListData_zl to be
		// Comparable.
		Collections.sort(list, Collections.reverseOrder());
		list2 = new ArrayList<ListData_zl>();
		// gosize is the smaller of 10 and list.size(). For example, 4 items give gosize 4 and
		// lastIndex 3.
		int gosize = 10;
		if (list.size() < 10) {
			gosize = list.size();
		}
		for (int i = 0; i < gosize; i++) {
			list2.add(list.get(i));
			lastIndex = i;
		}

		// The adapter wraps list2 directly, so items appended on footer taps show up after
		// notifyDataSetChanged.
		saImageItems = new myAdapterz3(this, list2, true);

		listView.setAdapter(saImageItems);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(ActivityNews7.this, Activity4.class);

				// Row 0 is treated as a header. Rows 1..list2.size() map to items 0..size-1, row 0
				// also maps to item 0, and row list2.size()+1 is the footer.
				if (position < list2.size() + 1) {
					if (position != 0)
						position = position - 1;
					ListData_zl listdata = saImageItems.getItem(position);
					Bundle bundle = new Bundle();
					bundle.putString("id", listdata.getId().toString());
					bundle.putString("title", listdata.getTitle().toString());
					// Activity4 receives the item's id, title and img as string extras.
					bundle.putString("img", listdata.getImg().toString());

					intent.putExtras(bundle);

					startActivity(intent);
					// The transition is set on the parent activity, so this activity must run
					// inside one.
					getParent().overridePendingTransition(
							R.anim.slide_left_in, R.anim.slide_left_out);

				} else {
					// footer clicked: show the next ten items, at most 99 in all
					int m = lastIndex + 1 + 10;
					if (footerState != 50) {
						// Suppose there are 15 items and lastIndex is 9. Then m is 20, which is at
						// least 15, so m becomes 15, items 10..14 are added and the footer is
						// hidden. With more than 99 items, m stops at 99.
						if (m >= list.size() || m > 99) {
							m = list.size();
							if (m > 99)
								m = 99;
							footText.setVisibility(View.GONE);
							footer.setVisibility(View.GONE);
							footerState = 50;
						}

						for (int j = lastIndex + 1; j < m; j++) {
							list2.add(list.get(j));
							saImageItems.notifyDataSetChanged();
							lastIndex = j;
						}
					}
				}
			}

		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation; other keys are passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The positive button dismisses the dialog and finishes this activity. The negative button
	 * just closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("您确定退出" + getString(R.string.app_name) + " 吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

			}

		});

		builder.create().show();

	}

	/**
	 * This refetches the same endpoint on a new thread. A changed first id sends 3 with the new
	 * list, an unchanged one sends 4, and any exception, including an empty response, sends -3.
	 */
	private void getData2() {

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage(0);
				handler.sendMessage(msg);
				try {

					List<ListData_zl> listnew = NewsService3
							.getJSONLastNews("http://www.portal.example/home_json/alist/41/2");

					int firstid2 = listnew.get(0).getId();

					// Only the first id is compared, so edits further down the list do not count
					// as new data. firstid is updated here on the worker thread.
					if (firstid2 != firstid) {

						firstid = firstid2;
						msg = handler.obtainMessage(3, listnew);
						handler.sendMessage(msg);

					} else {
						msg = handler.obtainMessage(4);
						handler.sendMessage(msg);
					}

				} catch (Exception e) {

					msg = handler.obtainMessage(-3);
					handler.sendMessage(msg);
				}

			}
		}).start();

	}

	private void addList2() {
		// Paging restarts from the first ten items. footerState returns to 1, and the footer is
		// shown again if it was hidden. If the first load failed, addList builds the page.
		if (list2 == null) {
			addList();
			return;
		}
		if (footerState == 50) {
			footText.setVisibility(View.VISIBLE);
			footer.setVisibility(View.VISIBLE);
		}
		footerState = 1;

		list2.clear();

		Collections.sort(list, Collections.reverseOrder());

		int gosize = 10;

		if (list.size() < 10) {
			gosize = list.size();
		}

		for (int i = 0; i < gosize; i++) {
			list2.add(list.get(i));

			lastIndex = i;
		}

		// A new adapter wraps the refilled list2 and replaces the old one.
		saImageItems = new myAdapterz3(this, list2, true);
		System.out.println(list2.get(0).getTitle()
				+ "22222222QQQQQQQQQQQQQQQQQQQQ22222");
		listView.setAdapter(saImageItems);



	}

	/**
	 * Closes the image stream that message 2 may have opened, then requests garbage collection
	 * before super.onPause.
	 */
	protected void onPause() {
		System.out.println("dipowerfly");
		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		System.gc();

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
