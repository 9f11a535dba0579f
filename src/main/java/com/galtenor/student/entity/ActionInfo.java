/*
 * Serializable record of one exercise action: name and description, video and description-video
 * URLs with names and sizes, voice and image data, three assessment strings, attribute label,
 * calorie value and course-specific order and notes. Every field except actionType is a String, so
 * numeric-looking values such as voiceLong and courseActionSorts need parsing before arithmetic.
 */
package com.galtenor.student.entity;

import java.io.Serializable;

public class ActionInfo implements Serializable
{
	private static final long serialVersionUID = -6673858119241532950L;
    public String actionId;
    public String actionName;
    public String actionDesc;
    public String actionUrl;
    public String actionUrlName;
    public String actionUrlSize;
    public String actionDescUrl;
    public String actionDescUrlName;
    public String actionDescUrlSize;
    public String voiceFile;//动作描述语音
    /**
     * imgList and andList are plain strings here, whereas CourseAction holds them as lists.
     */
    public String imgList;//图组接口
    public String andList;//动作特征标签数组接口
    public String actionImg;//默认图片;
    
    public String actionImgUrl;//在线动作组图
    public String actionImgName;
    public String actionImgSize;
    
    public String voiceLong;//语音时长
    public String actionVideoTimes;
    public String descVideoTimes;
    
    public String assess1;//个性化评价数组
    public String assess2;
    public String assess3;

    public String attrLabelId;
    public String attrLabelName;
    public String actionCalorie;
    
    public String actionTypeNumber;//动作个数或动作时间
    /**
     * Decides how actionTypeNumber is read: as a count when this is 1, as a time when 0.
     */
    public int actionType;//1 次 0 时间
    
    public String courseActionDesc;//教练定制课程标签
    public String courseActionVoice;//动作声音录制
    public String courseActionSorts;//动作序列
    public String createTime;
    
}
