/*
 * Shows a list of color items as a RecyclerView grid, one colored view per item, with a check
 * image shown only on the selected item. A tap clears the flag on every item, marks the tapped
 * one, reports its position and color to the listener, and then redraws all rows. The list is kept
 * by reference, so the selection state lives in the caller's item objects.
 */
package com.brivaza.qrcode.features.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.view.ColorView;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorPickerHolder> {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    /**
     * Held as passed in, so the selection flags written by the click handler change the caller's
     * objects.
     */
    private List<ColorPickerItem> mColorPickerItems;
    /**
     * setOnItemClickListener must be called before the first tap, because the click handler calls
     * this field directly.
     */
    private OnItemClickListener mOnItemClickListener;

    public ColorPickerAdapter(List<ColorPickerItem> colorPickerItems, Context activity) {
        mColorPickerItems = colorPickerItems;
        mContext = activity;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ColorPickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ColorPickerHolder(mLayoutInflater.inflate(R.layout.item_dialog_color_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorPickerHolder holder, final int position) {
        final ColorPickerItem colorPickerItem = mColorPickerItems.get(position);
        // Rows are recycled, so both branches are needed; without the else, a reused row would
        // keep the previous item's check mark.
        if (colorPickerItem.isSelected) {
            holder.mImgItemDialogColorPicker.setVisibility(View.VISIBLE);
        } else {
            holder.mImgItemDialogColorPicker.setVisibility(View.GONE);
        }
        holder.mViewItemDialogColorPicker.setBackgroundColor(colorPickerItem.color);
        holder.mViewItemDialogColorPicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first keeps the selection to a single item.
                for (ColorPickerItem colorPickerItem : mColorPickerItems) {
                    colorPickerItem.isSelected = false;
                }
                colorPickerItem.isSelected = true;
                mOnItemClickListener.onClick(position, colorPickerItem.color);
                // A full refresh is needed because the row that was selected before, which may be
                // anywhere in the list, must lose its check mark.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mColorPickerItems.size();
    }

    public class ColorPickerHolder extends RecyclerView.ViewHolder {
        private ColorView mViewItemDialogColorPicker;
        private ImageView mImgItemDialogColorPicker;

        public ColorPickerHolder(View itemView) {
            super(itemView);
            mViewItemDialogColorPicker = itemView.findViewById(R.id.view_item_dialog_color_picker);
            mImgItemDialogColorPicker = itemView.findViewById(R.id.img_item_dialog_color_picker);
        }
    }

    /**
     * Fields default to false and 0 until the creator sets them.
     */
    public static class ColorPickerItem {
        public boolean isSelected;
        public int color;
    }

    public interface OnItemClickListener {
        void onClick(int position, int color);
    }
}
