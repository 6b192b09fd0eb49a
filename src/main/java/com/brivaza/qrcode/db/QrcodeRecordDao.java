/*
 * Saves, lists and deletes QR code operation records through LitePal's static API. It holds no
 * state, so each call works directly against the database.
 */
package com.brivaza.qrcode.db;

import com.brivaza.qrcode.bean.QrcodeRecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

/**
 * 二维码操作记录
 */
public class QrcodeRecordDao {


    /**
     * 获取二维码操作记录
     * @return
     */
    public List<QrcodeRecordBean> getQrcodeRecord(){

        // Orders by the timestamp column descending, so the newest record comes first.
        List<QrcodeRecordBean> recordBeanList= LitePal.order("timestamp desc").find(QrcodeRecordBean.class);

        return recordBeanList;
    }

    /**
     * 保存二维码操作记录
     * @param imagePath 图片内容
     * @param operateType 操作类型
     */
    public boolean saveQrcodeRecord(String imagePath,int operateType){

        QrcodeRecordBean recordBean=new QrcodeRecordBean();
        // One millisecond reading feeds both the numeric timestamp used for ordering and the
        // formatted date string, so the two always describe the same moment.
        long timeMillis=System.currentTimeMillis();
        // Produces a 24-hour, zero-padded date and time in the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        recordBean.setImagePath(imagePath);
        recordBean.setTimestamp(timeMillis);
        recordBean.setDate(formatter.format(new Date(timeMillis)));
        recordBean.setOperateType(operateType);

        // Returns LitePal's save result, true when the row was stored.
        return recordBean.save();
    }


    /**
     * 删除二维码
     * @param id
     */
    public void deleteQrcodeRecord(int id){

        // Deletes the single row whose primary key equals id.
        LitePal.delete(QrcodeRecordBean.class,id);

    }

    /**
     * 删除全部
     */
    public void deleteAllQrcodeRecord(){
        // Removes every row of the record table.
        LitePal.deleteAll(QrcodeRecordBean.class);
    }
}
