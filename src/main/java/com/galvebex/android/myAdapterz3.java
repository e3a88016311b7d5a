/*
 * Fills rows from the user layout with each ListData_zl item's title and author rather than its
 * intro. The image container is hidden when the image string equals "nopic"; otherwise
 * BitmapManager loads the image into the bordered view with the size arguments 50 and 150.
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

public class myAdapterz3 extends ArrayAdapter<ListData_zl>{
	private final static String TAG = "tag";
	private Map<Integer, View> viewMap = new HashMap<Integer,View>();
	
	/**
	 * The context stored here must be an Activity, because getView casts it back to get the layout
	 * inflater.
	 */
	public myAdapterz3(Activity activity, List<ListData_zl> list,boolean type) {
		super(activity, 0,list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// convertView is not reused; a new row is inflated each time
			convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.user, null);
			holder.title = (TextView) convertView.findViewById(R.id.listTitle);
			holder.content = (TextView) convertView.findViewById(R.id.listContent);
			holder.imgLay = (LinearLayout) convertView.findViewById(R.id.imgLay);
			holder.imageView = (ImageView)convertView.findViewById(R.id.PicWithBorder);
			holder.imageViewb = (ImageView)convertView.findViewById(R.id.zhang);
		convertView.setTag(holder);
		
		ListData_zl listdata = getItem(position);
		holder.title.setText(listdata.getTitle());
		// The view named content receives the author here, so the row's second text line shows the
		// author instead of the intro.
		holder.content.setText(listdata.getAuthor());
		
		String imgUrl = listdata.getImg();
		// A null image string would fail at equals, so getImg must return a value. A GONE
		// container never carries over to other rows, because each row is inflated anew.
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
