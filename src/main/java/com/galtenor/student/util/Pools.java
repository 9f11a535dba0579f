/*
 * Recycles wrapper objects through a shared singly linked free list guarded by one lock. Each
 * wrapper holds an object made by a single process-wide factory, which buildCreater must register
 * before any wrapper is constructed; obtain pops a free wrapper or builds a new one, and recycle
 * pushes one back.
 */
package com.galtenor.student.util;

import android.content.Context;
import android.util.Log;

public class Pools<T> {
	private static Creater sCreater;
	private Context mContext;
	public interface Creater<T>{
		public T create();
	}
	
	/**
	 * Only the first registration succeeds; any later call throws.
	 */
	public static void buildCreater(Creater creater) throws Exception{
		if(sCreater!=null){
			throw new Exception("Creater already exist,Don't build again! ");
		}
		sCreater = creater;
	}
	
	public Pools() throws Exception{
		if(sCreater==null){
			throw new Exception("you must provide a static Create Object first ");
		}
		realOjbect =(T) sCreater.create();
	}
	private T realOjbect;
	public Object obtainReal() throws Exception{
		return realOjbect;
	}
	public static Pools obtain() throws Exception
	{
		synchronized (sPoolSync) {
			if (sPool != null) {
				Pools m = sPool;
				sPool = m.next;
				m.next = null;
				sPoolSize--;
				return m;
			}
		}
		return new Pools();
	}
	
	public void recycle() {
		clearForRecycle();

		synchronized (sPoolSync) {
			// Caps the free list at 50 wrappers; a wrapper recycled when the list is full is
			// simply not kept.
			if (sPoolSize < MAX_POOL_SIZE) {
				next = sPool;
				sPool = this;
				sPoolSize++;
				Log.d("TEST", "sPoolSize::"+sPoolSize);
			}
		}
	}
	void clearForRecycle() {
	}
	Pools next;
	
	private static final Object sPoolSync = new Object();
	private static Pools sPool;
	private static int sPoolSize = 0;

	private static final int MAX_POOL_SIZE = 50; 
}
