package com.brivaza.gifmaker.sticker;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * One item on a StickerView: where it is, how it is turned and scaled, and its handles.
 */
public interface EditorItem {

    /**
     * 0 for a picture sticker.
     */
    int getType();

    boolean isDrawHelpTool();

    void setDrawHelpTool(boolean drawHelpTool);

    boolean isLock();

    /**
     * The unturned box around the item; getRotate() turns it about its centre.
     */
    RectF getHelperBox();

    float getRotate();

    void setRotate(float rotate);

    void setScale(float scale);

    RectF getDeleteRect();

    RectF getRotateRect();

    RectF getTopRect();

    RectF getTimeRect();

    void updatePos(float dx, float dy);

    void updateRotateAndScale(float oldx, float oldy, float x, float y);

    void setTelegramer(EditorItemImpl.Telegramer telegramer);

    void draw(Canvas canvas);
}
