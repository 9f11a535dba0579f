/*
 * Wraps a single list of AppointSchedu slots under the name datas.
 */
package com.galtenor.student.entity;

import java.util.ArrayList;

public class AppointScheduRoot {
	
	public ArrayList<AppointSchedu> datas;

}
