/*
 * Runs a student's live class screen on top of a class SDK. initData reads the class ids and asks
 * the presenter for class info. setClassInfo then registers the class callback, joins the chat
 * channel, loads chat history and calls checkClass, which picks the not-started, live, error or
 * finished view from the SDK class status. While watching, a WatchLive player draws into
 * vhVideoPlayerView. After the teacher accepts a raised hand, a WatchRTC room replaces the paused
 * player, and each stream gets a VhLiveView: one sits in the main container and the rest in a
 * strip. Rotation and full-screen toggles rebuild the layout and views, relying on the fields to
 * carry state across the rebuild.
 */
package com.renrerio.marketingcollege.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renrerio.marketingcollege.R;
import com.renrerio.marketingcollege.adapter.HorizontalChatAdapter;
import com.renrerio.marketingcollege.base.BaseMvpActivity;
import com.renrerio.marketingcollege.bean.UserInfo;
import com.renrerio.marketingcollege.bean.VhLiveClassFunctionDto;
import com.renrerio.marketingcollege.enums.ScreenOrientationEnum;
import com.renrerio.marketingcollege.enums.VhLiveClassFunction;
import com.renrerio.marketingcollege.ui.dialog.AffirmDialog;
import com.renrerio.marketingcollege.ui.dialog.ClassMoreActionDialog;
import com.renrerio.marketingcollege.ui.dialog.HandFunctionDialog;
import com.renrerio.marketingcollege.ui.dialog.HandMikeDialog;
import com.renrerio.marketingcollege.ui.dialog.PrivateChatDialog;
import com.renrerio.marketingcollege.ui.fragment.ChatFragment;
import com.renrerio.marketingcollege.ui.fragment.DocumentFragment;
import com.renrerio.marketingcollege.utils.CommonUtils;
import com.renrerio.marketingcollege.utils.MarketCollageScreenUtils;
import com.renrerio.marketingcollege.utils.NetStatusUtils;
import com.renrerio.marketingcollege.utils.ScreenUtils;
import com.renrerio.marketingcollege.utils.emoji.KeyBoardManager;
import com.renrerio.marketingcollege.utils.permissions.EasyPermissions;
import com.renrerio.marketingcollege.utils.permissions.OnPermissionCallback;
import com.renrerio.marketingcollege.widget.PublicContentRoundBackgroundColorSpan;
import com.renrerio.marketingcollege.widget.VhLiveClassFunctionView;
import com.renrerio.marketingcollege.widget.VhLiveView;
import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.WatchLive;
import com.pelvador.classsdk.WatchRTC;
import com.pelvador.classsdk.interfaces.RequestCallback;
import com.pelvador.classsdk.service.ChatServer;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.player.Constants;
import com.pelvador.player.VHPlayerListener;
import com.pelvador.player.stream.play.impl.VHVideoPlayerView;
import com.pelvador.vhallrtc.client.Room;
import com.pelvador.vhallrtc.client.Stream;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VhLiveClassActivity extends BaseMvpActivity<VhLiveClassPresenter, VhLiveClassView> implements VhLiveClassView {

    private static final String TAG = "VhLiveClassActivity";
    /**
     * Player surface handed to WatchLive. It is created in onCreate and again in offClass after
     * release(), and addLivePlayView moves it between containers.
     */
    private VHVideoPlayerView vhVideoPlayerView;
    /**
     * Null until startClass builds it through startLive, and null again after release().
     * startClass builds a player only while this is null, so a rebuild reuses the running player.
     */
    private WatchLive watchLive;
    /**
     * Non-null only from applyHandMike until offHandMike or release(). Every method that uses it
     * checks for null first, so those calls do nothing while off the mic.
     */
    private WatchRTC watchRtc;
    //上麦后创建的本地流
    private Stream myLocalStream;

    private LinearLayout mLyVhClassNoOpen;
    private TextView mTvVhClassNoOpen;
    private ImageView mImgVhClassNoOpen;
    private TextView mTvVhClassReturn;
    private LinearLayout mLyVhClassError;
    /**
     * Built once in onCreate so the same instance is added in setClassInfo and removed in
     * onDestroy.
     */
    private ClassCallback mClassCallback;

    /**
     * Container whose child at index 0 is either the live player or the main RTC view.
     */
    private RelativeLayout mVhClassPlayerView;

    /**
     * Fragment last shown in the function container. Null means the next showFragment only adds.
     * It is reset on every rebuild because the container is new.
     */
    private Fragment currentFragment;

    //公告
    private FrameLayout mFyPublicContent;
    private TextView mTvPublicContent;
    private ImageView mImgPublicContent;


    /**
     * Strip of small VhLiveViews for streams other than the main one. It is assigned only when the
     * non-full-screen layout is inflated.
     */
    private LinearLayout rvVhLiveClassOnLineStudents;
    private ImageButton mImgVhHand;

    //加载view
    private LinearLayout progressBar;

    private ImageView mImgSwitchScreen;
    /**
     * Chooses the layout in getLayoutId and skips the strip, hand button and unread dots in many
     * methods. changeFullScreen flips it and changeScreen clears it.
     */
    private boolean isFullScreen = false;

    private ImageView mImgBackVhLiveClass;

    /**
     * mClassId, mBaseId and mSourceId are read in initData and sent together by saveStudyProgress.
     * mSourceId falls back to mBaseId when no sourceId is supplied.
     */
    private String mClassId;
    private String mBaseId;
    private String mSourceId;


    private ChatFragment mChatFragment;
    /**
     * Public chat history. setLiveClassChat replaces the instance and ChatCallback appends to it.
     * The same instance goes to the horizontal adapter and to callers of getDataSourceList.
     */
    private List<ChatServer.ChatInfo> dataSourceList = new ArrayList<>();
    /**
     * Private chat history, replaced by setPrivateLiveClassChat and appended by ChatCallback and
     * sendPrivateChatSuccess. It is handed to each new PrivateChatDialog.
     */
    private List<ChatServer.ChatInfo> privateDataSourceList = new ArrayList<>();


    /**
     * The most recently opened private dialog. New private messages are pushed into it only while
     * it is showing.
     */
    private PrivateChatDialog privateChatDialog;


    private DocumentFragment mDocumentFragment;
    private HorizontalChatAdapter horizontalChatAdapter;
    /**
     * Built during construction on the main thread, so runnables posted from SDK callbacks run
     * there and may touch views.
     */
    private Handler mHandler = new Handler();


    /**
     * Set by the hand-mike dialog choice. On room connect, true makes onOffVideoByVh turn the
     * camera off right after publishing.
     */
    private boolean isOnlyAudio;
    /**
     * isOpenAudio and isOpenVideo track the local mic and camera. Dialogs and teacher messages
     * toggle them, and offHandMike resets both to true.
     */
    private boolean isOpenAudio = true;
    private boolean isOpenVideo = true;


    //直播Error状态
    private boolean isError;


    /**
     * True from applyHandMike until offHandMike, offClass or a 272 message. It decides whether
     * initView restores RTC views or the live player.
     */
    private boolean isHandMike = false;
    /**
     * Enables the hand button. startClass sets it from the SDK openhand flag and message 272
     * updates it.
     */
    private boolean isCanHandMike = true;
    /**
     * isCanChat is the student's own right to send, combining the all-ban with the personal ban.
     * isTeachAllDisableChat records the all-ban alone.
     */
    private boolean isCanChat = true;
    private boolean isTeachAllDisableChat = false;

    /**
     * Every VhLiveView created for RTC streams, in arrival order. It survives layout rebuilds so
     * addAllVhRenderView can re-attach the views. Entries are matched by stream userId.
     */
    private List<VhLiveView> allVhRenderView = new ArrayList<>();
    /**
     * The view now in the main container, or null when there is none. addMainRenderView sets it
     * and removeAllVhRenderView clears it.
     */
    private VhLiveView currentVhRenderView;

    //公告
    private boolean isShowPublicContent = false;
    private String publicContent = "";


    //讲师名称
    private String lecturerName = "";

    /**
     * Remembers whether the spinner should show, because progressBar is looked up again on each
     * rebuild.
     */
    private boolean isLoading = true;
    private RecyclerView listChatMessageHorizontal;

    private List<MessageServer.MsgInfo> whiteMsgInfoList = new ArrayList<>();

    /**
     * Cleared when the class ends and exposed through getDocMsgInfo.
     */
    private MessageServer.MsgInfo docMsgInfo;
    //  底部功能  聊天的消息小红点
    private boolean isHasUnReadPrivateChat = false;
    /**
     * isHasUnReadChat drives the dot on the portrait chat tab. isHasUnReadPrivateChat drives the
     * dot on the private message button.
     */
    private boolean isHasUnReadChat = false;

    //消息通道是否已连接
    private boolean isConnectChat = true;

    @Override
    protected int getLayoutId() {
        // Read again on every rebuild, so the inflated layout always follows the current
        // isFullScreen value.
        if (isFullScreen) {
            return R.layout.marketing_college_activity_vh_live_class_full;
        } else {
            return R.layout.marketing_college_activity_vh_live_class;
        }
    }

    @Override
    protected void initView() {
        // The layout is replaced on every rebuild, so every view reference is looked up again here
        // and old references become stale.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#000000"));

        mLyVhClassNoOpen = findViewById(R.id.ly_vh_class_no_open);
        mLyVhClassError = findViewById(R.id.ly_vh_class_error);
        mTvVhClassReturn = findViewById(R.id.tv_return_class);
        mTvVhClassNoOpen = findViewById(R.id.tv_vh_class_no_open);
        mImgVhClassNoOpen = findViewById(R.id.img_vh_class_no_open);
        mImgBackVhLiveClass = findViewById(R.id.img_back_vh_live_class);
        progressBar = findViewById(R.id.loading_progress);
        mImgSwitchScreen = findViewById(R.id.img_switch_screen);
        mVhClassPlayerView = findViewById(R.id.vh_class_player_view);
        mFyPublicContent = findViewById(R.id.fy_public_content);
        mTvPublicContent = findViewById(R.id.tv_public_content);
        mImgPublicContent = findViewById(R.id.img_public_content);

        // Re-applies the stored announcement to the newly inflated views.
        updatePublicContent();

        if (!isFullScreen) {

            // Only the normal layouts have the student strip and hand button; the full-screen
            // layout skips this whole block.
            rvVhLiveClassOnLineStudents = findViewById(R.id.rv_vh_live_class_on_line_students);
            mImgVhHand = findViewById(R.id.img_vh_hand);

            updateHandMikeBt();

            mImgVhHand.setOnClickListener(v -> {
                handMike();
            });

            // Portrait shows a tab bar with exactly two entries, DOC then CHAT. showChatUnReadHint
            // relies on CHAT being the child at index 1.
            if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.VERTICAL) {
                //竖屏相关操作
                ImageView mImgMoreAction = findViewById(R.id.img_more_action);

                VhLiveClassFunctionView functionView = findViewById(R.id.vh_live_class_function);

                ImageView mImgFullScreen = findViewById(R.id.img_full_screen);

                mImgMoreAction.setOnClickListener(v -> {
                    showMoreActionDialog();
                });

                mImgFullScreen.setOnClickListener(v -> {
                    changeFullScreen();
                });

                functionView.setOnVhLiveClassFunctionCallback(vhLiveClassFunctionDto -> showFunction(vhLiveClassFunctionDto.getType()));

                List<VhLiveClassFunctionDto> list = new ArrayList<>();

                list.add(new VhLiveClassFunctionDto("讲台", VhLiveClassFunction.DOC));
                list.add(new VhLiveClassFunctionDto("讨论", VhLiveClassFunction.CHAT));

                functionView.setVhLiveClassFunction(list);

                // Refreshes the chat tab dot now that the tab views exist.
                showChatUnReadHint();

            } else {

                // Landscape shows the document fragment at once, and chat appears as an overlay
                // list with an input field.
                showFragment(mDocumentFragment);

                CheckBox mCbVhLiveClassExpandDown = findViewById(R.id.check_vh_live_class_land_expand_down);
                ImageView img_vh_live_class_land_message = findViewById(R.id.img_vh_live_class_land_message);
                ImageView mImgFullScreen = findViewById(R.id.img_full_screen);
                EditText edit_vh_live_class_land_chat = findViewById(R.id.edit_vh_live_class_land_chat);

                // A student who may not chat gets no input field. updateChatStatus and
                // allChatDisable change this later.
                edit_vh_live_class_land_chat.setVisibility(isCanChat ? View.VISIBLE : View.GONE);

                listChatMessageHorizontal = findViewById(R.id.list_chat_message_horizontal);

                LinearLayoutManager layoutManager = new LinearLayoutManager(this);

                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                listChatMessageHorizontal.setLayoutManager(layoutManager);

                mCbVhLiveClassExpandDown.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        listChatMessageHorizontal.setVisibility(View.VISIBLE);
                    } else {
                        listChatMessageHorizontal.setVisibility(View.GONE);
                    }
                });

                // Only the IME send action is handled, and it returns true so the keyboard does
                // not act on it again. A message that is empty after trimming is rejected with a
                // toast and the text is kept. Any other action returns false and gets default
                // handling.
                edit_vh_live_class_land_chat.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        String msg = edit_vh_live_class_land_chat.getText().toString().trim();

                        if (TextUtils.isEmpty(msg)) {
                            showMsg("不能发送空消息");
                            return true;
                        }

                        sendChat(msg);

                        edit_vh_live_class_land_chat.setText("");
                        KeyBoardManager.closeKeyboard(edit_vh_live_class_land_chat, this);
                        return true;
                    }

                    return false;
                });

                img_vh_live_class_land_message.setOnClickListener(v -> {
                    // The private flag is cleared before opening, so the showChatUnReadHint inside
                    // showPrivateDialog hides the dot.
                    isHasUnReadPrivateChat = false;
                    showPrivateDialog(Gravity.END);
                });

                mImgFullScreen.setOnClickListener(v -> {
                    changeFullScreen();
                });

                // A fresh adapter receives the shared chat list, so messages that arrived before
                // the rebuild reappear.
                horizontalChatAdapter = new HorizontalChatAdapter();

                listChatMessageHorizontal.setAdapter(horizontalChatAdapter);

                horizontalChatAdapter.updateDataSourceList(dataSourceList);

                showChatUnReadHint();
            }

            // When the layout is rebuilt while on the mic, the stored RTC views are re-attached
            // instead of the player, and the spinner stays hidden.
            if (isHandMike) {
                isLoading = false;
                progressBar.setVisibility(View.GONE);
                addAllVhRenderView();
            } else {
                addLivePlayView();
            }
        } else if (isHandMike) {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            if (currentVhRenderView != null) {
                addMainRenderView(currentVhRenderView);
            }
        } else {
            addLivePlayView();
        }
    }

    /**
     * In portrait the text gets a prefix with a colon. In landscape newlines are removed for a
     * one-line banner and a rounded background covers indices 0 and 1. For example, content "a\nb"
     * becomes "公告ab" with only "公告" highlighted.
     */
    private void updatePublicContent() {

        mFyPublicContent.setVisibility(isShowPublicContent ? View.VISIBLE : View.GONE);

        if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.VERTICAL) {
            mTvPublicContent.setText("公告：" + publicContent);
        } else {
            SpannableString str = new SpannableString("公告" + publicContent.replace("\n", ""));
            // 注意:范围前闭后开，只给"公告"两个字加背景
            str.setSpan(new PublicContentRoundBackgroundColorSpan(
                            Color.parseColor("#FFBB00")
                            , Color.parseColor("#FFFFFF"))
                    , 0, 2
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  // 自定义圆角背景

            mTvPublicContent.setText(str);
        }
    }

    /**
     * Clears both containers, then puts the player back as child 0 with the spinner restored from
     * isLoading.
     */
    private void addLivePlayView() {

        rvVhLiveClassOnLineStudents.removeAllViews();

        mVhClassPlayerView.removeAllViews();

        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);

        if (!isFullScreen) {
            // Leaving the RTC views, so the list is cleared; allVhRenderView is filled again only
            // through setLiveUserInfo.
            allVhRenderView.clear();

            // A View may have only one parent, and addView throws IllegalStateException if the
            // player is still attached to the old layout.
            if (vhVideoPlayerView.getParent() != null) {
                ((ViewGroup) vhVideoPlayerView.getParent()).removeView(vhVideoPlayerView);
            }

            // The strip container has the same id in both layouts but a different type: a
            // ScrollView in landscape and a HorizontalScrollView in portrait. It is hidden because
            // there are no RTC views.
            if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.HORIZONTAL) {
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mVhClassPlayerView.addView(vhVideoPlayerView, 0, layoutParams2);
                ScrollView vhLiveClassOnLineStudentsHor = findViewById(R.id.scroll_vh_live_class_on_line_students);
                vhLiveClassOnLineStudentsHor.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
                mVhClassPlayerView.addView(vhVideoPlayerView, 0, layoutParams2);
                HorizontalScrollView vhLiveClassOnLineStudentsHor = findViewById(R.id.scroll_vh_live_class_on_line_students);
                vhLiveClassOnLineStudentsHor.setVisibility(View.GONE);
            }

        } else {

            if (vhVideoPlayerView.getParent() != null) {
                ((ViewGroup) vhVideoPlayerView.getParent()).removeView(vhVideoPlayerView);
            }

            // In full screen the player takes half of the first value from
            // ScreenUtils.getScreenSize, centred, at full height. For example, 2340 gives a width
            // of 1170.
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ScreenUtils.getScreenSize(this, true)[0] / 2
                    , RelativeLayout.LayoutParams.MATCH_PARENT);

            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);

            mVhClassPlayerView.addView(vhVideoPlayerView, 0, layoutParams2);

        }
    }

    private void addAllVhRenderView() {

        // Posted because this runs from the room callback and after rebuilds, and view changes
        // must happen on the main thread.
        mHandler.post(() -> {

            rvVhLiveClassOnLineStudents.removeAllViews();

            mVhClassPlayerView.removeAllViews();

            if (isHandMike) {
                for (int i = 0; i < allVhRenderView.size(); i++) {
                    VhLiveView renderView = allVhRenderView.get(i);

                    // The view whose userId matches currentVhRenderView goes back into the main
                    // container. Every other view goes to the strip with the UserInfo kept in its
                    // tag. With no current view, all of them go to the strip.
                    if (currentVhRenderView != null && currentVhRenderView.getStream().userId.equals(renderView.getStream().userId)) {
                        addMainRenderView(renderView);
                    } else {
                        UserInfo tag = (UserInfo) renderView.getTag();
                        addHandMikeStudent(renderView.getStream(), tag, renderView);
                    }

                }
            }
        });
    }

    //添加主视频view
    private void addMainRenderView(VhLiveView renderView) {

        // Recorded as current before reparenting. Index 0 keeps it beneath the container's other
        // children in drawing order.
        currentVhRenderView = renderView;

        if (renderView.getParent() != null) {
            ((ViewGroup) renderView.getParent()).removeView(renderView);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mVhClassPlayerView.addView(renderView, 0, layoutParams);
    }

    /**
     * 添加举手上麦的student
     */
    public void addHandMikeStudent(Stream stream, UserInfo userInfo, VhLiveView liveView) {

        // The full-screen layout has no strip, so only the main view is ever shown there.
        if (isFullScreen) return;

        // The strip becomes visible even when stream is null.
        if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.HORIZONTAL) {
            ScrollView vhLiveClassOnLineStudentsHor = findViewById(R.id.scroll_vh_live_class_on_line_students);
            vhLiveClassOnLineStudentsHor.setVisibility(View.VISIBLE);
        } else {
            HorizontalScrollView vhLiveClassOnLineStudentsHor = findViewById(R.id.scroll_vh_live_class_on_line_students);
            vhLiveClassOnLineStudentsHor.setVisibility(View.VISIBLE);
        }

        if (stream == null) return;
        mHandler.post(() -> {

            int width, height;

            // Portrait uses a horizontal strip of tiles 130dp wide at full height. Landscape uses
            // a vertical column of tiles at full width and 90dp tall.
            if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.VERTICAL) {
                width = CommonUtils.dp2px(this, 130F);
                height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                width = ViewGroup.LayoutParams.MATCH_PARENT;
                height = CommonUtils.dp2px(this, 90F);
            }

            // The tag carries the UserInfo that the click dialog and removeHandMikeStudent's toast
            // read later.
            liveView.setTag(userInfo);

            liveView.setOnClickListener(v -> {

                showHandMikeFunctionDialog((UserInfo) liveView.getTag(), liveView);
            });

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);

            if (liveView.getParent() != null) {
                ((ViewGroup) liveView.getParent()).removeView(liveView);
            }

            rvVhLiveClassOnLineStudents.addView(liveView, layoutParams);

            // The toast tells apart the student's own stream, matched by the userId of
            // myLocalStream, from another user's.
            if (myLocalStream != null && myLocalStream.userId.equals(stream.userId)) {
                showMsg("您已上麦");
            } else {
                showMsg(userInfo.getNick_name() + "已被上麦");
            }

        });
    }

    /**
     * 移除下麦的student
     */
    public void removeHandMikeStudent(Stream stream) {

        // Only acts while on the mic. It matches the first strip child with the same userId,
        // releases it, and removes it from both the strip and allVhRenderView. The strip is hidden
        // once it is empty.
        if (isHandMike) {
            mHandler.post(() -> {

                if (stream == null) return;

                int childCount = rvVhLiveClassOnLineStudents.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    // Every strip child is cast to VhLiveView, so only such views may be added to
                    // the strip.
                    VhLiveView liveView = (VhLiveView) rvVhLiveClassOnLineStudents.getChildAt(i);

                    if (liveView.getStream().userId.equals(stream.userId)) {
                        liveView.release();
                        rvVhLiveClassOnLineStudents.removeView(liveView);
                        allVhRenderView.remove(liveView);

                        if (myLocalStream != null && myLocalStream.userId.equals(liveView.getStream().userId)) {
                            showMsg("您已被下麦");
                        } else {
                            showMsg(((UserInfo) liveView.getTag()).getNick_name() + "已被下麦");
                        }
                        break;
                    }
                }

                int visibility = rvVhLiveClassOnLineStudents.getChildCount() == 0 ? View.GONE : View.VISIBLE;

                if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.HORIZONTAL) {
                    ScrollView vhLiveClassOnLineStudentsHor = findViewById(R.id.scroll_vh_live_class_on_line_students);
                    vhLiveClassOnLineStudentsHor.setVisibility(visibility);
                } else {
                    HorizontalScrollView vhLiveClassOnLineStudentsHor = findViewById(R.id.scroll_vh_live_class_on_line_students);
                    vhLiveClassOnLineStudentsHor.setVisibility(visibility);
                }
            });
        }
    }

    private void showMoreActionDialog() {

        // Portrait overflow menu. It gets the private unread flag so the menu can mark the chat
        // entry.
        new ClassMoreActionDialog(this, isHasUnReadPrivateChat, new ClassMoreActionDialog.OnClassMoreActionCallback() {
            @Override
            public void chat() {
                isHasUnReadPrivateChat = false;
                showPrivateDialog(Gravity.BOTTOM);
            }

            @Override
            public void exitClass() {
                exitAffirmDialog();
            }
        }).showDialogBottom();
    }

    private void exitAffirmDialog() {

        // In full screen the back button first leaves full screen; only the normal layout asks for
        // confirmation and then finishes.
        if (isFullScreen) {
            changeFullScreen();
        } else {
            AffirmDialog affirmDialog = new AffirmDialog(this);
            affirmDialog.setContent("您确定要退出房间吗？");
            affirmDialog.setSureCallback(this::finish);
            affirmDialog.showDialog();
        }
    }

    private void showPrivateDialog(int gravity) {

        // Refreshes the dots before the dialog opens.
        showChatUnReadHint();

        // A new dialog is built on each open, with the current private list and lecturer name.
        privateChatDialog = new PrivateChatDialog(this);

        privateChatDialog.setSendMsgClickListener((content, user) -> {
            // A private message is sent only when the chat channel has reported a connection and
            // the network is up. Otherwise a toast says it was not sent.
            if (isConnectChat){
                if (NetStatusUtils.isNetConnect()){
                    mPresenter.sendPrivateChat(content);
                }else {
                    showMsg("当前网络不佳，消息未发送");
                }
            }else {
                showMsg("当前网络不佳，消息未发送");
            }

        });


        privateChatDialog.setPrivateLiveClassChat(privateDataSourceList);

        privateChatDialog.setTeachName(lecturerName);

        // BOTTOM opens a bottom sheet for portrait and END opens a 440dp side panel for landscape.
        // Any other gravity builds the dialog without showing it.
        if (gravity == Gravity.BOTTOM) {
            privateChatDialog.showDialogBottom();
        } else if (gravity == Gravity.END) {
            privateChatDialog.showDialogRight(CommonUtils.dp2px(this, 440F));
        }
    }

    private void handMike() {

        // Raising a hand only sends a request. The mic starts later, when message 258 with status
        // "1" arrives.
        if (!isHandMike) {
            showLoading();

            VHClass.getInstance().hand(new RequestCallback() {
                @Override
                public void onSuccess() {
                    cancelLoading();
                    showMsg("举手成功");
                }

                @Override
                public void onError(int i, String s) {
                    cancelLoading();
                    showMsg(s);
                }
            });

        } else {

            // Leaving the mic unpublishes first, then offHandMike tears down the room and restores
            // the player.
            if (watchRtc != null) {
                isHandMike = false;
                watchRtc.unpublish();
                updateHandMikeBt();
                offHandMike();
            }
        }
    }

    /**
     * 下麦
     */
    private void offHandMike() {

        // Releases the RTC session and resets the mic and camera to on. isLoading makes the
        // restored player show the spinner until the player hides it. The paused WatchLive resumes
        // and its view is put back.
        if (watchRtc != null) {
            watchRtc.release();
            watchRtc.leaveRoom();
            watchRtc = null;
        }

        this.isOpenVideo = true;
        this.isOpenAudio = true;
        isHandMike = false;


        isLoading = true;

        removeAllVhRenderView();

        resumeLive();

        addLivePlayView(); //恢复播放器
    }

    @Override
    public void exitClass() {
        // Reached when the presenter cannot load the class; the activity closes.
        showMsg("获取课堂信息失败");
        finish();
    }

    @Override
    public void setClassInfo(ClassInfo.Webinar webinar) {
        // Runs once the class info is loaded: it registers for class messages, joins chat with a
        // new ChatCallback, requests public and private history, then shows the view for the
        // current status.
        VHClass.getInstance().addClassCallback(mClassCallback);
        //加入聊天通道
        VHClass.getInstance().joinChat(new ChatCallback());
        mPresenter.getLiveClassChat();
        mPresenter.getPrivateLiveClassChat();

        checkClass();
    }

    @Override
    public void setLiveUserInfo(UserInfo userInfo, Stream liveStream) {

        // The presenter's reply to getLiveUserInfo, called from onDidPublishStream and
        // onDidSubscribeStream. Role type 1 takes the main container and every other role goes to
        // the strip. Both views join allVhRenderView so rebuilds can restore them.
        if (userInfo.getRole_type() == 1) {//老师
            VhLiveView mainLiveView = new VhLiveView(this);
            mainLiveView.setStream(liveStream, userInfo);

            mainLiveView.setOnClickListener(v -> {

                showHandMikeFunctionDialog((UserInfo) mainLiveView.getTag(), mainLiveView);
            });

            allVhRenderView.add(mainLiveView);

            addMainRenderView(mainLiveView);

        } else {
            VhLiveView vhLiveView = new VhLiveView(this);
            vhLiveView.setStream(liveStream, userInfo);

            allVhRenderView.add(vhLiveView);

            addHandMikeStudent(liveStream, userInfo, vhLiveView);
        }
    }

    private void showHandMikeFunctionDialog(UserInfo userInfo, VhLiveView liveView) {

        // Taps on the view that is already main are ignored.
        if (currentVhRenderView != null && currentVhRenderView.getStream().userId.equals(liveView.getStream().userId)) return;

        boolean isMyStream = false;

        // The dialog gets isMyStream and the current isOpenVideo and isOpenAudio values.
        if (myLocalStream != null && liveView.getStream().userId.equals(myLocalStream.userId)) {
            isMyStream = true;
        }

        HandFunctionDialog dialog = new HandFunctionDialog(this, isOpenVideo, isOpenAudio, userInfo,isMyStream);

        dialog.setCallback(new HandFunctionDialog.OnHandFunctionCallback() {
            @Override
            public void onOffVideo() {
                onOffVideoByVh();
            }

            @Override
            public void onOffVoice() {
                onOffAudioByVh();
            }

            @Override
            public void switchScreen() {
                Log.d(TAG, "切换屏幕");
                switchRenderView(liveView);
            }

            @Override
            public void switchVideo() {
                // Only the local stream can switch camera; without one the action does nothing.
                if (myLocalStream != null) {
                    myLocalStream.switchCamera();
                }
            }
        });

        dialog.showDialog();
    }

    //开关摄像头
    private void onOffVideoByVh() {
        if (watchRtc != null) {
            // Sends 1 while the camera is on and 0 while it is off, then flips the local flag at
            // once without waiting for the callback. For example, isOpenVideo true sends 1 and
            // leaves the flag false.
            watchRtc.muteVideo(isOpenVideo ? 1 : 0, VHClass.getInstance().getJoinId(), new RequestCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "开关摄像头--onSuccess");
                }

                @Override
                public void onError(int i, String s) {

                }
            });

            isOpenVideo = !isOpenVideo;

        }
    }

    //开关麦克风
    private void onOffAudioByVh() {
        if (watchRtc != null) {
            // Works like onOffVideoByVh for the mic: sends 1 while open or 0 while closed, then
            // flips isOpenAudio.
            watchRtc.muteAudio(isOpenAudio ? 1 : 0, VHClass.getInstance().getJoinId(), new RequestCallback() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "开关麦克风--onSuccess");
                }

                @Override
                public void onError(int i, String s) {

                }
            });

            isOpenAudio = !isOpenAudio;

        }
    }

    private void switchRenderView(VhLiveView newRenderView) {

        // Swaps the tapped strip view with the main view. With strip [A, B, C] and main T, tapping
        // B at index 1 leaves strip [A, T, C] with B as main.
        int removeIndex = getVhRenderViewPosition(newRenderView);

        int width, height;

        // Tile sizes match those used in addHandMikeStudent.
        if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.VERTICAL) {
            width = CommonUtils.dp2px(this, 130F);
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            width = ViewGroup.LayoutParams.MATCH_PARENT;
            height = CommonUtils.dp2px(this, 90F);
        }

        rvVhLiveClassOnLineStudents.removeViewAt(removeIndex);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);

        // 当前主画面移到列表中（上麦后还没有主画面时，点中的画面直接成为主画面）
        if (currentVhRenderView != null) {
            if (currentVhRenderView.getParent() != null) {
                ((ViewGroup) currentVhRenderView.getParent()).removeView(currentVhRenderView);
            }

            rvVhLiveClassOnLineStudents.addView(currentVhRenderView, removeIndex, layoutParams);
        }

        addMainRenderView(newRenderView);
    }

    private int getVhRenderViewPosition(VhLiveView renderView) {

        // Returns the first strip index whose stream userId matches, or 0 when none does.
        for (int i = 0; i < rvVhLiveClassOnLineStudents.getChildCount(); i++) {
            VhLiveView liveView = (VhLiveView) rvVhLiveClassOnLineStudents.getChildAt(i);

            if (liveView.getStream().userId.equals(renderView.getStream().userId)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public void sendPrivateChatSuccess(ChatServer.ChatInfo info) {

        // The echo of a sent private message always goes into the list. The open dialog is updated
        // too; a closed one shows it from the list when next opened.
        privateDataSourceList.add(info);

        if (privateChatDialog != null && privateChatDialog.isShowing()) {
            privateChatDialog.insertData(info);
        }
    }

    @Override
    public void setLiveClassChat(List<ChatServer.ChatInfo> chatList) {
        // Replaces the list instance, so the adapter or fragment is handed the new list. Any
        // history at all sets the unread flag.
        dataSourceList = chatList;

        isHasUnReadChat = dataSourceList.size() > 0;

        showChatUnReadHint();

        // Landscape pushes the list to the overlay adapter and scrolls to its last item. Portrait
        // pushes it to the chat fragment.
        if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.HORIZONTAL) {
            if (horizontalChatAdapter != null) {
                horizontalChatAdapter.updateDataSourceList(dataSourceList);
                listChatMessageHorizontal.smoothScrollToPosition(horizontalChatAdapter.getItemCount() - 1);
            }

        } else {
            if (mChatFragment != null) {
                mChatFragment.updateDataSourceList(dataSourceList);
            }
        }
    }

    @Override
    public void setPrivateLiveClassChat(List<ChatServer.ChatInfo> chatList) {

        // Replaces the private list and marks it unread when non-empty. Later dialogs receive this
        // new instance.
        privateDataSourceList = chatList;

        isHasUnReadPrivateChat = privateDataSourceList.size() > 0;

        showChatUnReadHint();
    }

    /**
     * Returns the live list instance, so later appends from ChatCallback are visible to the
     * caller.
     */
    public List<ChatServer.ChatInfo> getDataSourceList() {
        return dataSourceList;
    }

    public MessageServer.MsgInfo getDocMsgInfo() {
        return docMsgInfo;
    }

    public List<MessageServer.MsgInfo> getWhiteMsgInfoList() {
        return whiteMsgInfoList;
    }

    public void showFunction(VhLiveClassFunction type) {

        // DOC just shows the document fragment. CHAT first hands the chat fragment the current
        // chat permissions, then shows it and clears the chat dot.
        if (type == VhLiveClassFunction.DOC) {
            showFragment(mDocumentFragment);
        } else if (type == VhLiveClassFunction.CHAT) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isCanChat", isCanChat);
            bundle.putBoolean("isTeachAllDisableChat", isTeachAllDisableChat);
            mChatFragment.setArguments(bundle);
            showFragment(mChatFragment);
            isHasUnReadChat = false;
            showChatUnReadHint();
        }

    }

    private void changeFullScreen() {
        // Both entering and leaving full screen request landscape, so full screen is only offered
        // in landscape. The rebuild runs here directly rather than waiting for a configuration
        // change.
        isFullScreen = !isFullScreen;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // As in onConfigurationChanged: the fragments' views belong to the old layout, so fresh
        // fragments go into the new layout's container.
        currentFragment = null;
        getSupportFragmentManager().beginTransaction().remove(mDocumentFragment).remove(mChatFragment).commit();
        mDocumentFragment = DocumentFragment.newInstance();
        mChatFragment = ChatFragment.newInstance();
        setContentView(getLayoutId());
        initView();
        addListener();
        checkClass();
    }


    /**
     * The first call adds the fragment. Later calls hide the current fragment and then add the
     * target if it is new or show it if it was already added. Passing the current fragment hides
     * and then shows it, so it stays visible.
     */
    private void showFragment(Fragment showFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment == null) {
            transaction.add(R.id.fy_vh_class_function_contain, showFragment);
        } else {
            if (!showFragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.fy_vh_class_function_contain, showFragment);
            } else {
                transaction.hide(currentFragment).show(showFragment);
            }
        }

        currentFragment = showFragment;

        transaction.commit();
    }

    private void showChatUnReadHint() {

        // In portrait, a selected chat tab means the messages are already on screen, so the flag
        // is cleared. The dot is on the second tab, which initView builds as CHAT.
        if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.VERTICAL) {

            VhLiveClassFunctionView functionView = findViewById(R.id.vh_live_class_function);

            if (functionView.getVhLiveClassFunctionDto().getType() == VhLiveClassFunction.CHAT) {
                isHasUnReadChat = false;
            }

            LinearLayout mLyVhLiveClassFunctionContain = functionView.findViewById(R.id.ly_vh_live_class_function_contain);

            View chat_vh_live_class_function = mLyVhLiveClassFunctionContain.getChildAt(1);

            View mImgCircleUnread = chat_vh_live_class_function.findViewById(R.id.img_circle_unread_function);
            // INVISIBLE rather than GONE, so the dot keeps its space and the tab layout does not
            // shift.
            mImgCircleUnread.setVisibility(isHasUnReadChat ? View.VISIBLE : View.INVISIBLE);
        }


        // The private message button with its dot exists only in the normal layouts.
        if (!isFullScreen) {
            ImageView circleUnreadPrivate = findViewById(R.id.img_circle_unread_private);
            circleUnreadPrivate.setVisibility(isHasUnReadPrivateChat ? View.VISIBLE : View.INVISIBLE);
        }

    }

    private void checkClass() {

        // Status 1 or 6 shows the live view, or the error view if a player error is still pending,
        // so a rebuild after an error keeps the error screen. Status 2 shows not-started and 5
        // shows finished. Any other value leaves the screen unchanged.
        int classStatus = VHClass.getInstance().getClassStatus();

        if (classStatus == 1 || classStatus == 6) {
            if (isError) {
                liveError();
            } else {
                startClass();  // 已开课
            }
        } else if (classStatus == 2) {
            previewClass(); // 还未开课
        } else if (classStatus == 5) {
            offClass();
        }
    }

    /**
     * 课堂尚未开课状态view
     */
    private void previewClass() {

        // Shows the placeholder, hides the player and error views, stops the spinner, and disables
        // hand raising until the class starts.
        mLyVhClassNoOpen.setVisibility(View.VISIBLE);
        mVhClassPlayerView.setVisibility(View.GONE);
        mLyVhClassError.setVisibility(View.GONE);

        mImgVhClassNoOpen.setImageResource(R.drawable.marketing_college_img_open_class);
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        mTvVhClassNoOpen.setText("还没开始上课，休息一下吧～");
        isCanHandMike = false;
        isHandMike = false;
        updateHandMikeBt();
    }


    /**
     * 开始上课
     */
    private void startClass() {
        // Shows the player, fetches account info, and reads hand and chat permissions from the SDK
        // class info.
        mLyVhClassNoOpen.setVisibility(View.GONE);
        mLyVhClassError.setVisibility(View.GONE);

        mVhClassPlayerView.setVisibility(View.VISIBLE);

        mPresenter.getAccountInfo();

        isCanHandMike = "1".equals(VHClass.getInstance().getInfo().openhand);
        updateHandMikeBt();

        // A value of "1" in banchatall bans all students; "1" in the student's own banchat bans
        // only them. For example, banchatall "0" with banchat "1" leaves isCanChat false and
        // isTeachAllDisableChat false.
        isTeachAllDisableChat = "1".equals(VHClass.getInstance().getInfo().banchatall);

        // The personal ban is the SDK's banchat, so a rebuild keeps it.
        isCanChat = !isTeachAllDisableChat && !"1".equals(VHClass.getInstance().getInfo().join.banchat);

        // updateChatStatus resets isTeachAllDisableChat to false, so it is called only when there
        // is no all-ban.
        if (isTeachAllDisableChat) {
            allChatDisable();
        } else {
            updateChatStatus();
        }

        // The player is built only once. A rebuild or a repeated start message reuses the running
        // one.
        if (watchLive == null) {
            startLive();
            isLoading = true;
            progressBar.setVisibility(View.VISIBLE);
        }


    }


    /**
     * 下课了
     */
    private void offClass() {

        // Shows the finished placeholder and stops the presenter's timer. It also drops the
        // hand-mike state and document message and tells the document fragment.
        mLyVhClassNoOpen.setVisibility(View.VISIBLE);
        mVhClassPlayerView.setVisibility(View.GONE);
        mLyVhClassError.setVisibility(View.GONE);

        mTvVhClassNoOpen.setText("下课了，休息一下吧～");

        isLoading = false;
        progressBar.setVisibility(View.GONE);

        mImgVhClassNoOpen.setImageResource(R.drawable.marketing_college_img_off_class);

        mPresenter.stopIntervalTime();

        isCanHandMike = false;
        isHandMike = false;

        docMsgInfo = null;

        if (mDocumentFragment != null) {
            mDocumentFragment.offClass();
        }

        updateHandMikeBt();

        // release() drops both the player and the RTC room. A new player view is created so that a
        // later start message can build a fresh WatchLive on it.
        release();

        vhVideoPlayerView = new VHVideoPlayerView(this);
        vhVideoPlayerView.setDrawMode(1);

        addLivePlayView();
    }


    /**
     * 暂停直播(举手专用)
     */
    private void pauseLive() {
        // Only used when going on the mic, so resumeLive can continue the same player afterwards.
        if (watchLive != null) {
            watchLive.pause();
        }
    }

    private void startLive() {
        // Connection timeout is 10 seconds. LiveCallback drives the spinner and the error view.
        WatchLive.Builder builder = new WatchLive.Builder();
        builder
                .videoPlayer(vhVideoPlayerView)
                .connectTimeout(10 * 1000)          //连接超时时间
                .listener(new LiveCallback());      //回调
        watchLive = builder.build();            //构建播放对象
        watchLive.start();
    }

    //恢复直播（举手专用）
    private void resumeLive() {
        if (watchLive != null) {
            watchLive.resume();
        }
    }

    /**
     * 直播出错，停止播放并展示错误view
     */
    private void liveError() {

        // Stops the player but keeps the instance, so returnLive can start it again.
        if (watchLive != null) {
            watchLive.stop();
        }
        mLyVhClassNoOpen.setVisibility(View.GONE);
        mVhClassPlayerView.setVisibility(View.GONE);

        mLyVhClassError.setVisibility(View.VISIBLE);
    }

    /**
     * 出错后重新进入直播
     */
    private void returnLive() {

        // Clears the error first, so a later rebuild's checkClass shows the live view rather than
        // the error view.
        isError = false;

        mLyVhClassNoOpen.setVisibility(View.GONE);
        mLyVhClassError.setVisibility(View.GONE);

        mVhClassPlayerView.setVisibility(View.VISIBLE);

        // With no player yet there is nothing to restart; only the views are switched.
        if (watchLive != null) {
            isLoading = true;
            progressBar.setVisibility(View.VISIBLE);
            watchLive.start();
        }
    }

    /**
     * 直播过程中切换横竖屏
     */
    private void changeScreen() {

        // Full screen is dropped so the next layout is the normal one. For example, tapping this
        // in full-screen landscape asks for portrait with the normal layout.
        if (isFullScreen) {
            isFullScreen = false;
        }

        // The request is the opposite of the current configuration's orientation; any other value
        // requests nothing.
        int orientation = this.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    protected void addListener() {
        // Listeners are bound again on every rebuild because the views are new.
        mImgSwitchScreen.setOnClickListener(v -> {
            changeScreen();
        });
        mImgBackVhLiveClass.setOnClickListener(v -> {
            exitAffirmDialog();
        });
        mImgPublicContent.setOnClickListener(v -> {
            isShowPublicContent = false;
            updatePublicContent();
        });

        mTvVhClassReturn.setOnClickListener(v -> {
            returnLive();
        });
    }


    @Override
    protected void initData() {
        // Values come from the params map. A value that is not a String throws, the exception is
        // only printed, and getClassInfo is then never called.
        try {
            mClassId = (String) params.get("eduId");
            mBaseId = (String) params.get("baseId");
            lecturerName = (String) params.get("lecturerName");

            // A missing or empty sourceId falls back to baseId.
            if (params.containsKey("sourceId") && !TextUtils.isEmpty((String) params.get("sourceId"))) {
                mSourceId = (String) params.get("sourceId");
            } else {
                mSourceId = mBaseId;
            }

            mPresenter.getClassInfo(mClassId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Performs the same rebuild as changeFullScreen. The fields keep hand-mike, chat and
        // announcement state across it, and checkClass restores the status view.
        super.onConfigurationChanged(newConfig);

        currentFragment = null;

        getSupportFragmentManager().beginTransaction().remove(mDocumentFragment).remove(mChatFragment).commit();

        mDocumentFragment = DocumentFragment.newInstance();
        mChatFragment = ChatFragment.newInstance();

        setContentView(getLayoutId());
        initView();
        addListener();
        checkClass();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //锁屏状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        //亮屏状态
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Created before super.onCreate, so anything triggered from there finds the callback, both
        // fragments and the player view already in place.
        mClassCallback = new ClassCallback();
        mDocumentFragment = DocumentFragment.newInstance();
        mChatFragment = ChatFragment.newInstance();

        vhVideoPlayerView = new VHVideoPlayerView(this);
        vhVideoPlayerView.setDrawMode(1);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Unregisters class messages, releases the player and room, stops the timer, and leaves
        // the class.
        super.onDestroy();

        isHandMike = false;

        VHClass.getInstance().removeClassCallback(mClassCallback);

        release();
        mPresenter.stopIntervalTime();
        //退出直播间
        VHClass.getInstance().leaveClass();
    }

    private void release() {

        // The RTC session is released and the room left before the player is released. Both fields
        // are nulled, so a second call does nothing.
        if (watchRtc != null) {
            watchRtc.release();
            watchRtc.leaveRoom();
            watchRtc = null;
        }

        if (watchLive != null) {
            watchLive.release();
            watchLive = null;
        }
    }

    private void removeAllVhRenderView() {
        // Drops every RTC view and the main selection. The strip is cleared only in layouts that
        // have one.
        allVhRenderView.clear();
        mVhClassPlayerView.removeAllViews();
        currentVhRenderView = null;

        if (!isFullScreen) {
            rvVhLiveClassOnLineStudents.removeAllViews();

            if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.HORIZONTAL) {
                ScrollView vhLiveClassOnLineStudentsHor = findViewById(R.id.scroll_vh_live_class_on_line_students);
                vhLiveClassOnLineStudentsHor.setVisibility(View.GONE);
            } else {
                HorizontalScrollView vhLiveClassOnLineStudentsHor = findViewById(R.id.scroll_vh_live_class_on_line_students);
                vhLiveClassOnLineStudentsHor.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the settings screen with RESULT_OK asks for the camera and mic
        // permissions again.
        if (requestCode == SETTING_REQUEST_CODE && resultCode == RESULT_OK) {
            applyPermission();
        }
    }

    @Override
    public void saveStudyProgress() {
        // Sends the three ids read in initData.
        mPresenter.uploadStudyProgress(mClassId, mBaseId, mSourceId);
    }

    public void sendChat(String msg) {
        // Same rule as private chat: it needs a connected chat channel and an active network.
        if (isConnectChat){
            if (NetStatusUtils.isNetConnect()){
                mPresenter.sendChat(msg);
            }else {
                showMsg("当前网络不佳，消息未发送");
            }
        }else {
            showMsg("当前网络不佳，消息未发送");
        }

    }

    /**
     * Receives chat channel events and tracks connection state in isConnectChat. A failed
     * connection sets it false; a closed channel leaves it unchanged.
     */
    private class ChatCallback implements ChatServer.Callback {

        @Override
        public void onChatServerConnected() {
            Log.d(TAG, "聊天通道已连接");
            isConnectChat = true;
        }

        @Override
        public void onChatMessageReceived(ChatServer.ChatInfo info) {
            Log.d(TAG, "聊天通道运行中");
            // "msg" is public chat and "private" is private chat; other events are ignored.
            switch (info.event) {
                case "msg":
                    // The message is always stored and marked unread. Visible chat views are
                    // updated only outside full screen, and the next rebuild reads the stored
                    // list.
                    dataSourceList.add(info);

                    isHasUnReadChat = true;

                    showChatUnReadHint();

                    if (!isFullScreen) {
                        if (MarketCollageScreenUtils.getScreenOrientation(VhLiveClassActivity.this) == ScreenOrientationEnum.HORIZONTAL) {
                            if (horizontalChatAdapter != null) {
                                horizontalChatAdapter.insertSource(info);
                                listChatMessageHorizontal.smoothScrollToPosition(horizontalChatAdapter.getItemCount() - 1);
                            }
                        } else {
                            // The fragment only receives data once added; otherwise it gets the
                            // whole list when shown.
                            if (mChatFragment != null && mChatFragment.isAdded()) {
                                mChatFragment.insertData(info);
                            }
                        }
                    }
                    break;
                case "private":
                    // Marks the private dot, stores the message, and updates the open dialog if
                    // there is one.
                    isHasUnReadPrivateChat = true;

                    showChatUnReadHint();

                    privateDataSourceList.add(info);

                    if (privateChatDialog != null && privateChatDialog.isShowing()) {
                        privateChatDialog.insertData(info);
                    }

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConnectFailed(String msg) { //连接失败
            Log.d(TAG, "聊天通道连接失败");
            isConnectChat = false;

        }

        @Override
        public void onChatServerClosed() {//连接断开
            Log.d(TAG, "聊天通道已断开");

        }
    }

    /**
     * Maps player state to the spinner: START and BUFFER show it. The state changes shown here
     * never hide it; only the event below does.
     */
    private class LiveCallback implements VHPlayerListener {

        @Override
        public void onStateChanged(Constants.State state) {
            if (state == Constants.State.START) {
                isLoading = true;
                progressBar.setVisibility(View.VISIBLE);
            } else if (state == Constants.State.BUFFER) {
                isLoading = true;
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onError(int what, int extra, String errorInfo) {
            // Records the error so checkClass keeps the error view across rebuilds, then shows it.
            isError = true;
            liveError();
        }

        @Override
        public void onEvent(int event, String msg) {
            // On the event code the existing comment marks for delayed hiding, isLoading clears at
            // once and the spinner hides after 1000 ms.
            if (event==-265){//延时隐藏加载框
                isLoading = false;
                new Handler().postDelayed(() -> {
                    progressBar.setVisibility(View.GONE);
                }, 1000);
            }
        }
    }

    /**
     * Dispatches class control messages by event number, using the codes named in the inline
     * comments.
     */
    private class ClassCallback implements com.pelvador.classsdk.interfaces.ClassCallback {


        @Override
        public void onMessageReceived(MessageServer.MsgInfo msgInfo) {
            Log.e(TAG, "msgInfo.event = " + msgInfo.event);
            switch (msgInfo.event) {
                case 33://课程开始
                    showMsg("开始上课啦～");
                    // startClass builds the player only if none is running.
                    startClass();
                    break;
                case 256://课程结束
                    offClass();
                    break;
                case 2://踢出直播间
                    showMsg("您已被踢出");
                    finish();
                    break;
                case 263://全体禁言
                    // Status "1" applies the all-ban. Any other value restores the student's own
                    // permission from the SDK banchat flag.
                    if ("1".equals(msgInfo.classStatus)) {//禁言
                        isCanChat = false;
                        allChatDisable();
                    } else {//解除禁言（个人禁言仍在）
                        isCanChat = !"1".equals(VHClass.getInstance().getInfo().join.banchat);
                        updateChatStatus();
                    }
                    break;
                case 3://禁言
                    isCanChat = false;
                    showMsg("您已被禁言");
                    updateChatStatus();
                    break;
                case 4://解除禁言
                    isCanChat = true;
                    showMsg("您已被解除禁言");
                    updateChatStatus();
                    break;
                case 9://公告
                    publicContent = msgInfo.content;
                    isShowPublicContent = true;
                    updatePublicContent();
                    break;
                case 273://共享桌面
                    // Screen sharing is only logged, and only while the class status is 1.
                    if (VHClass.getInstance().getClassStatus() == 1) {
                        Log.d(TAG, "屏幕共享");
                    }

                    break;
                case 260://画面操作
                    // Acts only on the mic and only when the target is this student's own join id
                    // and a local stream exists. Status "0" enables and any other value disables.
                    // The student's own tile then shows the new mic and camera state.
                    if (isHandMike) {

                        if (msgInfo.target_id.equals(VHClass.getInstance().getInfo().join.id) && myLocalStream != null) {

                            if (msgInfo.classStatus.equals("0")) { //开启
                                myLocalStream.unmuteVideo(null);
                                isOpenVideo = true;
                            } else {
                                myLocalStream.muteVideo(null);
                                isOpenVideo = false;
                                showMsg("您已被禁止画面");

                            }

                            updateLiveView(isOpenAudio, isOpenVideo, myLocalStream.userId);

                        }
                    }
                    break;
                case 261://声音操作
                    if (isHandMike) {

                        if (msgInfo.target_id.equals(VHClass.getInstance().getInfo().join.id) && myLocalStream != null) {
                            if (msgInfo.classStatus.equals("0")) { //开启
                                myLocalStream.unmuteAudio(null);
                                isOpenAudio = true;
                            } else {
                                myLocalStream.muteAudio(null);
                                isOpenAudio = false;
                                showMsg("您已被禁止声音");
                            }

                            updateLiveView(isOpenAudio, isOpenVideo, myLocalStream.userId);
                        }
                    }
                    break;
                case 262://开启或禁止全体麦克风
                    if (isHandMike) {

                        // Only role type "2" reacts to the all-mic message. The local stream is
                        // changed if present, and the mic icon on every RTC view is updated.
                        if (VHClass.getInstance().getInfo().join.role_type.equals("2")) {

                            if (msgInfo.classStatus.equals("0")) { //开启

                                if (myLocalStream != null) { //开启我的麦克风
                                    myLocalStream.unmuteAudio(null);
                                }

                                isOpenAudio = true;
                            } else {
                                if (myLocalStream != null) { //关闭我的麦克风
                                    myLocalStream.muteAudio(null);
                                }

                                isOpenAudio = false;
                            }

                            allLiveOffAudio(isOpenAudio);
                        }
                    }
                    break;

                case 258://举手
                    // Status "1" means the teacher accepted the raised hand, so the join dialog is
                    // offered. Any other value takes the student off the mic if a room exists.
                    if (msgInfo.classStatus.equals("1")) { //响应举手操作
                        showHandMikeDialog();
                    } else {
                        if (watchRtc != null) {//下麦
                            watchRtc.unpublish();
                            isHandMike = false;
                            updateHandMikeBt();
                            offHandMike();
                        }

                    }

                    break;
                case 272://允许上麦or禁止上麦
                    // Both branches clear isHandMike and refresh the button; only the permission
                    // differs.
                    if ("1".equals(msgInfo.classStatus)) {//允许
                        isCanHandMike = true;
                        isHandMike = false;
                    } else {//禁止
                        isCanHandMike = false;
                        isHandMike = false;
                    }
                    updateHandMikeBt();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onError(int errorCode, String msg) {
            Log.d(TAG, msg);
        }

        @Override
        public void onEvent(int i, String s) {
            Log.e(TAG, "msgInfo.onEvent = " + i + s);
        }

    }


    private void showHandMikeDialog() {

        // Audio-only and full join both go through the permission request. Refusing notifies the
        // teacher through the SDK.
        HandMikeDialog handMikeDialog = new HandMikeDialog(this);
        handMikeDialog.setCallBack(new HandMikeDialog.OnHandMikeCallBack() {
            @Override
            public void audioHandMike() {
                isOnlyAudio = true;
                applyPermission();
            }

            @Override
            public void handMike() {
                isOnlyAudio = false;
                applyPermission();
            }

            @Override
            public void handMikeRefuse() {
                refuseHandMike();
            }
        });

        handMikeDialog.showDialog();
    }

    private void applyPermission() {

        // Both camera and mic must be granted, even for audio-only, because the local stream is
        // always created with the camera. A partial grant shows the missing-permission dialog.
        EasyPermissions.with(this)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.RECORD_AUDIO)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            applyHandMike();
                        } else {
                            showMissingPermissionDialog("缺少拍照录音权限");
                        }
                    }
                });
    }

    private void applyHandMike() {
        // The guard stops a repeated grant from creating a second WatchRTC. Constructing WatchRTC
        // starts the room connection, and VhRoomCallback.onDidConnect then creates the local
        // stream and publishes. Meanwhile the live player is paused and the RTC views are cleared.
        if (!isHandMike) {
            showLoading();
            isHandMike = true;

            watchRtc = new WatchRTC(this, new VhRoomCallback());

            updateHandMikeBt();

            pauseLive();

            removeAllVhRenderView();
        }
    }

    private void refuseHandMike() {

        // Only a failure is reported to the user.
        VHClass.getInstance().sendRefuseCmd(new RequestCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {
                showMsg(s);
            }
        });
    }

    private void updateChatStatus() {

        // Any individual change implies the all-ban is no longer in force. Portrait forwards the
        // state to the chat fragment if it is added, and landscape toggles the input field. Full
        // screen changes no views; the next rebuild reads isCanChat.
        isTeachAllDisableChat = false;

        if (!isFullScreen) {
            if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.VERTICAL) {
                if (mChatFragment != null && mChatFragment.isAdded()) {
                    mChatFragment.disableChat(!isCanChat);
                }
            } else {
                EditText editText = findViewById(R.id.edit_vh_live_class_land_chat);
                editText.setVisibility(isCanChat ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void allChatDisable() {

        // Portrait tells the chat fragment and landscape hides the input. Full screen only records
        // the flag.
        isTeachAllDisableChat = true;

        if (!isFullScreen) {
            if (MarketCollageScreenUtils.getScreenOrientation(this) == ScreenOrientationEnum.VERTICAL) {
                if (mChatFragment != null && mChatFragment.isAdded()) {
                    mChatFragment.allChatDisable();
                }
            } else {
                EditText editText = findViewById(R.id.edit_vh_live_class_land_chat);
                editText.setVisibility(View.GONE);
            }
        }
    }

    //切换所有画面的麦克风状态
    private void allLiveOffAudio(boolean isAudioOpen) {

        // Posted because it is called from class SDK callbacks. Every RTC view gets the same mic
        // state.
        mHandler.post(() -> {
            for (int i = 0; i < allVhRenderView.size(); i++) {
                VhLiveView vhLiveView = allVhRenderView.get(i);

                vhLiveView.switchAudio(isAudioOpen);
            }
        });
    }

    /**
     * 更新指定用户画面的音视频状态
     */

    private void updateLiveView(boolean isAudioOpen, boolean isVideoOpen, String remoteStreamId) {

        // Updates every view whose stream userId equals the given id; it is called for the local
        // stream and for remote stream updates.
        mHandler.post(() ->
        {
            for (int i = 0; i < allVhRenderView.size(); i++) {
                VhLiveView vhLiveView = allVhRenderView.get(i);

                if (vhLiveView.getStream().userId.equals(remoteStreamId)) {
                    vhLiveView.switchAudio(isAudioOpen);
                    vhLiveView.switchVideo(isVideoOpen);
                }
            }
        });

    }

    private void updateHandMikeBt() {

        // The full-screen layout has no hand button. While allowed, one drawable is used before
        // going on the mic and another while on it; while not allowed the button is disabled.
        if (!isFullScreen) {
            if (isCanHandMike) {
                mImgVhHand.setEnabled(true);
                mImgVhHand.setBackgroundResource(isHandMike ? R.drawable.marketing_college_img_vh_hand_normal : R.drawable.marketing_college_img_vh_hand_select);
            } else {
                mImgVhHand.setEnabled(false);
                mImgVhHand.setBackgroundResource(R.drawable.marketing_college_img_vh_hand_no_enable);
            }
        }
    }

    //举手上麦后，SDK相关处理
    private class VhRoomCallback implements Room.RoomDelegate {

        @Override
        public void onDidError(Room room, Room.VHRoomErrorStatus status, String error) {
            Log.e(TAG, "onDidError");

            // On a room error the loading dialog closes and every remote stream's view is removed.
            cancelLoading();

            for (Stream stream : room.getRemoteStreams()) {
                removeHandMikeStudent(stream);
            }
        }

        @Override
        public void onReconnect(int reconnectionAttempt, int maxAttempt) {
            Log.e(TAG, "onReconnect" + reconnectionAttempt + " i1 " + maxAttempt);
        }

        @Override
        public void onDidConnect(Room room, JSONObject obj) {
            Log.e(TAG, "onDidConnect");

            cancelLoading();

            // Streams already in the room are subscribed here. Streams added later arrive through
            // onDidAddStream.
            for (Stream stream : room.getRemoteStreams()) {
                room.subscribe(stream);
            }

            if (isHandMike) { //上麦了

                // The local stream is created before publish, at 640x480. If isOnlyAudio is set,
                // onOffVideoByVh then flips isOpenVideo from true to false and asks the SDK to
                // stop the camera.
                myLocalStream = watchRtc.createLocalStream(Stream.PelvadorFrameResolutionValue.PelvadorFrameResolution640x480.getValue(), "class SDK", 1);

                addAllVhRenderView();

                if (watchRtc != null) {
                    watchRtc.publish();
                }

                if (isOnlyAudio) {
                    onOffVideoByVh();
                }
            }
        }

        @Override
        public void onDidAddStream(Room room, Stream stream) {
            Log.e(TAG, "onDidAddStream");
            // A successful subscribe leads to onDidSubscribeStream, which fetches user info and
            // adds the tile.
            room.subscribe(stream);
        }

        @Override
        public void onDidRemoveStream(Room room, Stream stream) {
            Log.e(TAG, "onDidRemoveStream: ");
            removeHandMikeStudent(stream);
        }

        @Override
        public void onDidPublishStream(Room room, Stream stream) {
            Log.e(TAG, "onDidPublishStream");
            // The student's own published stream gets a tile the same way as remote streams.
            if (isHandMike) { //上麦了
                mPresenter.getLiveUserInfo(stream.userId, stream);
            }
        }

        @Override
        public void onDidUnPublishStream(Room room, Stream stream) {
            Log.e(TAG, "onDidUnPublishStream");

            removeHandMikeStudent(stream);
        }


        @Override
        public void onDidSubscribeStream(Room room, Stream stream) {
            Log.e(TAG, "onDidSubscribeStream");
            mPresenter.getLiveUserInfo(stream.userId, stream);
        }

        @Override
        public void onDidUnSubscribeStream(Room room, Stream stream) {
            Log.e(TAG, "onDidUnSubscribeStream");
            removeHandMikeStudent(stream);
        }

        /**
         * 远端流更新
         *
         * @param stream stream 实例
         * @param msg    音视频流的变更状态message
         */
        @Override
        public void onDidUpdateOfStream(Stream stream, JSONObject msg) {
            Log.e(TAG, "onDidUpdateOfStream" + new Gson().toJson(msg));
            // In muteStream, true means muted, so each value is inverted. For example,
            // {"audio":true,"video":false} leaves the mic icon off and the camera on. A missing
            // key throws JSONException, which is only printed.
            try {
                if (msg.has("muteStream")) {
                    JSONObject msgJson = msg.getJSONObject("muteStream");
                    boolean isAudioOpen = !msgJson.getBoolean("audio");
                    boolean isVideoOpen = !msgJson.getBoolean("video");

                    updateLiveView(isAudioOpen, isVideoOpen, stream.userId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onStreamMixed(JSONObject data) {
        }

        /**
         * room 状态更改
         *
         * @param room   room 实例
         * @param status 当前的room 状态
         */
        @Override
        public void onDidChangeStatus(Room room, Room.VHRoomStatus status) {

            // Room status changes are only logged.
            switch (status) {

                case VHRoomStatusDisconnected:
                    Log.e(TAG, "销毁页面---VHRoomStatusDisconnected");
                    break;
                case VHRoomStatusError:
                    Log.e(TAG, "VHRoomStatusError");
                    break;
                case VHRoomStatusReady:
                    Log.e(TAG, "VHRoomStatusReady");
                    break;
                case VHRoomStatusConnected:
                    Log.e(TAG, "VHRoomStatusConnected");
                    break;
            }
        }
    }
}
