/*
 * Fills a vertical LinearLayout with the bus_info layout, using the six-argument constructor's
 * values; the one-argument constructor leaves it empty.
 */
package com.draroren.shuttle.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draroren.shuttle.R;

/**
 *  车辆信息视图
 * 
 *
 */
public class BusInfo extends LinearLayout{

		public BusInfo(Context context) {
			super(context);
		}

		public BusInfo(Context context,String chepai,String dis,String min,int img,String angle) {
			super(context);
			init(chepai,dis,min,img,angle);
		}

		/**
		 * dis is divided by 1000 for the label, so "1500" shows as 距离:1.5KM. A non-numeric dis or
		 * angle makes Float.valueOf throw.
		 */
		private void init(String chepai,String dis,String min,int img,String angle) {
			this.setOrientation(LinearLayout.VERTICAL);
			
			View view = inflate(getContext(), R.layout.bus_info, this);
			// Only the exact string "0" shows t and hides nt; any other min, null included, does
			// the reverse.
			if("0".equals(min))
			{
				view.findViewById(R.id.t).setVisibility(View.VISIBLE);
				view.findViewById(R.id.nt).setVisibility(View.GONE);
			}else
			{
				view.findViewById(R.id.t).setVisibility(View.GONE);
				view.findViewById(R.id.nt).setVisibility(View.VISIBLE);
			}
			((TextView)view.findViewById(R.id.chepai)).setText(chepai);
			((TextView)view.findViewById(R.id.dis)).setText("距离:"+Float.valueOf(dis)/1000+"KM");
			((TextView)view.findViewById(R.id.min)).setText(min);
			((ImageView)view.findViewById(R.id.img)).setImageDrawable(getResources().getDrawable(img));
			// The rotation is in degrees, taken from angle.
			view.findViewById(R.id.img).setRotation(Float.valueOf(angle));
		}
}
