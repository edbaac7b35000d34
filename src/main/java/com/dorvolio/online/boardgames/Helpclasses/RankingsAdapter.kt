/*
 * Shows a list of ranked players where each row has a name, points with a " p" suffix, a placement
 * counted from one and a country flag. Rows appear in the list's order, so the ranking depends on
 * how the caller sorts rankedPlayers.
 */
package com.dorvolio.online.boardgames.Helpclasses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.ActivityBaseNew
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online3d.classic.R

class RankingsAdapter(private val rankedPlayers: ArrayList<RankedPlayer>): RecyclerView.Adapter<RankingsAdapter.RankingHolder>() {
    class RankingHolder(v: View) : RecyclerView.ViewHolder(v){
        private val context = v.context
        fun bind(name: String, points: Int,position: Int, country: String){
            itemView.findViewById<TextView>(ViewIds.txt_request_name).text = name
            itemView.findViewById<TextView>(ViewIds.txtRankingPoints).text = points.toString()+" p"
            // Position 0 shows "#1" and position 9 shows "#10".
            itemView.findViewById<TextView>(ViewIds.txtPlacement).text = "#"+(position+1).toString()
            // The flag image resource comes from getCountryCode on the hosting ActivityBaseNew, so
            // the context must be that activity.
            itemView.findViewById<ImageView>(ViewIds.imgFlag).setImageResource((context as ActivityBaseNew).getCountryCode(country))

        }
    }

    override fun getItemCount()= rankedPlayers.size

    override fun onBindViewHolder(holder: RankingHolder, position: Int) {
        holder.bind(rankedPlayers[position].name, rankedPlayers[position].points, position, rankedPlayers[position].country)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.row_rankings_listitem,parent,false)
        return RankingHolder(inflatedView)

    }

}
