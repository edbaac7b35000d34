/*
 * Opens ActivitySavedGameDetails for one list row, passing the saved game, its position and the
 * adapter's origin as the extras game, gamePosition and origin.
 */
package com.dorvolio.online.boardgames.Helpclasses;

import android.content.Intent;
import android.view.View;

import com.dorvolio.online.boardgames.ActivitySavedGameDetails;

final class SavedGameClickListener implements View.OnClickListener
{
	final View itemView;
	final SavedGamesAdapter adapter;
	/**
	 * Fixed when the adapter binds the row; each bind installs a new listener with the current
	 * position.
	 */
	final int position;
	
	SavedGameClickListener(View itemView, SavedGamesAdapter adapter, int position)
	{
		this.itemView = itemView;
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public final void onClick(android.view.View view)
	{
		Intent intent = new Intent(this.itemView.getContext(), ActivitySavedGameDetails.class);
		// The game is looked up in the adapter's list at click time, so the extra holds whatever
		// sits at that index then.
		intent.putExtra("game", this.adapter.getSavedGames().get(this.position));
		intent.putExtra("gamePosition", this.position);
		intent.putExtra("origin", this.adapter.getOrigin());
		this.itemView.getContext().startActivity(intent);
	}
}
