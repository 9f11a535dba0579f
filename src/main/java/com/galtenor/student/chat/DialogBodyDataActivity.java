/*
 * Dialog-style screen showing another member's body data from the chat. It requests the member
 * named by the "memberId" extra, then picks the label and body-image tables by that member's sex.
 * It fills in name, goal list, weight, height, a BMI worked out from them, and the figure image
 * and range, and loads the avatar. Closing only finishes the screen.
 */
package com.galtenor.student.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.galtenor.student.entity.TargetEntity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.ImageLoaderUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *		聊天信息处展示的身体数据
 */
public class DialogBodyDataActivity extends BaseActivity implements  View.OnClickListener{
	/**
	 * Figure ranges indexed by the stored figure value 0–6, one table per sex, matched by position
	 * to the 7 body images.
	 */
	public static final String[] nanVals = {">31","27-30","23-26","18-22","14-17","11-13","8-10"}; 
	public static final String[] nvVals = {">37","33-36","29-32","26-28","22-25","18-21","14-17"};
	//偏瘦  健体   匀称  微胖 肥胖  偏瘦 健体
	private String[] sexVals,titles = {"偏瘦", "健体", "匀称",
			"微胖", "肥胖", "偏瘦",
			"健体"};
	/**
	 * Set inside the response callback, so it is null until the member detail arrives.
	 */
	private Integer[] sexImgs;
	private TextViewUtil textUtil;
	private ImageViewUtil imageUtil;
	private ImageView head;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_body_data);
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);
		findViewById(R.id.text_close).setOnClickListener(this);
		head = (ImageView) findViewById(R.id.head);
		// The member to display comes from the launching intent's "memberId" extra.
		String memberId = getIntent().getStringExtra("memberId");
		initData(memberId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_close:		//关闭
			finish();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 初始化数据
	 * @param memberId 用户memberId
	 */
	private void initData(String memberId){
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", UserInfo.getUserInfo().getMemberId());
			// memberId is the viewer and otherId the member whose detail is returned.
			params.put("otherId", memberId);
			//请求用户信息
			HttpUtil.postTaskJson(0, "http://www.app-server.example/app/restful/member/memberDetail", params, new TypeToken<TaskResult<SuperMember>>(){}.getType(), new TaskHttpCallBack<SuperMember>(){
				@Override
				public void end(int tag) {
					DialogView.dismiss();
				}
				@Override
				public void success(int tag, TaskResult<SuperMember> json) {
					if(json.body != null){
						if(json.isSuccess()){
							SuperMember sMember = json.body;
							Member member = sMember.member;
							// Concatenating with "" turns the sex into a string for the
							// comparison; only "1" selects the male tables.
							String sex = member.sex+"";
							if("1".equals(sex)){		//男
								sexVals = nanVals;
								sexImgs = new Integer[]{R.drawable.body_men01, 
										R.drawable.body_men02, 
										R.drawable.body_men03,
										R.drawable.body_men04, 
										R.drawable.body_men05, 
										R.drawable.body_men06,
										R.drawable.body_men07};
							}else{		//女
								sexVals = nvVals;
								sexImgs = new Integer[]{R.drawable.body_women01, 
										R.drawable.body_women02, 
										R.drawable.body_women03,
										R.drawable.body_women04,
										R.drawable.body_women05, 
										R.drawable.body_women06,
										R.drawable.body_women07};
							}
							
							TextView height = (TextView) findViewById(R.id.text_height);
							TextView weight = (TextView) findViewById(R.id.text_weight);
							TextView bmi = (TextView) findViewById(R.id.text_bmi);
							
							String str = member.target == null ? "" : member.target;
							String stt = str.replace("[", "");
							stt.replace("]", "");
							
							ArrayList<TargetEntity> list = sMember.targetList;
							StringBuilder sb = new StringBuilder();
							// Joins the goal names with commas and cuts the trailing one, e.g.
							// "A,B," becomes "A,B"; with no goals, text_fat keeps its layout text.
							if(list != null && !list.isEmpty()){
								for (TargetEntity targetEntity : list) {
									sb.append(targetEntity.targetName+",");;
								}
								textUtil.id(R.id.text_fat).text(sb.substring(0, sb.length()-1));
							}
							textUtil.id(R.id.text_name).text(member.nick);
							String _weight = member.weight;
							String _height = member.height;
							
							if(!"".equals(_weight)){
								if(_height != null && !"".equals(_height)){
									// BMI is weight in kg divided by height in metres squared;
									// "70kg" and "175cm" give 70 / (1.75 × 1.75) ≈ 22.857, which
									// "0.0" formats as "22.9".
									double bmid = Double.valueOf(_weight.replace("kg", ""))/((Double.valueOf(_height.replace("cm", ""))/100)*Double.valueOf(_height.replace("cm", ""))/100);
									DecimalFormat df = new DecimalFormat("0.0");
									String result = df.format(bmid);
									if(bmi != null){
										bmi.setText(result);
									}
								}
								// The unit is stripped and added back, so both "70" and "70kg"
								// display as "70kg".
								weight.setText(_weight.replace("kg", "")+"kg");
							}
							if(_height != null && !"".equals(_height)){
								height.setText(_height.replace("cm", "")+"cm");
							}
							
							//体型
							String figure = member.figure;
							// A missing figure defaults to index 2, the third image and range.
							if(figure==null || figure.equals("")){
								figure = 2+"";
							}
							int _figure = Integer.parseInt(figure);
							// The figure value is used directly as a zero-based index into both
							// 7-entry tables.
							imageUtil.id(R.id.image_body).image(sexImgs[_figure]);		//设置体型图片
							textUtil.id(R.id.text_tizi).text(sexVals[_figure]);		//体型
							
							//load Image
							ImageLoaderUtil.displaySrcImageView(head, member.head, R.drawable.icon_def_head);
						}
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
