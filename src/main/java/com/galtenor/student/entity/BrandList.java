/*
 * One person entry with brand, member and coach ids, nick, head, int sex, user type and solgan.
 */
package com.galtenor.student.entity;

public class BrandList {
	
	   public String brandId;
	   public String memberId;
	   public String coachId;
	   public String nick;
	   public String head;
	   public int sex;
	   public int userType;
	   public String solgan;
	
}
