/*
 * Keeps an ordered list of sticker items and draws them over the view; the end of the list is the
 * top. Touch events let the user select, move, rotate and scale, delete, raise or time-tag a
 * sticker. ACTION_DOWN hit-tests from the top item down and records the result in currentStatus
 * and currentItem. ACTION_MOVE acts on that state, and ACTION_UP or ACTION_CANCEL resets it and
 * may report a tap. In preview mode touches are ignored and each item is drawn at currentPosition.
 * getMixStickerBitmap and generateFrame render the same list into a new view-sized bitmap for
 * export.
 */
package com.brivaza.gifmaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class StickerView extends View {
    /**
     * Values for currentStatus. Only STATUS_MOVE and STATUS_ROTATE make ACTION_MOVE change the
     * item; any other status lets moves pass without effect.
     */
    private static int STATUS_IDLE = 0;
    private static int STATUS_MOVE = 1;
    private static int STATUS_DELETE = 2;
    private static int STATUS_ROTATE = 3;
    private static int STATUS_TOP = 4;
    private static int STATUS_TIME = 5;

    private Context mContext;

    /**
     * Set on ACTION_DOWN by whichever hit region matched, read on ACTION_MOVE, and reset to
     * STATUS_IDLE on release or cancel.
     */
    private int currentStatus;

    /**
     * When true, onDraw draws each item at currentPosition and onTouchEvent returns false at once.
     */
    private boolean isPreviewMode;

    /**
     * oldx and oldy hold the last handled pointer position and are overwritten after each move, so
     * every update gets only the step since the previous event.
     */
    private float oldx;

    private float oldy;

    /**
     * downx and downy keep the press point, so release can tell a tap from a drag.
     */
    private float downx;

    private float downy;

    /**
     * The selected item, whose handles are shown; it is null after a delete.
     */
    private EditorItem currentItem;

    /**
     * List order is draw order, and hit-testing walks it in reverse, so the last element is both
     * painted on top and touched first.
     */
    private List<EditorItem> bank = new ArrayList<>();

    private OnItemClick mOnItemClick;
    /**
     * Timeline position passed to each item's draw while in preview mode.
     */
    private long currentPosition;

    /**
     * Reused for every content hit test, so no Point is allocated per touch.
     */
    private Point mPoint = new Point(0, 0);

    public void setOnItemClick(OnItemClick listener) {
        mOnItemClick = listener;
    }

    public interface OnItemClick {

        void onClick(EditorItem item);

        void onTimeClick(EditorItem item);

        void onItemDelete();
    }

    /**
     * Returns the live list, not a copy, so callers' changes show at the next redraw.
     */
    public List<EditorItem> getBank() {
        return bank;
    }

    public StickerView(Context context) {
        super(context);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mContext = context;
    }

    /**
     * Invalidates so a preview redraws at the new position straight away.
     */
    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
        invalidate();
    }

    /**
     * Appends the new sticker on top, makes it the only item showing handles, and reports it
     * through onClick.
     */
    public EditorItem addImageSticker(Bitmap bmp) {
        EditorItem item = new ImageStickerItem(getContext());
        ((ImageStickerItem) item).init(bmp, this);
        if (currentItem != null)
            currentItem.setDrawHelpTool(false);
        bank.add(item);
        currentItem = item;
        invalidate();

        if (mOnItemClick != null && currentItem != null)
            mOnItemClick.onClick(currentItem);
        return item;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Turns on anti-aliasing and bitmap filtering for everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        if (isPreviewMode) {
            for (EditorItem item : bank) {
                // Only items whose type is 0 are drawn, cast to ImageStickerItem; items of any
                // other type are skipped.
                if (item.getType() == 0) {
                    ((ImageStickerItem) item).draw(canvas, currentPosition);
                }
            }
        } else {
            for (EditorItem item : bank) {
                if (item.getType() == 0) {
                    ((ImageStickerItem) item).draw(canvas);
                }
            }
        }
    }

    /**
     * Flattens every type-0 item into one view-sized ARGB bitmap without a time position. It first
     * hides the selected item's handles so they stay out of the image; they remain hidden until an
     * item is selected again.
     */
    public Bitmap getMixStickerBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (currentItem != null)
            currentItem.setDrawHelpTool(false);

        for (EditorItem item : bank) {
            if (item.getType() == 0) {
                ((ImageStickerItem) item).draw(canvas);
            }
        }
        canvas.save();
        return bitmap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves preview touches to other views.
        if (isPreviewMode)
            return false;

        boolean result = super.onTouchEvent(event);

        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();

        // ACTION_MASK drops the pointer index, and only the first pointer's coordinates are read.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                downx = x;
                downy = y;
                if (currentItem == null) {
                    isEnableClick = false;
                }
                // Walks from the top item down, and within each item tests delete, rotate, top,
                // time and then the body, in that order. The first match ends the loop.
                for (int i = bank.size() - 1; i >= 0; i--) {
                    EditorItem item = bank.get(i);

                    // Removes the item outright and clears the selection; the status ends as
                    // STATUS_IDLE, so the rest of the gesture moves nothing.
                    if (item.getDeleteRect().contains(x, y)) {
                        currentStatus = STATUS_DELETE;
                        result = true;
                        bank.remove(i);
                        currentStatus = STATUS_IDLE;
                        currentItem = null;
                        if (mOnItemClick != null) {
                            mOnItemClick.onItemDelete();
                        }
                        break;
                    }
                    // Starts a rotate-and-scale drag from the press point.
                    if (item.getRotateRect().contains(x, y)) {
                        if (currentItem != null) {
                            currentItem.setDrawHelpTool(false);
                        }
                        currentItem = item;
                        currentItem.setDrawHelpTool(true);
                        currentStatus = STATUS_ROTATE;
                        oldx = x;
                        oldy = y;
                        result = true;
                        break;
                    }
                    if (item.getTopRect().contains(x, y)) {
                        if (currentItem != null) {
                            currentItem.setDrawHelpTool(false);
                        }
                        currentItem = item;
                        currentItem.setDrawHelpTool(true);
                        currentStatus = STATUS_TOP;
                        // Moving the item to the end of the list brings it to the front for both
                        // drawing and hit-testing; the others keep their order.
                        if (bank != null && bank.size() > 1) {
                            if (currentItem != null) {
                                bank.remove(currentItem);
                                bank.add(currentItem);
                            }
                        }
                        result = true;
                        break;
                    }
                    // Selects the item and reports onTimeClick; STATUS_TIME makes the following
                    // moves do nothing.
                    if (item.getTimeRect().contains(x, y)) {
                        if (currentItem != null) {
                            currentItem.setDrawHelpTool(false);
                        }
                        currentItem = item;
                        currentItem.setDrawHelpTool(true);
                        currentStatus = STATUS_TIME;
                        result = true;
                        if (mOnItemClick != null) {
                            mOnItemClick.onTimeClick(currentItem);
                        }
                        break;
                    }
                    boolean inItem = detectInItemContent(item, x, y);
                    // A tap on the body counts as a click at release only if the item already
                    // showed its handles before this press. The press itself always reports
                    // onClick, so a tap on an already selected item reports onClick on press and
                    // again on release.
                    if (inItem) {
                        //是否可以显示删除和旋转键
                        if (currentItem != null && currentItem.isDrawHelpTool()
                                && item.isDrawHelpTool())
                            isEnableClick = true;
                        else
                            isEnableClick = false;
                        if (currentItem != null) {
                            currentItem.setDrawHelpTool(false);
                        }
                        currentItem = item;
                        currentItem.setDrawHelpTool(true);
                        oldx = x;
                        oldy = y;
                        currentStatus = STATUS_MOVE;
                        result = true;

                        if(mOnItemClick != null && currentItem != null) {
                            mOnItemClick.onClick(currentItem);
                        }
                            break;
                    }
                }
                // A press that hits nothing hides the current item's handles while idle, and its
                // release reports no click. currentItem itself stays set.
                if (!result) {
                    isEnableClick = false;
                    //点击后，无任何操作状态
                    if (currentItem != null && currentStatus == STATUS_IDLE) {
                        currentItem.setDrawHelpTool(false);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Locked items ignore drags; result stays whatever the superclass returned.
                if (currentItem != null && currentItem.isLock()) {
                    Log.d("StickerView","lock");
                    break;
                }
                result = true;
                if (currentStatus == STATUS_MOVE) {
                    // Incremental step: with oldx at 100 and x at 112, dx is 12, and oldx becomes
                    // 112 for the next event.
                    float dx = x - oldx;
                    float dy = y - oldy;
                    if (currentItem != null) {
                        currentItem.updatePos(dx, dy);
                    }
                    oldx = x;
                    oldy = y;
                    break;
                } else if (currentStatus == STATUS_ROTATE) {
                    if (currentItem != null) {
                        // The item works out rotation and scale from the previous and current
                        // pointer positions.
                        currentItem.updateRotateAndScale(oldx, oldy, x, y);
                    }
                    oldx = x;
                    oldy = y;
                    break;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                currentStatus = STATUS_IDLE;
                // A tap means less than 10 px of travel on both axes. A press at (50,50) released
                // at (58,41) moves 8 and 9, so onClick fires.
                if (Math.abs(x - downx) < 10 && Math.abs(y - downy) < 10 && isEnableClick && currentItem != null) {
                    if (mOnItemClick != null) {
                        mOnItemClick.onClick(currentItem);
                    }
                }
                break;
        }

        // Redraws after every event that reaches this point, even ones that changed nothing.
        invalidate();

        return result;
    }

    /**
     * Set during ACTION_DOWN and read at release to decide whether the gesture was a click.
     */
    boolean isEnableClick = false;

    /**
     * Rotates the touch point by the item's negative rotation around its helper box centre,
     * putting it in the box's unrotated frame. A plain rectangle test then matches the rotated
     * sticker. Coordinates are truncated to int first.
     */
    private boolean detectInItemContent(EditorItem item, float x, float y) {
        mPoint.set((int)x,(int)y);
        RectUtil.rotatePoint(mPoint, item.getHelperBox().centerX(), item.getHelperBox().centerY(), -item.getRotate());
        return item.getHelperBox().contains(mPoint.x, mPoint.y);
    }

    /**
     * Returns null when there are no items; otherwise draws each type-0 item at the given
     * position. Unlike getMixStickerBitmap, it sets no draw filter.
     */
    public Bitmap generateFrame(long position) {
        if (bank == null || bank.size() == 0)
            return null;

        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        for (EditorItem item : bank) {
            if (item.getType() == 0) {
                ((ImageStickerItem) item).draw(canvas, position);
            }
        }
        canvas.save();

        return bitmap;
    }

    /**
     * Removes every item and redraws; currentItem is left as it was.
     */
    public void clear() {
        bank.clear();
        invalidate();
    }

    /**
     * Does not invalidate; the new mode shows on the next draw.
     */
    public void setPreviewMode(boolean previewMode) {
        isPreviewMode = previewMode;
    }

}
