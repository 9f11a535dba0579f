package com.galtenor.student.common;

import com.galtenor.student.base.MApplication;
import com.galtenor.student.entity.Member;
import com.galtenor.student.util.db.core.DB;
import com.galtenor.student.util.db.enu.ColumnExclusive;
import com.galtenor.student.util.db.enu.Table;

/**
 * 当前登录用户: the logged-in member, kept as a singleton and stored in the UserInfo table
 * (UserInfoServiceImpl) so the app can start offline.
 */
@Table(name = "UserInfo")
public class UserInfo extends DB {

	@ColumnExclusive
	private static UserInfo sIns;

	private String memberId;
	private String mobile;
	private String password;
	private String nick;
	private String head;
	private String sex;
	private String birthday;
	private String height;
	private String weight;
	private String figure;
	private String bmi;
	private int point;
	private int isPro;
	private int isBody;
	private String rongToken;
	private boolean login;
	private boolean platLogin;
	/** Head of the member the user is chatting with; not stored. */
	@ColumnExclusive
	private String otherHead;

	public static synchronized UserInfo getUserInfo() {
		if (sIns == null) {
			sIns = new UserInfo();
		}
		return sIns;
	}

	/** Makes this (stored) user the current one. */
	public void attchUserInfo() {
		synchronized (UserInfo.class) {
			sIns = this;
		}
	}

	/** Takes the profile fields of a member from a login or profile answer. */
	public void dealUser(Member member) {
		memberId = member.memberId;
		if (member.mobile != null && member.mobile.length() > 0) {
			mobile = member.mobile;
		}
		nick = member.nick;
		head = member.head;
		sex = String.valueOf(member.sex);
		birthday = member.birthday;
		height = member.height;
		weight = member.weight;
		figure = member.figure;
		bmi = member.bmi;
		point = member.point;
		isPro = member.isPro;
		rongToken = member.rongToken;
	}

	/** Clears the profile fields; the account (mobile, password) stays. */
	public void clear() {
		memberId = null;
		nick = null;
		head = null;
		sex = null;
		birthday = null;
		height = null;
		weight = null;
		figure = null;
		bmi = null;
		point = 0;
		isPro = 0;
		isBody = 0;
		rongToken = null;
		otherHead = null;
	}

	/** Logs out: forgets the current user and the saved account. */
	public void loginOut() {
		login = false;
		MApplication.sharedPreferences.clear();
		synchronized (UserInfo.class) {
			sIns = new UserInfo();
		}
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNick() {
		return nick;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getHeight() {
		return height;
	}

	public String getWeight() {
		return weight;
	}

	public String getFigure() {
		return figure;
	}

	public String getBmi() {
		return bmi;
	}

	public int getPoint() {
		return point;
	}

	public int getIsPro() {
		return isPro;
	}

	public int getIsBody() {
		return isBody;
	}

	public void setIsBody(int isBody) {
		this.isBody = isBody;
	}

	public String getRongToken() {
		return rongToken;
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public void setPlatLogin(boolean platLogin) {
		this.platLogin = platLogin;
	}

	public void setOtherHead(String otherHead) {
		this.otherHead = otherHead;
	}
}
