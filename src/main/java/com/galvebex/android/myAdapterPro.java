/*
 * Turns a list of ListData items into rows of the userpro layout, filling in title, content and
 * date text and an optional image. Each row is inflated once per position and kept in a map, so a
 * later call for that position returns the same view. Images go through AsyncImageLoader with a
 * CallbackImpl bound to the row's ImageView, and a drawable returned at once is set immediately.
 */
package com.galvebex.android;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class myAdapterPro extends ArrayAdapter<ListData> {

	private Map<Integer, View> viewMap;

	public myAdapterPro(Activity context, List<ListData> show, boolean isSelect) {
		super(context, 0, show);
		viewMap = new HashMap<Integer, View>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are cached by position, so convertView is never used, and a position keeps its
		// first view even if its item changes later.
		View rowView = viewMap.get(position);
		if (rowView == null) {
			// 获得自定制的样式
			rowView = ((Activity) getContext()).getLayoutInflater().inflate(
					R.layout.userpro, null);
			// 填充数据
			ListData listdata = getItem(position);
			TextView title = (TextView) rowView.findViewById(R.id.listTitle);
			title.setText(listdata.getTitle());
			TextView content = (TextView) rowView
					.findViewById(R.id.listContent);
			content.setText(listdata.getContent());
			TextView date = (TextView) rowView.findViewById(R.id.listDate);
			date.setText(listdata.getDate());

			System.out.println(listdata.getTitle());
			System.out.println(listdata.getImg());
			System.out.println(listdata.getDate());

			LinearLayout imgLay = (LinearLayout) rowView.findViewById(R.id.imgLay);
			String imgUrl = listdata.getImg();
			// 判断图片URL地址
			ImageView imageView = (ImageView) rowView.findViewById(R.id.img);
			// The literal "nopic" marks an item without an image, and the whole image layout is
			// then hidden.
			if (imgUrl.equals("nopic")) {
				imgLay.setVisibility(LinearLayout.GONE);
			} else {
				// 为ImageView加入图片
				AsyncImageLoader imageLoader = new AsyncImageLoader();

				CallbackImpl callbackImpl = new CallbackImpl(imageView);

				Drawable cacheImage = imageLoader.loadDrawable(listdata.getImg(), callbackImpl);

				// A null return sets nothing here and leaves the image to the callback passed
				// above.
				if (cacheImage != null) {
					imageView.setImageDrawable(cacheImage);
				}
			}
			// 加缓存
			viewMap.put(position, rowView);
		}

		return rowView;
	}

}
