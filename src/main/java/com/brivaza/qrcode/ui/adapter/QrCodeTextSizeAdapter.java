/*
 * Presents a list of integer text sizes as tappable labels and hands the tapped size value itself,
 * not its position, to a listener.
 */
package com.brivaza.qrcode.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;

import java.util.List;

public class QrCodeTextSizeAdapter extends RecyclerView.Adapter<QrCodeTextSizeAdapter.QrCodeTextSizeHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Sizes in display order. A null list gives zero items.
     */
    private List<Integer> indexs;
    private OnItemClickListener mOnItemClickListener;

    public QrCodeTextSizeAdapter(List<Integer> indexs, Context context) {
        this.indexs = indexs;
        this.mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public QrCodeTextSizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QrCodeTextSizeHolder(mLayoutInflater.inflate(R.layout.item_qrcode_text_size, parent, false));
    }

    /**
     * Each label shows its integer in decimal. A tap reads the value again from the list at the
     * position bound here, so for the list 12, 14, 16 tapping the second label calls onClick(14).
     */
    @Override
    public void onBindViewHolder(QrCodeTextSizeHolder holder, final int position) {
        holder.mTvItemQrcodeTextSize.setText(""+String.valueOf(indexs.get(position)));
        holder.mTvItemQrcodeTextSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setOnItemClickListener must be
                // called before any label can be tapped.
                mOnItemClickListener.onClick(indexs.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return indexs == null ? 0 : indexs.size();
    }

    public class QrCodeTextSizeHolder extends RecyclerView.ViewHolder {

        private TextView mTvItemQrcodeTextSize;

        public QrCodeTextSizeHolder(View itemView) {
            super(itemView);
            mTvItemQrcodeTextSize = (TextView) itemView.findViewById(R.id.tv_item_qrcode_text_size);
        }
    }

    /**
     * Receives a size value taken from the list.
     */
    public interface OnItemClickListener {
        public void onClick(int size);
    }
}
