/*
 * Holds an item's centre, base size, scale and rotation, and keeps five reused rectangles in step
 * with them: updateRects rebuilds the unturned helper box and places the four handle squares on
 * its corners, turned about the centre. Every change (setRotate, setScale, updatePos,
 * updateRotateAndScale) ends in updateRects, so the getters always hand out current rects. A
 * subclass sets the centre and base size, then calls updateRects; until then every rect is empty.
 * draw turns the canvas only for the content and box. The handles are drawn afterwards, because
 * their rects are already turned.
 */
package com.brivaza.gifmaker.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * The geometry of an item: its centre, base size, scale and rotation, and four handles on the
 * corners of its turned box (delete top-left, bring-to-top top-right, time bottom-left, rotate and
 * scale bottom-right). The handles show only with the help tool.
 */
public abstract class EditorItemImpl implements EditorItem {

    /**
     * Told the new scale and rotation after a gesture changes them.
     */
    public interface Telegramer {
        void emit(float scale, float rotate);
    }

    /**
     * Lower bound on the scale for both setScale and a drag; a drag that ends on the centre gives
     * newDist 0 and so a scale of 0.1, not 0.
     */
    static final float MIN_SCALE = 0.1f;

    /**
     * In pixels from dp. At density 2 the handle radius is 24 px, the padding 16 px and the box
     * stroke 4 px.
     */
    protected final float mHandleRadius;
    /**
     * Gap added on each side between the scaled content and the box; it does not grow with the
     * scale.
     */
    protected final float mPadding;
    protected float mCenterX;
    protected float mCenterY;
    protected float mBaseWidth;
    protected float mBaseHeight;
    /**
     * Factor on mBaseWidth and mBaseHeight; 1 draws the content at its base size.
     */
    protected float mScale = 1f;
    /**
     * Degrees, passed straight to Canvas.rotate, so positive values turn clockwise on screen.
     */
    protected float mRotate;
    protected boolean mDrawHelpTool;
    protected Telegramer mTelegramer;

