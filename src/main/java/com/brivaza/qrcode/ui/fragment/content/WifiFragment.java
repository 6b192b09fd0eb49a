/*
 * Builds a Wi-Fi network string from a network name, a password and a security type chosen in a
 * radio group; confirm notifies the content callback. getContent assembles the text in a fixed
 * order and passes the free-text fields through escape.
 */
package com.brivaza.qrcode.ui.fragment.content;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivaza.qrcode.R;

/**
 * @function WiFi
 **/
public class WifiFragment extends BaseContentFrament {

    private EditText mEditFragmentWifiName;
    private EditText mEditFragmentWifiPwd;
    private RadioGroup mRgFragmentWifi;
    private RadioButton mRbFragmentWifiWep;
    private RadioButton mRbFragmentWifiWpa;
    private RadioButton mRbFragmentWifiWpa2;
    private TextView mTvFragmentWifiConfirm;

    @Override
    public String getContent() {
        StringBuilder stringBuilder = new StringBuilder();
        // Fields follow the prefix in the order type, password, name, each ending in a semicolon.
        stringBuilder.append("WIFI:");

        // security type from the currently checked radio button
        switch (mRgFragmentWifi.getCheckedRadioButtonId()) {
            // When no radio button is checked, none of these cases match and the T: field is left
            // out entirely.
            case R.id.rb_fragment_wifi_wep:

                stringBuilder.append("T:WEP;");

                break;
            case R.id.rb_fragment_wifi_wpa:

                stringBuilder.append("T:WPA;");

                break;
            case R.id.rb_fragment_wifi_wpa2:

                stringBuilder.append("T:WPA2;");

                break;
        }

        String wifiName = mEditFragmentWifiName.getText().toString();
        String wifiPwd = mEditFragmentWifiPwd.getText().toString();

        // Name and password go in with \ ; , : and " escaped by a backslash, and empty values
        // still produce "P:;" and "S:;".
        stringBuilder.append("P:" + escape(wifiPwd) + ";");
        stringBuilder.append("S:" + escape(wifiName) + ";");

        String s = stringBuilder.toString();
        return s;
    }

    /**
     * Puts a backslash before each backslash, semicolon, comma, colon or double quote. For
     * example, the password a;b:c becomes a\;b\:c and the name my,net becomes my\,net. Other
     * characters, spaces included, pass through unchanged.
     */
    private static String escape(String value) {
        return value.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }

    @Override
    public void initView(View rootView) {
        mEditFragmentWifiName = rootView.findViewById(R.id.edit_fragment_wifi_name);
        mEditFragmentWifiPwd = rootView.findViewById(R.id.edit_fragment_wifi_pwd);
        mRgFragmentWifi = rootView.findViewById(R.id.rg_fragment_wifi);
        mRbFragmentWifiWep = rootView.findViewById(R.id.rb_fragment_wifi_wep);
        mRbFragmentWifiWpa = rootView.findViewById(R.id.rb_fragment_wifi_wpa);
        mRbFragmentWifiWpa2 = rootView.findViewById(R.id.rb_fragment_wifi_wpa2);
        mTvFragmentWifiConfirm = rootView.findViewById(R.id.tv_fragment_wifi_confirm);


        // Confirm only signals the callback; the string itself is built when getContent is called.
        mTvFragmentWifiConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContentCallback != null) {
                    mContentCallback.call();
                }
            }
        });
    }

    @Override
    public void initData() {

    }

    @Override
    public int getRootView() {
        return R.layout.fragment_wifi;
    }
}
