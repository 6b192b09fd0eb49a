/*
 * Collects feedback text and a phone number, keeps a live character counter under the text field,
 * and posts both fields to the backend feedback endpoint. Submission checks that both fields are
 * filled and sends them as a JSON body. The request runs off the main thread, and its result is
 * handled on the main thread. A response code of 0 closes the screen; any other code or a network
 * error leaves it open with the input kept.
 */
package com.brivaza.qrcode.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseActivity;
import com.brivaza.qrcode.http.BaseApi;
import com.brivaza.qrcode.http.CommonBean;
import com.brivaza.qrcode.http.RetrofitUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout mRlLayoutTitleRoot;
    private ImageView mImgLayoutTitleReturn;
    private TextView mTvLayoutTitleName;
    private TextView mTvLayoutTitleConfirm;
    private EditText mEditFeedbackContent;
    private TextView mTvFeedbackContentCount;
    private EditText mEditFeedbackPhone;
    private TextView mTvFeedbackConfirm;

    @Override
    public void initView() {
        changeStatubarColor(getResources().getColor(R.color.color_white));
        mRlLayoutTitleRoot = (RelativeLayout) findViewById(R.id.rl_layout_title_root);
        mImgLayoutTitleReturn = (ImageView) findViewById(R.id.img_layout_title_return);
        mTvLayoutTitleName = (TextView) findViewById(R.id.tv_layout_title_name);
        mTvLayoutTitleConfirm = (TextView) findViewById(R.id.tv_layout_title_confirm);
        mEditFeedbackContent = (EditText) findViewById(R.id.edit_feedback_content);
        mTvFeedbackContentCount = (TextView) findViewById(R.id.tv_feedback_content_count);
        mEditFeedbackPhone = (EditText) findViewById(R.id.edit_feedback_phone);
        mTvFeedbackConfirm = (TextView) findViewById(R.id.tv_feedback_confirm);

        mTvLayoutTitleName.setText("意见反馈");

        mImgLayoutTitleReturn.setOnClickListener(this);
        mTvFeedbackConfirm.setOnClickListener(this);

        // Live character counter: an empty field shows 0/300, and otherwise the current length is
        // shown, so 12 characters give 12/300. The watcher only displays the count.
        mEditFeedbackContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                if(TextUtils.isEmpty(content)){
                    mTvFeedbackContentCount.setText("0/300");
                    return;
                }

                int length = content.length();
                mTvFeedbackContentCount.setText(length+"/300");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int getRootView() {
        return R.layout.activity_feedback;
    }

    @Override
    public boolean isNeedStatubar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_layout_title_return:
                finish();
                break;
            // Both fields are required and are checked in order, content first, so when both are
            // empty only the content prompt appears.
            case R.id.tv_feedback_confirm:
                String content = mEditFeedbackContent.getText().toString();
                String phone = mEditFeedbackPhone.getText().toString();
                if(TextUtils.isEmpty(content)){
                    Toast.makeText(mActivity,"请填写反馈内容",Toast.LENGTH_SHORT).show();
                    return;
                }


                if(TextUtils.isEmpty(phone)){
                    Toast.makeText(mActivity,"请填写电话",Toast.LENGTH_SHORT).show();
                    return;
                }

                // A new Retrofit service instance is built for each submit.
                BaseApi api = RetrofitUtils.getInstance().build().create(BaseApi.class);
                Gson gson = new Gson();
                Map<String,Object> map = new HashMap<>();
                map.put("content",content);
                map.put("phone",phone);

                // The body is a JSON object with two string fields, content and phone, posted with
                // a UTF-8 JSON media type.
                String s = gson.toJson(map);

                // The call runs on the io scheduler and its result is delivered on the main
                // thread, so the toasts and finish run on the UI thread.
                api.feedback(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),s))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Consumer<CommonBean>() {
                            @Override
                            public void accept(CommonBean commonBean) throws Exception {
                                // Code 0 means the feedback was accepted and closes the screen.
                                // Any other code shows the server message; appending "" turns a
                                // null message into the text "null" instead of passing null to the
                                // toast.
                                if(commonBean.getCode()==0){
                                    Toast.makeText(mActivity,"提交成功",Toast.LENGTH_SHORT).show();
                                    finish();
                                }else{
                                    String msg = commonBean.getMsg();
                                    Toast.makeText(mActivity,msg+"",Toast.LENGTH_SHORT).show();
                                }


                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // On a network or parsing error the screen stays open and the
                                // input is kept, so the user can submit again.
                                throwable.printStackTrace();
                                Toast.makeText(mActivity,"网络出错了，请稍后再试",Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
        }
    }
}
