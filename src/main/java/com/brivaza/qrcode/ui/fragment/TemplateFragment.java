/*
 * Shows a two-column grid of QR code templates fetched from the server, plus a row that opens
 * TemplateActivity. initData starts one request through RetrofitUtils. The success handler builds
 * the adapter and grid on the first non-empty result and hands later results to that same adapter.
 * A non-zero code, a null or empty list, or a thrown error each ends in a short toast. The
 * request's Disposable is kept in a field so that onDestroy can cancel it.
 */
package com.brivaza.qrcode.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseFragment;
import com.brivaza.qrcode.features.template.QrcodeTemplateStrategy;
import com.brivaza.qrcode.http.BaseApi;
import com.brivaza.qrcode.http.CommonBean;
import com.brivaza.qrcode.http.RetrofitUtils;
import com.brivaza.qrcode.ui.activity.TemplateActivity;
import com.brivaza.qrcode.ui.adapter.TemplateAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * @function 模板
 **/
public class TemplateFragment extends BaseFragment {

    private RelativeLayout mRlFragmentTemplateCustom;
    private RecyclerView mRecyclerFragmentTemplate;
    private TextView mTvFragmentTemplateTitle;
    /**
     * Created lazily by the first non-empty response and null until then; this is how the handler
     * tells a first load from a refresh.
     */
    private TemplateAdapter mTemplateAdapter;
    /**
     * Subscription of the latest template request, disposed in onDestroy; each call to
     * getTemplateList overwrites it.
     */
    private Disposable mDisposable;

    @Override
    public void initView(View rootView) {
        mRecyclerFragmentTemplate = rootView.findViewById(R.id.recycler_fragment_template);
        mRlFragmentTemplateCustom = rootView.findViewById(R.id.rl_fragment_template_custom);
        mTvFragmentTemplateTitle = rootView.findViewById(R.id.tv_fragment_template_title);

        // Tapping the custom row opens TemplateActivity with no extras.
        mRlFragmentTemplateCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, TemplateActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        getTemplateList();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Results are delivered on the main thread, so the handlers touch views and show toasts
     * directly. initView must have run first, because the success path sets the adapter on
     * mRecyclerFragmentTemplate.
     */
    private void getTemplateList() {

        mDisposable = RetrofitUtils.getInstance().build().create(BaseApi.class).getTemplateList("")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<CommonBean<List<QrcodeTemplateStrategy>>>() {
                    @Override
                    public void accept(CommonBean<List<QrcodeTemplateStrategy>> listCommonBean) throws Exception {
                        // A code of 0 counts as success; any other code shows the failure toast
                        // without looking at the data.
                        if (listCommonBean.getCode() == 0) {
                            List<QrcodeTemplateStrategy> data = listCommonBean.getData();
                            if (data != null && data.size() != 0) {
                                // Only the first load creates the adapter and the 2-span
                                // GridLayoutManager; after that the new list replaces the
                                // adapter's data.
                                if (mTemplateAdapter == null) {
                                    mTemplateAdapter = new TemplateAdapter(mActivity, data);
                                    GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
                                    mRecyclerFragmentTemplate.setLayoutManager(gridLayoutManager);
                                    mRecyclerFragmentTemplate.setAdapter(mTemplateAdapter);
                                } else {
                                    mTemplateAdapter.setQrcodeTemplateStrategies(data);
                                }
                            } else {
                                // A null or zero-size list shows a no-data toast and leaves any
                                // grid already on screen untouched.
                                Toast.makeText(mActivity,
                                        "没有数据",
                                        Toast.LENGTH_SHORT).show();
                            }


                        } else {
                            Toast.makeText(mActivity,
                                    "列表请求失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing failures get the same toast as a failed code.
                        throwable.printStackTrace();
                        Toast.makeText(mActivity,
                                "列表请求失败",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no request was started. Disposing drops the pending result, so neither handler
        // runs after the fragment is destroyed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    @Override
    public int getRootView() {
        return R.layout.fragment_template;
    }
}
