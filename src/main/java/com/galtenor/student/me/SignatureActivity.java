package com.galtenor.student.me;

import android.os.Bundle;

/**
 * 签名: EditSignatureActivity started with the current text in "str". It returns the saved text
 * in "solgan" with result code 1004, which BaseMessageFragment and JiaoLianBaseMessageFragment read.
 */
public class SignatureActivity extends EditSignatureActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("signature", getIntent().getStringExtra("str"));
        saveResultCode = 1004;
        saveResultKey = "solgan";
        super.onCreate(savedInstanceState);
    }
}
