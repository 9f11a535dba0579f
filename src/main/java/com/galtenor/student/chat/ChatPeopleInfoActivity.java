/*
 * Screen for editing the user's own body data, with scroll-wheel pickers for birth year, weight
 * and height and an image picker for body figure. The label set and figure images depend on the
 * user's sex. onCreate sets the wheel ranges and decodes the figure bitmaps, then requests the
 * member detail from the server and moves each wheel to the stored value, using defaults when a
 * field is empty. The bitmaps are recycled on destroy. Pressing send only returns result code 1
 * and finishes.
 */
package com.galtenor.student.chat;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.SuperMember;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.YearAgeUtil;
import com.galtenor.student.view.HorizontalImageView;
import com.galtenor.student.view.HorizontalNumber;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身材、体重、年龄
 *
 */
public class ChatPeopleInfoActivity extends BaseActivity implements View.OnClickListener,View.OnTouchListener{
	/**
	 * Figure labels indexed by the stored figure value 0–6, one table per sex, each matching the 7
	 * figure images in order.
	 */
	public static final String[] nanVals = {"_31","27-30","23-26","18-22","14-17","11-13","8-10"}; 
	public static final String[] nvVals = {"_37","33-36","29-32","26-28","22-25","18-21","14-17"};
	private String[] sexVals;
	/**
	 * Drawable ids chosen in onCreate by sex; its length sets both the bitmap array size and the
	 * figure wheel maximum.
	 */
	private Integer[] sexImgs;
	private Resources res;
	private int checkCount;
	private TextView textAge,text_weight,text_height,text_figure;
	private HorizontalNumber wv_age,wv_weight,wv_height;
	private HorizontalImageView hv_figure;
	private ImageViewUtil imageUtil;
	private TextViewUtil textUtil;
	private LinearLayout.LayoutParams params;
	/**
	 * Decoded figure bitmaps this activity owns, recycled in onDestroy.
	 */
	private Bitmap[] mBP;

