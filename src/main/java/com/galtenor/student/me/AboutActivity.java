/*
 * Shows the about screen, with a back button and this app's version name read from the package
 * manager.
 */
package com.galtenor.student.me;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;

/**
 * 关于页面Activity
 *         <br />初始化顺序
 *         <br />控件初始化
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private TextViewUtil textUtil;
	private ImageViewUtil imageUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);

		initView();	// 控件初始化
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		textUtil.id(R.id.headMiddle).text("关于悦动");
		textUtil.id(R.id.text_version).text(getVersion());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1: // 返回
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取当前版本名称
	 */
	public String getVersion() {
		// Looks up this app's own package; any exception, such as NameNotFoundException, falls
		// back to the fixed "0.0" label, so the caller always gets a string with the "版本号："
		// prefix.
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			return "版本号：" + version;
		} catch (Exception e) {
			e.printStackTrace();
			return "版本号：0.0";
		}
	}
}
