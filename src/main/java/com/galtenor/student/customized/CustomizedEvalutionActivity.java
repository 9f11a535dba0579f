/*
 * Lets the user rate a custom-course order. onCreate reads coachId and lcrid from the intent and
 * closes if either is missing. It then wires the views and fetches the coach's average score,
 * order count, head and name. Tapping a star sets a pending grade from 1 to 5 and repaints the
 * row. Submit checks that grade and the text, posts them with lcrid, and closes the screen when
 * the server returns a successful body.
 */
package com.galtenor.student.customized;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.entity.CustomizedEvalutionBaseInfo;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.CircleImageView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单评价页
 *
 */
public class CustomizedEvalutionActivity extends BaseActivity implements View.OnClickListener{

	private String mCoachId;
	private String mLcrid;
	private ImageView mBackImageView;
	private CircleImageView mHeadImageView;
	private TextView mNameTextView;
	private TextView mTopScoreTextView;
	private TextView mTopCountTextView;
	private LinearLayout mTipsLayout;
	private EditText mEvalutionEditText;
	private TextView mEvalutionDescTextView;
	private Button mEvalutionButton;
	
	/**
	 * Pending grade from the last star tapped; it stays 0 until then, and submit rejects 0.
	 */
	private int mTempGrade;
	
	/**
	 * Display-only stars for the coach's average; index i is star i+1.
	 */
	private final int[] RES_ID_TOP_STARS = {R.id.iv_customized_evalution_top_star_1,R.id.iv_customized_evalution_top_star_2,
			R.id.iv_customized_evalution_top_star_3,R.id.iv_customized_evalution_top_star_4,R.id.iv_customized_evalution_top_star_5};
	/**
	 * Tappable stars; index i gives grade i+1.
	 */
	private final int[] RES_ID_EVALUTION_STARS = {R.id.iv_customized_evalution_star_1,R.id.iv_customized_evalution_star_2,
			R.id.iv_customized_evalution_star_3,R.id.iv_customized_evalution_star_4,R.id.iv_customized_evalution_star_5};
	/**
	 * Labels indexed by grade - 1.
	 */
	private final String[] WORDS_EVALUTION = {"很差","较差","一般","满意","很满意"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customized_evalution);
		mCoachId = getIntent().getStringExtra("coachId");
		mLcrid = getIntent().getStringExtra("lcrid");
		// Both extras are needed: coachId for the info request, lcrid for the submission.
		if(mCoachId == null || mLcrid == null){
			finish();
			return;
		}else{
			initViews();
			requestEvalutionInfo();
		}
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Only the click listeners are set here; the star views are looked up again on each
		// repaint.
		for(int i = 0; i < RES_ID_EVALUTION_STARS.length; i ++){
			ImageView imageView = (ImageView) findViewById(RES_ID_EVALUTION_STARS[i]);
			imageView.setOnClickListener(this);
		}
		mBackImageView = (ImageView) findViewById(R.id.iv_back);
		mHeadImageView = (CircleImageView) findViewById(R.id.civ_head);
		mNameTextView = (TextView) findViewById(R.id.tv_coach_name);
		mTopScoreTextView = (TextView) findViewById(R.id.tv_customized_evalution_score);
		mTopCountTextView = (TextView) findViewById(R.id.tv_customized_evalution_count);
		mTipsLayout = (LinearLayout) findViewById(R.id.ll_customized_evalution_tips);
		mEvalutionEditText = (EditText) findViewById(R.id.et_customized_evalution_add_text);
		mEvalutionDescTextView = (TextView) findViewById(R.id.tv_customized_evalution_desc);
		mEvalutionButton = (Button) findViewById(R.id.btn_customized_evalution_submit);
		mBackImageView.setOnClickListener(this);
		mEvalutionButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		switch (viewId) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_customized_evalution_star_1:
			onEvalutionStarSelected(1);
			break;
		case R.id.iv_customized_evalution_star_2:
			onEvalutionStarSelected(2);
			break;
		case R.id.iv_customized_evalution_star_3:
			onEvalutionStarSelected(3);
			break;
		case R.id.iv_customized_evalution_star_4:
			onEvalutionStarSelected(4);
			break;
		case R.id.iv_customized_evalution_star_5:
			onEvalutionStarSelected(5);
			break;
		case R.id.btn_customized_evalution_submit:
			onSubmitButtonClicked();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择星级
	 * @param position
	 */
	private void onEvalutionStarSelected(int position){
		mTempGrade = position;
		// Grades 1 and 2 show the tips layout; grades 3 and up hide it.
		mTipsLayout.setVisibility(position > 2 ? View.GONE : View.VISIBLE);
		mEvalutionDescTextView.setText(WORDS_EVALUTION[position - 1]);
		// Example: grade 3 paints stars 1 to 3 with the full drawable and stars 4 and 5 gray, and
		// shows WORDS_EVALUTION[2].
		for(int i = 0; i < position; i++){
			ImageView imageView = (ImageView) findViewById(RES_ID_EVALUTION_STARS[i]);
			imageView.setBackgroundResource(R.drawable.ic_star_2);;
		}
		for(int i = position; i < RES_ID_EVALUTION_STARS.length; i++){
			ImageView imageView = (ImageView) findViewById(RES_ID_EVALUTION_STARS[i]);
			imageView.setBackgroundResource(R.drawable.ic_star_gray_2);;
		}
	}
	
