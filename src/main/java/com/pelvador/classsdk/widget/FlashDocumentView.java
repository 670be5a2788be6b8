/*
 * Shows a class document page image, or a white 1280x720 board, and draws recorded annotation
 * strokes over it in the image's own pixel coordinates. Live and replayed events go through
 * setStep, setSteps or setWhiteBoardSteps into dealStep. dealStep keeps one stroke list per page
 * in map (the page shown is msgInfos) and a single whiteboard list in boardInfos, loads page
 * images with Glide, and switches mode. onDraw maps those coordinates onto the fit-centered image
 * with the transform from calcRT and paints the list for the current mode. For playback,
 * updateTime loads the event list once, splits it into per-page and whiteboard lists, and applies
 * one due event per call, while seekTo rebuilds the whole state for any position from those lists.
 */
package com.pelvador.classsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelvador.classsdk.ClassInfo;
import com.pelvador.classsdk.VHClass;
import com.pelvador.classsdk.data.PlaybackDocumentDataSource;
import com.pelvador.classsdk.data.PlaybackDocumentRepository;
import com.pelvador.classsdk.data.local.PlaybackDocumentLocalDataSource;
import com.pelvador.classsdk.data.remote.PlaybackDocumentRemoteDataSource;
import com.pelvador.classsdk.service.MessageServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Strokes carry coordinates in the pixel space of the current bitmap, so they line up with the
 * image only while scaleX/scaleY and transX/transY were computed for that bitmap.
 */
public class FlashDocumentView extends AppCompatImageView {
    /**
     * Full playback event list from the repository, in the order received; updateTime walks it by
     * currentPosition and seekTo scans it by created_at, so both rely on that order being by time.
     */
    private List<MessageServer.MsgInfo> documentList;

    /**
     * 文档或白板--标识
     */
    public static final int  DRAW_MODE_DOCUMENT = 1;
    public static final int  DRAW_MODE_WHITEBOARD = 2;
    private static final String TAG = "DocumentView";
    /**
     * Chooses which list onDraw paints (msgInfos or boardInfos) and which bitmap updateDrawMode
     * installs; any other value leaves only the image drawn.
     */
    public int mDrawMode;

    /**
     * Values compared with step.type in paint; a type not listed here has no case there and draws
     * nothing.
     */
    protected static final int TYPE_OVAL = 20;         //卡片-椭圆
    protected static final int TYPE_RECT = 22;         //卡片-矩形
    protected static final int TYPE_PATH = 1;          //卡片-曲线

    protected static final int TYPE_DARROW = 31;         //卡片-双向箭头
    protected static final int TYPE_ARROW_BUTTON = 5;    //卡片-箭头按钮
    protected static final int TYPE_ARROW = 30;          //卡片-箭头
    protected static final int TYPE_ANCHOR = 7;          //卡片-激光笔
    protected static final int TYPE_TEXT = 4;          //卡片-文本
    protected static final int TYPE_HIGHLIGHT = 15;          //卡片-高亮笔

    /**
     * Stroke width for arrows, rectangles and ovals; paths use the step's lineSize instead.
     */
    private static int defaultStrokeWidth = 2;

    /**
     * One paint is shared by every stroke, so color, width, typeface and mask filter carry over
     * from one stroke to the next; each case in paint sets the parts it relies on.
     */
    private Paint mPaint;
    /**
     * Last page image Glide delivered for the current page, kept so switching back from the
     * whiteboard shows it again without another load.
     */
    public Bitmap mSaveDocumentBitmap;      //保存文档的截屏
    /**
     * Stroke lists per page key doc + "/" + page; the list for currentKey is the same object as
     * msgInfos, so a change to either shows in both.
     */
    HashMap<String,ArrayList<MessageServer.MsgInfo>> map = new HashMap<String,ArrayList<MessageServer.MsgInfo>>();
    /**
     * Strokes drawn in document mode; each event 6 replaces it with that page's list from map.
     */
    List<MessageServer.MsgInfo> msgInfos = new ArrayList<MessageServer.MsgInfo>();
    /**
     * Strokes drawn in whiteboard mode; there is one board, not one per page, and events 20 and 23
     * empty it.
     */
    List<MessageServer.MsgInfo> boardInfos = new ArrayList<MessageServer.MsgInfo>();
    /**
     * Key of the page shown; empty until the first event 6 and again after setSteps, which makes
     * the next event 6 always count as a page change.
     */
    public String currentKey = "";
    /**
     * Transform from bitmap pixels to view pixels, set by calcRT after each layout; all four are 0
     * while there is no drawable with a positive size.
     */
    float scaleX = 0;
    float scaleY = 0;
    float transX = 0;
    float transY = 0;
    /**
     * Scratch value for dealStep holding the page key of the event being handled.
     */
    private String key = "";
    /**
     * Receives onShow after each playback event or seek result is applied; dealNewPosition and
     * seekTo call it directly, so it must be set before playback starts.
     */
    private DocumentView.EventListener eventListener;

