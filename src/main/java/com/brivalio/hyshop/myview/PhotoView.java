/*
 * Keeps the shown transform in playmatrix and rebuilds it from a snapshot on every move instead of
 * adding up deltas. onGlobalLayout records the view size and fits the image centred. ACTION_DOWN
 * copies the current image matrix into startmatrix and stores the screen bounds of the image in
 * the start fields. Each ACTION_MOVE copies startmatrix back into playmatrix, applies either the
 * clamped finger offset or the clamped pinch ratio, and sets the result on the view. mode records
 * which gesture began last, and the finger events set it back to 0.
 */
package com.brivalio.hyshop.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * ImageView that pans with one finger and zooms with two about the view centre. onTouchEvent needs
 * drawable, which is set in onGlobalLayout.
 */
@SuppressLint({ "ClickableViewAccessibility", "FloatMath" })
public class PhotoView extends ImageView implements ViewTreeObserver.OnGlobalLayoutListener{

    // Reusable rectangle. It is filled with the intrinsic image bounds and then mapped through a
    // matrix to find where the image sits in view pixels.
    private final RectF mDisplayRect = new RectF();
    private Drawable drawable;
    // View size in pixels, refreshed on each layout. All edge and size checks in onTouchEvent
    // compare against these.
    private float viewWidth;
    private float viewHeight;
    // Finger position at ACTION_DOWN. The vertical branch can move it so that later offsets count
    // from a new origin.
    PointF startp = new PointF();
    // startmatrix is the snapshot taken at touch start, currentMatrix is a scratch copy of what is
    // on screen, and playmatrix is the matrix that is built and applied.
    Matrix startmatrix = new Matrix();
    Matrix currentMatrix = new Matrix();
    Matrix playmatrix = new Matrix();
    // 0 means no gesture, onePoint a drag and twoPoint a pinch.
    int mode=0;
    // Assigned once and only compared with mode, so these act as constants.
    private static int onePoint = 1;
    private static int twoPoint = 2;
    // Image bounds in view pixels at ACTION_DOWN. They give the offset that puts an edge exactly
    // on the view edge.
    private float startright;
    private float startleft;
    private float starttop;
    private float startbottom;
    // Finger offset for the current move, set back to 0 after each use.
    private float yy;
    private float yx;
    private float distance;
    RectF currentRect;
    // Scale of the current pinch relative to its start, capped at 2.
    private float beishu;
    private float movedistance;
    // Zoom pivot, set to the view centre at each ACTION_POINTER_DOWN.
    private PointF cententp;
    private ViewTreeObserver observer;

