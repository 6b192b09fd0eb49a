/*
 * Displays template cover images two per row and opens TemplateContentActivity when one is tapped.
 * The list can be replaced through the setter, which redraws every row. A tap goes through
 * reqeustPermission to next, which checks the network state. With no connection it shows a toast.
 * Otherwise it stores the chosen template in BaseApplication under "template" and starts the
 * activity, so the template object never travels in the Intent.
 */
package com.brivaza.qrcode.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseApplication;
import com.brivaza.qrcode.features.template.QrcodeTemplateStrategy;
import com.brivaza.qrcode.ui.activity.TemplateContentActivity;
import com.brivaza.qrcode.utils.DensityUtils;
import com.brivaza.qrcode.utils.NetStateUtils;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private List<QrcodeTemplateStrategy> mQrcodeTemplateStrategies;

    public TemplateAdapter(Context context, List<QrcodeTemplateStrategy> qrcodeTemplateStrategies) {
        mContext = context;
        mQrcodeTemplateStrategies = qrcodeTemplateStrategies;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Swaps the reference and redraws all rows; passing null gives zero rows through getItemCount.
     */
    public void setQrcodeTemplateStrategies(List<QrcodeTemplateStrategy> qrcodeTemplateStrategies) {
        mQrcodeTemplateStrategies = qrcodeTemplateStrategies;
        notifyDataSetChanged();
    }

    @Override
    public TemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TemplateHolder(mLayoutInflater.inflate(R.layout.item_template, parent, false));
    }

    @Override
    public void onBindViewHolder(TemplateHolder holder, int position) {
        /***防止一行显示两个item时出现间隙问题***/
        if (position % 2 == 0) {
            // Even positions are laid out as the left column, with a 10dp right margin and a 16dp
            // bottom margin, while odd positions get a 10dp left margin. Two neighbours therefore
            // sit 20dp apart with no margin on the outer edges; position 3, for example, gets a
            // left margin of 10dp.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.mRootItemTemplate.getLayoutParams();
            lp.setMargins(0, 0, DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 16));
            holder.mRootItemTemplate.setLayoutParams(lp);
        } else {
            // All four margins are set in both branches so a recycled holder never keeps the other
            // column's side margin.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.mRootItemTemplate.getLayoutParams();
            lp.setMargins(DensityUtils.dp2px(mContext, 10), 0, 0, DensityUtils.dp2px(mContext, 16));
            holder.mRootItemTemplate.setLayoutParams(lp);
        }

        //获取模板
        final QrcodeTemplateStrategy qrcodeTemplateStrategy = mQrcodeTemplateStrategies.get(position);
        // The cover is loaded from titlePage as given, without any transform or error image.
        Glide.with(mContext).load(qrcodeTemplateStrategy.titlePage).into(holder.mImgItemTemplate);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reqeustPermission(qrcodeTemplateStrategy);
            }
        });
    }

    /**
     * Despite its name, this performs no permission check and only forwards to next; it is public,
     * so callers outside the adapter can use it too.
     */
    public void reqeustPermission(QrcodeTemplateStrategy qrcodeTemplateStrategy) {
        next(qrcodeTemplateStrategy);
    }

    private void next(QrcodeTemplateStrategy qrcodeTemplateStrategy) {
        // A NetStateUtils result of 0 is treated as no connection; only the toast is shown and no
        // screen opens.
        if (NetStateUtils.getNetState(mContext) == 0)
            Toast.makeText(mContext, "当前功能需下载网络素材，请连接网络", Toast.LENGTH_SHORT).show();
        else {
            try {
                // The template is stored before startActivity, so it is already in place when the
                // new activity is created. Any exception from storing or starting is printed and
                // swallowed, and the user sees no message.
                BaseApplication.putData("template", qrcodeTemplateStrategy);
                Intent intent = new Intent(mContext, TemplateContentActivity.class);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mQrcodeTemplateStrategies == null ? 0 : mQrcodeTemplateStrategies.size();
    }

    /**
     * Caches the root layout, whose margins are adjusted per position, and the cover image view.
     */
    public class TemplateHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mRootItemTemplate;
        private ImageView mImgItemTemplate;

        public TemplateHolder(View itemView) {
            super(itemView);
            mRootItemTemplate = itemView.findViewById(R.id.root_item_template);
            mImgItemTemplate = itemView.findViewById(R.id.img_item_template);
        }
    }

}
