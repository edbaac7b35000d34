/*
 * Lists friends as rows, each with a name, a "PLAY" label and an optional remove icon, and sends
 * taps on these to the hosting ActivityFriends. The constructor's showRemove value is copied into
 * a companion-object flag that every FriendHolder reads while binding. That flag is shared by all
 * FriendsAdapter instances, so the most recently built adapter sets it for every list.
 */
package com.dorvolio.online.boardgames.Helpclasses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.ActivityFriends
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online3d.classic.R

class FriendsAdapter(val players: ArrayList<String>, showRemove: Boolean): RecyclerView.Adapter<FriendsAdapter.FriendHolder>() {
    class FriendHolder(v: View) : RecyclerView.ViewHolder(v){
        val context = v.context
        /**
         * Uses the txtRankingPoints view as the play button by setting its text to "PLAY" and
         * making it visible. The remove icon is made visible when the shared flag is true.
         */
        fun bind(name: String){
            itemView.findViewById<TextView>(ViewIds.txt_request_name).text = name
            itemView.findViewById<TextView>(ViewIds.txtRankingPoints).text = "PLAY"
            itemView.findViewById<TextView>(ViewIds.txtRankingPoints).visibility = View.VISIBLE
            if(isShowRemoveButton()) itemView.findViewById<ImageView>(ViewIds.imgRemove).visibility =
                View.VISIBLE
        }
    }

    init{
        // Sets the companion flag, not a per-instance field, so it replaces whatever an earlier
        // adapter set.
        showRemoveButton = showRemove
    }



    override fun getItemCount()= players.size
    override fun onBindViewHolder(holder: FriendHolder, position: Int) {
        // The listeners look up the name through holder.adapterPosition when the tap happens, not
        // through the position given at bind time.
        holder?.itemView?.findViewById<TextView>(ViewIds.txtRankingPoints)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (holder.context as ActivityFriends).playWithFriend(players[holder.adapterPosition])

            }

        })
        holder?.itemView?.findViewById<ImageView>(ViewIds.imgRemove)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (holder.context as ActivityFriends).deleteFriend(players[holder.adapterPosition])
            }

        })
        holder.bind(players[position])

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FriendHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.row_friends_listitem,parent,false)
        return FriendHolder(inflatedView)
    }

    companion object {
        private var showRemoveButton = false
        fun isShowRemoveButton(): Boolean{
            return showRemoveButton
        }
    }
}
