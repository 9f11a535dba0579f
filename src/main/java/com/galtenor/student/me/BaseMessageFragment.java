/*
 * Lets the member edit profile fields: photo, nickname, birth year, sex, signature and area.
 * onClick routes each row: sex and birth year are picked in a dialog or bottom popup and posted at
 * once through manageMember, while nickname, signature and area open separate screens, and the
 * photo row offers camera or gallery. Only signature and area come back through onActivityResult,
 * which writes the returned text into the rows. The popups dim the host window by changing the
 * window attributes captured in onCreate and restore them on dismiss.
 */
package com.galtenor.student.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.ImageViewPageActivity;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.FileTool;
import com.galtenor.student.util.IntentTool;
import com.galtenor.student.util.YearAgeUtil;
import com.galtenor.widget.wheel.OnWheelScrollListener;
import com.galtenor.widget.wheel.WheelView;
import com.galtenor.widget.wheel.adapter.NumericWheelAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseMessageFragment extends Fragment implements View.OnClickListener{
	
	private View view;
	private Window window;
	private WindowManager.LayoutParams p_lp;
	private Activity act;
	private Dialog dialog;
	/**
	 * u2 holds the nickname, u4 the age in years, u5 the sex label and u8 the signature, the texts
	 * other rows read or overwrite.
	 */
	private TextView u2;
	private TextView u4;
	private TextView u5;
	private TextView u8;
	/**
	 * Last temp file created for a camera shot; static, so it stays reachable outside this
	 * fragment instance.
	 */
	public static File imgFile;
	/**
	 * Request codes; to_SIGNATURE is also matched as a result code in onActivityResult, and
	 * to_CAIJIAN is passed to the camera call.
	 */
	public static final int TO_CAMERA=1000;
	public static final int to_XIANGCE=1001;
	public static final int to_CAIJIAN=1002;
	public static final int to_NICK=1003;
	public static final int to_SIGNATURE=1004;
	public static final int to_CAIJIAN1dd=1111111;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Captured once here because both popups dim and restore the host window by editing this
		// same attribute object and pushing it back with setAttributes.
		act=getActivity();
		window=act.getWindow();
		p_lp=window.getAttributes();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		// The inflated view is reused across view recreation; detaching it from a previous parent
		// avoids the exception Android throws when a View that already has a parent is added
		// again.
		if(view==null){
			view=inflater.inflate(R.layout.fragment_base_message,container,false);
			initView();
		}else{
			ViewGroup p=(ViewGroup)view.getParent();
			if(p!=null){
				p.removeView(view);
			}
		}
		return view;
	}
	
	private void initView(){
		view.findViewById(R.id.u1_base).setOnClickListener(this);
		view.findViewById(R.id.head).setOnClickListener(this);
		view.findViewById(R.id.nick).setOnClickListener(this);
		view.findViewById(R.id.ago).setOnClickListener(this);
		view.findViewById(R.id.sex).setOnClickListener(this);
		view.findViewById(R.id.solgan).setOnClickListener(this);
		view.findViewById(R.id.area).setOnClickListener(this);
		u2=(TextView)view.findViewById(R.id.u2);
		u4=(TextView)view.findViewById(R.id.u4);
		u5=(TextView)view.findViewById(R.id.u5);
		u8=(TextView)view.findViewById(R.id.u8);
	}

	@Override
	@SuppressLint("NewApi") 
	public void onClick(View v){
		Intent intent;
		switch(v.getId()){
			case R.id.head:
				popPhoto(v);
				break;
			case R.id.nick:
				// The nickname screen gets the current text as "str" and is started without asking
				// for a result, so u2 is not updated from here afterwards.
				intent=new Intent(act,NickActivity.class);
				intent.putExtra("str",u2.getText().toString());
				startActivity(intent);
				break;
			case R.id.ago:
				popBirthday(v);
				break;
			case R.id.sex:
				// The dialog's two choices are routed back into this same onClick as tv_nan and
				// tv_nv.
				View view_sex=LayoutInflater.from(act).inflate(R.layout.dialog_sex,null);
				dialog=DialogView.creatDialog(act,view_sex);
				dialog.show();
				dialog.setCanceledOnTouchOutside(true);
				dialog.findViewById(R.id.tv_nan).setOnClickListener(this);
				dialog.findViewById(R.id.tv_nv).setOnClickListener(this);
				dialog.findViewById(R.id.tv_nan).setOnClickListener(this);
				dialog.findViewById(R.id.tv_nv).setOnClickListener(this);
				break;
			case R.id.solgan:
				intent=new Intent(act,SignatureActivity.class);
				intent.putExtra("str",u8.getText().toString());
				startActivityForResult(intent,to_SIGNATURE);
				break;
			case R.id.tv_nan:
				// The label changes and the dialog closes before the request goes out, so the
				// label does not depend on the server reply; male is sent as sex 1 and female as
				// sex 2.
				JSONObject obj0=new JSONObject();
				try{
					obj0.put("memberId",UserInfo.getUserInfo().getMemberId());
					obj0.put("sex",1);
					u5.setText("男");
					dialog.dismiss();
					manageMember(obj0);
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case R.id.tv_nv:
				try{
					JSONObject obj1=new JSONObject();
					obj1.put("memberId",UserInfo.getUserInfo().getMemberId());
					obj1.put("sex",2);
					u5.setText("女");
					dialog.dismiss();
					manageMember(obj1);
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case R.id.u1_base:
				// The image viewer takes a JSON array of {imageUrl} objects plus a start index;
				// here it is a one-element array holding the current head image at position 0.
				JSONObject obj2=new JSONObject();
				try{
					obj2.put("imageUrl",UserInfo.getUserInfo().getHead());
					JSONArray ja=new JSONArray();
					ja.put(obj2);
					Intent intent_image=new Intent(act,ImageViewPageActivity.class);
					intent_image.putExtra("position",0);
					intent_image.putExtra("datas",ja.toString());
					startActivity(intent_image);
				}catch(JSONException e){
					e.printStackTrace();
				}
				break;
			case R.id.area:
				intent=new Intent(act,AreaChoiceActivity.class);
				// Started for a result; a returned "area" string is written into u6.
				startActivityForResult(intent,3001);
				break;
			default:
				break;
		}
	}
	private void manageMember(JSONObject obj){
		// Posts a partial profile update holding memberId and only the changed field; the reply is
		// typed as TaskResult<Member>.
		HttpUtil.postTaskJson(0,"http://api.sportclub.example/appserver/restful/member/manageMember",obj,new TypeToken<TaskResult<Member>>(){
		}.getType(),new TaskHttpCallBack<Member>(){

			@Override
			public void success(int tag,TaskResult<Member> json){
				
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode,int resultCode,Intent data){  
	    Log.i("TAG", "BaseMessageFragment_onActivityResult");
	    // Dispatches on resultCode, not requestCode, so the child screens must return to_SIGNATURE or
	    // AREA_CHOICE_RESULT_CODE as their result code along with non-null data.
	    switch(resultCode){
	    	case to_SIGNATURE:	//签名
				TextView signature = (TextView)view.findViewById(R.id.u8);
				String signatureString = data.getStringExtra("solgan");
				if(signatureString != null){
					signature.setText(signatureString);
				}
				
				break;
	    	case AreaChoiceActivity.AREA_CHOICE_RESULT_CODE:	//地区
	    		TextView area = (TextView)view.findViewById(R.id.u6);
				String areaString = data.getStringExtra("area");
				if(areaString != null){
					area.setText(areaString);
				}
	    		break;
		}
	}  

	private String getFileName(){
		// Timestamp in yyyyMMdd_HHmmss form used as the temp-file prefix; createTempFile still
		// adds its own unique part, so two shots in the same second get distinct files.
		Date date=new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date);
	}

	private void popPhoto(View v){
		View pop_photo_view=LayoutInflater.from(act).inflate(R.layout.pop_photo,null);
		// Full width and wrap-content height come from LayoutParams constants and are handed
		// straight to the popup's size setters.
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20,0,20,0);
		final PopupWindow popPhoto=new PopupWindow(pop_photo_view);
		popPhoto.setHeight(lp.height);
		popPhoto.setWidth(lp.width);
		// A background drawable is set so that touches outside the focusable popup dismiss it.
		popPhoto.setBackgroundDrawable(new BitmapDrawable());
		popPhoto.setOutsideTouchable(true);
		popPhoto.setFocusable(true);
		popPhoto.setOnDismissListener(new PopupWindow.OnDismissListener(){
			public void onDismiss(){
				p_lp.alpha=1f;
				window.setAttributes(p_lp);
			}
		});
		if(popPhoto.isShowing()){
			popPhoto.dismiss();
		}else{
			// Dims the host window to half alpha while the popup shows; the dismiss listener
			// restores full alpha, so every way of closing it (buttons or outside touch) undims
			// the window.
			p_lp.alpha=0.5f;
			window.setAttributes(p_lp);
			popPhoto.showAtLocation(v,Gravity.TOP|Gravity.LEFT,0,MApplication.screenInfo.getHeight()-popPhoto.getHeight());
		}
		pop_photo_view.findViewById(R.id.paizhao).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				popPhoto.dismiss();
				// Camera shots go into a .png temp file in the directory FileTool creates; if the
				// file cannot be created, a toast is shown and the camera is not started.
				File file=FileTool.createFile("xingan","image");
				try{
					imgFile=File.createTempFile("image_"+getFileName(),".png",file);
					IntentTool.camera(act,imgFile.toString(),MApplication.outFile,0,to_CAIJIAN);
				}catch(IOException e1){
					e1.printStackTrace();
					Toast.makeText(act, "无法创建图片文件", Toast.LENGTH_SHORT).show();
				}
			}
		});
		pop_photo_view.findViewById(R.id.xiangce).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				popPhoto.dismiss();
				IntentTool.localImage(act,to_XIANGCE);
			}
		});
		pop_photo_view.findViewById(R.id.quite).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				popPhoto.dismiss();
			}
		});
	}
	
	private void popBirthday(View v){
		// The wheel starts at 1985 unless u4 holds an age other than empty or "0", in which case
		// the start year is derived from that age.
		int currentYear=1985;
		String age=u4.getText().toString();
		if(!"".equals(age)&&!"0".equals(age)){
			currentYear=YearAgeUtil.getYear(Integer.parseInt(age));
		}
		View pop_height_view=LayoutInflater.from(act).inflate(R.layout.pop_height,null);
		final WheelView wv_year=(WheelView)pop_height_view.findViewById(R.id.wv_height);
		// Wheel items are the years 1950 through 1997 inclusive, so item index equals year minus
		// 1950: 1985 becomes item 35, and the cyclic wheel wraps from 1997 back to 1950.
		wv_year.setViewAdapter(new NumericWheelAdapter(act,1950,1997));
		wv_year.setCyclic(true);
		wv_year.setCurrentItem(currentYear-1950);
		wv_year.setVisibleItems(7);
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20,0,20,0);
		final PopupWindow popHeight=new PopupWindow(pop_height_view);
		popHeight.setHeight(lp.height);
		popHeight.setWidth(lp.width);
		popHeight.setBackgroundDrawable(new BitmapDrawable());
		popHeight.setOutsideTouchable(true);
		popHeight.setFocusable(true);
		popHeight.setOnDismissListener(new PopupWindow.OnDismissListener(){
			public void onDismiss(){
				p_lp.alpha=1f;
				window.setAttributes(p_lp);
			}
		});
		if(popHeight.isShowing()){
			popHeight.dismiss();
		}else{
			p_lp.alpha=0.5f;
			window.setAttributes(p_lp);
			popHeight.showAtLocation(v,Gravity.TOP|Gravity.LEFT,0,MApplication.screenInfo.getHeight()-popHeight.getHeight());
		}
		final TextView tv_pop_tip=(TextView)pop_height_view.findViewById(R.id.tv_pop_tip);
		// The tip shows the starting year and is updated from the wheel each time a scroll
		// finishes.
		tv_pop_tip.setText(currentYear+"年");
		pop_height_view.findViewById(R.id.tv_pop_cancle).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				popHeight.dismiss();
			}
		});
		pop_height_view.findViewById(R.id.tv_pop_ok).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				popHeight.dismiss();
				// OK turns the selected year into an age, then sends a birthday rebuilt from that
				// age with a fixed -06-01 month and day; u4 shows the age and is set after the
				// request is issued.
				int age=YearAgeUtil.getAge(wv_year.getCurrentItem()+1950);
				try{
					JSONObject obj=new JSONObject();
					obj.put("memberId",UserInfo.getUserInfo().getMemberId());
					obj.put("birthday",YearAgeUtil.getYear(age)+"-06-01");
					manageMember(obj);
					u4.setText(age+"");
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		});
		OnWheelScrollListener listener=new OnWheelScrollListener(){
			public void onScrollingStarted(WheelView wheel){
			}

			public void onScrollingFinished(WheelView wheel){
				tv_pop_tip.setText((wv_year.getCurrentItem()+1950)+"年");
			}
		};
		wv_year.addScrollingListener(listener);
	}
}
