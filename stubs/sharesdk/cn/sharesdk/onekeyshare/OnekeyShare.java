// Stand-in for the sharing SDK's one-key share panel (no registry here serves the SDK): show()
// hands the text and title on to Android's own share sheet, an ACTION_SEND chooser. The share
// sheet has no place for the notification, the links or the image, so those setters keep nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
	private String title;
	private String text;

	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
	}

	public void setSilent(boolean silent) {
	}

	/**
	 * Opens Android's chooser with only the title and text, unlike OnekeyShare, which shows its
	 * own platform panel.
	 */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(send, title));
	}
}