	/**
	 * 提交评价
	 */
	private void onSubmitButtonClicked(){
		
		// Rejects any grade outside 1 to 5, which covers the unset value 0.
		if(mTempGrade <= 0 || mTempGrade > 5){
			ToastTool.show(this, null, "请选择评价星级");
			return;
		}
		String evalutionText = mEvalutionEditText.getText().toString();
		if(TextUtils.isEmpty(evalutionText)){
			ToastTool.show(this, null, "请输入订单评价内容");
			return;
		}
		try {
			JSONObject params = new JSONObject();
			params.put("vgrade", mTempGrade);
			params.put("lcrid", mLcrid);
			// The request body carries the fields vgrade, lcrid and vgtext.
			params.put("vgtext", evalutionText);
			
			HttpUtil.postTaskJson(0, 
					"http://fitness-api.example/app/v2/lbsorder/evaluate", params, 
					new TypeToken<TaskResult<Map<String, Object>>>(){}.getType(), 
					new TaskHttpCallBack<Map<String, Object>>() {
						@Override
						public void start(int tag) {
							// start and end bracket the request with a loading dialog.
							DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
						}

						@Override
						public void success(int tag,
								TaskResult<Map<String, Object>> json) {
							// Closes only when the result is marked success and has a body;
							// otherwise the server's desc is shown and the user stays on the
							// screen.
							if(json.isSuccess() && json.body != null){
								CustomizedEvalutionActivity.this.finish();
							}else{
								ToastTool.showShortMsg(CustomizedEvalutionActivity.this, json.desc);
							}
						}

						@Override
						public void end(int tag) {
							DialogView.dismiss();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新教练评价基本信息
	 */
	private void updateBaseInfo(CustomizedEvalutionBaseInfo baseInfo){
		
		// A positive average shows all five stars, the whole part full and the rest gray. For
		// example, 3.7 gives three full stars, two gray ones and a score of 3.7. An average of 0
		// or less hides the stars, score and count.
		if(baseInfo.getAvgs() > 0){
			int avgs = (int) baseInfo.getAvgs();
			for(int i = 0; i < avgs; i++){
				ImageView imageView = (ImageView)findViewById(RES_ID_TOP_STARS[i]);
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.ic_star);
			}
			for(int i = avgs; i < RES_ID_TOP_STARS.length; i++){
				ImageView imageView = (ImageView)findViewById(RES_ID_TOP_STARS[i]);
				imageView.setVisibility(View.VISIBLE);
				imageView.setBackgroundResource(R.drawable.ic_star_gray);
			}
			mTopScoreTextView.setVisibility(View.VISIBLE);
			mTopScoreTextView.setText(baseInfo.getAvgs() + "分");
			mTopCountTextView.setVisibility(View.VISIBLE);
			mTopCountTextView.setText(baseInfo.getVcounts() + "单");
		}else{
			for(int i = 0; i < RES_ID_TOP_STARS.length; i++){
				ImageView imageView = (ImageView)findViewById(RES_ID_TOP_STARS[i]);
				imageView.setVisibility(View.GONE);
			}
			mTopScoreTextView.setVisibility(View.GONE);
			mTopCountTextView.setVisibility(View.GONE);
		}
		
		// Head and name are set in both branches.
		ImageLoaderUtil.displaySrcImageView(mHeadImageView, baseInfo.getHead(), R.drawable.icon_def_head);
		mNameTextView.setText(baseInfo.getNick());
	}
	
	/**
	 * 请求基本信息
	 */
	private void requestEvalutionInfo(){
		try {
			JSONObject mParams = new JSONObject();
			mParams.put("coachId", mCoachId);
			
			HttpUtil.postTaskJson(0, 
					"http://fitness-api.example/app/v2/lbsorder/evaluate2cinfo", mParams, 
					new TypeToken<TaskResult<CustomizedEvalutionBaseInfo>>(){}.getType(), 
					new TaskHttpCallBack<CustomizedEvalutionBaseInfo>() {
						
						@Override
						public void start(int tag) {
							DialogView.creatLoadingDialog(act, "loading", R.drawable.logo);
						}

						@Override
						public void success(int tag, TaskResult<CustomizedEvalutionBaseInfo> json) {
							// Only a successful result with a body fills the header; otherwise the
							// server's desc is shown.
							if(json.isSuccess() && json.body != null){
								updateBaseInfo(json.body);
							}else{
								ToastTool.showShortMsg(CustomizedEvalutionActivity.this, json.desc);
							}
						}

						@Override
						public void error(int tag, String desc) {
						}

						@Override
						public void end(int tag) {
							DialogView.dismiss();
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
