/*
 * Edits one profile text, either the nickname or the signature, chosen by the "type" extra, and
 * fills the box from the "content" extra. Submitting sends only the field for that type to the
 * profile update endpoint. A successful reply with tag 0 shows a toast and closes the screen.
 */
package com.norronor.redpay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dravefen.http.HttpRequestManager;
import com.dravefen.http.RequestParams;
import com.dravefen.http.ResponseData;
import com.norronor.redpay.R;
import com.norronor.redpay.base.BaseActivity;
import com.norronor.redpay.utils.Utils;

/**
 * 类描述：昵称或签名编辑
 **/

public class NickNameEditActivity extends BaseActivity {
    /*昵称*/
    public final static int TYPE_NAME = 0x01;
    /*签名*/
    public final static int TYPE_SIGNATURE = 0x02;
    /**
     * Any value other than TYPE_NAME, including a missing extra, is handled as the signature case.
     */
    private int mType;
    private EditText mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name_edit);
        mNickName = (EditText) findViewById(R.id.nick_name);
        findViewById(R.id.action_submit).setOnClickListener(this);
        // Falls back to TYPE_SIGNATURE when the caller passes no type.
        mType = getIntent().getIntExtra("type", TYPE_SIGNATURE);
        String content = getIntent().getStringExtra("content");
        mNickName.setText(content);
        if (mType == TYPE_NAME) {
            setTitle("用户昵称");
            mNickName.setHint("再此输入用户昵称");
        } else {
            setTitle("个性签名");
            mNickName.setHint("再此输入个性签名");
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.action_submit:
                String nickName = mNickName.getText().toString();
                // Empty input is refused locally and no request is sent. Whitespace-only text
                // still counts as content, because isEmpty only checks for null or zero length.
                if (TextUtils.isEmpty(nickName)) {
                    Utils.showToast("请输入内容");
                } else {
                    RequestParams params = new RequestParams("modifyUserInfo.do");
                    // Each request carries one key: userName for a nickname, autograph for a
                    // signature.
                    if (mType == TYPE_NAME) {
                        params.put("userName", nickName);
                    }
                    else {
                        params.put("autograph", nickName);
                    }
                    HttpRequestManager.sendRequestTask(this, params, 0, this);
                }
                break;
        }
    }

    @Override
    public void callback(ResponseData data, int tag) {
        super.callback(data, tag);
        switch (tag) {
            case 0:
                if (data.isErrorCaught()) {
                    Utils.showToast(data.getErrorMessage());
                } else {
                    Utils.showToast("修改成功");
                    finish();
                }
                break;
        }
    }

    @Override
    protected boolean isLightStatusBar() {
        return true;
    }
}
