/*
 * Shows a paged list of news items fetched from a JSON endpoint through NewsService2. Background
 * threads do the fetching and report back only through handler messages; the handler runs on the
 * UI thread and builds or rebuilds the list there. addList sorts the fetched list and copies its
 * first ten items into list2, which backs the adapter, and each tap on the footer appends up to
 * ten more. Pull-to-refresh calls getData2, and the page is rebuilt only when the first item's id
 * has changed. The threads and the handler share list, list2, firstid, lastIndex and footerState.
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

public class ActivityNews6 extends Activity {

	ImageView bigImgx;
	TextView bigtitle;
	Bitmap bmico;
	int snum = 0 ; 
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
	 * Both values are passed to VMRuntime in onCreate: a target heap utilisation of 75% and a
	 * minimum heap of 6*1024*1024 = 6291456 bytes.
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private static final int CWJ_HEAP_SIZE = 6*1024*1024 ;
	String feedId = null ;
	myAdapterz2 saImageItems;
	String base = null  ;
	MyListView listView;
	InputStream is = null	;
	ListData_zl listFirst;
	TextView storenum;
	View footer;
	ProgressBar progressBar;
	ProgressBar progressBar1;
	TextView footText;
	private Button retrybtn;
	// 50 once all items are shown and the footer is hidden, 1 otherwise
	int footerState = 1; 
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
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
			
			
			 // The first fetch starts before the retry listener is set. A retry hides the error
			 // view, shows the spinner and runs getData again.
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
	
	/**
	 * The fetch runs on a new thread so the network call stays off the UI thread. Each call also
	 * sets the pull-to-refresh listener again.
	 */
	private void getData(){
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Message 0 has no case in handleMessage, so it has no effect there.
				Message msg = handler.obtainMessage(0);
				handler.sendMessage(msg);
				try {

					list = NewsService2.getJSONLastNews("http://www.portal.example/home_json/topic");
				
					 // list.get(0) throws on an empty response. The catch handles that like any
					 // network or parse error and sends -1, which shows the error view.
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
							// The one-second sleep runs on the AsyncTask's worker thread. getData2
							// only starts its own thread and returns, so onRefreshComplete can run
							// before the refetch has finished.
							Thread.sleep(1000);

						} catch (Exception e) {
							e.printStackTrace();
						}
						
						
						getData2() ;
						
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
	 * The handler is created with the activity on the main thread, so every message is handled on
	 * the UI thread. Code 1 means the first load finished, 3 means a refresh brought new data with
	 * the list in obj, 4 means no change, -1 means the first load failed, and -3 means a refresh
	 * failed.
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
					is = new FileInputStream("mnt/sdcard/"+app_base+".jpg");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}			
				Bitmap bm1 = BitmapFactory.decodeStream(is);
				bigImgx.setImageBitmap(bm1);
				progressBar1.setVisibility(View.GONE);


				break;
			case 3:
				// The refetched list replaces list before addList2 sorts and pages it.
				list = (List<ListData_zl>) msg.obj;
				loaderror.setVisibility(View.GONE);
				progressBar1.setVisibility(View.GONE);
				
				Toast.makeText(ActivityNews6.this, "正在刷新...", Toast.LENGTH_LONG).show();

				addList2() ;
				
				Toast.makeText(ActivityNews6.this, "已刷新", Toast.LENGTH_LONG).show();
				break;
				
			case 4:
		

				Toast.makeText(ActivityNews6.this, "目前是最新数据", Toast.LENGTH_LONG).show();
				break ;
			case -1 :
				loaderror.setVisibility(View.VISIBLE);
				progressBar1.setVisibility(View.GONE);


				break;
            case -2:
            	progressBar1.setVisibility(View.GONE);
				Toast.makeText(ActivityNews6.this, "图片未能更新,请稍后再试", Toast.LENGTH_LONG).show();
    			break;
			case -3:


				Toast.makeText(ActivityNews6.this, "刷新不成功，請稍後再試", Toast.LENGTH_LONG).show();
				break;
			
			}
		}
	};
	


   @SuppressWarnings("unused")
