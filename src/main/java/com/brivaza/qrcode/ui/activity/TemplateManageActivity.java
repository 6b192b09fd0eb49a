/*
 * Shows saved templates as a two-column grid. Work is split across two threads. On an io thread
 * the "template" folder under the app's external files directory is listed, names ending in ".tmp"
 * are dropped, and the rest become full paths. The list is then handed to a TemplateManageAdapter
 * on the main thread. When the folder is missing or is a plain file, nothing is emitted, so no
 * adapter or layout manager is ever set. The title's return button is the only control handled.
 */
package com.brivaza.qrcode.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.ui.adapter.TemplateManageAdapter;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 模板管理
 */
public class TemplateManageActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mImgLayoutTitleReturn;
    private TextView mTvLayoutTitleName;
    private TextView mTvLayoutTitleConfirm;
    private ImageView mImgLayoutTitleConfirm;
    private RecyclerView mRecyclerTemplateManage;

    @Override
    public int getRootView() {
        return R.layout.activity_template_manage;
    }

    @Override
    public void initView() {
        changeStatubarColor(getResources().getColor(R.color.color_white));
        mImgLayoutTitleReturn=findViewById(R.id.img_layout_title_return);
        mTvLayoutTitleName=findViewById(R.id.tv_layout_title_name);
        mTvLayoutTitleConfirm=findViewById(R.id.tv_layout_title_confirm);
        mImgLayoutTitleConfirm=findViewById(R.id.img_layout_title_confirm);
        mRecyclerTemplateManage=findViewById(R.id.recycler_template_manage);

        mTvLayoutTitleName.setText("模板管理");

        mImgLayoutTitleReturn.setOnClickListener(this);
    }

    @Override
    public void initData() {

        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                // The folder is the external files root plus "/template"; entries are later joined
                // to this same base path.
                String path=TemplateManageActivity.this.getExternalFilesDir("").getAbsolutePath()+
                        "/template";
                File file=new File(path);
                // Returning without onNext means the subscriber never runs, so the grid stays
                // empty rather than showing an empty adapter.
                if(!file.exists()){
                    return;
                }
                if(file.isFile()){
                    return;
                }
                String[] list = file.list();
                List<String> listTemp=new ArrayList<>();
                for (String s : list) {
                    String newPath=path+"/"+s;
                    // Entries ending in ".tmp" are skipped and every other name is kept,
                    // subdirectories included; for example "a.png" becomes path + "/a.png".
                    if(s.endsWith(".tmp")){
                        continue;
                    }
                    listTemp.add(newPath);
                }
                // One list is emitted with no onComplete; an existing but empty folder still emits
                // an empty list and gets an adapter.
                emitter.onNext(listTemp);
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> list) throws Exception {
                        TemplateManageAdapter templateManageAdapter=new TemplateManageAdapter(list, mActivity);
                        // The layout manager and adapter are attached together in the same
                        // main-thread callback, and with two columns per row.
                        mRecyclerTemplateManage.setLayoutManager(new GridLayoutManager(mActivity, 2));
                        mRecyclerTemplateManage.setAdapter(templateManageAdapter);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the title's return button is registered with this listener, so it is the only case
        // handled.
        switch (v.getId()){
            case R.id.img_layout_title_return:
                finish();
                break;
        }
    }
}
