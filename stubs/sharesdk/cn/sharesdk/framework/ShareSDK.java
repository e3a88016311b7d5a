// Stand-in for the sharing SDK's entry point (no registry here serves the SDK): sharing goes
// through Android's own share sheet, so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	/**
	 * Does nothing in this stub, unlike ShareSDK's initSDK, which initialises the SDK.
	 */
	public static void initSDK(Context context) {
	}
}