    public PhotoView(Context context) {
        super(context);
        // Each constructor registers for layout callbacks. That is what sets drawable and the
        // first fit.
        observer = this.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);

    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        observer = this.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);
    }

    public PhotoView(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
        observer = this.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(this);
    }


    @SuppressLint("FloatMath")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getCurrent returns the drawable actually drawn for stateful drawables and the drawable
        // itself otherwise. Its intrinsic size is the unscaled image size in the calculations
        // below.
        Drawable currentDrawable = drawable.getCurrent();
        float currentheight = currentDrawable.getIntrinsicHeight();
        float currentwidth = currentDrawable.getIntrinsicWidth();

        // Masking removes the pointer index bits, so a second finger going down or up matches
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
        switch (event.getAction()&MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = onePoint;
                startp.set(event.getX(), event.getY());
                // Records the matrix and image bounds at touch start. Each move is then applied to
                // this snapshot with the total finger offset.
                startmatrix.set(this.getImageMatrix());
                mDisplayRect.set(0, 0, currentwidth, currentheight);
                // Example: a 1000x500 image under a matrix that scales by 0.5 and moves 125 px
                // down maps to left 0, top 125, right 500 and bottom 375.
                startmatrix.mapRect(mDisplayRect);
                starttop = mDisplayRect.top;
                startleft = mDisplayRect.left;
                startright = mDisplayRect.right;
                startbottom = mDisplayRect.bottom;

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                mode = twoPoint;
                // Finger spacing at pinch start. Later moves scale by the ratio to it, so fingers
                // going from 100 px to 150 px apart give 1.5.
                float disx = event.getX(1) - event.getX();
                // getX() with no index is pointer 0, so this is the spacing between the first two
                // fingers.
                float disy = event.getY(1) - event.getY();
                // The zoom pivot is the view centre, not the point between the fingers.
                cententp = new PointF(viewWidth/2, viewHeight/2);
                distance = FloatMath.sqrt(disx * disx + disy * disy);
                setImageMatrix(playmatrix);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == onePoint) {
                    // Offset since ACTION_DOWN, not since the last event, because playmatrix is
                    // rebuilt from startmatrix every time.
                    yx = event.getX() - startp.x;
                    yy = event.getY() - startp.y;
                    playmatrix.set(startmatrix);                 //采用静态的矩阵进行拖动的计算防止中间值叠加导致误差


                    // Bounds as currently shown, after the previous move.
                    currentMatrix.set(this.getImageMatrix());
                    mDisplayRect.set(0, 0, currentwidth, currentheight);
                    currentMatrix.mapRect(mDisplayRect);


                    // An image no wider than the view cannot move sideways. Once an edge is
                    // reached, the offset is reset so that edge sits on the view edge from the
                    // start position: startleft -50 gives yx 50 and a left edge at 0.
                    if (viewWidth >= mDisplayRect.width()) {
                        yx = 0;
                    } else {
                        // These checks use the bounds shown after the previous move, while the
                        // offset is applied to the start snapshot. An edge reached on one move
                        // therefore pins the image on the next.
                        if (mDisplayRect.left >= 0) {
                            yx = -startleft;
                        } else if (mDisplayRect.right <= viewWidth) {
                            // For example, startright 900 in a 720 px view gives yx -180, which
                            // puts the right edge at 720.
                            yx = -startright + viewWidth;
                        }
                    }

                    if (viewHeight >= mDisplayRect.height()) {
                        yy = 0;
                    } else {
                        if (mDisplayRect.top == 0) {      //防止图片并没有实际移动但是yy项叠加继续发生平移的bug
                            // Shifts the recorded start y. For example, with yy 30 and starttop
                            // -50, startp.y becomes -20 and yy becomes the finger y plus 20.
                            startp.y = yy + starttop;
                            yy = event.getY() - startp.y;

                        } else if (mDisplayRect.top >= 0) {
                            // The top edge has come down into the view. The offset -starttop
                            // brings it back to 0 from the start position.
                            yy = -starttop;
                        } else if (viewHeight >= mDisplayRect.bottom) {
                            // Aligns the bottom edge with the view bottom in the same way as the
                            // right edge.
                            yy = -startbottom + viewHeight;
                        }
                    }

                    System.out.println("viewHeight >= mDisplayRect.bottom:"+(viewHeight >= mDisplayRect.bottom));
                    System.out.println("viewHeight:" + viewHeight);
                    System.out.println("startbottom:"+startbottom);
                    System.out.println("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx" + yx);
                    System.out.println("yyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy" + yy);
                    // postTranslate acts after the snapshot's own transform, so the offset moves
                    // the image in screen pixels whatever its scale.
                    playmatrix.postTranslate(yx, yy);
                    // Cleared so no offset carries into the next event.
                    yx = 0.0f;
                    yy = 0.0f;
                } else if (mode == twoPoint){

                    // Pinch is ignored when the fingers started 10 px or less apart, which keeps
                    // the ratio away from division by a near-zero distance.
                    if (distance > 10) {
                        // Reuses the locals declared in the ACTION_POINTER_DOWN case. They share
                        // the switch block's scope, and Java requires them to be assigned here
                        // before they are read.
                        disx = event.getX(1) - event.getX();
                        disy = event.getY(1) - event.getY();
                        movedistance = FloatMath.sqrt(disx * disx + disy * disy);
                        // Caps growth at 2x: going from 200 px apart to 500 px gives 2.5, clamped
                        // to 2.
                        beishu = (movedistance / distance) > 2? 2: (movedistance / distance);
                        beishu = beishu < -2? -2: beishu;
                        // Zooms only when the image's intrinsic height or width reaches the
                        // view's. Scaling the start snapshot keeps the factor relative to the
                        // pinch start instead of compounding it.
                        if(currentheight >= this.viewHeight || currentwidth >= this.viewWidth){
                            playmatrix.set(startmatrix);
                            // Scaling about the view centre keeps that point fixed. A factor of
                            // 0.5 on a 500 px wide image centred in a 500 px view gives a 250 px
                            // image from 125 to 375.
                            playmatrix.postScale(beishu,beishu, cententp.x,cententp.y);
                        }
                    }
                }
                // Runs on every move, including moves in mode 0 and pinches that were skipped,
                // which just re-apply the last playmatrix.
                setImageMatrix(playmatrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, so the remaining finger does nothing until
                // a new ACTION_DOWN.
                mode=0;
                setImageMatrix(playmatrix);
                break;

            default:
                break;
        }
        // Returning true on every event, including ACTION_DOWN, keeps the rest of the gesture
        // coming to this view.
        return true;
    }



    @Override
    public void onGlobalLayout() {
        System.out.println("调用了onGlobalLayout()");


        // The drawable is captured on the first layout and reused afterwards.
        if(drawable == null){
            drawable = this.getDrawable();
        }
        // 布局里还没有设置图片
        if(drawable == null){
            return;
        }

        // Width and height are read here because they are 0 before the first layout.
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();
        float drawableHeight = drawable.getIntrinsicHeight();
        float drawableWidth = drawable.getIntrinsicWidth();
        RectF mTempSrc = new RectF(0, 0, drawableWidth, drawableHeight);
        RectF mTempDst = new RectF(0, 0, this.viewWidth, this.viewHeight);
        // Fits the whole image centred with its aspect kept, so a 1000x500 image in a 500x500 view
        // becomes 500x250, shifted 125 px down. This runs on every layout pass and replaces any
        // pan or zoom.
        playmatrix.setRectToRect(mTempSrc, mTempDst, Matrix.ScaleToFit.CENTER);

        setImageMatrix(playmatrix);

    }

}
