/*
 * Pairs a horizontal strip of content types with a ViewPager of content pages for the editor
 * screen, and adds an optional native ad below. initTypeList builds one ContentTypeBean per
 * ContentEnum value and marks the one whose title equals the "name" argument. It then builds the
 * pager and the strip. The two stay in step both ways: tapping a strip item moves the pager, and
 * each page change resets the selected flags and refreshes the strip. The ContentChangeCallback is
 * handed to the pager adapter once, when it is created.
 */
package com.brivaza.qrcode.ui.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.ad.AdvertiseStrategy;
import com.brivaza.qrcode.ad.NativeAdWrapper;
import com.brivaza.qrcode.base.BaseFragment;
import com.brivaza.qrcode.bean.ContentEnum;
import com.brivaza.qrcode.bean.ContentTypeBean;
import com.brivaza.qrcode.ui.adapter.ContentTypeAdapter;
import com.brivaza.qrcode.ui.adapter.QrcodeContentAdapter;
import com.brivaza.qrcode.utils.CommonDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 二维码内容
 */
public class QrcodeContentFragment extends BaseFragment {


    private RecyclerView mRecyclerQrcodeContent;
    private ViewPager mVpQrcodeContent;
    /**
     * Must be set through setContentChangeCallback before initData runs, because initFragments
     * passes the current value to QrcodeContentAdapter once and a later assignment does not reach
     * that adapter.
     */
    private ContentChangeCallback mContentChangeCallback;
    private FrameLayout frameQrcodeContentAd;
    private NativeAdWrapper mNativeAdWrapper;

    @Override
    public void initView(View view) {
        mVpQrcodeContent = (ViewPager) view.findViewById(R.id.vp_qrcode_content);
        mRecyclerQrcodeContent = (RecyclerView) view.findViewById(R.id.recycler_qrcode_content);
        frameQrcodeContentAd = (FrameLayout) view.findViewById(R.id.frame_qrcode_content_ad);

    }

    @Override
    public void initData() {
        initTypeList();
        loadAd();
    }

    public void setContentChangeCallback(ContentChangeCallback contentChangeCallback) {
        this.mContentChangeCallback = contentChangeCallback;
    }

    private void initFragments() {
        // Uses the child fragment manager because the pages are fragments nested inside this one.
        QrcodeContentAdapter contentAdapter = new QrcodeContentAdapter(getChildFragmentManager(),
                mContentChangeCallback);
        mVpQrcodeContent.setAdapter(contentAdapter);
        mVpQrcodeContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Leaves exactly one bean selected: with five types and position 2, only index 2
                // becomes true and the other four become false.
                for (int i = 0; i < mContentTypeBeans.size(); i++) {
                    ContentTypeBean bean = mContentTypeBeans.get(i);
                    if (i == position) {
                        bean.setSelected(true);
                    } else {
                        bean.setSelected(false);
                    }
                }
                // The listener is registered before initTypeList creates mContentTypeAdapter, so a
                // page change during setup must skip the refresh.
                if (mContentTypeAdapter != null) {
                    mContentTypeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // mCurrentIndex is still 0 when no title matched the argument; in that case the pager
        // opens on the first page and no bean starts out selected.
        mVpQrcodeContent.setCurrentItem(mCurrentIndex);
    }

    private List<ContentTypeBean> mContentTypeBeans;
    private ContentTypeAdapter mContentTypeAdapter;
    /**
     * Index of the type whose title matched the "name" argument; it is set in initTypeList and
     * read once by initFragments.
     */
    private int mCurrentIndex;

    private void initTypeList() {
        // Arguments must be present. A missing "name" gives null, and title.equals(null) is false
        // for every entry, so nothing is preselected.
        String type = getArguments().getString("name");
        ContentEnum[] values = ContentEnum.values();
        mContentTypeBeans = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            ContentEnum value = values[i];
            ContentTypeBean bean = new ContentTypeBean();
            bean.setContentEnum(value);
            // If two entries shared a title, the later index would win here, although the selected
            // flag below would be set on both.
            if (value.getTitle().equals(type)) {
                mCurrentIndex = i;
            }
            bean.setSelected(value.getTitle().equals(type));
            mContentTypeBeans.add(bean);
        }
        // The pager is built before the strip adapter exists; this order is why onPageSelected
        // checks the adapter for null.
        initFragments();

        mContentTypeAdapter = new ContentTypeAdapter(mActivity, mContentTypeBeans);
        mRecyclerQrcodeContent.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        mRecyclerQrcodeContent.addItemDecoration(new CommonDecoration(mActivity,
                0, 5));
        mRecyclerQrcodeContent.setAdapter(mContentTypeAdapter);
        mContentTypeAdapter.setOnItemClickListener(new ContentTypeAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // A strip tap only moves the pager; the selected flags are then updated by
                // onPageSelected.
                mVpQrcodeContent.setCurrentItem(position);
            }
        });
    }

    /**
     * Implemented by the holder and passed through to every content page so that edited text can
     * be reported back as a string.
     */
    public interface ContentChangeCallback {
        void change(String content);
    }

    @Override
    public int getRootView() {
        return R.layout.fragment_qrcode_content;
    }


    public void loadAd() {
        if (AdvertiseStrategy.isShowAdvertise()) {
            mNativeAdWrapper = new NativeAdWrapper(requireActivity(), frameQrcodeContentAd);
            mNativeAdWrapper.startLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mNativeAdWrapper != null) {
            mNativeAdWrapper.destroyAd();
        }
    }
}
