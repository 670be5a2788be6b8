/*
 * Shows the class document through one of two backends: a VHOPS session for H5 webinars, or a
 * FlashDocumentView otherwise. init reads ClassInfo from VHClass, registers a ClassCallback, and
 * then either builds and joins a VHOPS or creates the Flash view. Incoming class messages become
 * Handler messages sent after delayTime, so drawing steps and mode changes lag by that delay: what
 * 0 carries a step and what 1 carries a mode string. Playback calls are forwarded to whichever
 * backend exists, and show or destroy events reach one EventListener on the main thread.
 */
package com.pelvador.classsdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.interfaces.ClassCallback;
import com.pelvador.classsdk.service.MessageServer;
import com.pelvador.ops.VHOPS;

public class DocumentView {
    private static final String TAG = DocumentView.class.getSimpleName();
    /**
     * 文档
     */
    public static final int DRAW_MODE_DOCUMENT = 1;
    /**
     * 白板
     */
    public static final int DRAW_MODE_WHITEBOARD = 2;
    /**
     * context
     */
    protected Context mContext;
    /**
     * 当前的绘制模式
     */
    public int mDrawMode;
    /**
     * Assigned only when the webinar is not H5, so it stays null for H5 webinars; this is why most
     * methods check it first.
     */
    private FlashDocumentView flashDocumentView;
    private ClassInfo info;
    /**
     * Set only for H5 webinars, and replaced when event 279 or 280 arrives; null for Flash
     * documents.
     */
    private VHOPS vhops;
    /**
     * Delay in milliseconds applied to every message sent to handler.
     */
    private long delayTime = 0L;
    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread the
     * class callback arrives on.
     */
    private Handler uiHandler = new Handler( Looper.getMainLooper() );
    private EventListener eventListener;

    public DocumentView( Context context ) {
        init( context );
    }

    /**
     * 使当前View 不显示
     */
    private void callbackDestroy() {
        // Posting instead of calling directly moves onDestroy to the main thread. The null check
        // runs when the task runs, so a listener set after the post still receives it.
        uiHandler.post( new Runnable() {
            @Override
            public void run() {
                if( eventListener != null ) eventListener.onDestroy();
            }
        } );
    }

    /**
     * 使当前View 显示
     */
    private void callbackShow() {
        uiHandler.post( new Runnable() {
            @Override
            public void run() {
                if( eventListener != null ) eventListener.onShow();
            }
        } );
    }

    private void init( Context context ) {
        this.mContext = context;
        info = VHClass.getInstance().getInfo();
        // Without ClassInfo, init returns before it registers the callback or creates either
        // backend, leaving vhops and flashDocumentView null.
        if( info == null ) {
            Log.e( TAG, "init failed, because classInfo is null." );
            return;
        }

        VHClass.getInstance().addClassCallback( callback );
        if( info.isH5Webinar ) {
            // Webinar type 3 builds VHOPS from the recorded vod_id, adding broadcast_id only when
            // broadcasting with sync_mode 1. Other types use the pass token with either
            // broadcast_id or channel_id as the channel.
            if( info.webinar.type == 3 ) {
                if( info.webinar.is_broadcast && info.webinar.sync_mode == 1 ) {
                    vhops = new VHOPS( context, info.record.vod_id, info.webinar.broadcast_id );
                } else {
                    vhops = new VHOPS( context, info.record.vod_id, null );
                }
            } else {
                if( info.webinar.is_broadcast && info.webinar.sync_mode == 1 ) {
                    vhops = new VHOPS( context, info.webinar.broadcast_id, info.pass.room_id, info.pass.token, true );
                } else {
                    vhops = new VHOPS( context, info.pass.channel_id, info.pass.room_id, info.pass.token, true );
                }
            }
            // Setup order is listener, then editing off, then join; events 279 and 280 repeat the
            // same order for each new instance.
            vhops.setListener( opsCallback );
            vhops.setEditable( false );
            vhops.join();
        } else {
            flashDocumentView = new FlashDocumentView( context );
            // 启动刷新显示Flash文档
            if (!TextUtils.isEmpty(info.doc.curr_page)) {
                // Replays the stored document mode through handler what 1, so the Flash view picks
                // document or whiteboard mode. This happens only when a current page is recorded.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = VHClass.getInstance().getDocMode();
                handler.sendMessageDelayed( msg, delayTime );
            }
        }
    }

