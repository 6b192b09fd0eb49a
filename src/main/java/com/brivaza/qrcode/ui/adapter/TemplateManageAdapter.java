/*
 * Lists image files by path with rounded corners and lets the user delete each one from disk. The
 * path list belongs to the caller and is edited in place. Each delete removes the file, drops its
 * path and redraws every row.
 */
package com.brivaza.qrcode.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.utils.DensityUtils;

import java.io.File;
import java.util.List;

public class TemplateManageAdapter extends RecyclerView.Adapter<TemplateManageAdapter.TemplateManageHolder> {

    private List<String> mPaths;
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    public TemplateManageAdapter(List<String> paths, Context context) {
        mPaths = paths;
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public TemplateManageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateManageHolder(mLayoutInflater.inflate(R.layout.item_template_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(TemplateManageHolder holder, final int position) {
        // Converts 5dp to pixels for the corner radius, so corners look the same size on different
        // screen densities.
        RequestOptions requestOptions = new RequestOptions()
                .transform(new RoundedCorners(DensityUtils.dp2px(mContext, 5)));

        Glide.with(mContext).load(mPaths.get(position))
                .apply(requestOptions)
                .into(holder.mImgItemTemplateManage);

        holder.mImgItemTemplateManageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result of File.delete is ignored, so the path is removed from the list even
                // if the file remains on disk.
                new File(mPaths.get(position)).delete();
                mPaths.remove(position);
                // A full refresh rebinds every row, so each delete listener captures its new
                // position. For example, after deleting index 0 of 3, the former index 2 is
                // rebound as position 1.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mPaths == null ? 0 : mPaths.size();
    }

    /**
     * Caches the thumbnail and its delete button for each inflated item_template_manage row.
     */
    public class TemplateManageHolder extends RecyclerView.ViewHolder {
        private ImageView mImgItemTemplateManage;
        private ImageView mImgItemTemplateManageDelete;

        public TemplateManageHolder(View itemView) {
            super(itemView);
            mImgItemTemplateManage = itemView.findViewById(R.id.img_item_template_manage);
            mImgItemTemplateManageDelete = itemView.findViewById(R.id.img_item_template_manage_delete);
        }
    }
}
