/*
 * Shows a set of detect-style images from one of two asset folders, chosen by isInner, as tappable
 * thumbnails and reports the index of the tapped image to a listener. Listing the folder fixes
 * only how many items there are. Each thumbnail is loaded by building a file name from its
 * position and decoding that asset on every bind.
 */
package com.brivaza.qrcode.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;

import java.io.IOException;
import java.io.InputStream;

public class QrcodeDetectShapeAdapter extends RecyclerView.Adapter<QrcodeDetectShapeAdapter.QrCodeDetectStyleHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Names returned by listing the folder; only the array's length is used. It stays null if the
     * listing throws, which gives zero items so binding never runs.
     */
    private String[] mDetectStylePaths;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Assigned only after the listing succeeds, in the same branch that fills the names.
     */
    private String mParentPath;

    public QrcodeDetectShapeAdapter(Context context, boolean isInner) {
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // True selects the detect-inner folder; false selects detect-outer.
        if (isInner) {
            try {
                mDetectStylePaths = mContext.getAssets().list("detect-inner");
                mParentPath = "detect-inner";
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                mDetectStylePaths = mContext.getAssets().list("detect-outer");
                mParentPath = "detect-outer";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public QrCodeDetectStyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QrCodeDetectStyleHolder(mLayoutInflater.inflate(R.layout.item_qrcode_detect_style, parent, false));
    }

    /**
     * The path is built from the position, so position 2 in the inner set opens
     * detect-inner/detect-2.png. The folder must therefore hold files numbered detect-0.png
     * upward, one for each listed entry.
     */
    @Override
    public void onBindViewHolder(QrCodeDetectStyleHolder holder, final int position) {
        try {
            InputStream stream = mContext.getAssets().open(mParentPath + "/detect-"+ position +".png");
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            // The stream is closed right after decoding, because the Bitmap already holds the
            // decoded pixels.
            stream.close();
            holder.mImgItemQrcodeDetectStyle.setImageBitmap(bitmap);
            holder.mImgItemQrcodeDetectStyle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so it must be set before any
                    // thumbnail is tapped.
                    mOnItemClickListener.onClick(position);
                }
            });
        } catch (IOException e) {
            // If the file is missing or unreadable, the holder keeps whatever image and click
            // listener it had from an earlier binding.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mDetectStylePaths == null ? 0 : mDetectStylePaths.length;
    }

    public class QrCodeDetectStyleHolder extends RecyclerView.ViewHolder {

        private ImageView mImgItemQrcodeDetectStyle;

        public QrCodeDetectStyleHolder(View itemView) {
            super(itemView);
            mImgItemQrcodeDetectStyle = (ImageView) itemView.findViewById(R.id.img_item_qrcode_detect_style);
        }
    }

    /**
     * Receives the tapped position, which is also the number in the file name.
     */
    public interface OnItemClickListener {
        public void onClick(int index);
    }
}
