/*
 * An activity extending Umeng's WXCallbackActivity whose onCreate only delegates to super.
 */
package com.galtenor.student.wxapi;

import android.os.Bundle;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
	       @Override
	       protected void onCreate(Bundle savedInstanceState) {
	          super.onCreate(savedInstanceState);
	       }
}
