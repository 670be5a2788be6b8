/*
 * Chat input bar built from an inflated layout: an emoji toggle, a text field, a send button, a
 * paged emoji grid, and a notice shown when chat is muted. Tapping send and the keyboard's send or
 * Enter action both run the same check-and-send path. That path hands the text and the optional
 * reply user to a listener, then clears the field and closes the panel. The emoji icon and the
 * text field switch between the emoji pager and the soft keyboard, and each switch applies the
 * panel change after a 200 ms delay.
 */
package com.renrerio.marketingcollege.utils.emoji;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.utils.MarketToastUtils;

import java.util.ArrayList;
import java.util.List;

public class InputView extends LinearLayout {
    private ImageView imgEmoji;
    private EditText editContent;
    private TextView tvSend;
    private ViewPager viewPagerEmoji;
    private View contentView;
    private LinearLayout lyInput;
    private TextView tvDisableChat;

    private static final String TAG = "InputView";

    public interface SendMsgClickListener {
        void onSendClick(String text, InputUser user);
    }
    private SendMsgClickListener onSendClickListener;
    public void setOnSendClickListener(SendMsgClickListener listener) {
        this.onSendClickListener = listener;
    }

    private ClickCallback mCallback;
    private InputUser user = null;
    public interface ClickCallback{
        void onEmojiClick();
    }

    public void setClickCallback(ClickCallback callback) {
        mCallback = callback;
    }



    public InputView(Context context) {
        super(context);
        // Every constructor runs initView before initEmoji, because initEmoji reads viewPagerEmoji
        // and editContent, which stay null until initView finds them.
        initView();
        initEmoji();
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        initEmoji();
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initEmoji();
    }

    public void initView() {
        // Inflating with this as the root attaches the layout to this view and returns this view,
        // so contentView is the InputView itself.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.marketing_college_emoji_inputview_layout, this);
        imgEmoji = contentView.findViewById(R.id.iv_emoji);
        editContent = contentView.findViewById(R.id.et_content);
        tvSend = contentView.findViewById(R.id.tv_send);
        tvDisableChat = contentView.findViewById(R.id.tv_disable_chat);
        viewPagerEmoji = contentView.findViewById(R.id.vp_emoji);
        lyInput = contentView.findViewById(R.id.ly_input);

        imgEmoji.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            showEmoji();
        });
        // Tapping the text field hides the emoji pager and opens the keyboard for it.
        editContent.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            hideEmoji();
            KeyBoardManager.openKeyboard(editContent,getContext());
        });

        tvSend.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            // With no listener set, tapping send does nothing at all, not even the empty-text
            // toast.
            if (onSendClickListener != null) {
                String content = editContent.getText().toString().trim();
                // Whitespace-only input trims to empty, so it only shows a toast and leaves the
                // field untouched.
                if (TextUtils.isEmpty(content)) {
                    MarketToastUtils.showShortToast("不能发送空消息");
                } else {
                    // With a reply target, drops everything up to the first ":" when "@" and ":"
                    // both appear, so "@Tom:hi" becomes "hi". This keeps the "@name:" prefix that
                    // showEmoji writes from being doubled below.
                    if (user != null && content.contains("@") && content.contains(":")){
                        content = content.substring(content.indexOf(":") + 1);
                    }
                    // Re-adds the reply prefix, so for user Tom both "hi" and "@Tom:hi" go out as
                    // "@Tom:hi".
                    if (user !=null) {
                        content = "@" + user.userName + ":" + content;
                    }
                    onSendClickListener.onSendClick(content,user);
                    // The field is cleared and the panel closed only after the listener returns.
                    editContent.setText("");
                    dismiss();
                }
            }
        });

        editContent.setOnEditorActionListener((v, actionId, event) -> {
            // The IME send action or an Enter key event goes through the send button, so it gets
            // the same empty check; returning true consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEND
                    || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            ) {
                tvSend.performClick();
                return true;
            }
            return false;
        });

        editContent.setHint("我来说两句");
    }

    public void initEmoji() {
        List<View> views = new ArrayList<>();
        // Takes 90 expression entries and builds five grid pages; each page gets its 1-based
        // index, the whole list and the edit field.
        List<String> emojis = EmojiUtils.getExpressionRes(90);
        for (int i = 1; i <= 5; i++) {
            views.add(EmojiUtils.getGridChildView(getContext(), i, emojis,editContent));
        }
        EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(views);
        viewPagerEmoji.setAdapter(pagerAdapter);
    }

    private void showEmoji() {
        // The callback runs before the field changes or the keyboard closes.
        if (mCallback != null) {
            mCallback.onEmojiClick();
        }

        if (user != null) {
            String name = "@" + user.userName + ":";
            // Replaces any text already typed with the reply prefix and puts the cursor after it.
            editContent.setText(name);
            editContent.setSelection(editContent.getText().length());
        }
        KeyBoardManager.closeKeyboard(editContent,getContext());
        // The icon and pager change 200 ms after the keyboard close request, on a Handler bound to
        // the calling thread's looper.
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                imgEmoji.setImageResource(R.mipmap.marketing_college_chat_em_button_click);
                viewPagerEmoji.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(viewPagerEmoji, View.VISIBLE);
            }
        }.sendEmptyMessageDelayed(1, 200);

    }

    private void hideEmoji() {

        // Only the pager and icon change here; opening the keyboard is left to the caller.
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                imgEmoji.setImageResource(R.mipmap.marketing_college_class_em_button_default);
                viewPagerEmoji.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewPagerEmoji, View.GONE);
            }
        }.sendEmptyMessageDelayed(1, 200);

    }

    /**
     * 设置某个用户禁言
     */
    public void disableChat(boolean isDisable) {
        lyInput.setVisibility(isDisable?GONE:VISIBLE);
        VdsAgent.onSetViewVisibility(lyInput, isDisable?GONE:VISIBLE);
        // This call shows one of the input row and the notice and hides the other; the notice text
        // is set even when it is hidden.
        tvDisableChat.setVisibility(isDisable?VISIBLE:GONE);
        VdsAgent.onSetViewVisibility(tvDisableChat, isDisable?VISIBLE:GONE);
        tvDisableChat.setText("您已被讲师禁言");
    }


    /**
     * 设置全员禁言
     */
    public void allChatDisable() {
        // Nothing here switches back; disableChat(false) shows the input row again.
        lyInput.setVisibility(GONE);
        VdsAgent.onSetViewVisibility(lyInput, GONE);
        tvDisableChat.setVisibility(VISIBLE);
        VdsAgent.onSetViewVisibility(tvDisableChat, VISIBLE);
        tvDisableChat.setText("讲师已开启全员禁言");
    }

    public void dismiss() {
        // Returns early when this whole view is gone. Otherwise it closes the keyboard and, after
        // 200 ms, hides the pager and resets the icon the same way hideEmoji does.
        if (contentView.getVisibility() == GONE) return;

        KeyBoardManager.closeKeyboard(editContent,getContext());
        new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                imgEmoji.setImageResource(R.mipmap.marketing_college_class_em_button_default);
                viewPagerEmoji.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(viewPagerEmoji, View.GONE);
            }
        }.sendEmptyMessageDelayed(1, 200);
    }

}
