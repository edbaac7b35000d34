/*
 * Shows one stored game: the two players in the top field with the winner marked, a result title,
 * the list of recorded turns, and a banner ad. The game, its index among the saved games of the
 * same game id, and the screen it was opened from arrive as intent extras. When opened from stats
 * the delete button is hidden; otherwise delete removes the game from the stored list and closes
 * the screen.
 */
package com.dorvolio.online.boardgames

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.Chess.BoardSummaryAdapter
import com.dorvolio.online.boardgames.Helpclasses.ActivePlayer
import com.dorvolio.online.boardgames.Helpclasses.GameResult
import com.dorvolio.online.boardgames.Helpclasses.PlayerSide
import com.dorvolio.online.boardgames.Helpclasses.SavedGame
import com.dorvolio.online.boardgames.Helpclasses.TopField
import com.dorvolio.online3d.classic.R
import java.io.IOException

class ActivitySavedGameDetails : ActivityBaseNew() {

    /**
     * isFinished decides the order: false puts this player in slot 1 and the opponent in slot 2,
     * and true does the reverse. The local variable names cross over, but each slot gets its own
     * player's name, avatar, flag and points. This player's name and country come from the current
     * profile, while its points and avatar come from me.
     */
    fun showPlayers(topfield: TopField, opponent: ActivePlayer, me: ActivePlayer, finished: Boolean) {
        val level = getAvatarDrawable(me.avatar)
        var name = getMyName()
        val country: String = getMyCountry()
        val countryCode: Int
        val countryCode2: Int
        val name2: String
        var name1 = name
        val avatarResId1: Int
        val pointStr1: String
        val avatarResId2: Int
        val pointStr2: String
        if (!finished) {
            countryCode2 = getCountryCode(country)
            pointStr2 = java.lang.String.valueOf(me.points)
            avatarResId2 = getAvatarDrawable(opponent.avatar)
            name2 = opponent.userId
            countryCode = getCountryCode(opponent.country)
            pointStr1 = java.lang.String.valueOf(opponent.points)
            avatarResId1 = level
        } else {
            countryCode = getCountryCode(country)
            pointStr1 = java.lang.String.valueOf(me.points)
            avatarResId2 = level
            name2 = name1
            avatarResId1 = getAvatarDrawable(opponent.avatar)
            name1 = opponent.userId
            countryCode2 = getCountryCode(opponent.country)
            pointStr2 = java.lang.String.valueOf(opponent.points)
        }
        topfield.updatePlayers(p1Icon = avatarResId1, p1Name = name1, p1flag = countryCode2, p1points = pointStr2,
                p2Icon = avatarResId2, p2Name = name2, p2flag = countryCode, p2points = pointStr1, p1highlight = null, p2highlight = null)
    }

    /**
     * Sets the title from the stored result; any value other than WIN or LOSE reads DRAW.
     */
    fun showResultTitle(result: GameResult) {
        when (result) {
            GameResult.WIN -> (findViewById<View>(ViewIds.txt_saved_game_title) as TextView).text = "YOU WON"
            GameResult.LOSE -> (findViewById<View>(ViewIds.txt_saved_game_title) as TextView).text = "YOU LOST"
            else -> (findViewById<View>(ViewIds.txt_saved_game_title) as TextView).text = "DRAW"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stops here when finishIfRestored returns false, before any layout is set.
        if (!finishIfRestored(savedInstanceState)) return
        setContentView(R.layout.activity_saved_game_details)
        val game = intent.getSerializableExtra("game") as SavedGame
        val gamePos = intent.getSerializableExtra("gamePosition") as Int
        val origin = intent.getSerializableExtra("origin") as String
        val field = findViewById<View>(ViewIds.topfield_saved_game) as TopField
        showPlayers(field, game.opponent, game.me, game.isFinished)
        // The winning slot is marked. Slot 1 holds this player when isFinished is false, so a win
        // then marks PLAYER1; with isFinished true, a loss marks PLAYER1.
        if (game.result === GameResult.DRAW) {
            (findViewById<View>(ViewIds.topfield_saved_game) as TopField).showGameResult(PlayerSide.DRAW)
        } else {
            (findViewById<View>(ViewIds.topfield_saved_game) as TopField).showGameResult(
                    if (!game.isFinished && game.result === GameResult.WIN || game.isFinished
                            && game.result === GameResult.LOSE) PlayerSide.PLAYER1 else PlayerSide.PLAYER2)
        }
        findViewById<View>(ViewIds.btn_back).setOnClickListener { onBackPressed() }
        findViewById<View>(ViewIds.btn_delete_game).setOnClickListener {
            // gamePos indexes this game among the saved games of its gameId, as the list screen shows them.
            val list = loadList("saved_games_key2").toMutableList()
            list.remove(list.filter { it.gameId == game.gameId }[gamePos])
            try {
                ActivityBaseNew.saveGameList(this@ActivitySavedGameDetails, "saved_games_key2", list)
            } catch (e: IOException) {
                e.printStackTrace()
            }
            finish()
        }
        // When opened from stats, the game can be viewed but not deleted.
        if (origin == "stats") {
            (findViewById<View>(ViewIds.btn_delete_game) as ImageButton).visibility = View.GONE
        }
        showResultTitle(game.result)
        // An empty turn list shows the no-moves text instead of the summary list.
        if (game.turns.isEmpty()) {
            (findViewById<View>(ViewIds.txt_no_moves) as TextView).visibility = View.VISIBLE
        } else {
            val recyclerView = findViewById<View>(ViewIds.rv_chess_summary) as RecyclerView
            recyclerView.adapter = BoardSummaryAdapter(game)
        }
        val adContainer = findViewById<View>(ViewIds.adview_saved_game) as LinearLayout
        loadBannerAd(adContainer)
    }


}
