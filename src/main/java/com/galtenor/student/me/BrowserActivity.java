/*
 * Shows the member's goods-list web page in a WebView with JavaScript on, keeping every link
 * inside the view except one mall return address, which closes the activity. The back key and the
 * back icon share a rule: from an exchanged-goods page they reload the list; on the list page they
 * clear the history, so there is nothing to go back to and the activity closes instead.
 */
package com.galtenor.student.me;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.UserInfo;

public class BrowserActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Built when the activity instance is created, so the member id is read from UserInfo once.
	 */
	private final String URLH5="http://www.fitapp.example/fitapp/app/index.html#/goodsList/"+UserInfo.getUserInfo().getMemberId()+"/1";
	
	private final String URLRE="http://www.fitapp.example/fitapp/outface/mall?action=000001";

	private final String exChangeInfoURL = "app/index.html#/exchanged";
	
	private WebView mWebView;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		ImageView iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		mWebView = (WebView) findViewById(R.id.browser);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(URLH5);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("TAG", "url="+url);
				if (url.equals(URLRE)) {
					finish();
				}else {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	String currentUrl=mWebView.getUrl();
			if(currentUrl.contains(exChangeInfoURL)){//兑换成功后退至商品列表
				mWebView.loadUrl(URLH5);
				return true;
			}
			// clearHistory drops the entries behind the list page, so canGoBack then fails and the
			// key falls through to the default handling.
			if(currentUrl.equals(URLH5)){
				mWebView.clearHistory();
			}
	    	
	      if (mWebView.canGoBack()){
	        mWebView.goBack();
	        return true;
	      }
	    }
	    return super.onKeyDown(keyCode, event);
	  }

	@Override
	public void onClick(View v) {
		String currentUrl=mWebView.getUrl();
		if(currentUrl.contains(exChangeInfoURL)){//兑换成功后退至商品列表
			mWebView.loadUrl(URLH5);
			return ;
		}
		if(currentUrl.equals(URLH5)){
			mWebView.clearHistory();
		}
		// Unlike the back key, the icon finishes the activity directly when there is no web
		// history.
		if(mWebView.canGoBack()){
			mWebView.goBack();
		}else{
			finish();
		}
		
		
	}

}
