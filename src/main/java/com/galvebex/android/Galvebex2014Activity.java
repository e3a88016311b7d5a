/*
 * Builds the tab host from R.layout.main and attaches it to this group's LocalActivityManager. It
 * then adds four tabs whose content is an intent for a list activity carrying an "id" extra. setup
 * must run before any addTab, because tabs with intent content need the manager. The RadioGroup
 * listener turns the checked button into a tab index.
 */
package com.galvebex.android;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

/**
 * Main screen: one tab per news list, each list run as a child of this activity through its
 * LocalActivityManager. The radio buttons of R.id.rg switch the tabs.
 */
@SuppressWarnings("deprecation")
public class Galvebex2014Activity extends ActivityGroup {
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup(getLocalActivityManager());
		// Every list reads an "id" extra; only ActivityNews4 uses it, as its channel.
		addTab(ActivityNews4.class, "1");
		addTab(ActivityNews5.class, "column");
		addTab(ActivityNews6.class, "topic");
		addTab(ActivityNews7.class, "41");
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button's index among the group's children is used as the tab index,
				// so the buttons' order in the layout must follow the addTab order, with the first
				// button for ActivityNews4.
				tabHost.setCurrentTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
	}

	private void addTab(Class<?> list, String id) {
		Intent intent = new Intent(this, list).putExtra("id", id);
		// The class's simple name serves as both the tab's tag and its indicator text.
		tabHost.addTab(tabHost.newTabSpec(list.getSimpleName()).setIndicator(list.getSimpleName())
				.setContent(intent));
	}
}