private void addList() {
	   
	   	// Each call inflates a new footer view and stores it in footer, which the click listener
	   	// and addList2 use later.
	   	footer = LayoutInflater.from(this).inflate(R.layout.footmore2, null);

		footText = (TextView) footer.findViewById(R.id.footmore);
		LinearLayout footLay = (LinearLayout) footer.findViewById(R.id.linearLayout1);

	   new AlertDialog.Builder(this).create();

		// The footer is added only when more than ten items exist. With ten or fewer, the first
		// page already holds them all.
		if(list.size()>10)
		listView.addFooterView(footer) ;
		// Sorts in place, in descending order of ListData_zl's natural ordering, so the items must
		// be Comparable.
		Collections.sort(list,Collections.reverseOrder());
		list2 = new ArrayList<ListData_zl>();
		// gosize is min(10, list.size()). For example, 7 items give gosize 7 and lastIndex 6.
		int gosize = 10  ;
		 if(list.size()<10) {
			 gosize = list.size() ; 				
		 }
		 for (int i=0 ; i<gosize ; i++)
		 {
		 	 list2.add(list.get(i));
		 	lastIndex = i ;   
		 }


		 // The adapter is built on list2 itself, so later appends to list2 show up after
		 // notifyDataSetChanged.
		 saImageItems = new myAdapterz2(this, list2,true);

		 listView.setAdapter(saImageItems);
		 
		 
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 		
	 		@Override
	 		public void onItemClick(AdapterView<?> parent, View view, int position,
	 				long id) {
	 			Intent intent = new Intent();
	 			intent.setClass(ActivityNews6.this, ActivityNews42.class);

	 			// Position 0 is treated as the list's header row. Positions 1..list2.size() map to
	 			// items 0..size-1, position 0 also maps to item 0, and position list2.size()+1 is
	 			// the footer.
	 			if(position<list2.size()+1)
	 			{
	 				if (position!=0)
	 				position=position-1 ;
	 				ListData_zl listdata = saImageItems.getItem(position);
	 				Bundle bundle = new Bundle();
	 						bundle.putString("id", listdata.getId().toString());
	 				bundle.putString("issue", listdata.getIssue().toString());
							bundle.putString("title", listdata.getTitle().toString());

	 				intent.putExtras(bundle);

	 				startActivity(intent);
	 				// The animation goes through getParent(), so this activity must be hosted
	 				// inside a parent activity.
	 				getParent().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

	 			}	
	 			else 
	 			{
	 				// footer clicked: show the next ten items, at most 99 in all
	 				int m = lastIndex +1 +10;
	 				if(footerState != 50)  {	
	 					// Suppose there are 25 items and lastIndex is 9. Then m is 20 and items
	 					// 10..19 are added. On the next tap m is 31, which is at least 25, so m
	 					// becomes 25, items 20..24 are added and the footer is hidden. Because m
	 					// is capped at 99, at most indices 0..98 are ever shown.
	 					if(m>=list.size()||m>99)
	 					{
	 					 m = list.size() ;
	 					if(m>99) m = 99 ;
	 					footText.setVisibility(View.GONE);
	 					footer.setVisibility(View.GONE);
	 					footerState = 50 ;
	 					}

	 					for(int j=lastIndex+1 ; j<m ; j++) 
	 					{
	 						list2.add(list.get(j));
	 						saImageItems.notifyDataSetChanged();
	 						lastIndex = j;
	 					}
	 			}
	    }
	 		}

	 	});	
	
	

	
}


   
   /**
    * Back is consumed by returning true and opens the exit dialog instead of finishing at once.
    * Other keys go to super.
    */
   public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog(); 
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The positive button dismisses the dialog and finishes this activity. The negative button
	 * only dismisses it.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("您确定退出" + getString(R.string.app_name) + " 吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {@Override
			public void onClick(DialogInterface dialog, int which) {dialog.dismiss();finish();}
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
    * A new first id sends 3 with the new list and rebuilds the page. The same id sends 4 and
    * keeps list. Any failure, or an empty response, sends -3.
    */
   private void getData2() {
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = handler.obtainMessage(0);
				handler.sendMessage(msg);
				try {

					
					List<ListData_zl> listnew = NewsService2.getJSONLastNews("http://www.portal.example/home_json/topic");
				
					int firstid2 = listnew.get(0).getId();

					   // Only the first id is compared, so changes further down the list do not
					   // trigger a rebuild. firstid is written on this worker thread and read
					   // again on the next refresh.
					   if(firstid2 != firstid)
				        {
				        	
				        	firstid = firstid2 ;					
				        	msg = handler.obtainMessage(3, listnew);
							handler.sendMessage(msg);
				        	
				        }
				        else 
				        	{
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
   
   /**
    * list is non-empty here, since message 3 follows a successful list.get(0). If the first load
    * failed, addList builds the page instead.
    */
   private void addList2() {
		if(list2 == null) {addList(); return;}
		// If the last page had hidden the footer, it is shown again, because paging restarts from
		// the first ten items.
		if(footerState == 50) {footText.setVisibility(View.VISIBLE); footer.setVisibility(View.VISIBLE);}
			footerState = 1;

			list2.clear() ;

	     Collections.sort(list,Collections.reverseOrder());
			

			
			int gosize = 10  ;
			
			 if(list.size()<10) {
				 gosize = list.size() ; 				
			 }

			 for (int i=0 ; i<gosize ; i++)
			 {
			 	 list2.add(list.get(i));
			 
			 	lastIndex = i ;   
			 }
	
	     // A new adapter over the refilled list2 is set instead of notifying the old one.
	     saImageItems = new myAdapterz2(this, list2, true);
	     
	     System.out.println(list2.get(0).getTitle()+"22222222QQQQQQQQQQQQQQQQQQQQ22222");
		 listView.setAdapter(saImageItems) ;

		 
	    
	 
	
	
	
		
	    
   }
   


	/**
	 * Closes the image stream that message 2 may have opened, then requests garbage collection
	 * before pausing.
	 */
	protected void onPause() {
		System.out.println("dipowerfly") ;
		try {
			if (is!=null)
			{		is.close();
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
