package com.galtenor.student.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupDetailInfo implements Serializable {

    /**
     * Changing this constant breaks reading instances serialized with the old value.
     */
    private static final long serialVersionUID = 8571986480174205530L;

    public String teamId; // 小组id;
    public int isExercise; // 是否有邀约(0-否 1-是);
    public int isJoin; // 是否同意;
    public int state; // 小组状态(0-待审核 1-正常 2-隐藏 3-删除 4-不通过);
    public int circleCount; // 小组圈子数;
    public String ip;
    public String position;
    public String coachId; // 教练id;
    public String longitude; // 经度;
    public String head; // 教练头像;
    public String teamDesc; // 小组信息;
    public String latitude; // 纬度;
    public String teamImage; // 小组头像;
    public int leaguerCount; // 小组成员数;
    /**
     * Typed Object, so whatever it holds must be Serializable or serializing the group fails.
     */
    public Object tagList; // 邀约集;
    public String teamSn;
    public String nick; // 教练姓名;
    public ArrayList<GroupMemberInfo> leaguerList; // 小组成员集合;
    public String createTime; // 创建时间;
    public String teamName; // 小组名;
    public String city;
    /**
     * ExerciseEntity is Serializable, so the group serializes along with its nested exercise.
     */
    public ExerciseEntity exerciseVO;

}