	private SparseBooleanArray sparesArray = new SparseBooleanArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_people_info);
        textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
        textUtil.id(R.id.headMiddle).text("身体数据");
        imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible().clicked(this);
		textUtil.id(R.id.headRight1).text("发送").visible().clicked(this);
		
		// A sex of "1" selects the male tables; any other value, including null, selects the
		// female ones.
		String sex = UserInfo.getUserInfo().getSex();
		if("1".equals(sex)){		//男
			sexVals = nanVals;
			sexImgs = new Integer[]{R.drawable.figure_men01, 
					R.drawable.figure_men02, 
					R.drawable.figure_men03,
					R.drawable.figure_men04, 
					R.drawable.figure_men05, 
					R.drawable.figure_men06,
					R.drawable.figure_men07};
		}else{		//女
			sexVals = nvVals;
			sexImgs = new Integer[]{R.drawable.figure_women01, 
					R.drawable.figure_women02, 
			        R.drawable.figure_women03,
					R.drawable.figure_women04,
					R.drawable.figure_women05, 
					R.drawable.figure_women06,
					R.drawable.figure_women07};
		}
		// Must be allocated before initBitmap fills it.
		mBP = new Bitmap[sexImgs.length];
		
		textAge = (TextView) findViewById(R.id.text_age);
		text_weight = (TextView) findViewById(R.id.text_weight);
		text_height = (TextView) findViewById(R.id.text_height);
		text_figure = (TextView) findViewById(R.id.text_figure);
		// Shows the age for birth year 1985 until the server reply replaces it.
		textAge.setText(YearAgeUtil.getAge(1985)+"");
		wv_age = (HorizontalNumber) findViewById(R.id.wv_age);
		wv_age.setOnTouchListener(this);
		wv_age.setmTextView(textAge,1);
		// The age wheel scrolls over birth years 1950–2000, not over ages.
		wv_age.setmMax(2000);
		wv_age.setmMin(1950);
		
		wv_weight = (HorizontalNumber) findViewById(R.id.wv_weight);
		wv_weight.setOnTouchListener(this);
		wv_weight.setmTextView(text_weight,0);
		// Weight range 30–200 and height range 100–240, in kg and cm going by the unit suffixes
		// parsed later.
		wv_weight.setmMax(200);
		wv_weight.setmMin(30);
		
		wv_height = (HorizontalNumber) findViewById(R.id.wv_height);
		wv_height.setOnTouchListener(this);
		wv_height.setmTextView(text_height,0);
		wv_height.setmMax(240);
		wv_height.setmMin(100);
		
		hv_figure = (HorizontalImageView) findViewById(R.id.hv_figure);
		hv_figure.setOnTouchListener(this);
		hv_figure.setmTextView(text_figure);
		initBitmap(hv_figure);
		// The figure wheel is one-based (1..7), while the stored figure and label index are
		// zero-based.
		hv_figure.setmMax(sexImgs.length);
		hv_figure.setmMin(1);
		
		editInfo();
	}
	
	/**
	 * 编辑资料初始化数据
	 */
	private void editInfo(){
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			// Both ids are the current user's, so the request returns this user's own detail.
			params.put("otherId", UserInfo.getUserInfo().getMemberId());
			
			//请求用户信息
			HttpUtil.postTaskJson(0, "http://www.app-server.example/app/restful/member/memberDetail", params, new TypeToken<TaskResult<SuperMember>>(){}.getType(), new TaskHttpCallBack<SuperMember>(){
				@Override
				public void end(int tag) {
					// Runs when the request ends; hides any progress dialog shown by DialogView.
					DialogView.dismiss();
				}
				@Override
				public void success(int tag, TaskResult<SuperMember> json) {
					if(json.body != null){
						if(json.isSuccess()){
							SuperMember sMember = json.body;
							Member member = sMember.member;
							String birthday = member.birthday;
							// Without a birthday the wheel rests on 1985 and _age stays 0.
							int _birthday = 1985;
							int _age = 0;
							if(!"".equals(birthday)){
								// Takes the year before the first dash, e.g. "1990-05-01" gives
								// 1990 and the age for that year.
								_birthday =  Integer.parseInt(birthday.split("-")[0]);
								_age = YearAgeUtil.getAge(_birthday);
							}
							textAge.setText((_age == 0)?(YearAgeUtil.getAge(1985)+""):(_age+""));
							wv_age.setmCurrent(_birthday);
							
							String strWeight =member.weight;
							// An empty weight becomes "0kg", which parses to 0 and falls back to
							// 45 on both text and wheel; "60kg" gives 60.
							if(strWeight.length()<1){
								strWeight = 0+"kg";
							}
							int weight = Integer.parseInt(strWeight.replace("kg", ""));
							text_weight.setText((weight == 0)?"45":(weight+""));
							wv_weight.setmCurrent((weight == 0)?45:weight);
							
							String strHeight =member.height;
							if(strHeight.length()<1){
								strHeight = 0+"cm";
							}
							// Height works the same way: an empty value gives 0 and falls back to
							// 170, and "175cm" gives 175.
							int height = Integer.parseInt(strHeight.replace("cm", ""));
							text_height.setText((height == 0)?"170":(height+""));
							wv_height.setmCurrent((height == 0)?170:height);
							
							String strFigure =member.figure;
							if(strFigure.length()<1){
								// An empty figure defaults to "2", shown with sexVals[2] and the
								// wheel at 3.
								strFigure = 2+"";
							}
							int figure = Integer.parseInt(strFigure);
							text_figure.setText(sexVals[figure]);
							hv_figure.setmCurrent(figure+1);
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化图片资源
	 * @param height
	 */
	private void initBitmap(HorizontalImageView height){
		// Decodes each of the sex-specific figure drawables into mBP in order and hands the whole
		// array to the image picker.
		res = getResources();
		int j = sexImgs.length;
		for (int i = 0; i < j; i++) {
			mBP[i] = BitmapFactory.decodeResource(res, sexImgs[i]);
		}
		height.setBitmap(mBP);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Frees each decoded bitmap's pixel memory and drops the references when the screen is
        // destroyed.
        if(mBP != null && mBP.length>0){
        	
        	int j =  sexImgs.length;
        	for (int i = 0; i < j; i++) {
				mBP[i].recycle();
				mBP[i]=null;
			}
        	System.gc();
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left1:		//返回
			finish();
			break;
		case R.id.headRight1:		//提交数据
			Intent intent = new Intent();
			// Returns result code 1 with an empty intent; none of the picked values are put in the
			// result.
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true marks every touch on the four pickers as consumed by this listener, so
		// the framework does not pass it on to the view's onTouchEvent.
		return true;
	}
	
}
