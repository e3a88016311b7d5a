/*
 * Shows one article in a WebView, after a background GET to the same address checks that the page
 * can be reached. The worker thread only posts what-codes to the main-thread handler. Code 1 loads
 * the page and hides the error view. Code 0 shows the error view and hides the WebView. The retry
 * button runs the same check again. Links tapped inside the page are not followed in place: a
 * dialog offers to open them in an outside browser. The share button sends the article's title,
 * address and image, read from the intent, to the one-key share UI.
 */
package com.galvebex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

public class Activity4 extends Activity implements View.OnClickListener{

	WebView mWebView;
	String conUrl;
	WebSettings settings;
	URL url;


	 /**
	  * Shown in onCreate and again on each retry. Whichever of onReceivedError, onPageFinished or
	  * handler code 0 runs first dismisses it, so each path checks isShowing first.
	  */
	 ProgressDialog progressBar = null;
	 
	 private View loaderror;
	 private Button retrybtn; 
	 String htmlData;
	 String title;
	 String img;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro);
		// The share SDK is set up here, before the share button can be pressed.
		ShareSDK.initSDK(this);
		
		mWebView=(WebView) findViewById(R.id.conWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		settings = mWebView.getSettings();
		loaderror=findViewById(R.id.loaderror);
		retrybtn=(Button)findViewById(R.id.btnretry);
		
		

		// This activity must be started with extras holding "id", "title" and "img", as
		// ActivityNews4 supplies them. "id" is appended to the article address.
		Bundle fbundle=getIntent().getExtras();
		String id=fbundle.getString("id");
		title =fbundle.getString("title");
		img=fbundle.getString("img");
		
		Button btn_back = (Button) findViewById(R.id.back);
        btn_back.setOnClickListener(this);  
        Button btn_share = (Button) findViewById(R.id.share);
        btn_share.setOnClickListener(this); 
		conUrl="http://www.weekly-news.example/home/article_mobile/"+id;
		
		
		
		
		// The worker's messages reach the main-thread handler only after onCreate returns. By then
		// progressBar (set below) and the WebViewClient are both in place.
		getData();
		retrybtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog is shown because the earlier one was dismissed when the last
				// attempt ended.
				progressBar = ProgressDialog.show(Activity4.this, null , "Loading . . .");
				loaderror.setVisibility(View.GONE);
				getData();
			}
		});

		
		

		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder( this ).create();
		progressBar = ProgressDialog.show(Activity4.this, null , "Loading . . .");
		

		

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				 // Returning true stops the WebView from navigating, so a tapped link only raises
				 // the confirm dialog and the article stays on screen.
				 dialog(url);
				 return true;
			}

			

			@Override
			public void onPageFinished(WebView view, String url) {
		    	// Clears any block on network images once the page has finished loading.
		    	settings.setBlockNetworkImage(false);

				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
				
			}
		});
		
	}

	 /**
	  * Back finishes with a right-slide transition, the same exit as the back button, and still
	  * passes the key to the superclass.
	  */
	 public boolean onKeyDown(int keyCode, KeyEvent event) { 
	        if (keyCode == KeyEvent.KEYCODE_BACK) { 
	            finish(); 
	    		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out); 
	        }    
	        return super.onKeyDown(keyCode, event); 
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish(); 
    		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out); 
        	break;
		 case R.id.share:
	            // 分享功能
	     
	            OnekeyShare oks = new OnekeyShare();
	            // 通知栏标题
	            oks.setNotification(R.drawable.icon, "示例新闻");
	            //分享标题
	            oks.setTitle("hello,微信好友");
	            // Both the title link and the share URL point at the article address. The text
	            // joins the title and that address.
	            oks.setTitleUrl(conUrl);
	            
	            // text是分享文本
	            oks.setText("[分享]"+title+" "+conUrl);
	            // imageUrl是图片的网络路径
	             oks.setImageUrl(img);
	            oks.setUrl(conUrl);
	            // 启动分享GUI
	            oks.setSilent(false);
	            oks.show(v.getContext());
			 System.out.println("s");
	            break;
	        default:
	            break;
	    }

	}
	/**
	 * Only the HTTP status is used, and no content is read. A 200 status posts 1, any other status
	 * posts 0, and any exception (including the 5-second connect timeout) posts 0. The -1 sent
	 * first has no case in the handler.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage(-1);
				handler.sendMessage(msg);
			
				try {
					url = new URL(conUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5 * 1000);//最長五秒timeout
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						msg = handler.obtainMessage(1);
						handler.sendMessage(msg);
						// 说明收到回响了 
					}else{msg = handler.obtainMessage(0);
					handler.sendMessage(msg);}
					
				} catch (Exception e) {	
						msg = handler.obtainMessage(0);
						handler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * Created on the main thread, so handleMessage runs there and can touch views posted from the
	 * worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				loaderror.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
				break;
			case 1:	
			mWebView.setVisibility(View.VISIBLE);
			settings.setJavaScriptEnabled(true);
			mWebView.clearCache(true);
			// Loads blank content before loadUrl, so a retry does not briefly show the earlier
			// page.
			mWebView.loadDataWithBaseURL(null,"", "text/html", "utf-8", null); 
			System.out.println("goweb");
			mWebView.loadUrl(conUrl);
			
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
			
			// Turns on pinch zoom but removes the on-screen zoom buttons.
			setZoomControlGone(mWebView);
			loaderror.setVisibility(View.GONE);
				break;
			}
			};
		
			};
			
	/**
	 * Confirm opens the URL with ACTION_VIEW and shows a toast saying the phone's back key returns
	 * to the app. Cancel only closes the dialog.
	 */
	protected void dialog(final String url) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("使用外部浏览器打开该链接?");
	        builder.setIcon(R.drawable.dicon);
	        builder.setPositiveButton("确认",
	                  new DialogInterface.OnClickListener() {
					 
	                      public void onClick(DialogInterface dialog, int which) {
	                          dialog.dismiss();
	                          Toast.makeText(Activity4.this, "按手机【返回】键回到程序",Toast.LENGTH_LONG).show();
	                 	       Intent viewIntent = new Intent(Intent.ACTION_VIEW,
	                 				Uri.parse(url));
	                 		startActivity(viewIntent);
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
		 * Uses reflection to replace WebView's private zoom controller with a new one whose zoom
		 * controls are hidden. If the field is absent or access is refused, the exception is
		 * printed and zoom keeps its default buttons.
		 */
		public void setZoomControlGone(View view) {
				Field field;
				try {
					field = WebView.class.getDeclaredField("mZoomButtonsController");
				
					field.setAccessible(true);
				
					ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
					mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
					try {
					
						field.set(view,mZoomButtonsController);
				
					} catch (IllegalArgumentException e) {
				
						e.printStackTrace();
					} catch (IllegalAccessException e) {
				
						e.printStackTrace();
					}
				} catch (SecurityException e) {
			
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
			
					e.printStackTrace();
				}		
		} 
}
