/*
 * Serializable turn message holding a user id and a list of ints. @Keep stops code shrinking from
 * removing or renaming the class. The no-argument constructor and the setters let it be filled
 * field by field, starting from "Unknown" and a one-element list holding 8.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

@Keep
public final class Turn implements Serializable {
	private String userId;
	private ArrayList<Integer> turnList;
	/**
	 * The defaults are replaced at once by the arguments, so a null argument leaves that field
	 * null.
	 */
	public Turn(String userId, ArrayList<Integer> turnList) {
		this.userId = "Unknown";
		this.turnList = new ArrayList<>(Arrays.asList(new Integer[]{8}));
		this.userId = userId;
		this.turnList = turnList;
	}
	public Turn() {
		this.userId = "Unknown";
		this.turnList = new ArrayList<>(Arrays.asList(new Integer[]{8}));
	}
	public final ArrayList<Integer> getTurnList() {
		return this.turnList;
	}
	public final String getUserId() {
		return this.userId;
	}
	public final void setTurnList(ArrayList<Integer> turnList) {
		this.turnList = turnList;
	}
	public final void setUserId(String userId) {
		this.userId = userId;
	}
}