    public void setEventListener(DocumentView.EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * 数据主命名空间标示
     * 0：未处理状态
     * 1：请求接口处理中
     * 2：接口处理结束
     */
    private int flag = 0;
    /**
     * 用于区分进行&拖动播放x的处理
     */
    private int currentPosition = 0;
    //是否在进行拖动播放
    private boolean seeking = false;
    // 白板--数据集合
    private ArrayList<MessageServer.MsgInfo> boardList = new ArrayList<>();
    /**
     * Per-page event lists built by separateData: each begins with the first event 6 for that
     * page, followed by that page's 24, 25 and 32 events in list order; setSteps replays a prefix
     * of one to rebuild the page.
     */
    private HashMap<String, ArrayList<MessageServer.MsgInfo>> docMap = new HashMap<>();


    /**
     * Every constructor calls init after the superclass, when the field initializers have already
     * run.
     */
    public FlashDocumentView(Context context) {
        super(context);
        init(context);
    }

    public FlashDocumentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public FlashDocumentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * The view size can change on each layout, so the bitmap-to-view transform is recomputed here.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        calcRT();
    }
    /**
     * Reproduces the FIT_CENTER mapping: one uniform scale that makes the whole image fit, with
     * the spare space split evenly on the axis that has it.
     */
    private void calcRT() {
        Drawable drawable = getDrawable();
        if( drawable!=null&&drawable.getIntrinsicHeight()>0&&drawable.getIntrinsicWidth()>0 ){
            int dWidth = drawable.getIntrinsicWidth();
            int dHeight = drawable.getIntrinsicHeight();
            int vWidth = getWidth();
            int vHeight = getHeight();
            Log.e(TAG,"view.width:"+vWidth+" "+"view.height:"+vHeight+"drawable.width:"+dWidth
                    +"drawable.height:"+dHeight);
            // Example: a 1000x500 view with a 1280x720 image has ratios 2.0 and about 1.78, so
            // height limits: scale = 500/720 ≈ 0.694, the image is about 889 wide and transX =
            // (1000 - 889) / 2 ≈ 55.6.
            if( (vWidth*1.0/vHeight) > (dWidth*1.0/dHeight) ){
                //view 比 drawable更"扁"
                scaleY = vHeight*1.0f/dHeight;
                scaleX = scaleY;
                transX = (vWidth-dWidth*scaleX)*0.5f;
                transY = 0;
            }else{
                // Example: a 720x1280 view with a 1280x720 image gives scale = 720/1280 = 0.5625,
                // an image 405 tall, and transY = (1280 - 405) / 2 = 437.5.
                scaleX = vWidth*1.0f/dWidth;
                scaleY = scaleX;
                transY = (vHeight-dHeight*scaleY)*0.5f;
                transX = 0;
            }
        }else{
            // With no usable drawable the scale is 0, so onDraw collapses every stroke onto the
            // origin and nothing visible is painted.
            scaleX = scaleY = transX = transY = 0;
        }
        Log.e(TAG,"scaleX:"+scaleX+" scaleY:"+scaleY+"transX:"+transX+"transY:"+transY);
    }

    /**
     * Sets up the shared paint as an anti-aliased outline and starts in document mode, which
     * applies the default document from VHClass if there is one.
     */
    protected void init(Context context) {
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        this.mPaint.setStyle(Paint.Style.STROKE);
        // calcRT assumes exactly this centered uniform fit; any other scale type would put strokes
        // off the image.
        this.setScaleType(ScaleType.FIT_CENTER);
        updateDrawMode(DRAW_MODE_DOCUMENT);
    }

    protected Context mContext;
    private Bitmap mBackgroundBitmap;
    private int[] mWhiteBuffer;
    /**
     * 获取白板背景色
     */
    public Bitmap getWhiteBitmap(int w, int h){
        // Builds a w x h bitmap of opaque white and keeps it in mBackgroundBitmap; each call
        // allocates a fresh pixel array, 921,600 ints for 1280x720.
        mWhiteBuffer = new int[w * h];
        Arrays.fill(mWhiteBuffer, Color.WHITE);
        mBackgroundBitmap = Bitmap.createBitmap(mWhiteBuffer, w, h, Bitmap.Config.ARGB_8888);
        // A bitmap created from a pixel array is immutable; the copy gives a mutable one.
        mBackgroundBitmap = mBackgroundBitmap.copy(Bitmap.Config.ARGB_8888, true);
        return mBackgroundBitmap;
    }

    /**切换白板/文档-绘制的模式
     * @param mode DRAW_MODE_DOCUMENT,DRAW_MODE_WHITEBOARD**/
    public void updateDrawMode(int mode){
        // Only 1 and 2 change what is shown; any other value is stored, leaves the image as it was
        // and makes onDraw paint no strokes.
        mDrawMode = mode;
        if( mDrawMode == DRAW_MODE_DOCUMENT ){
            //文档
            if(mSaveDocumentBitmap!=null){
                // Restores the last loaded page image; before any page has loaded, the default
                // document event is applied instead, through dealStep like any other event.
                setImageBitmap(mSaveDocumentBitmap);
            }else{
                MessageServer.MsgInfo defaultDocument = VHClass.getInstance().getDefaultDocument();
                if(defaultDocument!=null) {
                    setStep(defaultDocument);
                }
            }
        }else if( mDrawMode == DRAW_MODE_WHITEBOARD ){
            //白板
            getWhiteBitmap(1280, 720);
            // The board is a fixed 1280x720 bitmap, so calcRT maps whiteboard strokes from that
            // space.
            setImageBitmap(mBackgroundBitmap);
        }
    }

