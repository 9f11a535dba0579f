/*
 * Runs a one-to-one chat screen on the RongIM client: it reads the partner's id from the launching
 * intent, loads both members' profiles and avatars, then fetches recent history and sends text,
 * photo, voice, course-share and profile-card messages. Both avatar loads post message 0 to a
 * shared handler, and only when headCount reaches two does it read the last 50 messages, so the
 * adapter gets both avatars first. Photos and recordings go through ajax(), which uploads the file
 * and stores the returned remote path in path before send() builds a ZanChatMessage. New messages
 * arrive through EventBus "refresh" events, and onDestroy clears unread status and posts refresh
 * events for other screens.
 */
package com.galtenor.student.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galtenor.student.R;
import com.galtenor.student.adapter.ChatMsgAdapter;
import com.galtenor.student.base.BaseActivity;
import com.galtenor.student.base.MApplication;
import com.galtenor.student.common.ImageViewUtil;
import com.galtenor.student.common.TextViewUtil;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.UserInfoActivity;
import com.galtenor.student.entity.CourseMsg;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.entity.ZanChatMessage;
import com.galtenor.student.me.CameraPreviewActivity;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.BitmapCompressUtil;
import com.galtenor.student.util.FileTool;
import com.galtenor.student.util.ImageTool;
import com.galtenor.student.util.IntentTool;
import com.galtenor.student.util.MediaRecorderUtil;
import com.galtenor.student.util.TaskUtil;
import com.galtenor.student.util.ToastTool;

import de.greenrobot.event.EventBus;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.RongIMClient.ResultCallback;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信
 */
public class ChatActivity extends BaseActivity implements OnClickListener {
	/**
	 * Static, so other classes can test it without an instance; set true once history has loaded
	 * and reset to false in onDestroy.
	 */
	public static boolean isChat = false;// 是不是在聊天界面
	/**
	 * Delay in milliseconds between frames of the recording volume animation driven by mPollTask.
	 */
	private final static int POLL_INTERVAL = 300;
	/**
	 * Request codes matched in onActivityResult; to_XIANGCE and to_VIOCE are also passed to ajax()
	 * to pick the message type sent after a successful upload.
	 */
	public static final int to_XIANGCE = 1001;
	public static final int to_VIDEO = 1002;
	public static final int to_SEND = 1003;
	public static final int from_COLLECTION = 1004;
	public static final int SENDCOURSE = 1110;
	public static final int BODY_DATA = 1;
	public static final int INVITATION_DATA = 2;
	public static final int TO_CAMERA = 1000;
	public static final int CAMERA_PREVIEW = 2;
	public static final int to_VIOCE = 1007;

	/**
	 * Static and overwritten by each onCreate, so it holds the partner of the most recently
	 * created chat screen.
	 */
	public static String mTargetID;
	/**
	 * True while the "more" panel is hidden; every handler that shows or hides that panel flips it
	 * to match.
	 */
	private boolean tag = true;

	private TextViewUtil textUtil;
	private ImageViewUtil imageUtil;
	private RelativeLayout more;
	private ListView listView;
	private ImageView jia, yuyin, volume;
	private EditText mEditTextContent;
	private TextView send, speak;
	private LinearLayout rcChat_popup, voice_rcd_hint_rcding,
			voice_rcd_hint_loading;

	/**
	 * Text of the message being built by send(); types 1 and 2 copy the upload path into it, and
	 * type 5 copies the user's nick.
	 */
	private String content;
	private File file;

	/** 录音状态：1 未录音；2 录音中 */
	private int flag = 1;
	/** 语音 */
	private long startVoiceT, endVoiceT;
	/** 语音长度 */
	private int voice_length;
	/** 语音名称 */
	private String voiceName;
	/** 管理语音变量，定时器 */
	private Handler mHandler = new Handler();
	/** 是否足够语音 */
	private boolean isShosrt = false;
	/**
	 * Frame counter, not a measured level: mPollTask adds one per tick and never resets it, and
	 * updateDisplay uses it modulo 9.
	 */
	private double amp;
	/** 专用于录音的类 */
	private MediaRecorderUtil mRecorderUtil;
	/** 是不是语音 */
	private boolean btn_vocie = false;
	/** 是不是完成跟进任务 */
	private boolean completeTask = false;
	/**
	 * Each recording is written to this one file and replaces the previous one; the upload on
	 * release always reads it from here.
	 */
	private String soundPath = Environment.getExternalStorageDirectory()
			+ "/sound.amr";
	/** memberId跟targetId的头像 */
	private Bitmap headMember = null, headTarget = null;
	/**
	 * Counts finished avatar loads, successful or failed. The history fetch in handler waits until
	 * both loads have counted.
	 */
	private int headCount = 0;
	private String memberId, userType;
	/** 拍照的图片 */
	private static File imgFile;
	/**
	 * Remote path from the last upload response, set in ajax() and read by send(1) and send(2) as
	 * the message content.
	 */
	private String path;
	/**
	 * While true, every message returned by a successful send is appended at once; the courseIndex
	 * branch in sendMessage runs only when this is false.
	 */
	private boolean isRefresh = true;
	/** 按下录音时的纵坐标 */
	private float oldY = 0.0F;
	/** 会话消息adapter */
	private ChatMsgAdapter adapter;
	/** 融云会话消息 */
	private List<io.rong.imlib.model.Message> mMsgList = new ArrayList<io.rong.imlib.model.Message>();
	/** 会话消息的状态， 如果是1就是正在获取数据，不能发送消息，如果是0就是可以发送消息 */
	private int msgStatus = 0;
	/** 存放课程信息的集合 */
	private ArrayList<CourseMsg> courseMsgList = new ArrayList<CourseMsg>();
	/** 课程的个数 */
	private int courseCount, courseIndex;
	/**
	 * Stay 0 until the matching memberBasic response sets them; the adapter receives them again in
	 * handler.
	 */
	private int userTypeMe, userTypeTarget;

