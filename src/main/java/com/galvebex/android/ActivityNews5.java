/*
 * Shows a fixed column feed as a paged list without a header. It uses the same Handler message
 * protocol as the topic page: worker threads fetch through NewsService.getJSONLastNews2 and send
 * result codes, and the main thread builds the pages. The first page holds 10 items, each footer
 * click appends 20, and a refresh that finds a new first id rebuilds a first page of 20. The Back
 * key asks for confirmation before the activity closes.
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

public class ActivityNews5 extends Activity {
	String bigImg1 = null;
	String bigImg2 = null;
	String bigImg3 = null;
	List<ListData> list = null;
	List<ListData> list2;
	ListData listFirst;
	String bigImg = null;
	int lastIndex = 0;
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
	 
	InputStream is = null;

	ImageView bigImgx;
	Bitmap bmico;
	String app_base;
	int snum = 0;
	/**
	 * First fetched id, written by worker threads; getData2 compares against it to decide between
	 * rebuilding and reporting no change.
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
		 
		 VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		 VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		
		 
 		 // The same name as the topic page, so message 2 reads the same image file.
 		 app_base="galvebex_42";
 		 setContentView(R.layout.wen);
 	 		
 			listView = (MyListView) findViewById(R.id.listView1);
 			
 		
 	 		Bundle fbundle=this.getIntent().getExtras();
 	 		// Only "id" is read, and the fetch URL here is fixed and does not use it.
 	 		feedId=fbundle.getString("id");
 			 
 	 		
 	 		loaderror = findViewById(R.id.loaderror);
			retrybtn = (Button) findViewById(R.id.btnretry);
			progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
			   
			listView.setDivider(null);
		 	// Nothing is shown until the Handler gets code 1, or code -1 for the error view.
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
	 * Same flow as the topic page's loader, but from the column endpoint. An empty result throws
	 * at get(0) and is reported as -1.
	 */
	private void getData() {
		new Thread(new Runnable(){
			@Override
			public void run(){
				Message msg2 = handler.obtainMessage(0);
				handler.sendMessage(msg2);
				try{
					list = NewsService.getJSONLastNews2("http://www.newsfeed.example/home_json/column");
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
		// onRefreshComplete fires after the 1-second sleep, independent of the fetch that getData2
		// starts on its own thread.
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
	 * Runs once on the main thread after code 1. Unlike the topic page it adds no header, so item
	 * positions are offset by one.
	 */
	private void addList() {	
		
 	 		View footer=LayoutInflater.from(this).inflate(R.layout.footmore,null);
	 		footText=(TextView)footer.findViewById(R.id.footmore);
	 		LinearLayout layout=(LinearLayout)footer.findViewById(R.id.linearLayout1);
	 	 		new AlertDialog.Builder(this).create();
 	 		 	 	   
	 		// The footer is added when there are at least 20 items, the first page then holding 10.
	 		if(list.size()>=20){
	 			listView.addFooterView(footer);	
	 		}
	
	 		Collections.sort(list,Collections.reverseOrder());
	 		list2=new ArrayList<ListData>();
	 		// The first page holds 10 items when there are at least 20, and all of them otherwise.
	 		// Examples: 25 or exactly 20 items show 10 (lastIndex = 9) with a footer; 19 show all 19.
	 		int gosize=10;	 			
	 		if(list.size()<20){
	 			gosize=list.size();
	 		
	 		}
	 		 
	 		for(int i =0 ;i<gosize;i++){
	 			list2.add(list.get(i));
	 			lastIndex=i;
	 		}
	 		
	 	 
	 		saImageItems=new myAdapterPro(ActivityNews5.this,list2, true);	
	 	 	listView.setAdapter(saImageItems);
	 		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	 			
				@Override
	 			public void onItemClick(AdapterView<?> parent, View view,
	 					int position, long id) {
	 				Intent intent = new Intent(ActivityNews5.this,Activity4.class);
	 				// Positions below list2.size() + 1 are articles, and higher positions are the
	 				// footer. Position 1 becomes item 0 after the decrement, and position 0 is not
	 				// decremented, so it also opens item 0.
	 				if(position<list2.size()+1){
	 			 
	 				 
	 	 			if(position!=0){
	 	 				position=position-1;
	 	 			}
	 	 			ListData listdata=saImageItems.getItem(position);
	 	 			Bundle bundle=new Bundle();
	 	 			bundle.putString("id",listdata.getId().toString());
	 	 			bundle.putString("title",listdata.getTitle().toString());
	 	 			bundle.putString("img",listdata.getImg().toString());
	 	 			intent.putExtras(bundle);
	 				startActivity(intent); 
	 				// The transition is applied through the parent activity returned by getParent.
	 				ActivityNews5.this.getParent().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	 				}
	 				else{
	 					// This adds the next 20 items, e.g. lastIndex = 9 gives m = 30 and adds 10..29.
	 					int m=lastIndex+1+20;
	 			 
	 	 		if(footerState!=50){
		 	 			
	 	 			// The last page is capped at the list size and at 99. footerState = 50 marks the list
	 	 			// as exhausted and blocks further loads.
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
		 				saImageItems.notifyDataSetChanged();
			 			lastIndex=j;	 				
		 			}
		 			}
		 			}
	 			}
	 	 
	 	 		});
 	}
	   /**
	    * Returning true consumes Back, so the activity closes only through the dialog's positive
	    * button.
	    */
	   public boolean onKeyDown(int keyCode, KeyEvent event) {	       
		       if (keyCode == KeyEvent.KEYCODE_BACK) {	    	   			   
		    		dialog();
		    		return true;
		  		   
		       }

		       return super.onKeyDown(keyCode, event);
	 }
	    /**
	     * The positive button dismisses the dialog and finishes the activity, and the negative one
	     * only dismisses it.
	     */
	    protected void dialog() {
 			AlertDialog.Builder builder = new AlertDialog.Builder(this);
 			builder.setTitle("您确定退出"+getString(R.string.app_name)+" 吗?");
 			
 			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
 				@Override
 				public void onClick(DialogInterface dialog, int which) {
 					dialog.dismiss();
 				 	ActivityNews5.this.finish();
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
	     * Sends code 3 with the new list when its first id differs from firstid, and code 4 when
	     * the ids are equal. Any failure sends -3 and leaves list unchanged.
	     */
	    private void getData2() {
	    		new Thread(new Runnable(){
	    			@Override
	    			public void run(){
	    				Message msg2 = handler.obtainMessage(0);
	    				handler.sendMessage(msg2);
	    				try{		
	    					
	    					List<ListData> listnew = NewsService.getJSONLastNews2("http://www.newsfeed.example/home_json/column");
	    					int firstidnew=listnew.get(0).getId();//比较数据用
	    					if(firstidnew!=firstid){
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
	     * A refresh rebuilds a first page of 20, not the 10 used by addList, and resets paging
	     * state. If the first load failed, addList builds the page instead.
	     */
	    private void addList2() {	
	    			if(list2==null){addList();return;}
	     			if(footerState==50){
	    				footText.setVisibility(View.VISIBLE)   ;
	    			}
	    			footerState=1;
	    			list2.clear();
	    			// The fresh list has not been sorted yet, so it is sorted here the same way as
	    			// in addList.
	    			Collections.sort(list,Collections.reverseOrder());
	    			int gosize=20;	 			
	    			if(list.size()<20){
	    				gosize=list.size();
	    			}
	    			for(int i =0 ;i<gosize;i++){
	    				list2.add(list.get(i));
	    				lastIndex=i;
	    			}
	    			 	    	 
	    			saImageItems=new myAdapterPro(ActivityNews5.this,list2, true);	
	    			System.out.println(list2.get(0).getTitle()+"22222222QQQQQQQQQQQQQQQQQQQQ22222");
	     	 		listView.setAdapter(saImageItems);
	    	}
	    /**
	     * Bound to the main looper because it is created with the Activity. Code 0 from the
	     * workers has no case and is ignored.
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
		   			 Toast.makeText(ActivityNews5.this, "刷新不成功，請稍後再試", Toast.LENGTH_LONG).show();
		   			 break;
		   		 case 3:
		   			// The new list replaces list before addList2 rebuilds the page from it.
		   			list=(List<ListData>)msg.obj;
		   			loaderror.setVisibility(View.GONE);
		   			progressBar1.setVisibility(View.GONE);
		   			Toast.makeText(ActivityNews5.this, "正在刷新...", Toast.LENGTH_LONG).show();		   		
		   			addList2();   			
		   			Toast.makeText(ActivityNews5.this, "已刷新", Toast.LENGTH_LONG).show();
		   			 break;
		   		 case 4:
		   			Toast.makeText(ActivityNews5.this, "目前是最新数据", Toast.LENGTH_LONG).show();
	   	   			break;  
		   		 case -2:
		   			progressBar1.setVisibility(View.GONE);	
		   			Toast.makeText(ActivityNews5.this, "图片未能更新,请稍后再试", Toast.LENGTH_LONG).show();
	  				break;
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
		 * Closes a stream left by message 2 and requests a garbage collection before pausing.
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
