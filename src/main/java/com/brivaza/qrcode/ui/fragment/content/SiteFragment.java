/*
 * Edits a web address. Buttons set an http or https prefix, copy the field to the system
 * clipboard, paste the clipboard into it, clear it, or confirm through the content callback. All
 * six views share the onClick switch, and getContent returns the field text unchanged.
 */
package com.brivaza.qrcode.ui.fragment.content;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaza.qrcode.R;

/**
 * @function 网址
 **/
public class SiteFragment extends BaseContentFrament implements View.OnClickListener {
    private EditText mEditFragmentSite;
    private ImageView mImgFragmentSiteClear;
    private TextView mTvFragmentSiteHttp;
    private TextView mTvFragmentSiteHttps;
    private TextView mTvFragmentSiteCopy;
    private TextView mTvFragmentSitePaste;
    private TextView mTvFragmentSiteConfirm;

    @Override
    public String getContent() {
        // No scheme is added here, so an address typed without a prefix is returned without one.
        return mEditFragmentSite.getText().toString();
    }

    @Override
    public void initView(View rootView) {
        mEditFragmentSite = rootView.findViewById(R.id.edit_fragment_site);
        mImgFragmentSiteClear = rootView.findViewById(R.id.img_fragment_site_clear);
        mTvFragmentSiteHttp = rootView.findViewById(R.id.tv_fragment_site_http);
        mTvFragmentSiteHttps = rootView.findViewById(R.id.tv_fragment_site_https);
        mTvFragmentSiteCopy = rootView.findViewById(R.id.tv_fragment_site_copy);
        mTvFragmentSitePaste = rootView.findViewById(R.id.tv_fragment_site_paste);
        mTvFragmentSiteConfirm = rootView.findViewById(R.id.tv_fragment_site_confirm);

        mImgFragmentSiteClear.setOnClickListener(this);
        mTvFragmentSiteHttp.setOnClickListener(this);
        mTvFragmentSiteHttps.setOnClickListener(this);
        mTvFragmentSiteCopy.setOnClickListener(this);
        mTvFragmentSitePaste.setOnClickListener(this);
        mTvFragmentSiteConfirm.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_fragment_site_clear:

                mEditFragmentSite.setText("");

                break;
            case R.id.tv_fragment_site_http:

                // The prefix replaces the whole field rather than being put in front of it, so any
                // address already typed is lost. The selection then moves to the end so that
                // typing continues after the prefix.
                mEditFragmentSite.setText("http://");
                mEditFragmentSite.setSelection(mEditFragmentSite.getText().length());

                break;
            case R.id.tv_fragment_site_https:

                mEditFragmentSite.setText("https://");
                mEditFragmentSite.setSelection(mEditFragmentSite.getText().length());

                break;
            case R.id.tv_fragment_site_copy:

                copy();

                break;
            case R.id.tv_fragment_site_paste:

                paste();

                break;
            case R.id.tv_fragment_site_confirm:

                if (mContentCallback != null) {
                    mContentCallback.call();
                }

                break;
        }
    }

    /**
     * Replaces the whole field with the clipboard's text; when the clipboard holds no text, the
     * field is left as it was.
     */
    private void paste() {
        ClipboardManager clipboard
                = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence clipText = clipboard.getText();
        if (clipText != null) {
            mEditFragmentSite.setText(clipText.toString());
        }
    }

    /**
     * Copies only a non-empty field and then shows a confirmation toast; an empty field leads to
     * no copy and no toast.
     */
    private void copy() {
        String siteContent = mEditFragmentSite.getText().toString();
        if (!TextUtils.isEmpty(siteContent)) {
            ClipboardManager cmb = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(mEditFragmentSite.getText().toString());

            Toast.makeText(mActivity,
                    "已成功复制到剪贴板",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getRootView() {
        return R.layout.fragment_site;
    }
}
