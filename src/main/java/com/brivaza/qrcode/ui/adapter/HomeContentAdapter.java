/*
 * Lists a fixed array of ContentEnum entries as tiles, each showing the entry's title and
 * drawable, and turns a tap on a whole tile into an index passed to an optional listener. The
 * array is read only at bind time, so its order sets both the on-screen order and the index the
 * listener receives. A null array gives an empty list.
 */
package com.brivaza.qrcode.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.bean.ContentEnum;

public class HomeContentAdapter extends RecyclerView.Adapter<HomeContentAdapter.HomeContentHolder> {

    private Context mContext;
    private ContentEnum[] mContentEnums;
    private LayoutInflater mLayoutInflater;
    private OnItemClickListener mOnItemClickListener;

    public HomeContentAdapter(Context context, ContentEnum[] contentEnums) {
        this.mContext = context;
        this.mContentEnums = contentEnums;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public HomeContentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HomeContentHolder(mLayoutInflater.inflate(R.layout.item_home_content, parent, false));
    }

    /**
     * The click listener goes on the item's root view, so tapping anywhere on the tile counts. The
     * listener receives the position captured when this row was bound.
     */
    @Override
    public void onBindViewHolder(HomeContentHolder holder, final int position) {
        ContentEnum contentEnum = mContentEnums[position];
        holder.mTvItemHomeContent.setText(contentEnum.getTitle());
        holder.mImgItemHomeContent.setImageResource(contentEnum.getDrawableId());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is ignored when no listener has been set.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContentEnums == null ? 0 : mContentEnums.length;
    }

    /**
     * Item ids equal array indexes, so the third tile has id 2.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the child views, found once per inflated tile, so binding does no view lookups.
     */
    public class HomeContentHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mRlItemHomeContent;
        private ImageView mImgItemHomeContent;
        private TextView mTvItemHomeContent;

        public HomeContentHolder(View itemView) {
            super(itemView);
            mRlItemHomeContent = (RelativeLayout) itemView.findViewById(R.id.rl_item_home_content);
            mImgItemHomeContent = (ImageView) itemView.findViewById(R.id.img_item_home_content);
            mTvItemHomeContent = (TextView) itemView.findViewById(R.id.tv_item_home_content);
        }
    }

    /**
     * Receives an index into the ContentEnum array.
     */
    public interface OnItemClickListener {
        public void onClick(int index);
    }
}
