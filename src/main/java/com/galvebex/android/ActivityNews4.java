/*
 * Loads a news list for the feed id passed in the intent, then shows it page by page in a
 * pull-to-refresh list. A background thread fetches the list and posts what-codes to the
 * main-thread handler. Code 1 builds the first page of 20 items sorted in reverse order. Tapping
 * the footer row appends 20 more, up to 99 items. Tapping an item opens Activity4 with that item's
 * id, title and image. Pull-to-refresh fetches again and rebuilds the page only when the first
 * item's id has changed. The back key asks before closing.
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

public class ActivityNews4 extends Activity {

	 String bigImg1 = null;
	 String bigImg2 = null;
	 String bigImg3 = null;
	
	 List<ListData> list = null;
	 String bigImg = null;
	 List<ListData> list2 = null;
	 myAdapterPro saImageItems;
	 /**
	  * Index in list of the last item copied into list2. The next footer tap starts from lastIndex
	  * + 1.
	  */
	 int lastIndex = 0;
	 /**
	  * 1 while the footer can still add items. It becomes 50 once the list is used up or the
	  * 99-item cap is reached, and addList2 sets it back to 1.
	  */
	 int footerState = 1;
	 String feedId = null;
	 int listnum = 0;
	 String base = null;
	 MyListView listView;
	 TextView footText;
	 ProgressBar progressBar;
	private View loaderror;
	private Button retrybtn;
	
	
	  TextView bigtitle;
	  ImageView bigImgx;
	  ProgressBar progressBar1;
	  Bitmap bmico;
	  String app_base;
	  int firstid;
	  ListData listFirst;
	  Drawable cacheImage;
	  private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	    /**
	     * 6291456 bytes is 6 × 1024 × 1024, a 6 MiB minimum heap.
	     */
	    private static final int CWJ_HEAP_SIZE = 6291456;
	  /**
	   * Opened by handler code 2 and closed in onPause.
	   */
	  InputStream is=null;
	  int snum=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These heap settings are applied before the layout is inflated.
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
	    VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);

		
		app_base = "galvebex_42";
		
		setContentView(R.layout.wen);
		
		listView = (MyListView) findViewById(R.id.listView1);

		
		
		
		// Requires an "id" extra, which is appended to the list address in getData and getData2.
		feedId = this.getIntent().getExtras().getString("id");
		
		
		
		loaderror=findViewById(R.id.loaderror);
		retrybtn=(Button)findViewById(R.id.btnretry);
		progressBar1=(ProgressBar)findViewById(R.id.progressBar1);
		
		
		listView.setDivider(null);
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
	 * Each call also registers the pull-to-refresh listener again, so a retry re-registers it too.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(0);
				handler.sendMessage(msg);
			
				try {
					list = NewsService.getJSONLastNews("http://www.weekly-news.example/home_json/alist/"+feedId);
					// An empty list makes get(0) throw. The catch turns that into code -1, so the
					// error view shows instead of an empty page.
					firstid=list.get(0).getId();
					
					msg = handler.obtainMessage(1);
				
					handler.sendMessage(msg);
				} catch (Exception e) {	
					e.printStackTrace();
					msg = handler.obtainMessage(-1);
					handler.sendMessage(msg);
				}
			}
		}).start();
		// The task waits 1 second and then only starts getData2's own thread. onRefreshComplete
		// can therefore run before the new list arrives, and the result comes later as code 3, 4
		// or -3.
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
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
	  * Codes: 0 = fetch started (ignored), 1 = first load done, -1 = first load failed, 3 =
	  * refresh returned a new list, 4 = no change, -3 = refresh failed, 2 and -2 = image results.
	  */
	 private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case 0:
					break;
				case 1:
					loaderror.setVisibility(View.GONE);
					progressBar1.setVisibility(View.GONE);
					addList();
					break;
				case -1:
					loaderror.setVisibility(View.VISIBLE);
					progressBar1.setVisibility(View.GONE);
					break;
				case -2:
					progressBar1.setVisibility(View.GONE);
					Toast.makeText(ActivityNews4.this, "图片未能更新,请稍后再试", Toast.LENGTH_LONG).show();
					break;
				case -3:
					Toast.makeText(ActivityNews4.this, "刷新不成功，請稍後再試", Toast.LENGTH_LONG).show();
					break;
				case 2:	
					try {
						    is =new FileInputStream("mnt/sdcard/"+app_base+ ".jpg");  
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					Bitmap bm1 = BitmapFactory.decodeStream(is);  
					bigImgx.setImageBitmap(bm1);  
					progressBar1.setVisibility(View.GONE);
					break;
				case 3:
					// The worker passes the new list as msg.obj. It replaces list before addList2
					// rebuilds the page.
					list = (List<ListData>) msg.obj;
					loaderror.setVisibility(View.GONE);
					progressBar1.setVisibility(View.GONE);
					Toast.makeText(ActivityNews4.this, "正在刷新...", Toast.LENGTH_LONG).show();
				addList2();	
				Toast.makeText(ActivityNews4.this, "已刷新", Toast.LENGTH_LONG).show();
					break;
				case 4:
					Toast.makeText(ActivityNews4.this,"目前是最新数据", Toast.LENGTH_LONG).show();	
					break;
				}
			}

		};

	private void addList() {

		View footer = LayoutInflater.from(this).inflate(R.layout.footmore, null);
		footText=(TextView)footer.findViewById(R.id.footmore);
		final LinearLayout layout = (LinearLayout) footer.findViewById(R.id.linearLayout1);
		new AlertDialog.Builder(this).create();
		// The "more" footer is added only when more than 20 items exist. With 20 or fewer, every
		// tap falls in the item branch.
		if(list.size()>20)
		listView.addFooterView(footer);
		


	
		// Sorts in place by ListData's reverse natural order, so list and the pages cut from it
		// share that order.
		Collections.sort(list, Collections.reverseOrder());
		list2 = new ArrayList<ListData>(); 
		int gosize = 20;
		if (list.size() < 20) {
			gosize = list.size();
		}
		for (int i = 0; i < gosize; i++) {
			list2.add(list.get(i));
			// lastIndex ends as the index of the last shown item, e.g. 19 for a full first page.
			lastIndex = i;
		};
		saImageItems = new myAdapterPro(this, list2, true);
		listView.setAdapter(saImageItems);
		
		/*
		 * 传递数据的 start
		 */

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				Intent intent = new Intent(ActivityNews4.this,
						Activity4.class);

				// Positions are offset by one. With 20 items shown, positions 1 to 20 map to items
				// 0 to 19, position 0 also maps to item 0, and position 21 (the footer) loads the
				// next page.
				if (position < list2.size() + 1) {
					
					if (position != 0) {
						position = position - 1;
					}
					ListData listdata = saImageItems.getItem(position);

					Bundle bundle = new Bundle();

					bundle.putString("id", listdata.getId().toString());
					bundle.putString("title", listdata.getTitle().toString());
					bundle.putString("img", listdata.getImg().toString());

					intent.putExtras(bundle);

					startActivity(intent);
					// The slide animation is applied through the parent activity that hosts this
					// one.
					getParent().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				} else {
					
					// With lastIndex = 19, m = 40 and items 20..39 are added. If the list holds only
					// 35, m becomes 35 and items 20..34 are added.
					int m = lastIndex + 1 + 20;
					if(footerState!=50){
					// footerState = 50 marks the list as exhausted, so later footer taps add nothing.
					if (m >= list.size()||m>99) {

						// Example with 150 items: taps add 20 to 39, 40 to 59 and 60 to 79. The
						// next tap computes m = 100, which is capped to 99, so it adds items 80 to
						// 98 and hides the footer. At most 99 items are ever shown.
						m = list.size();
						
						if(m>99){m=99;}

						footText.setVisibility(View.GONE);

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
	 
		/**
		 * Back is consumed (returns true), so the activity closes only if the exit dialog is
		 * confirmed.
		 */
		public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        	
	        	
        	dialog();
        	return true;
	        	
	        	
	        	
	        }        
	        return super.onKeyDown(keyCode, event); 
		
	 }

	 protected void dialog() {
			  AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  /// 標題
		        builder.setTitle("您确定退出"+getString(R.string.app_name)+" 吗?");
		        /// 確認 鍵
		        builder.setPositiveButton("确定",
		                  new DialogInterface.OnClickListener() {
		 
		                      public void onClick(DialogInterface dialog, int which) {
		                          dialog.dismiss();
		                         
		                          // Confirm finishes this activity. Cancel leaves the list as it
		                          // is.
		                          finish(); 
		                      }
		                  }
		               );
		 
		        builder.setNegativeButton("取消",
		                  new DialogInterface.OnClickListener() {
		                 public void onClick(DialogInterface dialog, int which) {
		                 dialog.dismiss();
		                 }
		                  }
		               );
		        builder.create().show();
			  

		}
	 /**
	  * Fetches the list on a background thread. It sends 3 with the new list when the first id
	  * changed, 4 when it did not, and -3 on any failure.
	  */
	 private void getData2() {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = handler.obtainMessage(0);
					handler.sendMessage(msg);
					try {
						List<ListData> listnew = NewsService.getJSONLastNews("http://www.weekly-news.example/home_json/alist/"+feedId);
						// Only the first item's id is compared, so changes further down a list
						// with the same first id are reported as "no change" (code 4). An empty
						// result throws and is reported as -3.
						int firstidnew=listnew.get(0).getId();
						// firstid is updated on the worker thread before code 3 is posted, so a
						// second refresh compares against the new first id.
						if(firstidnew!=firstid){firstid=firstidnew;
							msg = handler.obtainMessage(3, listnew);
							handler.sendMessage(msg);}
						else{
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
	  * Restores paging to its starting state: footer shown again, footerState back to 1, and only
	  * the first 20 of the refreshed list. If the first load failed, addList builds the page instead.
	  */
	 private void addList2() {
		 // If the first load never succeeded, list2 is still null, so the full first-page setup in
		 // addList runs instead.
		 if(list2==null){addList();return;}
		 if(footerState==50){
				footText.setVisibility(View.VISIBLE);}
		 footerState=1;
			list2.clear();
			Collections.sort(list, Collections.reverseOrder());
			int gosize = 20;
			if (list.size() < 20) {
				gosize = list.size();
			}
			// lastIndex ends at 19, or at size − 1 for a short list, so footer paging restarts at
			// item 20 of the refreshed list.
			for (int i = 0; i < gosize; i++) {
				list2.add(list.get(i));
				lastIndex = i;
			};
			// A new adapter over the same cleared-and-refilled list2 replaces the old one on the
			// list view.
			saImageItems = new myAdapterPro(this, list2, true);
			System.out.println(list2.get(0).getTitle()+"22222222QQQQQQQQQQQQQQQQQQQQ22222");
			listView.setAdapter(saImageItems);
			
			
		}
	 @Override
	    protected void onPause() {
		 System.out.println("dipowerfly");
		 // Closes the image stream left open by handler code 2 before asking for garbage
		 // collection.
		 try {
			if(is!=null){
			is.close();
			}
			} catch (IOException e) {
			
			e.printStackTrace();
			}
		
		   System.gc();
		 super.onPause();
		 
	    }
	 @Override
	    protected void onResume() {  
	          

		  super.onResume(); //这一个语句必须要，否则运行时会报错
				  
	    }  

}
