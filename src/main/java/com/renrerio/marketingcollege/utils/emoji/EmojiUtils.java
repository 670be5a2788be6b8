/*
 * Builds emoji resource names and the per-page GridView for an emoji picker. getExpressionRes
 * produces the names in order. getGridChildView slices one page of up to 18 names into a 6-column
 * grid. Clicking a cell inserts a bracketed tag carrying an ImageSpan of the matching mipmap into
 * the EditText.
 */
package com.renrerio.marketingcollege.utils.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情：名称即 mipmap 资源名（marketing_college_ee_1 ...），每页 18 个（3 行 6 列）
 */
public class EmojiUtils {

    private static final String PREFIX = "marketing_college_";
    private static final int PAGE_SIZE = 18;
    private static final int COLUMNS = 6;

    /**
     * 表情资源名列表
     */
    public static List<String> getExpressionRes(int count) {
        // Names are 1-based: a count of 3 gives marketing_college_ee_1 through _ee_3, and a count
        // of zero or less gives an empty list.
        List<String> reslist = new ArrayList<>();
        for (int x = 1; x <= count; x++) {
            reslist.add(PREFIX + "ee_" + x);
        }
        return reslist;
    }

    /**
     * 第 i 页（从 1 开始）的表情网格；点击把表情以 "[ee_n]" 文本加图片插入到光标处
     */
    public static View getGridChildView(Context context, int i, List<String> reslist, EditText editText) {
        // Page bounds are clamped to the list size. With 40 names, page 3 covers indices 36 to 40
        // (4 items), and page 4 gives an empty page instead of throwing.
        int from = Math.min((i - 1) * PAGE_SIZE, reslist.size());
        int to = Math.min(i * PAGE_SIZE, reslist.size());
        // Copied out of the subList view so the click handler's list no longer depends on reslist.
        List<String> list = new ArrayList<>(reslist.subList(from, to));
        int itemWidth = CommonUtils.dp2px(context, 36);

        EmojiGridView gridView = new EmojiGridView(context);
        gridView.setNumColumns(COLUMNS);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setAdapter(new EmojiAdapter(context, R.layout.marketing_college_emoji_row, list, itemWidth));
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            String name = list.get(position);
            // Looked up by name at click time; getIdentifier returns 0 when no mipmap has this
            // name.
            int resId = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
            // Removes the prefix so the inserted text reads e.g. "[ee_5]", with the image drawn
            // over it.
            SpannableString emoji = new SpannableString("[" + name.substring(PREFIX.length()) + "]");
            Drawable drawable = context.getResources().getDrawable(resId);
            int size = (int) editText.getTextSize();
            // Sizes the image to the EditText's text size in pixels so it lines up with the
            // surrounding text.
            drawable.setBounds(0, 0, size, size);
            emoji.setSpan(new ImageSpan(drawable), 0, emoji.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // getSelectionStart is -1 when there is no cursor, so it is clamped to 0. The insert
            // adds text and never replaces a selection.
            int start = Math.max(editText.getSelectionStart(), 0);
            editText.getText().insert(start, emoji);
        });
        return gridView;
    }
}
