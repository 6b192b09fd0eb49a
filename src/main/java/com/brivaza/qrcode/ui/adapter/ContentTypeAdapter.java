/*
 * Shows a row of content-type icons from a list of ContentTypeBean and keeps a single selection
 * among them once the user taps. Binding sets each icon's image and selected state from its bean.
 * A tap rewrites the selected flags across the whole list, redraws every item, then reports the
 * tapped position to an optional listener. The bean list is shared with the caller and its flags
 * are changed in place.
 */
package com.brivaza.qrcode.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.bean.ContentTypeBean;

import java.util.List;

public class ContentTypeAdapter extends RecyclerView.Adapter<ContentTypeAdapter.ContentTypeHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Held by reference, so selection flags set here are visible to whoever passed the list in.
     * When it is null, getItemCount reports zero.
     */
    private List<ContentTypeBean> mContentTypeBeans;
    private OnItemClickListener mOnItemClickListener;

    public ContentTypeAdapter(Context context, List<ContentTypeBean> contentTypeBeans) {
        this.mContext = context;
        this.mContentTypeBeans = contentTypeBeans;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ContentTypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContentTypeHolder(mLayoutInflater.inflate(R.layout.item_content_type, parent, false));
    }

    /**
     * Binding only reads the bean's image and flag. All selection changes happen in the click
     * handler, which then triggers a rebind of every row.
     */
    @Override
    public void onBindViewHolder(ContentTypeHolder holder, final int position) {
        final ContentTypeBean contentTypeBean = mContentTypeBeans.get(position);
        holder.mImgItemContentType.setImageResource(contentTypeBean.getImageResource());
        // Mirrors the bean's flag on the view, so the rebind after notifyDataSetChanged shows the
        // new selection.
        holder.mImgItemContentType.setSelected(contentTypeBean.isSelected());
        holder.mImgItemContentType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares by identity: the tapped bean becomes selected and every other bean
                // becomes unselected. With three beans and a tap on the second, the flags become
                // false, true, false.
                for (ContentTypeBean contentTypeBean1 : mContentTypeBeans) {
                    if (contentTypeBean == contentTypeBean1) {
                        contentTypeBean1.setSelected(true);
                    } else {
                        contentTypeBean1.setSelected(false);
                    }
                }
                // A full refresh is needed because the previously selected row, which may be
                // anywhere in the list, must also be rebound to clear its state.
                notifyDataSetChanged();
                // The listener is optional and is called after the flags change, so it can read
                // the new selection from the list.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mContentTypeBeans == null ? 0 : mContentTypeBeans.size();
    }

    public class ContentTypeHolder extends RecyclerView.ViewHolder {

        private ImageView mImgItemContentType;

        public ContentTypeHolder(View itemView) {
            super(itemView);
            mImgItemContentType = (ImageView) itemView.findViewById(R.id.img_item_content_type);
        }
    }

    /**
     * Receives the adapter position of the tapped icon.
     */
    public interface OnItemClickListener {
        public void onClick(int position);
    }
}
