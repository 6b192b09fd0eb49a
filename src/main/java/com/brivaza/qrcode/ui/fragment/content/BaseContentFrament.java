/*
 * Base for content-entry fragments: each subclass builds its text in getContent, and its confirm
 * button calls the optional ContentCallback, which carries no data.
 */
package com.brivaza.qrcode.ui.fragment.content;

import com.brivaza.qrcode.base.BaseFragment;

public abstract class BaseContentFrament extends BaseFragment {

    protected ContentCallback mContentCallback;

    public void setContentCallback(ContentCallback contentCallback) {
        mContentCallback = contentCallback;
    }

    public abstract String getContent();

    public interface ContentCallback {
        void call();
    }
}
