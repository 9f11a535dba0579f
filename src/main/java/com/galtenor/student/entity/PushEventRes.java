package com.galtenor.student.entity;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/**
 * 推送事件解析
 */
public class PushEventRes {
	/**
	 * 消息类型的掩码16位，高8位标识消息的分类类型，低8位标识消息的业务逻辑类型
	 */
	public static final int MASK = 65280;
	/**
	 * 消息类型的掩码16位，高8位标识消息的分类类型，低8位标识消息的业务逻辑类型
	 */
	public static final int MASK_VALUE = 255;
	/**
	 * 签到相关
	 */
	public static final int MASK_COMPLETE = 0x100;
	/**
	 * 消息提示类
	 */
	public static final int MASK_COMMENT = 0x200;
	/**
	 * 团队相关
	 */
	public static final int MASK_JOIN= 0x300;
	
	/**
	 * 文章推荐了消息
	 */
	public static final int MASK_READ= 0x400;
	/**
	 * 收到的Json前缀
	 */
	public static final String JSON_PREFIX="JSON:";
	/**
	 * Low 16 bits hold the category in the high byte and the business value in the low byte; e.g.
	 * 0x203 is MASK_COMMENT, value 3.
	 */
	private int code;
	private HashMap<String, Object> params;

	
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public HashMap<String, Object> getParams() {
		return params;
	}

	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}
	
	
	/**
	 * 获取类型对应的值
	 * @return 根据mask，返回对应的有效值
	 */
	public int judgeType(){
		// The category stays unshifted, so compare it with MASK_COMPLETE and the like; 0x203 gives
		// 0x200, not 2.
		return code&MASK;
	}
	/**
	 * 获取子类型对应的值
	 * @return 低8位的值
	 */
	public int judgeValue(){
		return code&MASK_VALUE;
	}
	
	/**
	 * 判断带入类型是否相同
	 * @param type 类型
	 * @param value 子类型
	 * @return 类型和子类型都相同时为true
	 */
	public boolean judge(int type,int value){
		return judgeType()==type&&judgeValue()==value;
	}
	/**
	 * 解析Json字符串
	 * @param msg Json字符串
	 * @return 解析结果，不是带前缀的Json时为null
	 */
	public static PushEventRes parse(String msg){
		PushEventRes res = null;
		// Null, empty or unprefixed messages return null, so callers must null-check.
		if (!TextUtils.isEmpty(msg)&&msg.startsWith(JSON_PREFIX))
		{
			String base64 = msg.substring(JSON_PREFIX.length());
			res = JSON.parseObject(base64, PushEventRes.class);
		}
		return res;
	}
	
	/**
	 * 生成推送JSON
	 * @param type 推送类型
	 * @param params 参数
	 * @return json
	 */
	public static String generatePushJSON(int type,HashMap<String, Object> params){
		PushEventRes commentTip=new PushEventRes();
		commentTip.code=type;
		commentTip.params=params;
		// The prefix is added so that parse() accepts this string back.
		return JSON_PREFIX + JSON.toJSONString(commentTip);
	}
	/**
	 * 放生事件通知
	 * @param type 事件类型
	 * @param params 参数
	 */
	public static void pushEvent(int type,HashMap<String, Object> params){
		// Posts on the default EventBus; subscribers get the prefixed JSON wrapped in a PushEvent.
		EventBus.getDefault().post(
				new PushEvent(generatePushJSON(type, params)));
	}
}
