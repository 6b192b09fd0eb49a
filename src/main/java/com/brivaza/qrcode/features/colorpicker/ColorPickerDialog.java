/*
 * Lets the user pick a color either from a grid of preset colors or from a custom selector,
 * switching panels with the preset and custom buttons. Both sources write the color into
 * mCurrentColor and set chooseColor. Save passes that color and the stored request code to the
 * callback only when a choice was made, then closes; cancel only closes. Each time the custom
 * panel opens it starts from the current color and shows it as a six-digit hex label.
 * setColorPickerCallback must be called before a save that follows a choice.
 */
package com.brivaza.qrcode.features.colorpicker;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialog extends BaseDialog implements View.OnClickListener{
    /**
     * Twenty ARGB presets, all with an alpha byte of FF; the five-column grid lays them out in
     * four rows.
     */
    public static final int[] MATERIAL_COLORS = {
            0xFFFFFFFF, 0xFF000000, 0xFFF05B9D, 0xFFDEAC8B,
            0xFF444693, 0xFF426AB2, 0xFFF25B6C, 0xFFF57921,
            0xFF81752D, 0xFF8552A1, 0xFF867892, 0xFFEF4136,
            0xFFAD6767, 0xFFAA373E, 0xFF1E953F, 0xFF65C295,
            0xFFD9D6C3, 0xFFC37E00, 0xFFFFD401, 0xFF8F4B38
    };

    private TextView mTvDialogColorPickerTitle;
    private RelativeLayout mRlDialogColorPickerList;
    private RecyclerView mRecyclerDialogColorPicker;
    private TextView mTvDialogColorPickerCustom;
    private RelativeLayout mRlDialogColorPickerCustom;
    private TextView mTvDialogColorPicker;
    private ColorPickerViewNew mSelectorDialogColorPicker;
    private TextView mTvDialogColorPickerPreset;
    private ImageView mImgDialogColorPickerCancel;
    private ImageView mImgDialogColorPickerSave;
    /**
     * Stays -1 until setColorPickerCallback runs, and is passed back unchanged in onColorSelected.
     */
    private int mRequestCode = -1;
    /**
     * Seeds the custom selector when nothing has been chosen, but it is reported only after
     * chooseColor becomes true.
     */
    private int mCurrentColor = 0xFFFF0000;
    private ColorPickerCallback mColorPickerCallback;
    /**
     * Becomes true on a preset tap or a selector change; save checks it before calling the
     * callback.
     */
    private boolean chooseColor;

    public ColorPickerDialog(Context context) {
        super(context);
    }

    public interface ColorPickerCallback {
        void onColorSelected(int requestCode, int color);
    }

    @Override
    protected void initView() {
        mTvDialogColorPickerTitle = findViewById(R.id.tv_dialog_color_picker_title);
        mRlDialogColorPickerList = findViewById(R.id.rl_dialog_color_picker_list);
        mRecyclerDialogColorPicker = findViewById(R.id.recycler_dialog_color_picker);
        mTvDialogColorPickerCustom = findViewById(R.id.tv_dialog_color_picker_custom);
        mRlDialogColorPickerCustom = findViewById(R.id.rl_dialog_color_picker_custom);
        mSelectorDialogColorPicker = findViewById(R.id.selector_dialog_color_picker);
        mTvDialogColorPickerPreset = findViewById(R.id.tv_dialog_color_picker_preset);
        mTvDialogColorPicker = findViewById(R.id.tv_dialog_color_picker);
        mImgDialogColorPickerCancel = findViewById(R.id.img_dialog_color_picker_cancel);
        mImgDialogColorPickerSave = findViewById(R.id.img_dialog_color_picker_save);

        mTvDialogColorPickerCustom.setOnClickListener(this);
        mTvDialogColorPickerPreset.setOnClickListener(this);
        mImgDialogColorPickerCancel.setOnClickListener(this);
        mImgDialogColorPickerSave.setOnClickListener(this);

        mSelectorDialogColorPicker.setOnColorChangedListener(new ColorPickerViewNew.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Every selector change counts as a choice and refreshes the hex label.
                chooseColor = true;
                mCurrentColor = color;
                // Example: 0xFFFF0000 is a negative int, which %X prints as eight unsigned digits,
                // "FFFF0000"; substring(2) then gives "FF0000".
                String codeHexCode = String.format("%06X", mCurrentColor);
                // drop the alpha byte
                String hexCode = codeHexCode.substring(2, codeHexCode.length());
                mTvDialogColorPicker.setText("#" + hexCode);
            }
        });
    }

    @Override
    protected void initData() {
        // One item per preset, none selected, so no check mark shows until the user taps a color.
        final List<ColorPickerAdapter.ColorPickerItem> colorPickerItems = new ArrayList<>();
        for (int c : MATERIAL_COLORS) {
            ColorPickerAdapter.ColorPickerItem colorPickerItem = new ColorPickerAdapter.ColorPickerItem();
            colorPickerItem.color =c;
            colorPickerItems.add(colorPickerItem);
        }
        ColorPickerAdapter colorPickerAdapter = new ColorPickerAdapter(colorPickerItems,mContext);
        mRecyclerDialogColorPicker.setLayoutManager(new GridLayoutManager(mContext,5));
        mRecyclerDialogColorPicker.setAdapter(colorPickerAdapter);
        colorPickerAdapter.setOnItemClickListener(new ColorPickerAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, int color) {
                // A preset tap only records the color; the dialog stays open until save or cancel.
                chooseColor = true;
                mCurrentColor = color;
            }
        });
    }

    @Override
    protected int getRootView() {
        return R.layout.dialog_color_picker;
    }

    @Override
    protected boolean isLocationBottom() {
        return false;
    }

    /**
     * The request code is stored and returned with the color, so one callback can tell its uses
     * apart.
     */
    public void setColorPickerCallback(int requestCode,ColorPickerCallback colorPickerCallback){
        mRequestCode = requestCode;
        mColorPickerCallback = colorPickerCallback;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_dialog_color_picker_preset:
                //选择预设颜色
                mTvDialogColorPickerTitle.setText("选择颜色");
                // Preset mode hides the custom panel and shows the grid.
                mRlDialogColorPickerCustom.setVisibility(View.GONE);
                mRlDialogColorPickerList.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_dialog_color_picker_custom:
                //自定义颜色
                mTvDialogColorPickerTitle.setText("自定义颜色");
                mRlDialogColorPickerCustom.setVisibility(View.VISIBLE);
                mRlDialogColorPickerList.setVisibility(View.GONE);
                // Starts the selector from the current color, so a preset chosen just before
                // carries over into the custom panel.
                mSelectorDialogColorPicker.setColor(mCurrentColor);
                String codeHexCode = String.format("%06X", mCurrentColor);
                // drop the alpha byte
                String hexCode = codeHexCode.substring(2, codeHexCode.length());
                mTvDialogColorPicker.setText("#"+hexCode);
                break;
            case R.id.img_dialog_color_picker_save:
                //保存
                if(chooseColor){
                    mColorPickerCallback.onColorSelected(mRequestCode,mCurrentColor);
                }
                // The dialog closes in both cases, after the callback when there is one.
                dismiss();
                break;
            case R.id.img_dialog_color_picker_cancel:
                //取消
                dismiss();
                break;
        }
    }
}
