/*
 * Supplies eight content-entry pages to a view pager, one per kind of QR content, creating each
 * fragment on first request and reusing it afterwards. Each page is given a callback when it is
 * created. When the page fires that callback, the adapter reads the page's current content string
 * and forwards it to the ContentChangeCallback passed to the constructor.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT means only the page on screen reaches the resumed state.
 */
package com.brivaza.qrcode.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.brivaza.qrcode.ui.fragment.QrcodeContentFragment;
import com.brivaza.qrcode.ui.fragment.content.AddressFragment;
import com.brivaza.qrcode.ui.fragment.content.BaseContentFrament;
import com.brivaza.qrcode.ui.fragment.content.CardFragment;
import com.brivaza.qrcode.ui.fragment.content.DefaultFragment;
import com.brivaza.qrcode.ui.fragment.content.EmailFragment;
import com.brivaza.qrcode.ui.fragment.content.GzhFragment;
import com.brivaza.qrcode.ui.fragment.content.PhoneFragment;
import com.brivaza.qrcode.ui.fragment.content.SiteFragment;
import com.brivaza.qrcode.ui.fragment.content.WifiFragment;

public class QrcodeContentAdapter extends FragmentStatePagerAdapter {

    /**
     * Cached page instances, null until first requested. Positions map as 0 default, 1 card, 2
     * phone, 3 address, 4 site, 5 email, 6 gzh, 7 wifi.
     */
    private DefaultFragment defaultFragment;
    private CardFragment cardFragment;
    private PhoneFragment phoneFragment;
    private AddressFragment addressFragment;
    private SiteFragment siteFragment;
    private EmailFragment emailFragment;
    private GzhFragment gzhFragment;
    private WifiFragment wifiFragment;
    /**
     * May be null, in which case content changes are read but go nowhere.
     */
    private QrcodeContentFragment.ContentChangeCallback mContentChangeCallback;

    public QrcodeContentAdapter(FragmentManager fm, QrcodeContentFragment.ContentChangeCallback callback) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mContentChangeCallback = callback;
    }

    /**
     * Each case builds its fragment only once and attaches the callback at that moment, so each
     * cached page carries one callback from this adapter. Repeat calls for the same position
     * return the same instance.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (defaultFragment == null) {
                    defaultFragment = new DefaultFragment();
                    addCallback(defaultFragment);
                }
                return defaultFragment;
            case 1:
                if (cardFragment == null) {
                    cardFragment = new CardFragment();
                    addCallback(cardFragment);
                }
                return cardFragment;
            case 2:
                if (phoneFragment == null) {
                    phoneFragment = new PhoneFragment();
                    addCallback(phoneFragment);
                }
                return phoneFragment;
            case 3:
                if (addressFragment == null) {
                    addressFragment = new AddressFragment();
                    addCallback(addressFragment);
                }
                return addressFragment;
            case 4:
                if (siteFragment == null) {
                    siteFragment = new SiteFragment();
                    addCallback(siteFragment);
                }
                return siteFragment;
            case 5:
                if (emailFragment == null) {
                    emailFragment = new EmailFragment();
                    addCallback(emailFragment);
                }
                return emailFragment;
            case 6:
                if (gzhFragment == null) {
                    gzhFragment = new GzhFragment();
                    addCallback(gzhFragment);
                }
                return gzhFragment;
            case 7:
                if (wifiFragment == null) {
                    wifiFragment = new WifiFragment();
                    addCallback(wifiFragment);
                }
                return wifiFragment;
        }
        // Positions outside 0 to 7 fall back to the default page, which is the same cached
        // instance used for position 0.
        if (defaultFragment == null) {
            defaultFragment = new DefaultFragment();
            addCallback(defaultFragment);
        }
        return defaultFragment;
    }

    /**
     * Must match the cases handled in getItem, so the pager asks only for positions 0 to 7.
     */
    @Override
    public int getCount() {
        return 8;
    }

    /**
     * The callback reads the content only when the page fires it, so it always forwards the page's
     * latest text rather than a value captured here. The parameter is final so the anonymous class
     * can keep a reference to the page.
     */
    private void addCallback(final BaseContentFrament baseContentFrament) {
        baseContentFrament.setContentCallback(new BaseContentFrament.ContentCallback() {
            @Override
            public void call() {
                String content = baseContentFrament.getContent();
                // Without a consumer, the content that was just read is dropped.
                if (mContentChangeCallback != null) {
                    mContentChangeCallback.change(content);
                }
            }
        });
    }

    /**
     * Callback type that receives a content page.
     */
    public interface QrcodeContentCallback {
        public void call(BaseContentFrament baseContentFrament);
    }
}
