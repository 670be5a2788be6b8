/*
 * Grid adapter that turns each string item into an image by looking it up as a mipmap resource
 * name in the app's package, drawing every cell as a square of the given width.
 */
package com.renrerio.marketingcollege.utils.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.renrerio.marketingcollege.R;

import java.util.List;

public class EmojiAdapter extends ArrayAdapter<String> {

	private int itemWidth;//表情图片的宽、高
	
	public EmojiAdapter(Context context, int textViewResourceId,
			List<String> objects, int itemWidth) {
		super(context, textViewResourceId, objects);
		this.itemWidth = itemWidth;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(getContext(), R.layout.marketing_college_emoji_row, null);
		}
		
		ImageView imageView = convertView.findViewById(R.id.iv_emoji);
		// Set on every call, recycled views included, so each cell stays itemWidth square.
		imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		
		String emoji = getItem(position);
		// getIdentifier returns 0 when no mipmap has that name.
		imageView.setImageResource(getContext().getResources().getIdentifier(emoji, "mipmap", getContext().getPackageName()));
		
		return convertView;
	}

}
