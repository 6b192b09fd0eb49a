/*
 * Shows saved QR code records as swipeable rows, each with a rounded thumbnail, an operation label
 * and a date. The adapter works directly on the list passed to its constructor. Tapping a row
 * opens ShareActivity with the record's image path. The swipe-revealed delete button removes the
 * record from the database and from that same list, then notifies the RecyclerView. A
 * ViewBinderHelper keyed by record id ties swipe state to records rather than to recycled holders.
 */
package com.brivaza.qrcode.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.bean.QrcodeRecordBean;
import com.brivaza.qrcode.db.QrcodeRecordDao;
import com.brivaza.qrcode.ui.activity.ShareActivity;
import com.brivaza.qrcode.utils.GlideRoundTransform;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.RecordHolder> {

    private Context mContext;
    /**
     * The caller's own list is held, not a copy, so deletions made in the row handler also change
     * the caller's list.
     */
    private List<QrcodeRecordBean> mQrcodeRecordBeans;
    private LayoutInflater mLayoutInflater;
    /**
     * Remembers which rows are swiped open, by the id string given to bind, so the state survives
     * holder recycling.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();


    public RecordAdapter(Context context, List<QrcodeRecordBean> qrcodeRecordBeans) {
        mContext = context;
        mQrcodeRecordBeans = qrcodeRecordBeans;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(mLayoutInflater.inflate(R.layout.item_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, final int position) {

        //最后一项不显示分割线
        if (position == mQrcodeRecordBeans.size() - 1) {
            holder.mDividerItemRecord.setVisibility(View.GONE);
        } else {
            // The divider must be turned back on here because a recycled holder may come from a
            // former last row whose divider was hidden.
            holder.mDividerItemRecord.setVisibility(View.VISIBLE);
        }

        //获取当前项
        final QrcodeRecordBean qrcodeRecordBean = mQrcodeRecordBeans.get(position);
        // Keying by record id rather than position keeps an open swipe attached to its record when
        // deletions shift rows; a record with id 7 uses the key "7".
        binderHelper.bind(holder.mSwipeItemRecord, qrcodeRecordBean.getId() + "");

        // Built on every bind. The error drawable replaces the thumbnail when the image path fails
        // to load, and GlideRoundTransform is given the context and 4.
        RequestOptions drawableTransform = new RequestOptions()
                .error(R.drawable.icon_record_error)
                .transform(new GlideRoundTransform(mContext, 4));
        Glide.with(mContext).load(qrcodeRecordBean.getImagePath()).apply(drawableTransform).into(holder.mImgItemRecord);
        // Only types 0, 1 and 2 set a label; any other value leaves whatever text the recycled
        // holder last showed.
        switch (qrcodeRecordBean.getOperateType()) {
            case 0:
                holder.mTvItemRecordType.setText("二维码制作");
                break;
            case 1:
                holder.mTvItemRecordType.setText("模板生成");
                break;
            case 2:
                holder.mTvItemRecordType.setText("自定义模板");
                break;
        }
        holder.mTvItemRecordTime.setText(qrcodeRecordBean.getDate());

        holder.mRlItemRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mImagePath = qrcodeRecordBean.getImagePath();
                // Passes type 1 and the record's image path as extras for ShareActivity.
                Intent intent = new Intent(mContext, ShareActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("imagePath", mImagePath);
                mContext.startActivity(intent);
            }
        });

        holder.mTvItemRecordDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database row is removed first, then the list entry, and only then come the
                // notify calls, so the item count already matches when RecyclerView asks for it.
                // The position used is the one captured when this row was last bound.
                new QrcodeRecordDao().deleteQrcodeRecord(qrcodeRecordBean.getId());
                mQrcodeRecordBeans.remove(position);
                notifyItemRemoved(position);
                // Rebinds every row after the removed one so their positions and last-row divider
                // update. For example, deleting index 2 of 5 leaves 4 items, so 2 rows (indices 2
                // and 3) are rebound. Deleting the last row rebinds the new last row.
                notifyItemRangeChanged(position, mQrcodeRecordBeans.size() - position);
                // The position > 0 test skips the case where the only row was deleted and the list
                // is now empty, since there is no previous row to refresh.
                if (position > 0 && position == mQrcodeRecordBeans.size()) {
                    notifyItemChanged(position - 1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so no binding is attempted.
        return mQrcodeRecordBeans == null ? 0 : mQrcodeRecordBeans.size();
    }

    /**
     * Looks up the item_record child views once per inflated row so each bind reuses them instead
     * of searching the view tree.
     */
    public class RecordHolder extends RecyclerView.ViewHolder {

        private RelativeLayout mRlItemRecord;
        private View mDividerItemRecord;
        private SwipeRevealLayout mSwipeItemRecord;
        private ImageView mImgItemRecord;
        private TextView mTvItemRecordType;
        private TextView mTvItemRecordTime;
        private TextView mTvItemRecordDelete;

        public RecordHolder(View itemView) {
            super(itemView);
            mRlItemRecord = itemView.findViewById(R.id.rl_item_record);
            mDividerItemRecord = itemView.findViewById(R.id.divider_item_record);
            mSwipeItemRecord = itemView.findViewById(R.id.swipe_item_record);
            mImgItemRecord = itemView.findViewById(R.id.img_item_record);
            mTvItemRecordType = itemView.findViewById(R.id.tv_item_record_type);
            mTvItemRecordTime = itemView.findViewById(R.id.tv_item_record_time);
            mTvItemRecordDelete = itemView.findViewById(R.id.tv_item_record_delete);
        }
    }
}
