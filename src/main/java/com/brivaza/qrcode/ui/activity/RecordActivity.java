/*
 * Lists the stored QR records in a vertical RecyclerView and lets the user delete all of them.
 * initData loads the list from QrcodeRecordDao and keeps it in a field, and also keeps the adapter
 * built from it. Confirming the delete dialog clears the database first, then empties that field's
 * list in place, then tells the adapter to redraw, so the screen empties without querying again.
 */
package com.brivaza.qrcode.ui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.bean.QrcodeRecordBean;
import com.brivaza.qrcode.db.QrcodeRecordDao;
import com.brivaza.qrcode.dialogs.DeleteRecordDialog;
import com.brivaza.qrcode.ui.adapter.RecordAdapter;

import java.util.List;

/**
 * 描述 历史记录界面
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {

   private ImageView mImgActivityRecordReturn;
   private ImageView mImgActivityRecordConfirm;
   private RecyclerView mRecyclerActivityRecord;
   /**
    * Kept so that the delete callback can clear this list in place before notifying the adapter it
    * was given to.
    */
   private List<QrcodeRecordBean> mQrcodeRecords;
   private RecordAdapter mRecordAdapter;

   @Override
   public int getRootView() {
      return R.layout.activity_record;
   }

   @Override
   public void initView() {
      changeStatubarColor(getResources().getColor(R.color.color_white));

      mImgActivityRecordReturn = findViewById(R.id.img_activity_record_return);
      mImgActivityRecordConfirm = findViewById(R.id.img_activity_record_confirm);
      mRecyclerActivityRecord = findViewById(R.id.recycler_activity_record);

      mImgActivityRecordReturn.setOnClickListener(this);
      mImgActivityRecordConfirm.setOnClickListener(this);
   }

   @Override
   public void initData() {
      // Each use creates a new DAO. The null checks in the delete callback cover the case where
      // this list or the adapter was never assigned.
      mQrcodeRecords = new QrcodeRecordDao().getQrcodeRecord();
      mRecordAdapter = new RecordAdapter(mActivity, mQrcodeRecords);
      mRecyclerActivityRecord.setLayoutManager(new LinearLayoutManager(mActivity));
      mRecyclerActivityRecord.setAdapter(mRecordAdapter);
   }


   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.img_activity_record_return:// 返回
            finish();
            break;
         case R.id.img_activity_record_confirm:// 删除
            // The callback is the only path that deletes anything. Closing the dialog without it
            // firing leaves both the database and the list untouched.
            DeleteRecordDialog deleteRecordDialog = new DeleteRecordDialog(mActivity);
            deleteRecordDialog.show();
            deleteRecordDialog.setDeleteCallback(new DeleteRecordDialog.DeleteCallback() {
               @Override
               public void call() {
                  // 删除完数据库的数据
                  new QrcodeRecordDao().deleteAllQrcodeRecord();
                  if (mQrcodeRecords != null) mQrcodeRecords.clear();
                  // 通知刷新
                  if (mRecordAdapter != null) mRecordAdapter.notifyDataSetChanged();
               }
            });
            break;
         default:
            break;
      }
   }
}