    /**
     * The superclass draws the image first; strokes are painted on top of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Translate comes before scale, so a stroke point p lands at trans + scale * p; with the
        // first calcRT example, point (100, 0) lands near (125, 0).
        canvas.translate(transX,transY);
        canvas.scale(scaleX,scaleY);
        if (mDrawMode == DRAW_MODE_DOCUMENT) {
            this.onDrawStep(canvas,msgInfos);
        } else if (mDrawMode == DRAW_MODE_WHITEBOARD) {
            this.onDrawStep(canvas,boardInfos);
        }
    }
    /**
     * Paints entries in list order, so later strokes cover earlier ones; only events 21 and 24 are
     * drawn and any other entry is passed over.
     */
    private void onDrawStep(Canvas c, List<MessageServer.MsgInfo> steps) {
        if (steps != null && steps.size() > 0) {
            for (int i = 0; i < steps.size(); i++) {
                MessageServer.MsgInfo msgInfo = steps.get(i);
                switch (msgInfo.event) {
                    case 21: {//白板画笔
                        paint(msgInfo, c);
                    }
                    break;
                    case 24://文档画笔
                        paint(msgInfo, c);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Draws one stroke from its step; a null event, a null step or a type with no case below draws
     * nothing.
     */
    protected void paint(MessageServer.MsgInfo drawInfo, Canvas canvas) {
        if(drawInfo!=null) {
            MessageServer.Step s = drawInfo.step;
            if(s!=null) {
                // Only red, green and blue come from the step color; alpha is always 178, about
                // 70% opacity, and it also applies to bitmaps drawn with this paint.
                mPaint.setARGB(178,Color.red(s.color),Color.green(s.color),Color.blue(s.color));
                switch (s.type) {
                    case TYPE_ANCHOR: {
                        // The point bitmap is decoded from resources again on every draw of every
                        // pointer.
                        Bitmap mBitmap= BitmapFactory.decodeResource(mContext.getResources(), com.pelvador.classsdk.R.drawable.point);
                        // Color 0 draws the bitmap as it is; any other color draws a recolored
                        // copy.
                        if(s.color == 0){
                            canvas.drawBitmap(mBitmap, (float) s.sPoint.x, (float) s.sPoint.y, mPaint);
                        }else{
                            Bitmap bitmap = replaceBitmapColor(mBitmap, s.color);
                            canvas.drawBitmap(bitmap, (float) s.sPoint.x, (float) s.sPoint.y, mPaint);
                        }
                    }
                    break;
                    case TYPE_PATH: {
                        // The points form one polyline: the first starts the path and each later
                        // one adds a straight segment; with no points the empty path draws
                        // nothing.
                        mPaint.setStrokeWidth(s.lineSize);
                        Path path = new Path();
                        ArrayList<MessageServer.Position> ps = s.points;
                        if (ps != null && ps.size()>0) {
                            for (int i = 0; i < ps.size(); i++) {
                                if (i == 0) {
                                    path.moveTo((float) ps.get(i).x, (float) ps.get(i).y);
                                }else{
                                    path.lineTo((float) ps.get(i).x, (float) ps.get(i).y);
                                }
                            }
                        }
                        canvas.drawPath(path, mPaint);
                    }
                    break;
                    case TYPE_ARROW_BUTTON:
                    case TYPE_ARROW: {
                        // Both arrow kinds draw a single head, at tPoint.
                        mPaint.setStrokeWidth(defaultStrokeWidth);
                        drawAL((int) s.sPoint.x, (int) s.sPoint.y, (int) s.tPoint.x, (int) s.tPoint.y, mPaint, canvas,false);
                    }
                    break;
                    case TYPE_DARROW: {
                        mPaint.setStrokeWidth(defaultStrokeWidth);
                        drawAL((int) s.sPoint.x, (int) s.sPoint.y, (int) s.tPoint.x, (int) s.tPoint.y, mPaint, canvas,true);
                    }
                    break;
                    case TYPE_RECT:{
                        mPaint.setStrokeWidth(defaultStrokeWidth);
                        // Taking the smaller and larger of each pair gives a proper rectangle
                        // whichever corner the drag began at; sPoint (50, 80) and tPoint (10, 20)
                        // give left 10, top 20, right 50, bottom 80.
                        float left = (float) (s.sPoint.x < s.tPoint.x ? s.sPoint.x:s.tPoint.x);
                        float right = (float) (s.sPoint.x < s.tPoint.x ? s.tPoint.x:s.sPoint.x);
                        float top = (float) (s.sPoint.y < s.tPoint.y ? s.sPoint.y:s.tPoint.y);
                        float bottom = (float) (s.sPoint.y < s.tPoint.y ? s.tPoint.y:s.sPoint.y);
                        RectF mRectF = new RectF(left, top, right, bottom);
                        canvas.drawRect(mRectF, mPaint);
                    }
                    break;
                    case TYPE_OVAL:{
                        mPaint.setStrokeWidth(defaultStrokeWidth);
                        float left = (float) (s.sPoint.x < s.tPoint.x ? s.sPoint.x:s.tPoint.x);
                        float right = (float) (s.sPoint.x < s.tPoint.x ? s.tPoint.x:s.sPoint.x);
                        float top = (float) (s.sPoint.y < s.tPoint.y ? s.sPoint.y:s.tPoint.y);
                        float bottom = (float) (s.sPoint.y < s.tPoint.y ? s.tPoint.y:s.sPoint.y);
                        RectF mRectF = new RectF(left, top, right, bottom);
                        canvas.drawOval(mRectF, mPaint);
                    }
                    break;
                    case TYPE_TEXT: {
                        // Width 0 is the hairline width, and the style stays STROKE from init, so
                        // glyphs are drawn as thin outlines rather than filled.
                        mPaint.setStrokeWidth(0);
                        Typeface font;
                        // fb selects bold and fi italic: bold alone uses the default bold face,
                        // any italic uses the monospace face, and anything else is the plain
                        // default.
                        if(s.fb == 1 && s.fi == 0){
                            font = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD);
                        }else if(s.fb ==1 && s.fi == 1){
                            font = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC);
                        }else if(s.fb==0 && s.fi == 1){
                            font = Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC);
                        }else{
                            font = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
                        }
                        mPaint.setTypeface(font);
                        mPaint.setTextSize(s.fs);
                        // drawText takes the baseline, so adding the font size treats sPoint
                        // roughly as the top-left of the text.
                        canvas.drawText(s.ft,(float)s.sPoint.x,(float)s.sPoint.y + s.fs, mPaint);
                    }
                    break;
                    case TYPE_HIGHLIGHT: {    //自定义效果
                        // A highlight is always 20 wide; lineSize sets the blur radius here
                        // instead, and SOLID keeps the stroke body solid while blurring outward
                        // from its edge.
                        mPaint.setStrokeWidth(20);
                        BlurMaskFilter bmf = new BlurMaskFilter(s.lineSize, BlurMaskFilter.Blur.SOLID);
                        mPaint.setMaskFilter(bmf);
                        Path path = new Path();
                        ArrayList<MessageServer.Position> ps = s.points;
                        if (ps != null && ps.size()>0) {
                            for (int i = 0; i < ps.size(); i++) {
                                if (i == 0) {
                                    path.moveTo((float) ps.get(i).x, (float) ps.get(i).y);
                                }else{
                                    path.lineTo((float) ps.get(i).x, (float) ps.get(i).y);
                                }
                            }
                        }
                        canvas.drawPath(path, mPaint);
                        // The paint is shared, so the blur must not reach the shapes drawn after.
                        mPaint.setMaskFilter(null);
                    }
                    break;
                }
            }
        }
    }

    /**
     * 画箭头
     * @param sx,sy起点
     * @param tx,ty终点
     */
    protected void drawAL(int sx, int sy, int tx, int ty, Paint paint, Canvas canvas,boolean isDoubleArrow) {

        // A zero-length arrow has no direction and rotateVec would divide by zero, so the target
        // is moved 8 px right (16 for two heads) and the arrow drawn again; the recursion ends
        // because the points now differ.
        if( sx==tx && sy==ty ){
            drawAL(sx,sy,tx+(isDoubleArrow? 16:8),ty,paint, canvas,isDoubleArrow);
            return;
        }

        canvas.drawLine(sx,sy,tx,ty,paint);

        // B is the tangent of the head's half-angle, 3.5 / 8 = 0.4375.
        double B = 0.4375;

        double a = Math.atan(B);
        // l is the head's side, sqrt(8^2 + 3.5^2) = sqrt(76.25) ≈ 8.73, so each back corner ends 8
        // px back along the shaft and 3.5 px to one side: a head 8 long and 7 wide.
        double l = Math.sqrt(76.25);

        double xm = tx-sx;
        double ym = ty-sy;

        // The shaft vector is turned by plus and minus a and set to length l; subtracting each
        // from the tip gives the back corners. A shaft along +x gives corners at (tx - 8, ty ∓
        // 3.5), truncated to whole pixels.
        double[] mp1 = rotateVec(((int)xm),((int)ym), a, true, l);
        double[] mp2 = rotateVec(((int)xm),((int)ym), -a, true, l);

        double tp1_x = tx-mp1[0];
        double tp1_y = ty-mp1[1];
        double tp2_x = tx-mp2[0];
        double tp2_y = ty-mp2[1];

        int t1x = (int) tp1_x;
        int t1y = (int) tp1_y;
        int t2x = (int) tp2_x;
        int t2y = (int) tp2_y;

        Path path=new Path();//创建Path
        path.moveTo(tx, ty);
        path.lineTo(t1x, t1y);
        path.lineTo(t2x, t2y);
        path.close();//封闭
        canvas.drawPath(path, paint);

        // The second head uses the reversed vector at sPoint, giving the same shape mirrored; its
        // corners stay as floats rather than truncated.
        if( isDoubleArrow ){
            //反向
            xm = sx-tx;
            ym = sy-ty;
            mp1 = rotateVec(((int)xm),((int)ym), a, true, l);
            mp2 = rotateVec(((int)xm),((int)ym), -a, true, l);

            path.reset();
            path.moveTo(sx, sy);
            path.lineTo((float) (sx-mp1[0]), (float) (sy-mp1[1]));
            path.lineTo((float) (sx-mp2[0]), (float) (sy-mp2[1]));
            path.close();//封闭
            canvas.drawPath(path, paint);
        }
    }
    //向量旋转
    protected double[] rotateVec(int px, int py, double ang, boolean isChLen, double newLen){

        // Callers here always pass true, so the result is the rotated vector scaled to newLen; a
        // zero input vector gives d = 0 and NaN components.
        double result[] = new double[2];
        //矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        // Standard 2D rotation by ang, counterclockwise in a y-up frame, which appears clockwise
        // on the y-down canvas.
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if(isChLen){
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            result[0] = vx;
            result[1] = vy;
        }
        return result;
    }

    /**
     * Returns a mutable copy in which every pixel whose value is not 0 takes newColor's red, green
     * and blue but keeps its own alpha, so soft edges stay soft; this takes one getPixel and one
     * setPixel per pixel.
     */
    protected Bitmap replaceBitmapColor(Bitmap oldBitmap, int newColor) {
        Bitmap mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_8888,true);
        int mBitmapWidth = mBitmap.getWidth();
        int mBitmapHeight = mBitmap.getHeight();
        for (int i = 0; i < mBitmapHeight; i++) {
            for (int j = 0; j < mBitmapWidth; j++) {
                int color = mBitmap.getPixel(j,i);
                // 0 is fully transparent black, so the empty background is left as is.
                if(color !=0){
                    color = Color.argb(Color.alpha(color), Color.red(newColor), Color.green(newColor), Color.blue(newColor));
                    mBitmap.setPixel(j, i, color);
                }
            }
        }
        return mBitmap;
    }
    /**
     * Blanks the image, rewinds playback to the first event and drops the strokes of both modes;
     * map, currentKey, the mode and the loaded playback lists stay.
     */
    public void resetView() {
        this.setImageBitmap(null);
        currentPosition = 0;
        // After an event 6, msgInfos is the current page's list inside map, so this also empties
        // that stored page.
        msgInfos.clear();
        boardInfos.clear();
        invalidate();
    }

