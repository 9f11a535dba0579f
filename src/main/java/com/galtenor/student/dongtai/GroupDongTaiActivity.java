/*
 * Composes and publishes a team post made of text, an optional location, optional images and a
 * circle flag. Tapping the trailing add-slot in the image grid opens a popup for camera or
 * gallery. Each chosen image comes back through onActivityResult, is compressed to a "_tmp" copy
 * and is appended to listJSONObject. On publish, a post with no images is sent at once. Otherwise
 * uploadImg fills listFiles, and the handler and ajaxFile upload the files one at a time, collect
 * the returned paths in listImg, and then send the post. The sending flag and headRight's
 * clickability together block a second publish until a request finishes or fails.
 */
package com.galtenor.student.dongtai;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galtenor.student.R;
import com.galtenor.student.adapter.SendImgAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.AddressInfo;
import com.galtenor.student.entity.SendLog;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.me.CameraPreviewActivity;
import com.galtenor.student.msg.AddressActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.BitmapCompressUtil;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.IntentTool;
import com.galtenor.student.util.MaxLengthWatcher;
import com.galtenor.student.util.ScreenInfo;
import com.galtenor.student.util.ToastTool;
import com.galtenor.student.view.WithScrollGridView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDongTaiActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageViewUtil imageUtil;
	private TextViewUtil textUtil;
	private EditText mEditContent;
	private WithScrollGridView gridView;
	private TextView headRight;
	private Context context;
	/**
	 * Each entry has a "url" key holding a compressed image path, except a trailing entry whose
	 * url is "kong", which the grid treats as the add cell. The result handlers keep that entry
	 * last while there are fewer than nine entries.
	 */
	private List<JSONObject> listJSONObject = new ArrayList<JSONObject>();
	private SendImgAdapter sendImgAdapter;
	private Window window;
	private WindowManager.LayoutParams p_lp;
	
	
	//拍照
	public static final int CAMERA_PREVIEW = 2;
	
	/**
	 * Index into listFiles of the file now being uploaded. uploadImg resets it to 0 and the upload
	 * success handler advances it.
	 */
	private int m = 0;
	private ArrayList<File> listFiles = new ArrayList<File>();
	private String content;
	/**
	 * Sent as teamCircle: 0 while checkbox w4 is checked, 1 otherwise. It starts at 0 whatever the
	 * box's first state, because the listener runs only on a change.
	 */
	private int isCircle = 0;
	/**
	 * Server paths in upload order. uploadImg replaces the array, so a retry does not keep paths
	 * from a failed attempt.
	 */
	private JSONArray listImg = new JSONArray();
	/**
	 * Base name of the camera file. It is set when the camera option is chosen and read back in
	 * the TO_CAMERA result to rebuild the same path.
	 */
	private static String fileName;
	//是否允许点击发表
	private boolean sending = true;
		
	private UserInfo userInfo = UserInfo.getUserInfo();
	
	private String teamId;
	private int type;
	private AddressInfo addr;
	private static final int ADDRESS = 21;
	
	
	private String teamType = "1";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_dongtai);
		teamId =  getIntent().getStringExtra("teamId");
		imageUtil = new ImageViewUtil(act);
		textUtil = new TextViewUtil(act);
		context = this;
		window = getWindow();
		p_lp = window.getAttributes();
		mEditContent = (EditText) this.findViewById(R.id.content);
		mEditContent.addTextChangedListener(new MaxLengthWatcher(140, mEditContent));
		try {
			initView();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.i("TAG", "-------------------onCreate");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 设置显示界面
	 * @throws JSONException 
	 */
	private void initView() throws JSONException {
		headRight = (TextView) this.findViewById(R.id.headRight);
		headRight.setVisibility(View.VISIBLE);
		headRight.setTextColor(getResources().getColor(R.color.white));
		headRight.setText("发布");
		headRight.setOnClickListener(this);
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);
		textUtil.id(R.id.headMiddle).text("新动态").visible();
		findViewById(R.id.rl_address).setOnClickListener(this);	

		CheckBox chebox = (CheckBox) findViewById(R.id.w4);

		chebox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					isCircle = 0;
				} else {
					isCircle = 1;
				}
			}
		});
		// Defaults to 16 when the extra is absent. Only 16 sets up the image grid and the upload
		// path, so for other values gridView and sendImgAdapter stay null.
		type = getIntent().getIntExtra("type", 16);
		if(type == 16){
			// Seeds the add cell so the grid starts with one tappable item.
			listJSONObject.add(new JSONObject().put("url","kong"));
			gridView = (WithScrollGridView) findViewById(R.id.gridView);
			sendImgAdapter = new SendImgAdapter(context, listJSONObject);
			gridView.setAdapter(sendImgAdapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 获取输入法管理器
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					if (GroupDongTaiActivity.this.getCurrentFocus() != null) {
						// 隐藏输入法
						imm.hideSoftInputFromWindow(GroupDongTaiActivity.this
								.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					if (listJSONObject.size() <= 9) {
						try {
							String kong = listJSONObject.get(position).getString("url");
							// Opens the picker only when the tapped cell is the last one and is
							// the add cell. With nine images there is no add cell, so taps only
							// hide the keyboard.
							if (position == listJSONObject.size() - 1 && "kong".equals(kong)) {
								popDongtai(view);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 位置
		case R.id.rl_address:// 跳转
			Intent intent_address = new Intent(act, AddressActivity.class);
			this.startActivityForResult(intent_address, ADDRESS);
			break;
		case R.id.left1:
			this.finish();
			break;
		case R.id.headRight:
			content = mEditContent.getText().toString().trim();
			// Guards against double submission: the button is disabled and the loading dialog
			// shown before any check.
			if(sending){
				headRight.setClickable(false);
				sending = false;
				DialogView.creatLoadingDialog(act, "数据上传中...", R.drawable.logo);
				DialogView.show();
				// A size of 1 or less means only the add cell is present, so there are no images.
				// With empty trimmed text, the guard is undone and a warning shown.
				if(listJSONObject.size() <= 1 && "".equals(content)){
					DialogView.dismiss();
					sending = true;
					headRight.setClickable(true);
					ToastTool.showShortMsg(context, "内容不能为空");
					return;
				}
				// No images to upload, so the post is sent directly with the still-empty listImg
				// and recordType "0".
				if(listJSONObject.size() <= 1){
					try {
						JSONObject obj = new JSONObject();
						obj.put("memberId",userInfo.getMemberId());
						if (type == 16) {
						}
						if (addr != null) {
							obj.put("longitude", addr.lng);
							obj.put("latitude", addr.lat);
							obj.put("address", addr.address);
						}
						obj.put("imgUrls", listImg);
						obj.put("recordContent", content);
						obj.put("recordType", "0");
						obj.put("teamCircle", isCircle);
						obj.put("content", "");
						obj.put("shareId", "");
						obj.put("teamId",teamId);
						obj.put("type",teamType);
						HttpUtil.postTaskJson(
								4,
								"http://api.fitness.example/app//v2/infor/releaseNews",
								obj,
								new TypeToken<TaskResult<SendLog>>() {
								}.getType(),
								new TaskHttpCallBack<SendLog>() {

									@Override
									public void end(int tag) {
										// Re-enables publishing. Success or failure of the post
										// itself is handled in success.
										sending = true;
										headRight.setClickable(true);
									}

									@Override
									public void success(int tag,
											TaskResult<SendLog> json) {
										if (json.isSuccess()) {
											DialogView.dismiss();
											// RESULT_OK tells the calling screen the post was
											// published.
											setResult(RESULT_OK);
											GroupDongTaiActivity.this.finish();
										} else {
											DialogView.dismiss();
											ToastTool.showLongMsg(context,
													"发送失败,请重新发送");
										}
									}

								});
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				}
				try {
					if (type == 16) {
						// Starts the upload chain only. The post itself is sent later, from the
						// handler's final message.
						uploadImg();
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 上传图片
	 * @throws FileNotFoundException
	 */
	private void uploadImg() throws FileNotFoundException, JSONException {
		// Clears the state of any earlier attempt so indices and collected paths start fresh.
		m = 0;
		listFiles.clear();
		listImg = new JSONArray();
		int len = listJSONObject.size();
		// The add cell exists only with fewer than nine images, so it is skipped when last. For
		// example, 3 images plus the add cell gives len 4, and files 0 to 2 are collected.
		if ("kong".equals(listJSONObject.get(len - 1).getString("url"))) {
			for (int i = 0; i < len -1; i++) {
				try {
					listFiles.add(new File(
							listJSONObject.get(i).getString("url")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			for (int i = 0; i < len ; i++) {
				try {
					listFiles.add(new File( listJSONObject.get(i).getString("url")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// Hands off to the handler, which uploads listFiles[0] (m is 0).
		handler.sendEmptyMessage(9008);
	}

	/**
	 * Lets the user tap publish again after an upload fails.
	 */
	private void resetSending() {
		DialogView.dismiss();
		sending = true;
		headRight.setClickable(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are processed; a cancelled picker leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ADDRESS:
				// A null address puts the placeholder label back.
				addr = (AddressInfo) data.getSerializableExtra("addr");
				if (addr != null) {
					textUtil.id(R.id.text_address).text(
							addr.city + "." + addr.title);
				} else {
					textUtil.id(R.id.text_address).text("添加位置");
				}

				break;
				//相册选图
			case MApplication.to_XIANGCE:
				if (data != null) {
					try {
						JSONObject jb = new JSONObject();
						// Removes the trailing add cell first so the new image lands before it.
						// The add cell is re-added only if the list is still short of nine. For
						// example, with 8 images plus the add cell (size 9), removing leaves 8,
						// adding makes 9, and 9 < 9 is false, so the grid is full.
						listJSONObject.remove(listJSONObject.size() - 1);
						String filePath = ImageTool.getLocalImageUrl(context,
								data);
						// 压缩图片
						int len = filePath.length();
						// Inserts "_tmp" before the last four characters, so "/a/b.jpg" becomes
						// "/a/b_tmp.jpg". The compressed copy is what gets uploaded.
						String outPath = filePath.substring(0, len - 4) + "_tmp"
								+ filePath.substring(len - 4, len);
						BitmapCompressUtil.compressBitmap(filePath, outPath);

						listJSONObject.add(jb.put("url", new File(outPath).toString()));
						if(listJSONObject.size() < 9){
							listJSONObject.add(new JSONObject().put("url", "kong"));
						}
						sendImgAdapter.notifyDataSetChanged();
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
				//拍照
			case MApplication.TO_CAMERA:
				if (null != data) {
					Log.i("TAG", "111data=" + data);
				}
				// Rebuilds the path the camera wrote to from the static fileName, then opens the
				// preview screen with it.
				File imgFile = new File(MApplication.cacheDir.getPath()
						+ File.separator + fileName + ".png");

				Log.i("TAG", "TO_CAMERA=" + imgFile);
				Intent intent = new Intent(context,
						CameraPreviewActivity.class);
				intent.putExtra("imgPath", imgFile.toString());
				startActivityForResult(intent, CAMERA_PREVIEW);
				break;
				
				//拍照预览完成
			case CAMERA_PREVIEW:
				try {
					JSONObject jb = new JSONObject();
					// The preview screen returns the final image path under "imgPath". It then
					// goes through the same remove, compress and re-append steps as a gallery
					// pick.
					String path = data.getStringExtra("imgPath");
					Log.i("TAG", "path=" + path);
					
					listJSONObject.remove(listJSONObject.size() - 1);
					int len = path.length();
					String outPath = path.substring(0, len - 4) + "_tmp" + path.substring(len - 4, len);
					// 压缩图片
					BitmapCompressUtil.compressBitmap(path, outPath);
					listJSONObject.add(jb.put("url", new File(outPath).toString()));
					if(listJSONObject.size() < 9){
						listJSONObject.add(new JSONObject().put("url", "kong"));
					}
					sendImgAdapter.notifyDataSetChanged();
					
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			default:

				break;
			}
		}
	}
	
	/** 上传图片 **/
	private void ajaxFile(File file, JSONObject json)
			throws FileNotFoundException {
		// Sends a multipart form with the JSON metadata as "data" and the file as "file". The
		// reply is expected to be JSON with "code" and a "body" array of paths.
		RequestParams params = new RequestParams();
		params.put("data", json.toString());
		params.put("file", file);
		params.put("content-type", "application/octet-stream");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://api.fitness.example/app/restful/file/upload", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					public void onSuccess(int statusCode, Header[] headers,
							byte[] bytes) {
						try {
							JSONObject data = new JSONObject(new String(bytes));
							
							String result = data.getString("code");
							JSONArray paths = data
									.getJSONArray("body");
							// On code "0", the first returned path (or "" if body is empty) is
							// appended. Uploads run one after another, so listImg matches
							// listFiles order. With 3 files: m 0 moves to 1, 1 moves to 2, and at
							// 2 (2 < 2 false) the final publish message is sent.
							if (result.equals("0")) {// 处理成功
								switch (type) {
								case 16:
									listImg.put(paths.length() > 0 ? paths.get(0).toString():"");
									int len = listFiles.size();
									if(m < len-1){
										m++;
										handler.sendEmptyMessage(9008);
									}else{
										handler.sendEmptyMessage(9009);
									}
									break;
								}
							} else {
								// A non-zero code stops the chain; the remaining files are not
								// uploaded.
								resetSending();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							resetSending();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						resetSending();
						ToastTool.showLongMsg(act,
								"更换头像,请重新上传");
					}
				});
	}
	
	/**
	 * Built on the thread that constructs the activity, so its messages, and the ajaxFile calls
	 * they make, run on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject params = new JSONObject();
			switch (msg.what) {
			// Uploads listFiles[m] with fixed metadata. The upload's success handler decides
			// whether to queue the next index or the final publish.
			case 9008:
				// 发送当前图片
				try {
					params.put("fileType", "1");
					params.put("moduleType", "2");
					params.put("memberId", userInfo.getMemberId());
					ajaxFile(listFiles.get(m), params);
					Log.e("listFiles.get(m)", listFiles.get(m).toString());
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			// Runs after the last upload. It publishes with the collected listImg and recordType
			// 1, reading the editor text as it is at this moment.
			case 9009:
				// 图片全部上传后发布动态
				try {
					JSONObject obj = new JSONObject();
					obj.put("memberId", userInfo.getMemberId());
					if (type == 16) {
						obj.put("recordType", 1);
					}
					if (addr != null) {
						obj.put("longitude", addr.lng);
						obj.put("latitude", addr.lat);
						obj.put("address", addr.address);
					}
					
					obj.put("imgUrls", listImg);
					obj.put("recordContent", mEditContent.getText().toString());
					obj.put("teamCircle",isCircle);
					obj.put("content", "");
					obj.put("shareId", "");
					obj.put("teamId",teamId);
					obj.put("type",teamType);
					HttpUtil.postTaskJson(4,"http://api.fitness.example/app//v2/infor/releaseNews",obj,new TypeToken<TaskResult<SendLog>>() {}.getType()
							,new TaskHttpCallBack<SendLog>() {
								@Override
								public void end(int tag) {
									sending = true;
									headRight.setClickable(true);
								}

								@Override
								public void success(int tag,
										TaskResult<SendLog> json) {
									if(json.isSuccess()){
										// After a successful post, deletes the local compressed
										// copies listed in listFiles.
										for (File ff : listFiles) {
											ff.delete();
										}
										DialogView.dismiss();
										setResult(RESULT_OK);
										GroupDongTaiActivity.this.finish();
									}else{
										DialogView.dismiss();
										ToastTool.showLongMsg(context, "发送失败,请重新发送");
									}
								}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * 弹出pop窗
	 */
	private void popDongtai(View v) {// 分享照片
		// Builds a popup with camera, gallery and cancel actions. The window is dimmed to alpha
		// 0.5 while it shows, and the dismiss listener restores full alpha.
		View pop_photo_view = LayoutInflater.from(context).inflate(
				R.layout.pop_dongtai, null);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 0, 20, 0);

		final PopupWindow popPhoto = new PopupWindow(pop_photo_view);
		// Takes the MATCH_PARENT width and WRAP_CONTENT height constants from lp.
		popPhoto.setHeight(lp.height);
		popPhoto.setWidth(lp.width);
		popPhoto.setBackgroundDrawable(new BitmapDrawable());
		// Outside-touchable plus focusable, with a background drawable set, lets a touch outside
		// the popup or the back key close it.
		popPhoto.setOutsideTouchable(true);
		popPhoto.setFocusable(true);
		popPhoto.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				p_lp.alpha = 1f;
				window.setAttributes(p_lp);
			}
		});
		if (!popPhoto.isShowing()) {
			p_lp.alpha = 0.5f;
			window.setAttributes(p_lp);

			popPhoto.showAtLocation(v, Gravity.LEFT | Gravity.TOP, 0,
					MApplication.screenInfo.getHeight() - popPhoto.getHeight());

		} else {
			popPhoto.dismiss();
		}

		pop_photo_view.findViewById(R.id.paizhao).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
						// A timestamp names a fresh empty file in the cache directory. Any file
						// with that name is deleted first. The camera intent gets that path, and
						// the TO_CAMERA result rebuilds it from fileName.
						fileName = System.currentTimeMillis() + "";
						File imgFile = new File(MApplication.cacheDir.getPath()
								+ File.separator + fileName + ".png");
						if (imgFile.exists()) {
							imgFile.delete();
						}
						try {
							imgFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}

						Log.i("TAG", "pop_photo_view=" + imgFile.toString());
						IntentTool.camera(act, imgFile.toString(), "", 1,
								MApplication.TO_CAMERA);

					}
				});

		pop_photo_view.findViewById(R.id.xiangce).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
						// The gallery result comes back as to_XIANGCE and is handled in
						// onActivityResult.
						IntentTool.localImage(context, MApplication.to_XIANGCE);
					}
				});

		pop_photo_view.findViewById(R.id.quite).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popPhoto.dismiss();
					}
				});
	}
	
	/**
	 * 按比例压缩图片
	 * 
	 * @param srcPath
	 * @return
	 */
	private Bitmap getimage(String srcPath) {
		// Two-pass decode. The first pass reads only the dimensions; the second decodes with a
		// sample size found by comparing the image to the screen.
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// 只读入图片尺寸
		BitmapFactory.decodeFile(srcPath, newOpts);
		// 重置为false
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		// 获取屏幕分辨率
		ScreenInfo info = new ScreenInfo(context);
		float hh = info.getHeight();
		float ww = info.getWidth();
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 1;// be=1表示不缩放
		// Only the longer side is compared with the screen. For example, a 4000x3000 image on a
		// 1080-wide screen gives be = (int)(4000/1080) = 3.
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把 options.inJustDecodeBounds 设回false了
		Bitmap bitmap1 = BitmapFactory.decodeFile(srcPath, newOpts);
		return compressImage(bitmap1);// 压缩好比例大小后再进行质量压缩
	}

	/**
	 * Re-encodes as JPEG with quality falling by 10 until the output is no larger than 100 KB or
	 * quality reaches 0.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// scale
		int options = 100;
		// Store the bitmap into output stream at full quality
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// Compress by loop
		while (baos.toByteArray().length / 1024 > 100) {
			// Clean up os
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
			if (options <= 0) {
				break;
			}
		}
		// Generate compressed image file
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		// The returned bitmap is decoded from the compressed JPEG bytes, not taken from the input
		// bitmap.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
		return bitmap;

	}
	
}
