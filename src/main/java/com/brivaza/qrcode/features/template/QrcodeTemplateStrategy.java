package com.brivaza.qrcode.features.template;

import com.brivaza.qrcode.features.zxing.QrcodeConfig;

/**
 * Template settings shared by the downloader and the combiners. The digest of backImageAddress
 * names the cached background file.
 */
public class QrcodeTemplateStrategy {
    public int backType; //页面分类
    public String backImageAddress; //背景图
    public String category; //分类
    public int rotate; //旋转角度 整数
    public int areaColor; //填充色rgb
    public int qrcodeSize; //二维码长宽缩放比
    public int offsetX; //二维码水平偏移
    public int offsetY; //二维码垂直偏移
    public String qrcodeConfigStr; //二维码参数
    public QrcodeConfig qrcodeConfig; //二维码参数
    public String titlePage; //从哪一页进入模版页
    /**
     * Only the value 0 selects normalCombine.
     */
    public int combine; //合成方式：0为普通合成，其他为xfermode合成
}
