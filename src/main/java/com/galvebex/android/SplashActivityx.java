/*
 * Shows a splash screen, on first launch asks the launcher to add a home-screen shortcut, and then
 * checks for an active network after a delay. The Handler, created in an instance initializer,
 * takes message 0 to open Galvebex2014Activity and close the splash, or message 1 to show a dialog
 * offering the wireless settings. onCreate keeps a "home" flag in preferences so that the shortcut
 * broadcast goes out only while the flag still reads its default. onDestroy drops any pending
 * handler work.
 */
package com.galvebex.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;

public class SplashActivityx extends Activity {
	private Handler handler;
	{
		// Built in an initializer, so it already exists when onCreate posts to it, and it uses the
		// looper of the thread that constructs the activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 跳轉到主界面
				case 0:
					Intent intent = new Intent(SplashActivityx.this,
							Galvebex2014Activity.class);
					SplashActivityx.this.startActivity(intent);
					SplashActivityx.this.finish();
					break;
				// Sent only when no active network was found.
				case 1:
					shownet();
					break;

				default:
					break;
				}
			}
		};
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.splash);
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,getString(R.string.app_name));
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		ComponentName comp = new ComponentName(getPackageName(), "." + getLocalClassName());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,new Intent(Intent.ACTION_MAIN).setComponent(comp));

		// This second put replaces the intent set just above, so the shortcut launches this class
		// directly.
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(this,
				SplashActivityx.class));

		// 快捷方式的图标
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 判断程序是否第一次运行，采用SharedPreferences来实现
		SharedPreferences preferences = getSharedPreferences("mainselect",
				MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		// A missing key reads as 2, so the broadcast happens only until 1 has been stored, and
		// every later launch skips it.
		int count = preferences.getInt("home", 2);
		if (count == 2) {
			sendBroadcast(shortcut);// 这里发送的是意图

			editor.putInt("home", 1);
			// commit writes synchronously, so the flag is on disk before the network check is
			// scheduled.
			editor.commit();
		}

		NetWorkStatus();
		super.onCreate(savedInstanceState);
	}

	private void NetWorkStatus() {
		final ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// The check runs 2500 ms after onCreate; with a network message 0 follows 2000 ms later, so
		// the main screen opens about 4.5 s in, while without one the dialog shows at 2.5 s.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NetworkInfo info = cwjManager.getActiveNetworkInfo();
				// Any non-null active network counts as available here.
				if (info != null) {
					/* 等待2秒 */
					Message msg = handler.obtainMessage(0);
					handler.sendMessageDelayed(msg, 2000);

				} else {
					Message msg = handler.obtainMessage(1);
					handler.sendMessage(msg);
				}
			}
		}, 2500);
	}

	public void shownet() {
		// 显示对话框
		AlertDialog.Builder b = new AlertDialog.Builder(SplashActivityx.this)
				.setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
		b.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				/* 开启网络服务设置界面 */
				Intent mIntent = new Intent("/");
				// This replaces the action given to the constructor, so the wireless settings
				// screen is what opens.
				mIntent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
				SplashActivityx.this.startActivityForResult(mIntent, 0);
				SplashActivityx.this.finish();
			}
		}).setNeutralButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				// Both buttons close the splash without reaching the main screen.
				SplashActivityx.this.finish();
				dialog.cancel();
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		// Back before the check fires leaves nothing to open the next screen or the dialog.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
