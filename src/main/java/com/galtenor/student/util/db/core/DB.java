package com.galtenor.student.util.db.core;

import com.galtenor.student.util.db.enu.Column;

/**
 * 基类
 * 
 */
public abstract class DB {

	/**
	 * Stored in column "_id", which getDefinitions makes the autoincrement primary key. It stays
	 * null until assigned.
	 */
	@Column(name = "_id")
	public Long _id=null;

	/**
	 * @return the _id
	 */
	public Long get_id() {
		return _id;
	}

	/**
	 * @param _id
	 *            the _id to set
	 */
	public void set_id(Long _id) {
		this._id = _id;
	}

}
