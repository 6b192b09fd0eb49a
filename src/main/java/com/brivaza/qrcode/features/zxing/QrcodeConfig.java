/*
 * Plain settings holder read by QRCodeDrawer, with one group for the message and module look, one
 * for the centre logo and one for the finder corners. Defaults give a 300x300 black-on-white code
 * at error-correction level L, with no logo.
 */
package com.brivaza.qrcode.features.zxing;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.Serializable;

public class QrcodeConfig {


    public QrcodeOption qrcodeOption = new QrcodeOption();

    public LogoOption logoOption = new LogoOption();

    public DetectOption detectOption=new DetectOption();

    public static class QrcodeOption implements Serializable {
        public String msg;


        public Integer w = 300;
        /**
         * Copied from w when the object is built, so changing w later does not change h.
         */
        public Integer h = w;

        //格子边距为0
        public int padding;

        public ErrorCorrectionLevel errorGrade = ErrorCorrectionLevel.L;

        //二维码颜色
        public int qrColor = Color.BLACK;

        //二维码空白块颜色
        public int qrBlankColor = Color.TRANSPARENT;

        //背景
        public int bgColor = Color.WHITE;

        //背景图片
        public Bitmap bgBitmap;

        //渐变颜色,如果不开启,就是qrColor
        public int gradientColor = Color.BLACK;

        /**
         * 0 flat, 1 radial, 2 horizontal, 3 vertical, 4 and 5 diagonal; ignored while
         * gradientColor equals qrColor.
         */
        public int gradientStyle = 0;

        //样式
        public int qrStyle = 0;
        public Bitmap qrBitmap;
        public boolean enableMask;
    }


    public static class LogoOption implements Serializable {
        //支持logo为文字和图片
        public String logoText;


        /**
         * Side in pixels of the square area the image logo is scaled into.
         */
        public int logoWidth = 50;

        /**
         * 0 hides the image, 1 draws it plain, 2 adds a white border, 3 draws it inside a rounded
         * frame.
         */
        public int logoStyle;

        public int textColor = Color.BLACK;

        public int textSize = 24;

        public Bitmap logoBitmap;
    }


    public static class DetectOption implements Serializable {
        //检测块颜色
        public int detectInnerColor=Color.BLACK;

        public int detectOuterColor=Color.BLACK;
        //检测块样式
        public int detectInnerShape=0;

        public int detectOuterShape=0;

        /**
         * One instance per config, reconfigured on each finder draw, so configs drawn concurrently
         * contend on the same object.
         */
        public QrcodeDetectShape qrcodeDetectShape=new QrcodeDetectShape(0,0);
    }

}
