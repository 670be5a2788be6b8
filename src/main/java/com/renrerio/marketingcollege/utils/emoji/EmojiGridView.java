/*
 * GridView measured at the full height of its rows instead of the height its parent offers.
 */
package com.renrerio.marketingcollege.utils.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class EmojiGridView extends GridView {
	
	
	public EmojiGridView(Context context) {
		super(context);
	}

	public EmojiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is 536870911, which fits in the 30 size bits a MeasureSpec keeps
		// below its 2 mode bits.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);//值定大点、但又不至于出现大于2的30次方
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	
	

}
