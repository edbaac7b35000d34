/*
 * Holds one board cell's row, column and the ImageView that draws it; all three are set once in
 * the constructor and only read afterwards.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import android.widget.ImageView;

public final class BoardSpot {
	private int col;
	private ImageView spotView;
	private int row;
	/**
	 * The marked and highlighted flags are not stored.
	 */
	public BoardSpot(int row, int col, ImageView imgSpot, boolean marked, boolean highlighted) {
		this.col = col;
		this.row = row;
		this.spotView = imgSpot;
	}
	
	public final int getRow()
	{
		return this.row;
	}
	
	public final int getCol()
	{
		return this.col;
	}
	
	public final ImageView getSpotView()
	{
		return this.spotView;
	}
}
