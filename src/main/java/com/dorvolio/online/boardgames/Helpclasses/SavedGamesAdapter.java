/*
 * RecyclerView adapter for saved games. Each row shows the opponent's user id, the date, and a
 * round icon whose fill colour reflects the result. Tapping a row opens the details screen through
 * SavedGameClickListener, which reads the list and origin back through getSavedGames and
 * getOrigin. Both the list and origin come from the constructor and are kept as given.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvolio.online.boardgames.ViewIds;
import com.dorvolio.online3d.classic.R;

import java.util.List;

public final class SavedGamesAdapter extends RecyclerView.Adapter<SavedGamesAdapter.SavedGameViewHolder> {
	public static final class SavedGameViewHolder extends RecyclerView.ViewHolder {
		public SavedGameViewHolder(View v) {
			super(v);
			v.getContext();
		}
	}
	private final String origin;
	private final List<SavedGame> savedGames;
	public SavedGamesAdapter(List<SavedGame> savedGamesList, String origin) {
		this.savedGames = savedGamesList;
		this.origin = origin;
	}
	// Fills in the default arguments whose bits are set in the mask.
	public static void applyStyledBackground$default(SavedGamesAdapter adapter, View view, int strokeWidth, int strokeColorId, Integer fillColorId, int mask, Object ignored) {
		// Bit 1 sets stroke width to 0, bit 2 sets the stroke to transparent, and bit 4 drops the
		// fill; arguments whose bit is clear are passed through unchanged.
		if((mask & 1) != 0) {
			strokeWidth = 0;
		}
		if((mask & 2) != 0) {
			strokeColorId = R.color.transparent;
		}
		if((mask & 4) != 0) {
			fillColorId = null;
		}
		adapter.applyStyledBackground(view, strokeWidth, strokeColorId, fillColorId);
	}
	@Override
	public int getItemCount() {
		return this.savedGames.size();
	}
	/**
	 * WIN maps to green and LOSE to red; every other value, including DRAW, falls to light orange.
	 * A null result makes the switch throw NullPointerException.
	 */
	public final int resultColor(GameResult result) {
		int colorId;
		switch(result) {
			case WIN: {
				colorId = R.color.green_profile;
				break;
			}
			case LOSE: {
				colorId = R.color.red;
				break;
			}
			default: {
				colorId = R.color.light_orange;
				break;
			}
		}
		return colorId;
	}
	public final void applyStyledBackground(View view, int strokeWidth, int strokeColorId, Integer fillColorId) {
		GradientDrawable drawable = new GradientDrawable();
		// Shape 1 is GradientDrawable.OVAL, which makes the icon background round.
		drawable.setShape(1);
		Context context = view.getContext();
		// Without a context the drawable gets no stroke or colour, but it is still set as the
		// background below.
		if(context != null) {
			drawable.setStroke(strokeWidth, ContextCompat.getColor(context, strokeColorId));
			// The fill is applied only when a colour id is given; otherwise the oval stays
			// unfilled.
			if(fillColorId != null) {
				int fillColor = fillColorId.intValue();
				drawable.setColor(ContextCompat.getColor(view.getContext(), fillColor));
			}
		}
		view.setBackground(drawable);
	}
	@Override
	public void onBindViewHolder(SavedGameViewHolder holder, int position) {
		View itemView = holder.itemView;
		TextView textView = (TextView)itemView.findViewById(ViewIds.txt_title);
		// The title is "vs. " followed by the opponent's user id.
		textView.setText("vs. " + this.savedGames.get(position).getOpponent().getUserId());
		textView = (TextView)itemView.findViewById(ViewIds.txt_date);
		textView.setText(this.savedGames.get(position).getDate());
		ImageView iconView = (ImageView)itemView.findViewById(ViewIds.img_icon);
		// Mask 3 sets bits 1 and 2, so the stroke becomes 0 width and transparent while the result
		// colour is kept as the fill.
		SavedGamesAdapter.applyStyledBackground$default(this, iconView, 0, 0, Integer.valueOf(this.resultColor(this.savedGames.get(position).getResult())), 3, null);
		// A new listener is created on each bind, so the click uses the position this row
		// currently shows.
		itemView.setOnClickListener(new SavedGameClickListener(itemView, this, position));
	}
	@Override
	public SavedGameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView attaches the row view itself.
		View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_saved_game, parent, false);
		return new SavedGameViewHolder(inflatedView);
	}
	public final String getOrigin() {
		return this.origin;
	}
	public final List<SavedGame> getSavedGames() {
		return this.savedGames;
	}
}
