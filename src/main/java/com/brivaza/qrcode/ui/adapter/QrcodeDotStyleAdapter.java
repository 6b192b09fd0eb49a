/*
 * Lists the images in the qrcodedots asset folder as tappable dot styles and passes the chosen
 * image as a Bitmap to a listener, with the first item meaning no image. Each bind loads the
 * bitmap through BitmapUtils using the listed file name. The same bitmap shown in the row is the
 * one handed out when the row is tapped.
 */
package com.brivaza.qrcode.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.utils.BitmapUtils;

import java.io.IOException;

public class QrcodeDotStyleAdapter extends RecyclerView.Adapter<QrcodeDotStyleAdapter.QrcodeDotStyleHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * File names in the order the asset listing returned them. The array stays null if the listing
     * throws, giving zero items.
     */
    private String[] mQrcodedots;
    private OnItemClickListener mOnItemClickListener;

    public QrcodeDotStyleAdapter(Context context) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            mQrcodedots = mContext.getAssets().list("qrcodedots");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public QrcodeDotStyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QrcodeDotStyleHolder(mLayoutInflater.inflate(R.layout.item_qrcode_dot_style, parent, false));
    }

    @Override
    public void onBindViewHolder(QrcodeDotStyleHolder holder, final int position) {
        // Loaded on every bind from the folder path plus the name listed at this position. Being
        // final lets the click handler return the exact bitmap that is displayed.
        final Bitmap assetImage = BitmapUtils.getAssetBitmap(mContext, "qrcodedots/" + mQrcodedots[position]);
        holder.mImgItemQrcodeDotStyle.setImageBitmap(assetImage);
        // The listener is called without a null check, so it must be set before any row is tapped.
        holder.mImgItemQrcodeDotStyle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first entry stands for no dot image
                if (position == 0) {
                    mOnItemClickListener.onClick(null);
                } else {
                    mOnItemClickListener.onClick(assetImage);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mQrcodedots == null ? 0 : mQrcodedots.length;
    }

    public class QrcodeDotStyleHolder extends RecyclerView.ViewHolder {

        private ImageView mImgItemQrcodeDotStyle;

        public QrcodeDotStyleHolder(View itemView) {
            super(itemView);
            mImgItemQrcodeDotStyle = (ImageView) itemView.findViewById(R.id.img_item_qrcode_dot_style);
        }
    }

    /**
     * Receives null for position 0; otherwise it receives the bitmap shown in the tapped row.
     */
    public interface OnItemClickListener {
        public void onClick(Bitmap bitmap);
    }
}
