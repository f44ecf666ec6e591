/*
 * One screen serves both login and registration, with the mode held in type. initView rebuilds the
 * form for a mode, and the title bar's right text flips modes by calling it again. Submitting
 * checks the fields, then calls the cloud account manager's login or register with one shared
 * callback; sendVerifyCode requests a code for registration. Errors from every call become a toast
 * through showError.
 */
package com.solbevio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACUserInfo;
import com.solbevio.code.util.StandardUtil;
import com.solbevio.ui.R;

/**
 * 登录和注册; extra "type": 0 登录(默认), 1 注册. 成功后进入主界面
 */
public class LoginRegisterActivity extends CommonActivity {
    public static final int TYPE_LOGIN = 0;
    public static final int TYPE_REGISTER = 1;

    private int type;
    private EditText accountEdit;
    private EditText passwordEdit;
    private EditText verifyEdit;
    private LinearLayout verifyLayout;
    private Button getVerifBto;
    private Button submitBto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView(getIntent().getIntExtra("type", TYPE_LOGIN));
    }

    /**
     * 登录: 账号和密码; 注册: 另加验证码. 标题栏右边切换
     */
    private void initView(int type) {
        // Each call inflates a fresh form, since setContentSub clears the content area first, so
        // switching modes drops anything already typed and the fields below point at the new
        // views.
        this.type = type;
        boolean login = type == TYPE_LOGIN;
        setContentSub(R.layout.activity_login_register, login ? R.string.login : R.string.register);
        setRightText(login ? R.string.register : R.string.login);
        accountEdit = (EditText) findViewById(R.id.accountEdit);
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
        verifyEdit = (EditText) findViewById(R.id.verifyEdit);
        verifyLayout = (LinearLayout) findViewById(R.id.verifyLayout);
        getVerifBto = (Button) findViewById(R.id.getVerifBto);
        submitBto = (Button) findViewById(R.id.submitBto);
        getVerifBto.setOnClickListener(this);
        submitBto.setOnClickListener(this);
        verifyLayout.setVisibility(login ? View.GONE : View.VISIBLE);
        submitBto.setText(login ? R.string.login : R.string.register);
    }

    @Override
    protected void onRightTextClick(View v) {
        // Any type other than TYPE_LOGIN, registration included, switches to login.
        initView(type == TYPE_LOGIN ? TYPE_REGISTER : TYPE_LOGIN);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == getVerifBto) {
            sendVerifyCode();
        } else if (v == submitBto) {
            submit();
        }
    }

    private void sendVerifyCode() {
        // Only the account is needed to request a code; an empty or all-blank account stops here
        // with a tip.
        String account = accountEdit.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.loginAccountEmptyTip);
            return;
        }
        AC.accountMgr().sendVerifyCode(account, 1, new VoidCallback() {
            @Override
            public void success() {
                showToast(R.string.loginVerifSent);
            }

            @Override
            public void error(ACException e) {
                showError(e);
            }
        });
    }

    private void submit() {
        String account = accountEdit.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces count as part of it, unlike
        // the account.
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.loginAccountEmptyTip);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.loginPwdTip);
            return;
        }
        // Shared by login and register: on success MainActivity is started and this screen
        // finished, so back does not return to the form.
        PayloadCallback<ACUserInfo> callback = new PayloadCallback<ACUserInfo>() {
            @Override
            public void success(ACUserInfo userInfo) {
                startActivity(new Intent(LoginRegisterActivity.this, MainActivity.class));
                finish();
            }

            @Override
            public void error(ACException e) {
                showError(e);
            }
        };
        if (type == TYPE_LOGIN) {
            AC.accountMgr().login(account, password, callback);
        } else {
            // The verification code is checked only in register mode, after account and password
            // have passed.
            String verifyCode = verifyEdit.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                showToast(R.string.registerVerificationCodeTip);
                return;
            }
            // 账号带@为邮箱, 否则为手机号
            String accountType = account.contains("@") ? "email" : "phone";
            AC.accountMgr().register(accountType, account, password, verifyCode, "android", callback);
        }
    }

    /**
     * Maps the exception's error code and message through StandardUtil into a toast.
     */
    private void showError(ACException e) {
        showToast(StandardUtil.getInstance(this).getMessage(e.getErrorCode(), e.getMessage()));
    }
}
