package com.brivaza.qrcode.ui.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.brivaza.qrcode.R;
import com.brivaza.qrcode.base.BaseFragment;
import com.brivaza.qrcode.ui.activity.FeedbackActivity;
import com.brivaza.qrcode.ui.activity.ProtocolActivity;
import com.brivaza.qrcode.ui.activity.RecordActivity;
import com.brivaza.qrcode.ui.activity.SettingActivity;
import com.brivaza.qrcode.ui.activity.TemplateManageActivity;
import com.brivaza.qrcode.utils.MarketUtils;
import com.brivaza.qrcode.utils.PackageUtils;
import com.brivaza.qrcode.utils.SaveUtils;

/**
 * Runs the "mine" page: a column of rows, each wired to one shared onClick that switches on the
 * view id. Most rows open another activity. Three rows open ProtocolActivity and differ only in an
 * int "type" extra. One row shares a text that ends with the stored SHARE_ADDRESS value, and the
 * rate row goes to the app market. initData hides the rate row whenever that stored address is
 * empty, so both features hang on the same saved value.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout mRlFragmentMineRecord;

    private RelativeLayout mRlFragmentMineShare;
    private RelativeLayout mRlFragmentMineFeedback;
    private RelativeLayout mRlFragmentMinePrivacy;
    private RelativeLayout mRlFragmentMineProtocol;
    private RelativeLayout mRlFragmentMineThumb;
    private RelativeLayout mRlFragmentMineSetting;
    private RelativeLayout mRlFragmentMineTemplate;

    @Override
    public void initView(View view) {
        // These fields are read later by initData, so views must be bound here before it runs.
        mRlFragmentMineRecord = (RelativeLayout) view.findViewById(R.id.rl_fragment_mine_record);

        mRlFragmentMineShare = (RelativeLayout) view.findViewById(R.id.rl_fragment_mine_share);
        mRlFragmentMineFeedback = (RelativeLayout) view.findViewById(R.id.rl_fragment_mine_feedback);
        mRlFragmentMinePrivacy = (RelativeLayout) view.findViewById(R.id.rl_fragment_mine_privacy);
        mRlFragmentMineProtocol = (RelativeLayout) view.findViewById(R.id.rl_fragment_mine_protocol);
        mRlFragmentMineThumb = (RelativeLayout) view.findViewById(R.id.rl_fragment_mine_thumb);
        mRlFragmentMineSetting = (RelativeLayout) view.findViewById(R.id.rl_fragment_mine_setting);
        mRlFragmentMineTemplate = (RelativeLayout) view.findViewById(R.id.rl_fragment_mine_template);

        mRlFragmentMineRecord.setOnClickListener(this);
        mRlFragmentMineShare.setOnClickListener(this);
        mRlFragmentMineFeedback.setOnClickListener(this);
        mRlFragmentMinePrivacy.setOnClickListener(this);
        mRlFragmentMineProtocol.setOnClickListener(this);
        mRlFragmentMineThumb.setOnClickListener(this);
        mRlFragmentMineSetting.setOnClickListener(this);
        mRlFragmentMineTemplate.setOnClickListener(this);
        // The teenager row is not kept in a field; it is recognized only by its id inside onClick.
        view.findViewById(R.id.rl_fragment_mine_teenager).setOnClickListener(this);
    }

    @Override
    public void initData() {
        // SaveUtils falls back to "" here, so a missing key and a stored empty string both hide
        // the rate row.
        if (TextUtils.isEmpty(SaveUtils.getString("SHARE_ADDRESS", ""))) {
            mRlFragmentMineThumb.setVisibility(View.GONE);
        } else {
            mRlFragmentMineThumb.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall to default and do nothing, so a new row needs its own case as well
        // as a listener.
        switch (v.getId()) {
            case R.id.rl_fragment_mine_record:
                startActivity(new Intent(mActivity, RecordActivity.class));
                break;

            case R.id.rl_fragment_mine_share:
                // The stored share address is appended as is; when it is empty the message simply
                // ends after the fixed text and app name.
                shareText("我发现一个好用的二维码编辑软件：" + PackageUtils.getAppName(mActivity) + ",快来试试吧！" + SaveUtils.getString("SHARE_ADDRESS", ""));
                break;
            case R.id.rl_fragment_mine_feedback:
                startActivity(new Intent(mActivity, FeedbackActivity.class));
                break;
            case R.id.rl_fragment_mine_privacy: {
                Intent intent = new Intent(mActivity, ProtocolActivity.class);
                // ProtocolActivity picks which document to show from this int: 1 for this row, 0
                // for the protocol row, 3 for the teenager row.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
            break;
            case R.id.rl_fragment_mine_protocol: {
                Intent intent = new Intent(mActivity, ProtocolActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
            break;
            case R.id.rl_fragment_mine_teenager: {
                Intent intent = new Intent(mActivity, ProtocolActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
            }
            break;
            case R.id.rl_fragment_mine_thumb:
                // Hands off to MarketUtils to open the app's market page; this row is reachable
                // only when initData left it visible.
                MarketUtils.getTools().startMarket(mActivity);
                break;
            case R.id.rl_fragment_mine_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.rl_fragment_mine_template:
                startActivity(new Intent(getActivity(), TemplateManageActivity.class));
                break;
            default:
                break;
        }
    }

    /*********************             通用功能                ****************************/

    /**
     * 分享链接
     *
     * @param text
     */
    public void shareText(String text) {
        // Sends plain text with ACTION_SEND, wrapped in a chooser so the user picks a target app
        // every time.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        //设置分享内容的类型
        intent.setType("text/plain");
        //创建分享的Dialog
        intent = Intent.createChooser(intent, "分享到");
        startActivity(intent);
    }


    @Override
    public int getRootView() {
        return R.layout.fragment_mine;
    }
}
