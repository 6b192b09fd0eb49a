/*
 * Holds the shared QR configuration and a render callback for style-editing subclasses, which
 * change mQrcodeConfig and then call requestRender so the owner can redraw.
 */
package com.brivaza.qrcode.ui.fragment.style;

import com.brivaza.qrcode.base.BaseFragment;
import com.brivaza.qrcode.features.zxing.QrcodeConfig;

public abstract class BaseQrcodeFragment extends BaseFragment {

    protected QrcodeConfig mQrcodeConfig;
    protected RenderCallback mRenderCallback;

    public void setQrcodeConfig(QrcodeConfig qrcodeConfig) {
        this.mQrcodeConfig = qrcodeConfig;
    }

    public void setRenderCallback(RenderCallback renderCallback) {
        this.mRenderCallback = renderCallback;
    }

    public interface RenderCallback{
        void requestRender();
    }

}
