/*
 * Popup window used as a dropdown. It inflates a layout holding a vertically scrolling
 * RecyclerView, and callers supply the size and the adapter. The type parameter only fixes the
 * adapter's view holder type.
 */
package com.brivaza.qrcode.dialogs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;

public class CustomSpinner<T extends RecyclerView.ViewHolder> extends PopupWindow {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private RecyclerView mRecyclerSpinnnerType;


    public CustomSpinner(Context context) {
        super(context);
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A non-null background, together with the outside-touchable and focusable settings below,
        // lets a touch outside the popup or the back key close it.
        setBackgroundDrawable(new BitmapDrawable());
        // Inflated with a null parent, so the root layout's own layout_ size attributes are
        // ignored and the size is set through setWidthAndHeight.
        View rootView=mLayoutInflater.inflate(R.layout.spinner_type,null,false);
        this.mRecyclerSpinnnerType=rootView.findViewById(R.id.recycler_spinnner_type);
        setContentView(rootView);
        mRecyclerSpinnnerType.setLayoutManager(new LinearLayoutManager(mContext));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Accepts pixel values or the LayoutParams constants such as MATCH_PARENT and WRAP_CONTENT.
     */
    public void setWidthAndHeight(int width,int height){
        setWidth(width);
        setHeight(height);
    }

    /**
     * The list uses the vertical LinearLayoutManager set in the constructor.
     */
    public void setAdapter(RecyclerView.Adapter<T> adapter){
        mRecyclerSpinnnerType.setAdapter(adapter);
    }
}
