/*
 * One reply in a comment thread, with the same fields as MemberComment.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class MemberCommentReply {
    /**
     * memberCommentId: '态评论id', belongId:'属对象id',
     * belongType:'属对象类型 0-话题 1-课程 2-动态', commentId:'回复的评论人id',
     * oneCommentId:'一条评论id', content:'内容', createTime:'创建时',
     *
     */

    public String memberCommentId;
    public String belongId;
    public Member belongMember;
    public int belongType;

    public String commentId;
    public Member commentMember;
    public int commentType;
    public String oneCommentId;

    public String content;
    public String createTime;
    /**
     * Holds further MemberCommentReply objects, so replies can nest to any depth; code walking the
     * tree must allow a null or empty list at each level.
     */
    public ArrayList<MemberCommentReply> replyList;
    public String belongMemberId;
    /**
     * Typed Object; check its type and cast before use.
     */
    public Object circle;
    public CourseInfo course;
}
