/*
 * Picture slot for an upload list, holding a bitmap and paths; recycle releases the bitmap.
 */
package com.galtenor.student.entity;

import android.graphics.Bitmap;

public class UniUploadPic {

	/**添加 或  上传序列*/
	public boolean justForAdd;
	
	public Bitmap bitmap;
	
	public String imgURL;
	
	public String type;
	
	public String typePic;

	/**网络图片路径*/
	public String imgURLServer;
	
	public UniUploadPic(boolean justforAdd){
		this.justForAdd = justforAdd;
	}
	
	public void recycle(){
		if(bitmap!=null){
			// Nulling after recycle turns repeat calls into no-ops.
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	
}