    /**
     * Applies one event and redraws right away.
     */
    public void setStep(MessageServer.MsgInfo step) {
        dealStep(step,true);
    }

    /**
     * Rebuilds state from a batch, as dealNewPosition and seekTo do with a prefix of a docMap
     * list. A null or empty batch does nothing; otherwise stored pages, the page key and the
     * whiteboard are cleared, and the events are applied only if key is non-empty. Clearing
     * currentKey makes a leading event 6 count as a new page, so its stroke list starts empty and
     * its image loads again.
     */
    public void setSteps(String key,List<MessageServer.MsgInfo> steps) {
        if(steps!=null&&steps.size()>0){
            map.clear();
            currentKey = "";
            boardInfos.clear();
            if(!TextUtils.isEmpty(key)){
                for (int i=0;i<steps.size();i++){
                    dealStep(steps.get(i),false);
                }
                invalidate();
            }

        }
    }

    /**
     * Applies one event to the stroke lists, the page or the mode; a null event is ignored, and
     * the early returns below also skip the final invalidate.
     */
    private void dealStep(MessageServer.MsgInfo step,boolean invalidate) {
        if( step!=null ){

            // Only cases 24 and 6 read key, and both set it before use.
            if( mDrawMode==DRAW_MODE_DOCUMENT ){
                key = "";
            }

            switch (step.event) {
                // Events 20 and 23 both empty the whiteboard; seekTo additionally treats 23 as the
                // latest clear point.
                case 20://清空白板
                    boardInfos.clear();
                    break;
                case 23:
                    boardInfos.clear();
                    break;
                case 21: {//白板画笔
                    if (step.step == null) {
                        return;
                    }
                    // A new pointer replaces earlier ones: each stored pointer whose id is not -1
                    // is removed before the new one is added, so at most one such pointer shows.
                    if( step.step.type == TYPE_ANCHOR ){
                        Iterator<MessageServer.MsgInfo> it = boardInfos.iterator();
                        while (it.hasNext()){
                            MessageServer.MsgInfo tmp = it.next();
                            if( tmp.step!=null ){
                                if( tmp.step.id!=-1 ){
                                    if( tmp.step.type == TYPE_ANCHOR ){
                                        it.remove();
                                    }
                                }
                            }
                        }
                    }
                    if(step.step.type == TYPE_HIGHLIGHT){
                        //高亮笔画，默认保留三秒
                        step.step.color = Color.parseColor("#7FFF0000");
                        // new Handler() binds to the calling thread's Looper, so this must run on
                        // a thread that has one, such as the main thread. After 3 s the same
                        // object, now marked event 22, goes back through setStep and is removed by
                        // its id.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                step.event = 22;
                                setStep(step);
                            }
                        }, 3 * 1000);
                    }
                    // Entries stay in arrival order, which is also the drawing order.
                    boardInfos.add(step);
                }
                break;
                case 22: {//按id删除白板画笔
                    Iterator<MessageServer.MsgInfo> it = boardInfos.iterator();
                    while (it.hasNext()){
                        MessageServer.MsgInfo tmp = it.next();
                        // A delete without a step, or with id -1, removes nothing; otherwise every
                        // board stroke with that id goes, not only the first.
                        if( step.step!=null && step.step.id!=-1 ){
                            if( tmp.step!=null && tmp.step.id!=-1 && tmp.step.id == step.step.id ){
                                it.remove();
                            }
                        }
                    }
                }
                break;
                case 24: {//文档画笔
                    if (step.step == null) {
                        return;
                    }
                    if(step.step.type == TYPE_HIGHLIGHT){
                        //高亮笔画，默认保留三秒
                        step.step.color = Color.parseColor("#7FFF0000");
                        // After 3 s the same object is changed to a plain path with event 25 and
                        // sent back, which removes it from msgInfos by its id.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                step.step.type = TYPE_PATH;
                                step.event = 25;
                                setStep(step);
                            }
                        }, 3 * 1000);
                    }
                    // Strokes for a page other than the one shown are stored in map under their
                    // pageID and not drawn. When event 6 later switches to that page, the same
                    // list becomes msgInfos. This only works if pageID uses the same "doc/page"
                    // form as the key built for event 6. A stroke without a pageID belongs to the
                    // page shown, as in separateData.
                    key = TextUtils.isEmpty(step.step.pageID) ? currentKey : step.step.pageID;
                    if (!key.equals(currentKey)) {
                        if (!map.keySet().contains(key)) {
                            ArrayList<MessageServer.MsgInfo> tem = new ArrayList<MessageServer.MsgInfo>();
                            map.put(key, tem);
                        }
                        map.get(key).add(step);
                        return;
                    }
                    // Same pointer replacement as case 21, applied to the page shown.
                    if( step.step.type == TYPE_ANCHOR ){
                        Iterator<MessageServer.MsgInfo> it = msgInfos.iterator();
                        while (it.hasNext()){
                            MessageServer.MsgInfo tmp = it.next();
                            if( tmp.step!=null ){
                                if( tmp.step.id!=-1 ){
                                    if( tmp.step.type == TYPE_ANCHOR ){
                                        it.remove();
                                    }
                                }
                            }
                        }
                    }
                    msgInfos.add(step);
                }
                break;
                // Removes every stroke with the given id from the page shown only; lists stored in
                // map for other pages are not searched.
                case 25: {//按id删除文档画笔
                    if( step.step==null || msgInfos==null ){
                        return;
                    }
                    Iterator<MessageServer.MsgInfo> it = msgInfos.iterator();
                    while (it.hasNext()){
                        MessageServer.MsgInfo tmp = it.next();
                        if( tmp.step!=null && tmp.step.id!=-1 && tmp.step.id == step.step.id ){
                            it.remove();
                        }
                    }
                }
                break;
                // Since msgInfos is the shown page's list in map, the stored page is emptied too.
                case 32://清空文档画笔
                    if( msgInfos==null ){
                        return;
                    }
                    msgInfos.clear();
                    break;
                // showType 1 means the document and any other value the whiteboard; switching
                // modes leaves both stroke lists as they are.
                case 19:
                    if( step.showType==1 ){
                        updateDrawMode(DRAW_MODE_DOCUMENT);
                        if (mSaveDocumentBitmap == null) {
                            MessageServer.MsgInfo defaultDocument = VHClass.getInstance().getDefaultDocument();
                            if(defaultDocument!=null) {
                                setStep(defaultDocument);
                            }
                        }
                    }else{
                        updateDrawMode(DRAW_MODE_WHITEBOARD);
                    }
                    break;
                case 6://换页

                    // Example: doc "a" and page 3 give the key "a/3"; an event for the page
                    // already shown changes nothing.
                    key = step.doc + "/" + step.page;
                    if (!key.equals(currentKey)) {
                        currentKey = key;
                        if (!map.keySet().contains(currentKey)) {
                            ArrayList<MessageServer.MsgInfo> tem = new ArrayList<MessageServer.MsgInfo>();
                            map.put(currentKey, tem);
                        }
                        // Strokes case 24 stored under this key while another page was shown now
                        // become the drawn list.
                        msgInfos =  map.get(currentKey);
                        // Glide is given the application context, so the request follows the
                        // application's lifecycle rather than a screen's.
                        Glide.with(mContext.getApplicationContext())
                                .asBitmap()
                                .load(step.pptUrl)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // A slow load for a page that has since been left is
                                        // dropped, so an older image cannot replace the current
                                        // one.
                                        if ((step.doc + "/" + step.page).equals(currentKey)) {
                                            // Stored even in whiteboard mode so updateDrawMode can
                                            // show it when the document returns.
                                            mSaveDocumentBitmap = resource;
                                            if (mDrawMode == DRAW_MODE_DOCUMENT) {
                                            setImageBitmap(resource);
                                            }
                                            invalidate();
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        // Glide calls this when it frees the bitmap, which must
                                        // then no longer be drawn, so the image is cleared.
                                        setImageBitmap(null);
                                    }
                                });
                    }
                    break;
                default:
                    break;
            }
            // setSteps and setWhiteBoardSteps pass false and invalidate once after the whole
            // batch.
            if (invalidate){
                invalidate();
            }
        }
    }

    /**
     * Drives playback from the player position in milliseconds through flag: 0 starts a load, 1
     * waits for it, 2 plays. A failed or empty load returns to 0 so the next call tries again. In
     * state 2 each call applies at most one event, so several events due at once are caught up
     * over several calls.
     */
    public void updateTime(long position) {
        if( flag==0 ){
            //扒接口
            flag = 1;
            ClassInfo classInfo = VHClass.getInstance().getInfo();
            // flag is already 1 here, so a callback that runs before this call returns still
            // leaves its own final state.
            PlaybackDocumentRepository.getInstance(PlaybackDocumentLocalDataSource.getInstance(),
                    PlaybackDocumentRemoteDataSource.getInstance()).getDocumentList(classInfo, new PlaybackDocumentDataSource.LoadDocumentCallback() {
                @Override
                public void onDataNotAvailable(String msg) {
                    flag = 0;
                }

                @Override
                public void onLoaded(ClassInfo classInfo, List<MessageServer.MsgInfo> msgInfoList) {
                    if (msgInfoList == null || msgInfoList.size()<=0){
                        flag = 0;
                        Log.e(TAG, "onLoaded: msgInfoList is null.");
                        return;
                    }
                    // The list is split once per successful load; separateData appends to docMap
                    // and boardList without clearing them.
                    documentList = msgInfoList;
                    separateData();
                    flag = 2;
                }
            });
        }else if( flag==2 ){
            //拆数据OK,则解析数据
            try {
                // Nothing happens past the end of the list or while seekTo is rebuilding state.
                if( currentPosition >= documentList.size() || seeking){
                    return;
                }
                MessageServer.MsgInfo info = documentList.get(currentPosition);
                // Both sides are whole seconds: position 12500 ms gives 12, so an event at 11 is
                // applied and one at 12 waits, since the test is strictly greater.
                long playerPosition = position / 1000;
                int curCreatAt = info.created_at;
                if(playerPosition > curCreatAt){
                    Log.e(TAG,"playerPosition:"+ playerPosition +  "create_at:" + curCreatAt + "currentPosition:" + currentPosition);
                    // Advanced first, so an event that fails to apply is skipped, not retried on
                    // every call.
                    currentPosition += 1;
                    dealNewPosition(info);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            Log.d(TAG,"msg uninitialization completed.");
        }
    }

    /**
     * 分离数据方法
     */
    private void separateData() {
        // docKey holds the page of the latest event 6 seen so far and is used for strokes that
        // carry no pageID.
        String docKey = "";
        for (int i = 0; i < documentList.size(); i++) {
            MessageServer.MsgInfo msgInfo = documentList.get(i);
            switch (msgInfo.event){
                case 6://换页
                    docKey = msgInfo.doc + "/" + msgInfo.page;
                    // Only the first visit to a page creates its list, with that event 6 first;
                    // later returns to the same page add nothing.
                    if (!docMap.keySet().contains(docKey)) {
                        ArrayList<MessageServer.MsgInfo> tem = new ArrayList<>();
                        tem.add(msgInfo);
                        docMap.put(docKey, tem);
                    }
                    break;
                case 32:
                case 24:
                case 25:
                    //文档数据
                    MessageServer.Step step = msgInfo.step;
                    String pageID;
                    if(step!=null&&!TextUtils.isEmpty(step.pageID)){
                        pageID = step.pageID;
                    }else{
                        pageID = docKey;
                    }
                    // A stroke with no page, or whose page has no list because no event 6 for it
                    // came first, is dropped.
                    if(!TextUtils.isEmpty(pageID)){
                        ArrayList<MessageServer.MsgInfo> defaultData = docMap.get(pageID);
                        if(defaultData!=null){
                            defaultData.add(msgInfo);
                        }
                    }
                    break;
                // Mode switches and whiteboard events go, in order, to the one list that
                // dealNewPosition and seekTo replay by prefix; events of other kinds are kept in
                // neither list.
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                    //白板数据
                    boardList.add(msgInfo);
                    break;
            }
        }
    }

    /**
     * Applies the event playback just passed: a page change rebuilds that page from docMap, a
     * switch to the whiteboard rebuilds the board from boardList, and any other event is applied
     * on its own.
     */
    private void dealNewPosition(MessageServer.MsgInfo info) {
        if( info.event==6 ){
            //换页事件
            String pageKey = info.doc+"/"+info.page;
            // If the page has no list in docMap, this event does nothing at all, not even the page
            // change.
            ArrayList<MessageServer.MsgInfo> msgInfos =  docMap.get(pageKey);
            if(msgInfos!=null && msgInfos.size()>0){
                int i=0;
                int maxIndex = 0;
                // After the loop, i is the number of leading entries created no later than this
                // page change. If every entry qualifies, i is the entry count.
                for( i=0;i<msgInfos.size();i++ ){
                    if(msgInfos.get(i).created_at > info.created_at){
                        break;
                    }else{
                        maxIndex = i;
                    }
                }
                if( i>=msgInfos.size() ){
                    i = maxIndex + 1;
                }
                // i is 0 only when even the page's first entry is later than this event; then the
                // page change is applied alone.
                if(i==0){
                    setStep(info);
                    eventListener.onShow();
                }else{
                    // Example: entries at 10, 15 and 40 s with this change at 30 s give i = 2, so
                    // the first event 6 and the stroke at 15 are replayed and the one at 40 waits;
                    // setSteps also empties boardInfos.
                    setSteps(pageKey,msgInfos.subList(0,i));
                    eventListener.onShow();
                }
            }
        }else{
            if(info.event ==  19 && info.showType == 0){
                //切换为白板状态
                int i = 0;
                // The switch is found in boardList by equal created_at, not by identity, so the
                // first board event in the same second is the one matched.
                for (i=0;i<boardList.size();i++){
                    if( boardList.get(i).created_at == info.created_at ){
                        break;
                    }
                }
                // Not found is treated as index 0.
                if( i>=boardList.size() ){
                    i = 0;
                }
                // At index 0 nothing precedes the switch, so it is applied alone and the board
                // keeps its current strokes.
                if( i==0 ){
                    setStep(info);
                    eventListener.onShow();
                }else{
                    // The page state stays, so document strokes draw again after the switch back.
                    setWhiteBoardSteps("board",boardList.subList(0,i+1));
                    eventListener.onShow();
                }
            }else{
                setStep(info);
                eventListener.onShow();
            }
        }
    }


    /**
     * Rebuilds what should show at position ms: the page with its strokes up to then, then the
     * whiteboard. It acts only once updateTime has loaded and split the list (flag 2) and
     * otherwise returns unchanged.
     */
    public void seekTo(long position) {
        Log.e(TAG,"seek-->position:"+position);

        if( documentList==null || documentList.size()<=0 || boardList==null || docMap ==null) {
            return;
        }

        if (flag != 2) {
            return;
        }
        //拆数据OK,则解析数据
        seeking = true;
        // lastBoardIndex counts board events (19 to 23) up to the target; boardList holds the same
        // events in the same order, so the count is a prefix length for it. clearBoardIndex is
        // that count as it stood at the latest 23.
        int lastBoardIndex = 0;
        int clearBoardIndex = 0;
        String lastKey = "";
        int lastDocIndex = 0;
        // The loop leaves currentPosition at the first event later than the target, where
        // updateTime resumes; if none is later, it stops at the last index.
        for (int i=0;i<documentList.size();i++) {
            currentPosition = i;
            MessageServer.MsgInfo info = documentList.get(i);
            // Uses the same whole-second rounding as updateTime, but here an event at exactly the
            // target second counts as passed.
            if( info.created_at > position/1000 ){
                //找到了
                break;
            }else{
                switch (info.event){
                    case 32:
                    case 24:
                    case 25:
                        //文档数据
                        lastDocIndex = i;
                        break;
                    case 6://换页
                        lastKey = info.doc + "/" + info.page;
                        lastDocIndex = i;
                        break;
                    case 19:
                    case 20:
                    case 21:
                    case 22:
                        lastBoardIndex ++;
                        break;
                    case 23://白板清屏
                        clearBoardIndex = lastBoardIndex;
                        lastBoardIndex ++;
                        break;
                    // Changes none of the counters, like any event not listed.
                    case 264:
                        break;
                }
            }
        }
        // lastKey is empty when no page change precedes the target.
        ArrayList<MessageServer.MsgInfo> msgInfos =  docMap.get(lastKey);
        if(msgInfos!=null && msgInfos.size()>0){
            // When the latest document event is the last event of the whole list, the page list is
            // replayed in full.
            if (lastDocIndex >= documentList.size() - 1) {
                setSteps(lastKey,msgInfos);
                eventListener.onShow();
            }else{
                // nextInfo is the latest document event at or before the target, and page entries
                // up to its created_at are replayed; entries at 10, 15 and 40 s with that event at
                // 20 s give i = 2.
                MessageServer.MsgInfo nextInfo = documentList.get(lastDocIndex);
                if(msgInfos!=null&&msgInfos.size()>0){
                    int i=0;
                    for( i=0;i<msgInfos.size();i++ ){
                        if(msgInfos.get(i).created_at > nextInfo.created_at){
                            break;
                        }
                    }
                    setSteps(lastKey,msgInfos.subList(0,i));
                    eventListener.onShow();
                }
            }
        }else{
            // With no page before the target, a bare event 6 is replayed through setSteps. This
            // clears the buffered pages and the whiteboard, as any seek does before the whiteboard
            // replay below.
            msgInfos = new ArrayList<>();
            MessageServer.MsgInfo msgInfo = new MessageServer.MsgInfo();
            msgInfo.event = 6;
            msgInfos.add(msgInfo);
            setSteps("empty",msgInfos);
            eventListener.onShow();
        }
        //处理完成白板数据,可直接用
        if(boardList!=null&&boardList.size()>0&&(lastBoardIndex-clearBoardIndex)>0){
            // The replay includes clear events, and those empty boardInfos as they pass. It comes
            // after the document replay, whose setSteps empties boardInfos, and keeps its page.
            setWhiteBoardSteps("board",boardList.subList(0,lastBoardIndex));
            eventListener.onShow();
        }
        // Reset only on this path; the early returns above never set it.
        seeking = false;
    }

    /**
     * Replays a whiteboard batch after clearing the board, only for the key "board" and a
     * non-empty list. Event 19 entries switch the mode as they pass, so the mode ends as the last
     * switch in the batch left it; map and msgInfos are not touched.
     */
    public void setWhiteBoardSteps(String key, List<MessageServer.MsgInfo> steps) {
        if(!TextUtils.isEmpty(key)&&key.equals("board")){
            if(steps!=null&&steps.size()>0){
                boardInfos.clear();
                for (int i=0;i<steps.size();i++){
                    dealStep(steps.get(i),false);
                }
                invalidate();
            }
        }
    }
}
