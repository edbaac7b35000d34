/*
 * Serializable message naming who sends it, who receives it, a type string and an arbitrary
 * payload. @Keep protects the class from shrinking. The no-argument constructor starts both ids as
 * "Unknown", and setters fill the fields afterwards.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public final class Update implements Serializable {
	private String updaterId;
	private String receiverId;
	private String updateType;
	/**
	 * Stored as a plain Object with no type check, so readers must cast it themselves.
	 */
	private Object updateData;
	/**
	 * The userId parameter becomes updaterId; the "Unknown" defaults are replaced at once, so null
	 * arguments leave those fields null.
	 */
	public Update(String userId, String receiverId, String updateType, Object updateData) {
		this.updaterId = "Unknown";
		this.receiverId = "Unknown";
		this.updaterId = userId;
		this.receiverId = receiverId;
		this.updateType = updateType;
		this.updateData = updateData;
	}
	public Update() {
		this.updaterId = "Unknown";
		this.receiverId = "Unknown";
	}
	public final String getReceiverId() {
		return this.receiverId;
	}
	public final Object getUpdateData() {
		return this.updateData;
	}
	public final String getUpdateType() {
		return this.updateType;
	}
	public final String getUpdaterId() {
		return this.updaterId;
	}
	public final void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}
	public final void setUpdateData(Object updateData) {
		this.updateData = updateData;
	}
	public final void setUpdateType(String updateType) {
		this.updateType = updateType;
	}
	public final void setUpdaterId(String updaterId) {
		this.updaterId = updaterId;
	}
}
