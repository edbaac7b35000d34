/*
 * Holds an id with its level and rank, all set in the constructor and read through getters.
 */
package com.dorvolio.online.boardgames.Helpclasses;

public final class RankInfo {
	private String id;
	private int level;
	private int rank;
	public RankInfo(String id, int level, int rank) {
		this.id = id;
		this.level = level;
		this.rank = rank;
	}
	public final int getLevel() {
		return this.level;
	}
	public final String getId() {
		return this.id;
	}
	public final int getRank() {
		return this.rank;
	}
}
