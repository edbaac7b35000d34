/*
 * Holds a player's name, id, score and level, all set in the constructor and read through getters.
 */
package com.dorvolio.online.boardgames.Helpclasses;

public final class PlayerInfo {
	private String id;
	private String name;
	private int score;
	private int level;
	/**
	 * iconURL and ignored are accepted but not stored.
	 */
	public PlayerInfo(String name, String id, int score, String iconURL, int ignored, int level) {
		this.name = name;
		this.id = id;
		this.score = score;
		this.level = level;
	}
	public final int getLevel() {
		return this.level;
	}
	public final int getScore() {
		return this.score;
	}
	public final String getId() {
		return this.id;
	}
	public final String getName() {
		return this.name;
	}
}
