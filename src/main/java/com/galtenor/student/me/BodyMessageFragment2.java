/*
 * Shows the signed-in member's height, weight, derived BMI, chosen targets and a five-step
 * body-figure seek bar, read from the Member stored under "member" in MApplication.member and from
 * UserMessageActivity.targetList. Height and weight are edited in wheel popups; confirming one
 * posts a JSON update through manageMember, then writes the new value to the label and that Member
 * and recomputes BMI. Releasing the seek bar posts its band index as the figure. The train row
 * fetches the target list and opens a DialogTarget whose pick is written back. onCreate must run
 * before initView, since the seek bar code indexes sexImgs.
 */
package com.galtenor.student.me;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.TargetEntity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DensityUtil;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.view.DialogTarget;
import com.galtenor.widget.wheel.OnWheelScrollListener;
import com.galtenor.widget.wheel.WheelView;
import com.galtenor.widget.wheel.adapter.NumericWheelAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BodyMessageFragment2 extends Fragment implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
	

	private View view;
	private boolean isMeasured;
	private Member objData;
	private TextView heightText,weightText,bmiText,targetText;
	/**
	 * Five band labels indexed by seek bar progress / 21, e.g. progress 60 gives index 2 and
	 * progress 100 gives index 4.
	 */
	private String[] sexVals={"5-10%","10-15%","15-20%","20-25%","25-30%"};	
	private String figure;
	private SeekBar seekbar_weight;
	private TextView seekbarText;
	private LinearLayout.LayoutParams params;
	private ImageView image_icon;
	/**
	 * Five figure drawables, parallel to sexVals and picked with the same progress / 21 index;
	 * filled in onCreate from the user's sex.
	 */
	private Integer[] sexImgs;
	private Activity act;
	
	/**
	 * Fixed 115 dp offset, converted to pixels, added to the band label's left margin.
	 */
	private int offSeekBar;
	private int screenHeight;
	/**
	 * Window attributes shared by both popups: alpha is lowered to 0.5 while one is open and set
	 * back to 1 on dismiss.
	 */
	private WindowManager.LayoutParams p_lp;
	
	private DialogTarget mDialogTraget;
	private Window window;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this.getActivity();
		offSeekBar=DensityUtil.dip2px(act, 115);
		
		screenHeight=new ScreenInfo(act).getHeight();
		window=act.getWindow();
		p_lp = window.getAttributes();
		
		String sex=UserInfo.getUserInfo().getSex();
		// Sex "1" selects the men's images; any other value, including null, selects the women's.
		if("1".equals(sex)){
			sexImgs=new Integer[]{R.drawable.figure_men01,R.drawable.figure_men02,R.drawable.figure_men03,R.drawable.figure_men04,R.drawable.figure_men05};
		}else{
			sexImgs=new Integer[]{R.drawable.figure_women01,R.drawable.figure_women02,R.drawable.figure_women03,R.drawable.figure_women04,R.drawable.figure_women05};
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation; when reused it is first detached from
		// its previous parent, since a view can have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_body_message, container,
					false);
			initView();

		} else {
			ViewGroup p = (ViewGroup) view.getParent();
			if (p != null) {
				p.removeView(view);
			}
		}

		return view;
	}

	@SuppressLint("NewApi")
	private void initView() {
		view.findViewById(R.id.shengao).setOnClickListener(this);
		view.findViewById(R.id.tizhong).setOnClickListener(this);
		view.findViewById(R.id.bmi).setOnClickListener(this);
		view.findViewById(R.id.train).setOnClickListener(this);
		// objData is the shared Member instance, so later writes to its fields are seen by other
		// readers of MApplication.member.
		objData = MApplication.member.get("member");
		
		heightText = (TextView) view.findViewById(R.id.u9);
		weightText = (TextView) view.findViewById(R.id.u10);
		bmiText = (TextView) view.findViewById(R.id.u11);
		targetText = (TextView) view.findViewById(R.id.u15);
		
		StringBuilder target=new StringBuilder();
		// Joins target names with commas and drops the trailing one, e.g. targets "A" and "B" give
		// "A,B"; a null or empty list leaves the label as laid out.
		if(UserMessageActivity.targetList!=null&&!UserMessageActivity.targetList.isEmpty()){
			for(TargetEntity item:UserMessageActivity.targetList){
				target.append(item.targetName+",");
			}
			targetText.setText(target.substring(0,target.length()-1));
		}
		
		
		String _weight = objData.weight;
		String _height = objData.height;
		// Missing values default to 45 and 170 and are written back to objData, so the BMI
		// recomputation in the popups finds both fields set.
		if(_weight==null||"".equals(_weight)){
			_weight="45";
			objData.weight="45";
		}
		if(_height==null||"".equals(_height)){
			_height="170";
			objData.height="170";
		}
		if (_weight != null && !_weight.equals("") && _height != null && !_height.equals("")) 
		{
			// BMI is weight over height in metres squared, with any "kg"/"cm" suffix stripped
			// first; the expression evaluates as ((h/100)*h)/100, e.g. 45 kg and 170 cm give 45 /
			// 2.89 = 15.57, shown as "15.6".
			double bmid=Double.valueOf(_weight.replace("kg", ""))/(Double.valueOf(_height.replace("cm", ""))/100*Double.valueOf(_height.replace("cm", ""))/100);
			DecimalFormat df=new DecimalFormat("0.0");	
			String result=df.format(bmid);
			weightText.setText(_weight.replace("kg", "")+"kg");			
			bmiText.setText(result);	
		}
		if (!"".equals(_height)) {
			heightText.setText(_height.replace("cm", "")+"cm");
		}
		figure = objData.figure;
		if(figure==null||figure.equals("")){
			figure = "2";
		}
		
		image_icon=(ImageView) view.findViewById(R.id.image_icon);
		seekbarText=(TextView) view.findViewById(R.id.seekbar_tag);
		params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		seekbar_weight=(SeekBar)view.findViewById(R.id.seekbar_weight);
		seekbar_weight.setOnSeekBarChangeListener(this);
		
		// Sets the figure image from the layout's starting progress; the first pre-draw pass then
		// moves the progress to the stored figure.
		image_icon.setBackground(getResources().getDrawable(sexImgs[seekbar_weight.getProgress()/21]));
		ViewTreeObserver observer = seekbar_weight.getViewTreeObserver();
		// The listener stays registered and keeps returning true so every frame still draws; only
		// the isMeasured flag stops the setup from repeating.
		observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					// Position the label once the seek bar has a measured width
					if(!isMeasured){
						// Maps the stored figure index back to progress: figure 2 gives 60, and 60
						// / 21 is 2 again, so the round trip with onStopTrackingTouch keeps the
						// same band. A change here fires onProgressChanged, which updates the
						// image, but not onStopTrackingTouch, so nothing is posted.
						seekbar_weight.setProgress((Integer.parseInt(figure)+1)*20);
						
						// Left margin = (bar width − 40 dp) × progress / 100 + offSeekBar; e.g.
						// with width 600 px, 40 dp as 80 px and offSeekBar as 230 px, progress 60
						// gives 520 × 0.6 + 230 = 542.
						params.leftMargin=(int) ((seekbar_weight.getWidth()-DensityUtil.dip2px(act, 40))*seekbar_weight.getProgress()/100f)+offSeekBar;
						seekbarText.setLayoutParams(params);
						seekbarText.setText(sexVals[seekbar_weight.getProgress()/21]);
					isMeasured=true;
					}
					return true;
				}
		});
		 
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// Dispatches the row clicks registered in initView.
		switch (v.getId()) {
		case R.id.shengao:
			popHeight(v);
			break;
		case R.id.tizhong:
			popWeight(v);
			break;
		case R.id.bmi:
			
			break;
		case R.id.train:
			onClickTrain(v);
			break;
		}
	}

	/**
	 * Posts a partial member update with request tag 0; the success callback does nothing, so
	 * callers update their own labels and objData without waiting for or checking the response.
	 */
	private void manageMember(JSONObject obj){

    	HttpUtil.postTaskJson(0, "http://www.fitapp.example/fitapp/restful/member/manageMember", obj, new TypeToken<TaskResult<Member>>(){}.getType(), new TaskHttpCallBack<Member>() {
			
			
			@Override
			public void success(int tag, TaskResult<Member> json) {
				
			}
		});
    }
	private void popHeight(View v) {
		int MAX_HEIGHT=240;
		int currentHeight=170;
		// The label holds the height with a two-character "cm" suffix, dropped before parsing,
		// e.g. "170cm" gives 170; an empty label keeps 170.
		String _height = heightText.getText().toString();
		if(!_height.equals("")){
			 currentHeight=Integer.parseInt(_height.substring(0, _height.length()-2));
		}
		View pop_height_view = LayoutInflater.from(act).inflate(
				R.layout.pop_height, null);
		final WheelView wv_height = (WheelView) pop_height_view.findViewById(R.id.wv_height);
		// The wheel lists 100 to 240, so item index = height − 100, e.g. 170 gives index 70;
		// confirming reverses this by adding 100.
		wv_height.setViewAdapter(new NumericWheelAdapter(act, 100, MAX_HEIGHT));
		wv_height.setCyclic(true);
		wv_height.setCurrentItem(currentHeight-100);
		wv_height.setVisibleItems(7);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		
		final PopupWindow popHeight = new PopupWindow(pop_height_view);
		// The popup takes its size from the lp constants: full width and wrap content.
		popHeight.setHeight(lp.height);
		popHeight.setWidth(lp.width);			
		popHeight.setBackgroundDrawable(new BitmapDrawable());
		popHeight.setOutsideTouchable(true);
		popHeight.setFocusable(true);
		// Restores full window brightness however the popup closes: cancel, OK or a touch outside.
		popHeight.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				p_lp.alpha = 1f;
				window.setAttributes(p_lp);
			}
		});
		if (popHeight.isShowing()) {
			popHeight.dismiss();
		} else {
			p_lp.alpha = .5f;
			window.setAttributes(p_lp);
			popHeight.showAtLocation(v, Gravity.TOP
					| Gravity.LEFT, 0, (screenHeight - popHeight.getHeight()));
		}
		final TextView tv_pop_tip = (TextView) pop_height_view.findViewById(R.id.tv_pop_tip);
		// The tip shows the value under the wheel and is refreshed only when a scroll finishes.
		tv_pop_tip.setText(currentHeight+"cm");
		pop_height_view.findViewById(R.id.tv_pop_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popHeight.dismiss();
					}
				});
		
		pop_height_view.findViewById(R.id.tv_pop_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the popup, posts the new height, then updates the label,
						// objData.height (stored without suffix) and the BMI from the stored
						// weight.
						popHeight.dismiss();
						try {
							JSONObject obj = new JSONObject();
							obj.put("memberId",UserInfo.getUserInfo().getMemberId());
							obj.put("height",wv_height.getCurrentItem() + 100);
							manageMember(obj);
							heightText.setText(wv_height.getCurrentItem() + 100+"cm");
							objData.height=(wv_height.getCurrentItem() + 100)+"";
							
							// Recomputes BMI from the new height and the stored weight.
							// The unit suffix is stripped from objData.weight before parsing.
							double bmid=Double.valueOf(objData.weight.replace("kg", ""))/(Double.valueOf(objData.height)/100*Double.valueOf(objData.height)/100);
							DecimalFormat df=new DecimalFormat("0.0");	
							String result=df.format(bmid);				
							bmiText.setText(result);	
							
						} catch (JSONException e) {
							e.printStackTrace();							
						}
					}
				});			
		
		OnWheelScrollListener listener=new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {			
				tv_pop_tip.setText(wv_height.getCurrentItem() + 100+"cm");
				
			}
		};
		wv_height.addScrollingListener(listener);
	}
	
	private void popWeight(View v) {
		// Same flow as popHeight but for weight; if the label minus its "kg" suffix is not a
		// number, the parse error is logged and 45 is kept.
		int currentWeight=45;
		String _weight = weightText.getText().toString();
		if(!_weight.equals("")){
			try{
				currentWeight=Integer.parseInt(_weight.substring(0, _weight.length()-2));
			}catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		View pop_height_view = LayoutInflater.from(act).inflate(
				R.layout.pop_height, null);
		// Reuses the height popup layout and its wheel id; this wheel lists 30 to 200, so index =
		// weight − 30, e.g. 45 gives 15.
		final WheelView wv_weight = (WheelView) pop_height_view.findViewById(R.id.wv_height);
		wv_weight.setViewAdapter(new NumericWheelAdapter(act, 30, 200));
		wv_weight.setCyclic(true);
		wv_weight.setCurrentItem(currentWeight-30);
		wv_weight.setVisibleItems(7);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);
		
		final PopupWindow popHeight = new PopupWindow(pop_height_view);
		popHeight.setHeight(lp.height);
		popHeight.setWidth(lp.width);
		popHeight.setBackgroundDrawable(new BitmapDrawable());
		popHeight.setOutsideTouchable(true);
		popHeight.setFocusable(true);
		popHeight.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				p_lp.alpha = 1f;
				window.setAttributes(p_lp);
			}
		});
		if (popHeight.isShowing()) {
			popHeight.dismiss();
		} else {
			p_lp.alpha = .5f;
			window.setAttributes(p_lp);
			popHeight.showAtLocation(v, Gravity.TOP
					| Gravity.LEFT, 0, (screenHeight - popHeight.getHeight()));
		}
		final TextView tv_pop_tip = (TextView) pop_height_view.findViewById(R.id.tv_pop_tip);
		tv_pop_tip.setText(currentWeight+"kg");
		pop_height_view.findViewById(R.id.tv_pop_cancle).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popHeight.dismiss();
					}
				});
		
		pop_height_view.findViewById(R.id.tv_pop_ok).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Posts the new weight, then updates the label, objData.weight without
						// suffix and the BMI from the stored height, e.g. 60 kg at 170 cm gives 60
						// / 2.89 = 20.76, shown as "20.8".
						popHeight.dismiss();
						try {
							JSONObject obj = new JSONObject();
							obj.put("memberId",UserInfo.getUserInfo().getMemberId());
							obj.put("weight",wv_weight.getCurrentItem() + 30);
							manageMember(obj);
							weightText.setText(wv_weight.getCurrentItem() + 30+"kg");
							objData.weight=(wv_weight.getCurrentItem() + 30)+"";
							
							double bmid=Double.valueOf(objData.weight)/(Double.valueOf(objData.height.replace("cm", ""))/100*Double.valueOf(objData.height.replace("cm", ""))/100);
							DecimalFormat df=new DecimalFormat("0.0");	
							String result=df.format(bmid);				
							bmiText.setText(result);	
							
						} catch (JSONException e) {
							e.printStackTrace();							
						}
					}
				});
		OnWheelScrollListener listener=new OnWheelScrollListener() {
			
			@Override
			public void onScrollingStarted(WheelView wheel) {
				
				
			}
			
			@Override
			public void onScrollingFinished(WheelView wheel) {			
				tv_pop_tip.setText(wv_weight.getCurrentItem() + 30+"kg");
				
			}
		};
		wv_weight.addScrollingListener(listener);
		
	}

	/**
	 * Runs on every progress change, whether from a drag or from setProgress, swapping the figure
	 * image and moving and relabelling the band tag with the same margin formula as the first
	 * pre-draw pass.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
			image_icon.setBackground(getResources().getDrawable(sexImgs[seekBar.getProgress()/21]));
			Log.i("TAG", "a数值 : "+String.valueOf(seekBar.getProgress())+",left="+seekBar.getWidth());
			params.leftMargin=(int) ((seekBar.getWidth()-DensityUtil.dip2px(act, 40))*seekBar.getProgress()/100f)+offSeekBar;
			seekbarText.setLayoutParams(params);
			seekbarText.setText(sexVals[seekBar.getProgress()/21]);
			
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
			
			
	}

	/**
	 * Only user drags end here, so this is where the figure is saved: the band index progress / 21
	 * is posted and copied into objData.figure as text; any exception leaves objData unchanged.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
			
			
			try {
				int figure=seekBar.getProgress()/21;
				JSONObject obj = new JSONObject();
				obj.put("memberId", UserInfo.getUserInfo().getMemberId());
				obj.put("figure", figure);
				manageMember(obj);
				objData.figure=figure+"";
			} catch (Exception e) {

			}
		
	}
	public static final int to_SEND = 1003;
	public static final int from_SEND = 1110;
	/**
	 * Fetches the target list with request tag 4 and no body, through a callback wrapper built to
	 * show a dialog during the request; nothing happens unless the reply succeeds with a non-empty
	 * list.
	 */
	private void onClickTrain(View v){
		try {
			HttpUtil.postTaskJson(4, "http://www.fitapp.example/fitapp/restful/member/targetList",
					null,
					new TypeToken<TaskResult<List<TargetEntity>>>(){}.getType(),
					new DialogTaskHttpCallback.Build<List<TargetEntity>>(act)
					.showDialog()
					.callback(new TaskHttpCallBack<List<TargetEntity>>() {
						
						@Override
						public void success(int tag,TaskResult<List<TargetEntity>> json) {
							
							if(json.isSuccess() && json.body != null && !json.body.isEmpty()){
								// DialogTarget.setup takes an ArrayList, so the parsed list is
								// cast to one.
								ArrayList<TargetEntity> body = (ArrayList<TargetEntity>) json.body;
								// The dialog is created once and reused; its callback writes the
								// chosen target text to the label and objData.target but posts
								// nothing itself.
								if(mDialogTraget == null){
									mDialogTraget = DialogTarget.create(act);
									mDialogTraget.setCallback(new DialogTarget.Callback() {

										@Override
										public void onSuccess(ArrayList<TargetEntity> datas,
												final String target) {
											targetText.setText(target);
											objData.target=target;
										}
									});
								}
								// The dialog is shown, then given the fresh list and the current
								// label text.
								mDialogTraget.showDialog();									
								mDialogTraget.setup(body,targetText.getText().toString());
							}
						}
					}).build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