	/**
	 * Message 0 is posted once per finished avatar load. Only a call that sees both loads done and
	 * no further 0 queued fetches history, so the fetch runs once even though two messages arrive.
	 */
	private Handler handler = new Handler(new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// both heads are in and no other call of this is waiting: the messages are read once
			if (headCount >= 2 && !ChatActivity.this.handler.hasMessages(0)) {
				Log.i("TAG", "handleMessage================headMember="
						+ headMember + " ,headTarget=" + headTarget);
				// 获取最新消息
				MApplication.mRongIMClient.getLatestMessages(
						ConversationType.PRIVATE, mTargetID, 50,
						new ResultCallback<List<io.rong.imlib.model.Message>>() {
							@Override
							public void onError(ErrorCode arg0) {
								Log.i("TAG", "onError================");
							}

							@Override
							public void onSuccess(
									List<io.rong.imlib.model.Message> msgs) {
								Log.i("TAG", "onSuccess================" + msgs);

								// Marks the screen as active once history has arrived, not when it
								// opens.
								ChatActivity.isChat = true;
								ArrayList<io.rong.imlib.model.Message> filterMsgs = new ArrayList<io.rong.imlib.model.Message>();
								if (msgs != null) {
									// Assumes every content in this conversation is a
									// ZanChatMessage; any other content type throws
									// ClassCastException here. Messages with a null zanType are
									// dropped from the history.
									for (io.rong.imlib.model.Message msg : msgs) {
										ZanChatMessage zmsg = (ZanChatMessage) msg
												.getContent();
										if (zmsg.getZanType() != null) {
											filterMsgs.add(msg);
										}
									}
									if (filterMsgs.size() > 0) {
										// Reversed so the last entry, which the list scrolls to,
										// is the first message the client returned.
										Collections.reverse(filterMsgs);
										mMsgList.addAll(filterMsgs);
										// With courses passed in, the history is shown and then
										// each course is sent as a type 3 message; sendMessage
										// appends each result and scrolls, so no delayed scroll is
										// posted here.
										if (courseMsgList.size() > 0) {
											adapter.setMember(headMember,
													userTypeMe);
											adapter.setTarget(headTarget,
													userTypeTarget);
											adapter.notifyDataSetChanged();
											send(3);
										} else {
											adapter.setMember(headMember,
													userTypeMe);
											adapter.setTarget(headTarget,
													userTypeTarget);
											adapter.notifyDataSetChanged();
											// Redrawn again after 500 ms and scrolled to the last
											// row. If the list is still empty, msgCount is -1 and
											// no selection is made.
											listView.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															adapter.notifyDataSetChanged();
															int msgCount = mMsgList
																	.size() - 1;
															if (msgCount >= 0) {
																listView.setSelection(msgCount);
															}
														}
													}, 500);
										}
									} else {
										// 是个空的list集合
										if (courseMsgList.size() > 0) {
											adapter.setMember(headMember,
													userTypeMe);
											adapter.setTarget(headTarget,
													userTypeTarget);
											adapter.notifyDataSetChanged();
											send(3);
										} else {
											adapter.setMember(headMember,
													userTypeMe);
											adapter.setTarget(headTarget,
													userTypeTarget);
											adapter.notifyDataSetChanged();
											listView.postDelayed(
													new Runnable() {
														@Override
														public void run() {
															adapter.notifyDataSetChanged();
														}
													}, 500);
										}
									}
								} else {
									if (courseMsgList.size() > 0) {
										adapter.setMember(headMember,
												userTypeMe);
										adapter.setTarget(headTarget,
												userTypeTarget);
										adapter.notifyDataSetChanged();
										send(3);
									} else {
										adapter.setMember(headMember,
												userTypeMe);
										adapter.setTarget(headTarget,
												userTypeTarget);
										adapter.notifyDataSetChanged();
										listView.postDelayed(new Runnable() {
											@Override
											public void run() {
												adapter.notifyDataSetChanged();
											}
										}, 500);
									}
								}

								// Reopens sending; sendMessage refuses to send while msgStatus is
								// not 0.
								msgStatus = 0;
							}
						});

			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// imgFile is static, so it is lost if the process is recreated while the camera is open.
		// It is restored here from the path saved in onSaveInstanceState, because the TO_CAMERA
		// result reads imgFile.
		if (savedInstanceState != null && savedInstanceState.getString("imgFile") != null) {
			imgFile = new File(savedInstanceState.getString("imgFile"));
		}
		setContentView(R.layout.activity_taren_duihua);
		textUtil = new TextViewUtil(act);
		imageUtil = new ImageViewUtil(act);

		// Without a target id, or with the user's own id, the screen closes before any view,
		// EventBus registration or request is set up.
		mTargetID = getIntent().getStringExtra("targetId");
		Log.i("TAG", "onCreate_mTargetID=" + mTargetID);
		if (mTargetID == null) {
			ToastTool.showShortMsg(act, "账号登陆异常，请重新登陆");
			finish();
			return;
		}
		if (mTargetID.equals(UserInfo.getUserInfo().getMemberId())) {
			ToastTool.showShortMsg(act, "不能跟自己聊天");
			finish();
			return;
		}
		// For this one target id the input bar is hidden, so nothing can be composed. Every other
		// target gets a profile button in the title bar instead.
		if ("8886".equals(mTargetID)) {
			findViewById(R.id.bottom).setVisibility(View.GONE);
		} else {
			imageUtil.id(R.id.right1).image(R.drawable.user_head_default)
					.visible().clicked(this);
		}

		// 刷新消息，清空未读，从通知栏跳过来时有可能连接未成功
		Log.i("TAG", "MApplication.mRongIMClient=" + MApplication.mRongIMClient);
		// Unread status can only be cleared on a connected client. Otherwise the client reconnects
		// first and clears it in the connect callback, and every failure is ignored. A null client
		// closes the screen.
		if (MApplication.mRongIMClient != null) {
			if (MApplication.mRongIMClient.getCurrentConnectionStatus() == ConnectionStatusListener.ConnectionStatus.CONNECTED) {
				MApplication.mRongIMClient.clearMessagesUnreadStatus(
						ConversationType.PRIVATE, mTargetID,
						new ResultCallback<Boolean>() {
							@Override
							public void onError(ErrorCode arg0) {
							}

							@Override
							public void onSuccess(Boolean arg0) {
							}
						});
			} else {
				MApplication.mRongIMClient
						.reconnect(new RongIMClient.ConnectCallback() {
							@Override
							public void onTokenIncorrect() {
							}

							@Override
							public void onError(ErrorCode arg0) {
							}

							@Override
							public void onSuccess(String arg0) {
								MApplication.mRongIMClient
										.clearMessagesUnreadStatus(
												ConversationType.PRIVATE,
												mTargetID,
												new ResultCallback<Boolean>() {
													@Override
													public void onError(
															ErrorCode arg0) {
													}

													@Override
													public void onSuccess(
															Boolean arg0) {
													}
												});
							}
						});
			}
		} else {
			ToastTool.showShortMsg(act, "账号异常，请重新登录");
			finish();
			return;
		}

		// Registered here and unregistered in onDestroy, so onEventMainThread receives PushEvents
		// only while this screen exists.
		EventBus.getDefault().register(this);
		courseMsgList.clear();
		// Courses passed by the caller are kept so the handler can share them with send(3) once
		// the history has loaded.
		@SuppressWarnings("unchecked")
		ArrayList<CourseMsg> cList = (ArrayList<CourseMsg>) getIntent()
				.getSerializableExtra("courses");
		if (cList != null && cList.size() > 0) {
			courseMsgList.addAll(cList);
		}
		memberId = UserInfo.getUserInfo().getMemberId();
		Log.i("TAG", "memberId=" + memberId);

		initView();
		findViewById(R.id.choice3).setVisibility(View.VISIBLE);

		// Stored as a string so it can be passed on as an extra; onClick parses it back to choose
		// the profile screen, and a missing extra gives "0".
		userType = getIntent().getIntExtra("userType", 0) + "";

		// Both avatars are still null here; the handler passes the loaded bitmaps to the adapter
		// through setMember and setTarget.
		adapter = new ChatMsgAdapter(act, mMsgList, memberId, mTargetID,
				headMember, headTarget, userTypeMe, userTypeTarget);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (imgFile != null) {
			outState.putString("imgFile", imgFile.toString());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls see the new extras; mTargetID and
		// the courses were read in onCreate and are not reloaded.
		setIntent(intent);
	}

	/**
	 * Binds the views and listeners, then starts two memberBasic requests, one for the partner and
	 * one for the user. Their avatar callbacks drive the history fetch in handler.
	 */
	private void initView() {
		imageUtil.id(R.id.left1).image(R.drawable.arrow_back).visible()
				.clicked(this);

		findViewById(R.id.choice1).setOnClickListener(this);
		findViewById(R.id.choice2).setOnClickListener(this);
		findViewById(R.id.choice3).setOnClickListener(this);

		more = (RelativeLayout) findViewById(R.id.more);
		rcChat_popup = (LinearLayout) findViewById(R.id.rcChat_popup);
		voice_rcd_hint_rcding = (LinearLayout) findViewById(R.id.voice_rcd_hint_rcding);
		voice_rcd_hint_loading = (LinearLayout) findViewById(R.id.voice_rcd_hint_loading);

		yuyin = (ImageView) findViewById(R.id.yuyin);
		speak = (TextView) findViewById(R.id.speak);
		volume = (ImageView) findViewById(R.id.volume);
		mRecorderUtil = new MediaRecorderUtil();
		// Switches between voice mode (hold-to-talk button shown) and keyboard mode. Entering
		// voice mode also hides the "more" panel and the soft keyboard.
		yuyin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btn_vocie) {
					speak.setVisibility(View.GONE);
					mEditTextContent.setVisibility(View.VISIBLE);
					yuyin.setImageResource(R.drawable.icon_chat_voice);
					btn_vocie = false;
					mEditTextContent.setFocusable(true);
					mEditTextContent.requestFocus();// 获取焦点
				} else {
					speak.setVisibility(View.VISIBLE);
					mEditTextContent.setVisibility(View.GONE);
					yuyin.setImageResource(R.drawable.icon_chat_keyboard);
					btn_vocie = true;
					if (!tag) {
						more.setVisibility(View.GONE);
						tag = true;
					}
					closeInputMethod();
				}
			}
		});

		// Hold-to-talk: ACTION_DOWN starts recording while flag is 1. ACTION_UP stops and uploads
		// the clip, while a long drag or ACTION_CANCEL stops without uploading. flag switches to 2
		// while recording, so repeated DOWN or UP events are ignored.
		speak.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Ends as false, so without external storage the touch is not consumed; every
				// other path returns true to keep receiving MOVE and UP.
				boolean isOK = true;
				isOK = !isOK;
				Log.i("TAG", "onTouch=" + event.getAction());

				if (!Environment.getExternalStorageDirectory().exists()) {
					ToastTool.showShortMsg(act, "没有SDCard");
					return isOK;
				}
				if (btn_vocie) {
					int[] location = new int[2];
					// 获取控件的左上角点
					speak.getLocationInWindow(location);
					// 手指上滑超过一定距离时取消录音
					if (event.getAction() == MotionEvent.ACTION_MOVE
							&& flag == 2) {
						// A vertical drag of more than 250 pixels from the press point cancels.
						// For example, pressing at y 600 and moving to y 320 is a 280 pixel move,
						// so recording stops and nothing is sent.
						if (Math.abs(event.getY() - oldY) > 250) {
							oldY = 0;
							voice_rcd_hint_rcding.setVisibility(View.GONE);
							stop();
							flag = 1;
							rcChat_popup.setVisibility(View.GONE);
						}
					}

					// 触摸被系统取消时停止录音，不发送
					if (event.getAction() == MotionEvent.ACTION_CANCEL
							&& flag == 2) {
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						stop();
						flag = 1;
						rcChat_popup.setVisibility(View.GONE);
					}

					// 如果当前模式跟事件模式都是1的情况下，执行。当手指按下的时候
					if (event.getAction() == MotionEvent.ACTION_DOWN
							&& flag == 1) {
						if (!Environment.getExternalStorageDirectory().exists()) {
							ToastTool.showShortMsg(act, "没有SDCard");
							return isOK;
						}
						// Press position kept as the reference for the cancel distance.
						oldY = event.getY();
						rcChat_popup.setVisibility(View.VISIBLE);
						voice_rcd_hint_loading.setVisibility(View.VISIBLE);
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						// The "loading" hint shows for 300 ms before the "recording" hint replaces
						// it.
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (!isShosrt) {
									voice_rcd_hint_loading
											.setVisibility(View.GONE);
									voice_rcd_hint_rcding
											.setVisibility(View.VISIBLE);
								}
							}
						}, 300);
						// voiceName is built from the press time, but start() records to
						// soundPath.
						startVoiceT = System.currentTimeMillis();
						voiceName = startVoiceT + ".mp3";
						start(voiceName);
						flag = 2;
					} else if (event.getAction() == MotionEvent.ACTION_UP
							&& flag == 2) {// 松开手指
						voice_rcd_hint_rcding.setVisibility(View.GONE);
						stop();
						endVoiceT = System.currentTimeMillis();
						flag = 1;
						// Whole seconds by integer division: a 1999 ms press gives 1 and is not
						// sent, while a 2000 ms press gives 2 and is uploaded.
						voice_length = (int) ((endVoiceT - startVoiceT)
								/ (long) 1000);
						if (voice_length > 1) {// 录音时间不足2秒时不发送
							// Uploaded with fileType "3"; to_VIOCE makes the success handler call
							// send(2), which attaches voice_length.
							ajax("3", new File(soundPath), to_VIOCE);
						}
						rcChat_popup.setVisibility(View.GONE);
					}
				}
				return true;
			}
		});

		jia = (ImageView) findViewById(R.id.jia);
		jia.setOnClickListener(this);
		send = (TextView) findViewById(R.id.send);
		send.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.dtietext);
		// Shows the send button only while the box holds text, and the "more" button otherwise.
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					jia.setVisibility(View.GONE);
					send.setVisibility(View.VISIBLE);
				} else {
					jia.setVisibility(View.VISIBLE);
					send.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		mEditTextContent.setFocusable(true);
		mEditTextContent.requestFocus();
		mEditTextContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				more.setVisibility(View.GONE);
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		// Touching the history closes the panel and the keyboard; returning false lets the list
		// still scroll.
		listView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!tag) {
					more.setVisibility(View.GONE);
					tag = true;
				}
				closeInputMethod();
				return false;
			}
		});

		// Partner profile: sets the title nick and userTypeTarget, then loads the avatar. Only
		// this success path posts handler message 0, so a failed or empty response never counts
		// toward headCount.
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", mTargetID);
			HttpUtil.postTaskJson(
					0,
					"http://www.fitapp.example/fitapp/restful/member/memberBasic",
					params,
					new TypeToken<TaskResult<Member>>() {
					}.getType(), new TaskHttpCallBack<Member>() {
						@Override
						public void success(int tag, TaskResult<Member> json) {
							if (json.isSuccess() && json.body != null) {
								Member member = json.body;
								textUtil.id(R.id.headMiddle).text(member.nick);
								String _headTarget = member.head;
								userTypeTarget = member.userType;
								ImageLoader.getInstance().loadImage(
										_headTarget,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												if (loadedImage != null) {
													headTarget = loadedImage;
												}
												// 保证是要两者都完成了，才执行后续函数
												// 去调取聊天记录
												handler.sendEmptyMessage(0);
												headCount++;
											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {
												// 没有就使用默认的头像
												handler.sendEmptyMessage(0);
												headCount++;
											}
										});
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Own profile, handled like the partner's but without changing the title.
		try {
			JSONObject params = new JSONObject();
			params.put("memberId", memberId);
			HttpUtil.postTaskJson(
					0,
					"http://www.fitapp.example/fitapp/restful/member/memberBasic",
					params,
					new TypeToken<TaskResult<Member>>() {
					}.getType(), new TaskHttpCallBack<Member>() {
						@Override
						public void success(int tag, TaskResult<Member> json) {
							if (json.isSuccess() && json.body != null) {
								Member member = json.body;
								String _headMember = member.head;
								userTypeMe = member.userType;
								ImageLoader.getInstance().loadImage(
										_headMember,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(
													String imageUri, View view,
													Bitmap loadedImage) {
												if (loadedImage != null) {
													headMember = loadedImage;
												}
												handler.sendEmptyMessage(0);
												headCount++;
											}

											@Override
											public void onLoadingFailed(
													String imageUri, View view,
													FailReason failReason) {
												// 没有就使用默认的头像
												handler.sendEmptyMessage(0);
												headCount++;
											}
										});
							}
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the recorder on soundPath and the first animation tick; each tick reposts itself
	 * until stop() removes it.
	 */
	private void start(String name) {
		mRecorderUtil.start(soundPath);
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	/**
	 * Removes both pending tasks before stopping the recorder, so no tick changes the icon
	 * afterwards; the icon is reset to the lowest level.
	 */
	private void stop() {
		mHandler.removeCallbacks(mSleepTask);
		mHandler.removeCallbacks(mPollTask);
		mRecorderUtil.stop();
		volume.setImageResource(R.drawable.amp1);
	}

	/**
	 * Calls stop(), which also removes any pending post of this task.
	 */
	private Runnable mSleepTask = new Runnable() {
		public void run() {
			stop();
		}
	};
	/**
	 * Advances the animation one step every POLL_INTERVAL ms. For example, amp 10 gives 10 % 9 =
	 * 1, so the amp1 icon shows.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			amp++;
			updateDisplay(amp % 9);
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);
		}
	};

	/**
	 * Maps a step in 0..8 to an icon, with 0 and 1 sharing amp1; any other value shows amp8.
	 */
	private void updateDisplay(double signalEMA) {
		switch ((int) signalEMA) {
		case 0:
		case 1:
			volume.setImageResource(R.drawable.amp1);
			break;
		case 2:
			volume.setImageResource(R.drawable.amp2);
			break;
		case 3:
			volume.setImageResource(R.drawable.amp3);
			break;
		case 4:
			volume.setImageResource(R.drawable.amp4);
			break;
		case 5:
			volume.setImageResource(R.drawable.amp5);
			break;
		case 6:
			volume.setImageResource(R.drawable.amp6);
			break;
		case 7:
			volume.setImageResource(R.drawable.amp7);
			break;
		case 8:
			volume.setImageResource(R.drawable.amp8);
			break;
		default:
			volume.setImageResource(R.drawable.amp8);
			break;
		}
	}

	/**
	 * Central click handler for the title buttons, the "more" toggle, send and the three panel
	 * choices.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.left1:
			finish();
			break;
		// userType 1 or 2 opens UserInfoActivity and any other value opens DynamicActivity.
		// Integer.valueOf requires userType to hold digits, which onCreate ensures.
		case R.id.right1:
			// 打开详情
			if (Integer.valueOf(userType) == 1 || Integer.valueOf(userType) == 2) {
				intent = new Intent(act, UserInfoActivity.class);
			} else {
				intent = new Intent(act, DynamicActivity.class);
			}
			intent.putExtra("memberId", mTargetID);
			intent.putExtra("userType", userType);
			startActivity(intent);
			break;
		case R.id.jia:
			// Toggles the "more" panel and keeps tag in step with its visibility.
			if (tag) {
				more.setVisibility(View.VISIBLE);
				tag = false;
			} else {
				more.setVisibility(View.GONE);
				tag = true;
			}
			closeInputMethod();
			break;
		case R.id.send:
			// Builds and sends the typed text; send(0) returns early on blank input, and the box
			// is cleared either way.
			send(0);
			mEditTextContent.setText("");
			break;
		case R.id.choice1:
			IntentTool.localImage(act, to_XIANGCE);
			break;
		case R.id.choice2:// 照相
			// Creates a uniquely named .png in the app image folder and asks the camera to write
			// there. imgFile is kept for the TO_CAMERA result.
			File file = FileTool.createFile("xingan", "image");
			try {
				imgFile = File.createTempFile(
						"image_" + getFileName(), // 文件名称前缀
						".png", // 后缀名
						file); // 目录
				IntentTool.camera(act, imgFile.toString(), "", BODY_DATA,
						TO_CAMERA);
			} catch (IOException e1) {
				e1.printStackTrace();
				ToastTool.showShortMsg(act, "无法创建图片文件");
			}
			break;
		case R.id.choice3:// 会话信息
			intent = new Intent(this, ChatPeopleInfoActivity.class);
			intent.putExtra("memberId", memberId);
			startActivityForResult(intent, to_SEND);
			break;
		}
	}

	/**
	 * Camera result opens a preview; the preview and gallery results compress the image into a
	 * _tmp copy and upload it. A to_SEND result with code 1 sends the user's own profile card.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TO_CAMERA:
				tag = true;
				more.setVisibility(View.GONE);
				closeInputMethod();
				// Depends on imgFile still being set, either from choice2 or from the restore in
				// onCreate.
				String str = imgFile.toString();
				file = new File(str);
				Intent intent = new Intent(act, CameraPreviewActivity.class);
				intent.putExtra("imgPath", imgFile.toString());
				intent.putExtra("flag", 1);
				startActivityForResult(intent, CAMERA_PREVIEW);
				break;
			case to_XIANGCE:
				if (data != null) {
					Log.i("TAG", "data=" + data);
					String filePath = ImageTool.getLocalImageUrl(act, data);
					// Inserts "_tmp" before the last four characters, assuming an extension such
					// as ".jpg". For example, /a/b.jpg (length 8) becomes /a/b_tmp.jpg. A path
					// shorter than four characters throws.
					int len = filePath.length();
					String outPath = filePath.substring(0, len - 4) + "_tmp"
							+ filePath.substring(len - 4, len);
					BitmapCompressUtil.compressBitmap(filePath, outPath);
					file = new File(outPath);
					ajax("1", file, to_XIANGCE);
				}
				break;
			case CAMERA_PREVIEW:
				// Assumes the preview returns a non-null intent with RESULT_OK.
				String path = data.getStringExtra("imgPath");
				if (path != null && !"".equals(path)) {
					int len = path.length();
					String outPath = path.substring(0, len - 4) + "_tmp" + path.substring(len - 4, len);
					BitmapCompressUtil.compressBitmap(path, outPath);
					file = new File(outPath);
					ajax("1", file, to_XIANGCE);
				}
				break;
			}
		} else if (requestCode == to_SEND && resultCode == 1) {
			// Result code 1 from ChatPeopleInfoActivity sends the user's own profile card as type
			// 5.
			send(5);
		}
	}

	/**
	 * 上传文件
	 * 
	 * @param fileType
	 *            文件类型，1是图片，3是语音
	 * @param filePath
	 *            要上传的文件
	 * @param type
	 *            上传来源，决定上传成功后发送的消息类型
	 */
	private void ajax(String fileType, final File filePath, final int type) {
		// Multipart upload: a JSON "data" field holds memberId, fileType and moduleType, and the
		// binary goes in "file". On success, the first path in the response body goes into path,
		// then the message type chosen by type is sent.
		JSONObject obj = new JSONObject();
		RequestParams params = new RequestParams();
		try {
			obj.put("memberId", memberId);
			obj.put("fileType", fileType);
			obj.put("moduleType", 3);
			params.put("data", obj.toString());
			params.put("file", filePath, "application/octet-stream");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("http://www.fitapp.example/fitapp/restful/file/upload", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] arg1,
							byte[] bytes) {
						try {
							// 删除本地的temp临时图片
							filePath.deleteOnExit();
							// Expects a JSON object with a string "code" and an array "body"; if
							// either is absent, getString or getJSONArray throws and nothing is
							// sent.
							JSONObject data = new JSONObject(new String(bytes));
							String result = data.getString("code");
							JSONArray paths = data.getJSONArray("body");
							// An empty array leaves path as an empty string, which is still sent
							// as content when code is "0".
							path = paths != null && paths.length() > 0 ? paths.get(0).toString() : "";
							// Only code "0" sends a message; any other code is ignored without
							// notice.
							if (result.equals("0")) {
								switch (type) {
								case TO_CAMERA:
									send(1);
									break;
								case to_XIANGCE:
									send(1);
									break;
								case to_VIOCE:
									send(2);
									break;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						ToastTool.showShortMsg(act, "发送失败，请重试");
					}
				});
	}

	/**
	 * 组装并发送聊天消息
	 * 
	 * @param dialogType
	 */
	private void send(int dialogType) {
		// Builds a ZanChatMessage whose zanType is dialogType and whose zanExtra is JSON. Types 0,
		// 1, 2 and 5 share the tail below and put content under "content"; type 3 sends course
		// shares and returns. Any call also hides the panel and keyboard first.
		try {
			tag = true;
			more.setVisibility(View.GONE);
			closeInputMethod();
			ZanChatMessage msg = new ZanChatMessage();
			JSONObject extra = new JSONObject();
			// Blank or whitespace-only text is not sent.
			if (dialogType == 0) {
				content = mEditTextContent.getText().toString();
				if (content.trim().equals("")) {
					return;
				}
			} else if (dialogType == 1) {
				// Image and voice messages carry the uploaded remote path, not a local file.
				content = path;
			} else if (dialogType == 2) {
				content = path;
				// Sent as a string of whole seconds, as computed on release.
				extra.put("voiceLength", voice_length + "");
			} else if (dialogType == 3) {
				// 发送的是推荐课程的分享
				int count = courseMsgList.size();
				// With more than one course, the same extra and msg objects are overwritten each
				// pass and sent once per course. For three courses that is three sendMessage
				// calls, each with one course's name, id and image.
				if (count > 1) {
					for (int i = 0; i < count; i++) {
						CourseMsg courseMsg = courseMsgList.get(i);
						extra.put("content", courseMsg.courseName);
						extra.put("contentId", courseMsg.courseId);
						extra.put("imgUrl", courseMsg.courseImage);
						msg.setZanExtra(extra.toString());
						msg.setZanType(dialogType + "");
						sendMessage(msg, dialogType + "");
					}
					return;
				} else {
					// The single-course case; callers only reach type 3 when the list is not
					// empty, so get(0) is safe there.
					CourseMsg courseMsg = courseMsgList.get(0);
					extra.put("content", courseMsg.courseName);
					extra.put("contentId", courseMsg.courseId);
					extra.put("imgUrl", courseMsg.courseImage);
					msg.setZanExtra(extra.toString());
					msg.setZanType(dialogType + "");
				}
				sendMessage(msg, dialogType + "");
				return;
			} else if (dialogType == 5) {
				// Profile card: content is the user's nick and contentId is the user's member id.
				content = UserInfo.getUserInfo().getNick();
				extra.put("contentId", UserInfo.getUserInfo().getMemberId());
			}

			// Types 1, 2 and 5 still reach this line, so their content is written here. Type 0
			// also lands here after its blank check.
			extra.put("content", content);
			msg.setZanExtra(extra.toString());
			msg.setZanType(dialogType + "");
			sendMessage(msg, dialogType + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops any recording in progress and frees adapter media. It then unregisters from EventBus
	 * and clears isChat before the unread status and avatars are released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (flag == 2) {
			stop();
			flag = 1;
		}

		if (adapter != null) {
			adapter.destroyMedia();
		}

		EventBus.getDefault().unregister(this);
		isChat = false;
		// Once unread status is cleared, "refreshMsg" and "msg" events tell other registered
		// screens to reload their counts.
		if (MApplication.mRongIMClient != null && mTargetID != null) {
			MApplication.mRongIMClient.clearMessagesUnreadStatus(
					ConversationType.PRIVATE, mTargetID,
					new ResultCallback<Boolean>() {
						@Override
						public void onError(ErrorCode arg0) {
						}

						@Override
						public void onSuccess(Boolean arg0) {
							// 发送更新消息
							EventBus.getDefault().post(new PushEvent("refreshMsg"));
							EventBus.getDefault().post(new PushEvent("msg"));
						}
					});
		}
		// 回收
		if (headMember != null && !headMember.isRecycled()) {
			// Recycled here because the adapter may still hold these bitmaps until the activity is
			// gone.
			headMember.recycle();
			headMember = null;
		}
		if (headTarget != null && !headTarget.isRecycled()) {
			headTarget.recycle();
		}
	}

	/**
	 * 获取到新消息。
	 */
	public void onEventMainThread(PushEvent event) {
		// Only "refresh" is handled: it fetches the single newest message of this conversation,
		// appends it and scrolls to it, without the zanType filter used for history.
		if ("refresh".equals(event.getMsg())) {
			// 获取最新一条消息
			MApplication.mRongIMClient.getLatestMessages(
					ConversationType.PRIVATE, mTargetID, 1,
					new ResultCallback<List<io.rong.imlib.model.Message>>() {
						@Override
						public void onError(ErrorCode arg0) {
							Log.i("TAG", "onError================");
						}

						@Override
						public void onSuccess(
								List<io.rong.imlib.model.Message> msgs) {
							Log.i("TAG", "onSuccess================" + msgs);
							if (msgs != null) {
								mMsgList.addAll(msgs);
								adapter.notifyDataSetChanged();
								// Scrolls to the appended message; a non-null empty result gives
								// index -1 when the list is empty.
								listView.setSelection(mMsgList.size() - 1);
							}
						}
					});
		}
	}

	/**
	 * Timestamp to the second, used as a photo file prefix. createTempFile adds its own unique
	 * part, so two photos in the same second still get different names.
	 */
	private String getFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
		return dateFormat.format(date);
	}

	/**
	 * Hides the soft keyboard from the focused view's window; with no focused view there is
	 * nothing to hide.
	 */
	private void closeInputMethod() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param msg
	 *            信息
	 */
	private void sendMessage(MessageContent msg, final String dialogType) {
		// Sends through the RongIM client. The second argument is a push summary naming the sender
		// and the kind of message, chosen by dialogType; unknown types get a generic wording. A
		// successful send appends the returned message to the list.
		if (MApplication.mRongIMClient != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(UserInfo.getUserInfo().getNick() + "发了");
			if ("0".equals(dialogType)) {
				sb.append("一条文本");
			} else if ("1".equals(dialogType)) {
				sb.append("一张图片");
			} else if ("2".equals(dialogType)) {
				sb.append("一段语音");
			} else if ("3".equals(dialogType)) {
				sb.append("一个课程");
			} else if ("4".equals(dialogType)) {
				sb.append("一篇文章");
			} else if ("5".equals(dialogType)) {
				sb.append("一条身体数据");
			} else {
				sb.append("一条消息");
			}
			// Sends only while msgStatus is 0; otherwise the user is asked to wait.
			if (msgStatus == 0) {
				MApplication.mRongIMClient.sendMessage(
						ConversationType.PRIVATE, mTargetID, msg, sb
								.toString(), "",
						new RongIMClient.SendMessageCallback() {
							@Override
							public void onError(Integer integer,
									ErrorCode errorCode) {
								Log.d("sendMessage",
										"----发发发发发--发送消息失败----ErrorCode----"
												+ errorCode.getValue());
							}

							@Override
							public void onSuccess(Integer integer) {
								Log.d("sendMessage",
										"RongIMClient.SendMessageCallback------onSuccess");
							}
						}, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
							@Override
							public void onError(ErrorCode arg0) {
								msgStatus = 0;
								Log.d("sendMessage",
										"RongIMClient.ResultCallback------ErrorCode");
							}

							@Override
							public void onSuccess(io.rong.imlib.model.Message msg) {
								Log.d("sendMessage",
										"RongIMClient.ResultCallback------" + msg);
								// completeTask is never set in the code shown, so every successful
								// send reports task 8 for this member.
								if (!completeTask) {
									TaskUtil.completeTask(memberId, 8);
								}
								// A null result adds nothing. With isRefresh false, the message is
								// added only once courseIndex has reached courseCount.
								if (msg != null && isRefresh) {
									mMsgList.add(msg);
									adapter.notifyDataSetChanged();
									listView.setSelection(mMsgList.size() - 1);
								} else if (msg != null) {
									courseIndex++;
									if (courseIndex >= courseCount) {
										mMsgList.add(msg);
										adapter.notifyDataSetChanged();
										listView.setSelection(mMsgList.size() - 1);
									}
								}
								msgStatus = 0;
							}
						});
			} else {
				Toast.makeText(this, "数据加载中请稍后再发。。。",
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "请先连接。。。", Toast.LENGTH_LONG).show();
		}
	}
}
