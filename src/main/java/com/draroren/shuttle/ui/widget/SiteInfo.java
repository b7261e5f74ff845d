/*
 * Shows the given text in the txt view of the site_info layout, inflated into this vertical
 * LinearLayout; the one-argument constructor shows nothing.
 */
package com.draroren.shuttle.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.shuttle.R;

/**
 *  站点信息视图
 * 
 *
 */
public class SiteInfo extends LinearLayout{

		public SiteInfo(Context context) {
			super(context);
		}

		public SiteInfo(Context context,String txt) {
			super(context);
			init(txt);
		}

		private void init(String txt) {
			this.setOrientation(LinearLayout.VERTICAL);
			
			View view = inflate(getContext(), R.layout.site_info, this);
			((TextView)view.findViewById(R.id.txt)).setText(txt);
		}
}
