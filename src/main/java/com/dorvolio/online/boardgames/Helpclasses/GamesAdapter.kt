/*
 * Shows a list of PlayerInfo entries as RecyclerView rows, each with a name label and an icon, and
 * passes a row tap to the hosting activity. onCreateViewHolder inflates row_apps. onBindViewHolder
 * takes the entry at the position and hands its values to bindGame, which fills the views and
 * installs a click listener carrying that entry's id.
 */
package com.dorvolio.online.boardgames.Helpclasses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.ActivityBackground
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online3d.classic.R

class GamesAdapter(private val gamesList: List<PlayerInfo>) : RecyclerView.Adapter<GamesAdapter.GameViewHolder>() {


    class GameViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        private class AppClickListener(
            private val view: View,
            name: String,
            imageId: Int,
            private val id: String
        ) : View.OnClickListener {

            override fun onClick(v: View) {
                // The cast requires the row's context to be an ActivityBackground, or it throws
                // ClassCastException. The id captured at bind time is passed to selectGame.
                with (view.context as ActivityBackground) {
                    selectGame(id)
                }
            }
        }

        fun bindGame(name: String, id: String, imageId: Int) {
            val view = itemView
            view.findViewById<TextView>(ViewIds.txt_app_name).text = name
            view.findViewById<ImageView>(ViewIds.img_app_icon).setImageResource(imageId)
            // A new listener replaces the old one on each bind, so a recycled row always reports
            // the id of the entry it currently shows.
            view.setOnClickListener(AppClickListener(view, name, imageId,id))
        }

    }

    override fun getItemCount() = gamesList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.row_apps, parent, false)
        return GameViewHolder(inflatedView)
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        holder.bindGame(gamesList[position].getName(), gamesList[position].getId(), gamesList[position].getScore())
    }

}