    /**
     * Only onMessageReceived acts; onEvent and onError just log.
     */
    private ClassCallback callback = new ClassCallback() {
        @Override
        public void onEvent( int type, String msg ) {
            Log.d( TAG, "onEvent: " );
        }

        @Override
        public void onError( int code, String msg ) {
            Log.d( TAG, "onError: " );
        }

        @Override
        public void onMessageReceived( MessageServer.MsgInfo msgInfo ) {

            switch( msgInfo.event ) {
                case 264:
                    // classStatus goes out as what 1. handleMessage compares it with "0": "0"
                    // selects document mode, and any other value selects whiteboard.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = msgInfo.classStatus;
                    handler.sendMessageDelayed( msg, delayTime );
                    callbackShow();

                    break;

                case 6:
                case 32:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                    // The whole MsgInfo is forwarded as what 0, so the Flash view applies it as a
                    // drawing step after delayTime.
                    msg = new Message();
                    msg.what = 0;
                    msg.obj = msgInfo;
                    handler.sendMessageDelayed( msg, delayTime );
                    callbackShow();
                    break;
                // Moves VHOPS to msgInfo.pass_channel_id while keeping the room and token. Event
                // 280 moves it back to info.pass.channel_id. Both cases act only for H5 webinars
                // whose message has sync_doc 1.
                case 279:
                    if( info.isH5Webinar ) {
                        if( msgInfo.sync_doc == 1 ) {
                            // The joined instance leaves before it is replaced.
                            if( vhops != null )
                                vhops.leave();
                            vhops = new VHOPS( mContext, msgInfo.pass_channel_id, info.pass.room_id, info.pass.token, true );
                            vhops.setListener( opsCallback );
                            vhops.setEditable( false );
                            vhops.join();
                            callbackShow();
                        }
                    }

                    break;
                case 280:
                    if( info.isH5Webinar ) {
                        if( msgInfo.sync_doc == 1 ) {
                            // The joined instance leaves before it is replaced.
                            if( vhops != null )
                                vhops.leave();
                            vhops = new VHOPS( mContext, info.pass.channel_id, info.pass.room_id, info.pass.token, true );
                            vhops.setListener( opsCallback );
                            vhops.setEditable( false );
                            vhops.join();
                            callbackShow();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Only operate events are handled. Active and switch-on show the view, destroy and switch-off
     * hide it, create does nothing, and other types and keys are ignored.
     */
    private VHOPS.EventListener opsCallback = new VHOPS.EventListener() {
        @Override
        public void onEvent( String type, String key, String channelId ) {
            if( type.equals( VHOPS.KEY_OPERATE ) ) {
                if( key.equals( VHOPS.TYPE_ACTIVE ) ) {
                    callbackShow();
                } else if( key.equals( VHOPS.TYPE_CREATE ) ) {
                    // nothing to do on create
                } else if( key.equals( VHOPS.TYPE_DESTROY ) ) {
                    callbackDestroy();
                } else if( key.equals( VHOPS.TYPE_SWITCHOFF ) ) {
                    callbackDestroy();
                } else if( key.equals( VHOPS.TYPE_SWITCHON ) ) {
                    callbackShow();
                }
            }
        }

        @Override
        public void onError( int code, int subCode, String errMsg ) {
            Log.d( TAG, "onError: " + code + " " + subCode + " " + errMsg );
        }
    };
    /**
     * Returning false lets Handler fall through to its own handleMessage, which adds nothing here.
     */
    private Handler handler = new Handler( new Handler.Callback() {
        @Override
        public boolean handleMessage( Message msg ) {
            switch( msg.what ) {
                case 0:
                    MessageServer.MsgInfo msgInfo = (MessageServer.MsgInfo)msg.obj;
                    // H5 webinars draw through VHOPS and have no flashDocumentView.
                    if( flashDocumentView != null )
                        flashDocumentView.setStep( msgInfo );
                    break;
                case 1:
                    // Mode messages have no effect on H5 webinars, since no Flash view exists
                    // there.
                    if( flashDocumentView != null ) {
                        if( ( (String)msg.obj ).equals( "0" ) ) {
                            flashDocumentView.updateDrawMode( DRAW_MODE_DOCUMENT );
                            // On entering document mode with no saved bitmap, the default document
                            // from VHClass is drawn so the view is not blank; a null default
                            // leaves the view as it is.
                            if( flashDocumentView.mSaveDocumentBitmap == null ) {
                                MessageServer.MsgInfo docInfo = VHClass.getInstance().getDefaultDocument();
                                if( docInfo != null )
                                    flashDocumentView.setStep( docInfo );
                            }
                            callbackShow();
                        } else {
                            flashDocumentView.updateDrawMode( DRAW_MODE_WHITEBOARD );
                        }
                    }

                    break;
            }
            return false;
        }
    } );

    /**
     * Returns the VHOPS active view for H5 webinars and the Flash view otherwise. The VHOPS view
     * can be null, as resetView checks.
     */
    public View getActiveView() {
        return info.isH5Webinar ? vhops.getActiveView() : flashDocumentView;
    }

    /**
     * Reruns init with the saved context, rereading ClassInfo and building the backend again.
     */
    public void reInit() {
        init( mContext );
    }

    public void release() {
        VHClass.getInstance().removeClassCallback( callback );
        // Queued delayed messages are dropped before leaving, so no pending step or mode change
        // runs after release.
        handler.removeCallbacksAndMessages( null );
        handler = null;
        if( vhops != null )
            vhops.leave();
    }

    public void resetView() {
        if( info.isH5Webinar ) {
            if( vhops.getActiveView() != null )
                vhops.getActiveView().clear();
        } else {
            flashDocumentView.resetView();
        }
    }

    /**
     * Each backend that exists receives the seek; for a given webinar that is at most one of them.
     */
    public void seekTo( long seek_time ) {
        if( flashDocumentView != null )
            flashDocumentView.seekTo( seek_time );
        if( vhops != null )
            vhops.seekTo(seek_time);
    }

    public void setCue_point( String cue_point) {
        if( vhops != null )
            vhops.setCue_point(cue_point);
    }

    /**
     * The new delay applies only to messages sent after this call; messages already queued keep
     * their old delay. VHOPS receives the value cast to int.
     */
    public void setDelayTime( long delaytime ) {
        delayTime = delaytime;
        if( vhops != null )
            vhops.setDealTime( (int)delaytime );
    }

    public void setEditable( boolean editable ) {
        if( vhops != null )
            vhops.setEditable( editable );
    }

    public void setEventListener( EventListener listener ) {
        // The listener is also handed to the Flash view, so that view can report events directly.
        this.eventListener = listener;
        if( flashDocumentView != null ) flashDocumentView.setEventListener( eventListener );
    }

    public void updateDrawMode( int drawMode ) {
        // mDrawMode is stored for both kinds of webinar, but only the Flash view is told about the
        // change.
        mDrawMode = drawMode;
        if( !this.info.isH5Webinar ) {
            flashDocumentView.updateDrawMode( drawMode );
        }
    }

    public void updateTime( long time ) {
        if( flashDocumentView != null )
            flashDocumentView.updateTime( time );
        if( vhops != null )
            vhops.setTime( time );
    }

    /**
     * This class delivers both callbacks through uiHandler on the main thread.
     */
    public interface EventListener {
        void onDestroy();

        void onShow();
    }
}