    /**
     * The same objects are returned by the getters and refilled in place, so a caller holding one
     * sees later updates.
     */
    private final RectF mHelperBox = new RectF();
    private final RectF mDeleteRect = new RectF();
    private final RectF mRotateRect = new RectF();
    private final RectF mTopRect = new RectF();
    private final RectF mTimeRect = new RectF();
    private final Paint mBoxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected EditorItemImpl(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mHandleRadius = 12 * density;
        mPadding = 8 * density;
        mBoxPaint.setStyle(Paint.Style.STROKE);
        mBoxPaint.setStrokeWidth(2 * density);
        mBoxPaint.setColor(Color.WHITE);
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isDrawHelpTool() {
        return mDrawHelpTool;
    }

    @Override
    public void setDrawHelpTool(boolean drawHelpTool) {
        mDrawHelpTool = drawHelpTool;
    }

    @Override
    public boolean isLock() {
        return false;
    }

    @Override
    public float getRotate() {
        return mRotate;
    }

    @Override
    public void setRotate(float rotate) {
        mRotate = rotate;
        updateRects();
    }

    @Override
    public void setScale(float scale) {
        // setScale(0.05f) stores 0.1f.
        mScale = Math.max(MIN_SCALE, scale);
        updateRects();
    }

    @Override
    public void setTelegramer(Telegramer telegramer) {
        mTelegramer = telegramer;
    }

    @Override
    public RectF getHelperBox() {
        return mHelperBox;
    }

    @Override
    public RectF getDeleteRect() {
        return mDeleteRect;
    }

    @Override
    public RectF getRotateRect() {
        return mRotateRect;
    }

    @Override
    public RectF getTopRect() {
        return mTopRect;
    }

    @Override
    public RectF getTimeRect() {
        return mTimeRect;
    }

    @Override
    public void updatePos(float dx, float dy) {
        mCenterX += dx;
        mCenterY += dy;
        updateRects();
    }

    /**
     * A drag of the rotate handle from (oldx, oldy) to (x, y): the distance to the centre sets the
     * scale and the turn about the centre the rotation.
     */
    @Override
    public void updateRotateAndScale(float oldx, float oldy, float x, float y) {
        // Distances of the old and new touch from the centre; their ratio scales, e.g. 100 to 150
        // with scale 1 gives 1.5.
        double oldDist = Math.hypot(oldx - mCenterX, oldy - mCenterY);
        double newDist = Math.hypot(x - mCenterX, y - mCenterY);
        // A drag starting exactly on the centre has oldDist 0; the scale is then left alone rather
        // than divided by zero.
        if (oldDist > 0) mScale = Math.max(MIN_SCALE, (float) (mScale * newDist / oldDist));
        // Difference of the two angles about the centre. Moving from directly right of the centre
        // to directly below adds +90. Crossing the ±180 line can give -358 instead of +2, which
        // turns the item to the same place.
        double turn = Math.toDegrees(Math.atan2(y - mCenterY, x - mCenterX) - Math.atan2(oldy - mCenterY, oldx - mCenterX));
        mRotate += (float) turn;
        updateRects();
        // Only the drag path notifies the listener, after the rects are rebuilt; setScale and
        // setRotate stay silent.
        if (mTelegramer != null) mTelegramer.emit(mScale, mRotate);
    }

    protected void updateRects() {
        // Base 200x100 at scale 0.5 with 8 px padding gives halfW 58 and halfH 33.
        float halfW = mBaseWidth * mScale / 2 + mPadding;
        float halfH = mBaseHeight * mScale / 2 + mPadding;
        mHelperBox.set(mCenterX - halfW, mCenterY - halfH, mCenterX + halfW, mCenterY + halfH);
        // Corners are taken from the unturned box and then turned by place, so the handles follow
        // the rotation while mHelperBox itself stays axis-aligned.
        place(mDeleteRect, mHelperBox.left, mHelperBox.top);
        place(mTopRect, mHelperBox.right, mHelperBox.top);
        place(mTimeRect, mHelperBox.left, mHelperBox.bottom);
        place(mRotateRect, mHelperBox.right, mHelperBox.bottom);
    }

    /**
     * Rotates (x, y) about the centre by mRotate. At 90 degrees the point (cx+10, cy) maps to (cx,
     * cy+10).
     */
    private PointF turned(float x, float y) {
        double rad = Math.toRadians(mRotate);
        float dx = x - mCenterX, dy = y - mCenterY;
        return new PointF((float) (mCenterX + dx * Math.cos(rad) - dy * Math.sin(rad)),
                (float) (mCenterY + dx * Math.sin(rad) + dy * Math.cos(rad)));
    }

    private void place(RectF handle, float x, float y) {
        PointF p = turned(x, y);
        // Square of side 2 × mHandleRadius centred on the turned corner; these squares are what
        // the getters hand out.
        handle.set(p.x - mHandleRadius, p.y - mHandleRadius, p.x + mHandleRadius, p.y + mHandleRadius);
    }

    /**
     * Draws the content turned about the centre, then the box and handles when the help tool is on.
     */
    @Override
    public void draw(Canvas canvas) {
        // save/restore limits the rotation to the content and the box.
        canvas.save();
        canvas.rotate(mRotate, mCenterX, mCenterY);
        // The helper box minus the padding, i.e. the base size times the scale, centred on the
        // centre.
        drawContent(canvas, new RectF(mHelperBox.left + mPadding, mHelperBox.top + mPadding,
                mHelperBox.right - mPadding, mHelperBox.bottom - mPadding));
        if (mDrawHelpTool) canvas.drawRect(mHelperBox, mBoxPaint);
        canvas.restore();
        // Drawn after restore because the handle rects are already turned; drawing them inside the
        // rotation would turn them twice.
        if (mDrawHelpTool) {
            drawHandle(canvas, mDeleteRect, Color.rgb(229, 57, 53));
            drawHandle(canvas, mTopRect, Color.rgb(67, 160, 71));
            drawHandle(canvas, mTimeRect, Color.rgb(158, 158, 158));
            drawHandle(canvas, mRotateRect, Color.rgb(30, 136, 229));
        }
    }

    private void drawHandle(Canvas canvas, RectF rect, int color) {
        mHandlePaint.setColor(color);
        canvas.drawCircle(rect.centerX(), rect.centerY(), mHandleRadius, mHandlePaint);
    }

    /**
     * Subclasses draw into dst in unturned coordinates; the canvas has already been rotated about
     * the centre.
     */
    protected abstract void drawContent(Canvas canvas, RectF dst);
}
