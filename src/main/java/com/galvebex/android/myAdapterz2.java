/*
 * Builds rows from the user2 layout for ListData_zl items. The title and intro go into two text
 * views. An image string equal to "nopic" hides the image container; any other value is passed to
 * the shared BitmapManager with the size arguments 50 and 150.
 */
package com.galvebex.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class myAdapterz2 extends ArrayAdapter<ListData_zl>{
	private final static String TAG = "tag";
	private Map<Integer, View> viewMap = new HashMap<Integer,View>();
	
	/**
	 * The activity becomes the adapter's context; getView casts it back to Activity to inflate
	 * rows, so another Context type would fail the cast.
	 */
	public myAdapterz2(Activity activity, List<ListData_zl> list,boolean type) {
		super(activity, 0,list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// convertView is not reused; a new row is inflated each time
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.user2, null);
			holder.title = (TextView) convertView.findViewById(R.id.listTitle);
			holder.content = (TextView) convertView.findViewById(R.id.listContent);
			holder.imgLay = (LinearLayout) convertView.findViewById(R.id.imgLay);
			holder.imageView = (ImageView)convertView.findViewById(R.id.PicWithBorder);
			holder.imageViewb = (ImageView)convertView.findViewById(R.id.zhang);
		// Storing the holder as the tag lets any code holding the row reach its child views
		// without another lookup.
		convertView.setTag(holder);
		
		ListData_zl listdata = getItem(position);
		holder.title.setText(listdata.getTitle());
		holder.content.setText(listdata.getIntro());
		
		String imgUrl = listdata.getImg();
		// The image string must be non-null, because equals is called on it. Hiding the container
		// affects only this newly inflated row.
		if(imgUrl.equals("nopic")){
			holder.imgLay.setVisibility(View.GONE);
		}else{
			  BitmapManager.INSTANCE.loadBitmap(imgUrl, holder.imageView, 50, 150);
		} 
		
		return convertView;
	}
	
	public final class ViewHolder{
		public TextView title;
		public TextView content;
		public LinearLayout imgLay;
		public ImageView imageView;
		public ImageView imageViewb;
	}

}
