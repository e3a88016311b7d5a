/*
 * Lists the articles of one topic from a news feed: the starting Intent's "id" picks the topic,
 * and "issue" and "title" fill a header above the list. getData and getData2 fetch on worker
 * threads and report to the Handler by message code, and the Handler then builds or rebuilds the
 * pages on the main thread. The Handler builds pages of 20, and each footer click appends 20 more.
 * The list, firstid and the paging fields (lastIndex, footerState, list2) are shared: worker
 * threads write list and firstid, and the main thread pages through them. A pull-to-refresh
 * fetches again and rebuilds only when the first item's id has changed.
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

public class ActivityNews42 extends Activity {
	String bigImg1 = null;
	String bigImg2 = null;
	String bigImg3 = null;
	List<ListData> list = null;
	List<ListData> list2;
	ListData listFirst;
	String bigImg = null;
	/**
	 * Index in list of the last item copied into list2; each footer load resumes at lastIndex + 1.
	 */
	int lastIndex = 0;
	/**
	 * 1 while more items can be loaded, 50 once the list is exhausted.
	 */
	int footerState = 1;
	MyListView listView;
	myAdapterPro saImageItems;
	Drawable cacheImage;
	TextView footText;
	String feedId = null;
	int listnum = 0;
	String base = null;
	TextView titlev;
	TextView storenum;
	TextView bigtitle;
	TextView bigContent;
	String title;
	String issue;
	InputStream is = null;

	ImageView bigImgx;
	Bitmap bmico;
	String app_base;
	int snum = 0;
	/**
	 * Id of the first item as fetched, taken before addList sorts the list; getData2 compares a
	 * new fetch against it to tell whether anything changed.
	 */
	int firstid;
	private static final int CWJ_HEAP_SIZE = 6* 1024* 1024 ;
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private View loaderror;
	private Button retrybtn;
	ProgressBar progressBar;
	ProgressBar progressBar1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 // Heap hints are set before the layout is inflated.
		 VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		 VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		
		 
 		 app_base="galvebex_42";
 		 setContentView(R.layout.wen2);
 	 		
 			listView = (MyListView) findViewById(R.id.listView1);
 			
 		
 	 		// The caller must pass extras; "id" is appended to the fetch URL, and "issue" and
 	 		// "title" go to the header in addList.
 	 		Bundle fbundle=this.getIntent().getExtras();
 	 		feedId=fbundle.getString("id");
 	 		issue=fbundle.getString("issue");
	 		title=fbundle.getString("title");
 	 		
 	 		loaderror = findViewById(R.id.loaderror);
			retrybtn = (Button) findViewById(R.id.btnretry);
			progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
			   
			listView.setDivider(null);
		 	// The page stays empty until the Handler receives code 1 (build) or -1 (show the error
		 	// view).
		 	getData();		
		 	
		 	retrybtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					progressBar1.setVisibility(View.VISIBLE);
					loaderror.setVisibility(View.GONE);
					// A retry runs the whole of getData again, so the refresh listener is
					// registered again as well.
					getData();
					
				}
				
			});
			Button btn_back = (Button) findViewById(R.id.back);
			btn_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					finish();
					ActivityNews42.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
			});	

	}
	/**
	 * The worker assigns list before it sends code 1, so addList sees the data. An empty result
	 * makes get(0) throw, which is caught and reported as -1. Code 0 has no case in the Handler
	 * and does nothing.
	 */
	private void getData() {
		new Thread(new Runnable(){
			@Override
			public void run(){
				Message msg2 = handler.obtainMessage(0);
				handler.sendMessage(msg2);
				try{
					list = NewsService.getJSONLastNews("http://www.newsfeed.example/home_json/topic_articles/"+feedId);
					firstid=list.get(0).getId();
					msg2=handler.obtainMessage(1);
					handler.sendMessage(msg2);	                 
				}catch (Exception e) {
					e.printStackTrace();             
					msg2=handler.obtainMessage(-1);            
					handler.sendMessage(msg2);
					
				}
			}

		}).start();	
		// The task sleeps 1 second, and getData2 only starts a thread and returns.
		// onRefreshComplete therefore runs about a second after the pull, whatever the fetch
		// gives; the outcome arrives later as code 3, 4 or -3.
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {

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
	 * Runs on the main thread once, after code 1. It adds the header and footer views and builds
	 * the first page.
	 */
	private void addList() {	
		
 		View header = LayoutInflater.from(this).inflate(R.layout.head2,null);
 		View footer=LayoutInflater.from(this).inflate(R.layout.footmore,null);
 		footText=(TextView)footer.findViewById(R.id.footmore);
 		LinearLayout layout=(LinearLayout)footer.findViewById(R.id.linearLayout1);
	 	
 		bigtitle=(TextView)header.findViewById(R.id.bigTitle);
 		bigContent=(TextView)header.findViewById(R.id.bigContent);
 		bigtitle.setText(issue);
 		bigContent.setText(title);
	 	listView.addHeaderView(header);
		// With exactly 20 items all of them fit on the first page, so no footer is added.
		if(list.size()>20){
			listView.addFooterView(footer);	
		}
 		// Reverses ListData's natural ordering. lastIndex ends as the index of the last item copied
 		// into list2, e.g. 45 items give list2 = 0..19 and lastIndex = 19.
 		Collections.sort(list,Collections.reverseOrder());
		list2=new ArrayList<ListData>();
		int gosize=20;	 			
		if(list.size()<20){
			gosize=list.size();
			
		}
		 
		for(int i =0 ;i<gosize;i++){
			list2.add(list.get(i));
			lastIndex=i;
		}
		
	 
		saImageItems=new myAdapterPro(ActivityNews42.this,list2, true);	
 		listView.setAdapter(saImageItems);
	
		// An article opens at position 2 (item 0), and position 1 does nothing. Positions from
		// list2.size() + 2 upward are the footer and load the next page.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			
			@Override
 			public void onItemClick(AdapterView<?> parent, View view,
 					int position, long id) {
 				Intent intent = new Intent(ActivityNews42.this,Activity4.class);
 				if(position<list2.size()+2){
 			 
 				 
 	 			if(position!=1){
 	 				ListData listdata=saImageItems.getItem(position-1-1);
 	 				// The chosen item's id, title and img strings go to Activity4 as extras.
 	 				Bundle bundle=new Bundle();
 	 	 			bundle.putString("id",listdata.getId().toString());
 	 	 			bundle.putString("title",listdata.getTitle().toString());
 	 	 			bundle.putString("img",listdata.getImg().toString());
 	 	 			intent.putExtras(bundle);
 	 				startActivity(intent); 
 	 				ActivityNews42.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
 	 			}
 				}
 				else{
 					// This adds the next 20 items, e.g. lastIndex = 19 gives m = 40 and adds 20..39.
 					int m=lastIndex+1+20;
 			 
 	 		if(footerState!=50){
	 	 			
 	 			// The last page is capped at the list size and at 99, so at most indices 0..98 are
 	 			// shown. footerState = 50 marks the list as exhausted and blocks further loads.
 	 			// Example: 45 items and lastIndex = 39 give m = 45, which adds 40..44 and hides the
 	 			// footer.
 	 			if((m>=list.size())||(m>99)) {
 	 				m=list.size();
 	 				if(m>99){
 	 					m=99;
 	 				}
	 	 			footText.setVisibility(View.GONE)  ;
	 	 			footerState=50;
	 	 		}
 	 			for(int j =lastIndex+1 ;j<m;j++){
	 				list2.add(list.get(j));
	 				// The adapter is notified once for each appended item.
	 				saImageItems.notifyDataSetChanged();
		 			lastIndex=j;	 				
	 			}
	 			}
	 			}
 			}
 		});
 	}
	   /**
	    * Back closes the activity with the slide-right animation and still passes the key to
	    * super.
	    */
	   public boolean onKeyDown(int keyCode, KeyEvent event) {	       
		       if (keyCode == KeyEvent.KEYCODE_BACK) {	    	   			   
		    	   ActivityNews42.this.finish();
					ActivityNews42.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		  		   
		       }

		       return super.onKeyDown(keyCode, event);
	 }
	    /**
	     * Asks for confirmation: the positive button finishes the activity, and the negative one
	     * only dismisses the dialog.
	     */
	    protected void dialog() {
 			AlertDialog.Builder builder = new AlertDialog.Builder(this);
 			builder.setTitle("您确定退出"+getString(R.string.app_name)+" 吗?");
 			
 			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					dialog.dismiss();
 					
 					ActivityNews42.this.finish();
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
	     * Compares the first id of the new fetch with firstid. For example, a stored 500 and a
	     * fetched 501 send code 3 with the new list as msg.obj, and an equal id sends 4. Any
	     * exception, including an empty result, sends -3, and list stays as it was.
	     */
	    private void getData2() {
	    		new Thread(new Runnable(){
	    			@Override
	    			public void run(){
	    				Message msg2 = handler.obtainMessage(0);
	    				handler.sendMessage(msg2);
	    				try{		
	    					
	    					List<ListData> listnew = NewsService.getJSONLastNews("http://www.newsfeed.example/home_json/topic_articles/"+feedId);
	    					int firstidnew=listnew.get(0).getId();//比较数据用
	    					if(firstidnew!=firstid){
	    						// firstid is updated on the worker thread before the Handler swaps
	    						// in the new list.
	    						firstid=firstidnew;
	    						msg2=handler.obtainMessage(3, listnew);
	    						handler.sendMessage(msg2);	                 
	    					}else{
	    						msg2=handler.obtainMessage(4);
	    						handler.sendMessage(msg2);	 
	    					}
	    				}catch (Exception e) {
						 
	    					msg2=handler.obtainMessage(-3);            
	    					handler.sendMessage(msg2);	    					
	    				}	    				
	    			}
	    		}).start();	
	    		
	    	}
	    
	    /**
	     * Resets paging (footerState, footer text) and rebuilds the first page in a new adapter. The
	     * header and footer views are not added again. If the first load failed, addList builds the
	     * page.
	     */
	    private void addList2() {	
	    			if(list2==null){addList();return;}
	     			if(footerState==50){
	    				footText.setVisibility(View.VISIBLE)   ;
	    			}
	    			footerState=1;
	    			list2.clear();
	    			System.out.println(list.get(0).getTitle()+"QQQQQQQQQQQQQQQQQQQQQQQQQQQQWWWWW");
	    			// The fresh list is sorted again, because addList sorted only the previous
	    			// list.
	    			Collections.sort(list,Collections.reverseOrder());
	    			int gosize=20;	 			
	    			if(list.size()<20){
	    				gosize=list.size();
	    			}
	    			for(int i =0 ;i<gosize;i++){
	    				list2.add(list.get(i));
	    				lastIndex=i;
	    			}
	    			 	    	 
	    			saImageItems=new myAdapterPro(ActivityNews42.this,list2, true);	
	    			System.out.println(list2.get(0).getTitle()+"22222222QQQQQQQQQQQQQQQQQQQQ22222");
	     	 		listView.setAdapter(saImageItems);
	    	}
	    /**
	     * Created as a field of the Activity, so it is bound to the main looper and every UI
	     * change from the worker threads goes through here.
	     */
	    private Handler handler = new Handler() {
		   	 public void handleMessage(Message msg) {
		   		 switch (msg.what) {
		   		 case -1:				
		   			 loaderror.setVisibility(View.VISIBLE);
		   			 progressBar1.setVisibility(View.GONE);
		   			break;
		   		 case 1:	//成功取得数据			
		   			loaderror.setVisibility(View.GONE);
		   			progressBar1.setVisibility(View.GONE);
		   	 		addList();	   	 
		   			break;
		   		 case -3:
		   			 Toast.makeText(ActivityNews42.this, "刷新不成功，請稍後再試", Toast.LENGTH_LONG).show();
		   			 break;
		   		 case 3:
		   			// The fetched list replaces list before addList2 pages through it.
		   			list=(List<ListData>)msg.obj;
		   			loaderror.setVisibility(View.GONE);
		   			progressBar1.setVisibility(View.GONE);
		   			Toast.makeText(ActivityNews42.this, "正在刷新...", Toast.LENGTH_LONG).show();		   		
		   			addList2();   			
		   			Toast.makeText(ActivityNews42.this, "已刷新", Toast.LENGTH_LONG).show();
		   			 break;
		   		 case 4:
		   			Toast.makeText(ActivityNews42.this, "目前是最新数据", Toast.LENGTH_LONG).show();
	   	   			break;  
		   		 case -2:
		   			progressBar1.setVisibility(View.GONE);	
		   			Toast.makeText(ActivityNews42.this, "图片未能更新,请稍后再试", Toast.LENGTH_LONG).show();
	  				break;
		   		 // Reads the jpg named after app_base from the sdcard path into bigImgx. The
		   		 // stream is kept in is so that onPause can close it.
		   		 case 2:
		   			try {
		   			  is = new FileInputStream("mnt/sdcard/"+app_base+".jpg"); 
		   		 }catch (FileNotFoundException e) {
		   			 e.printStackTrace();
		   		 }   
		   		 Bitmap bm1 = BitmapFactory.decodeStream(is);  
		   		bigImgx.setImageBitmap(bm1);
		   		progressBar1.setVisibility(View.GONE);	
		   		    
		   		 break;
		   		 
		   		 }
		   	 }
   };
		/**
		 * Closes any stream left open by message 2 and asks for a garbage collection before
		 * pausing.
		 */
		protected void onPause() {
			System.out.println("quietfalcon");
			try {
				if(is != null)
				is.close();
			
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.gc();
			super.onPause();
		}
   	protected void onResume() {   		
			super.onResume();
		}
	
}
