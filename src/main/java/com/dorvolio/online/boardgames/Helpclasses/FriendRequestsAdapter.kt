/*
 * Shows pending friend requests as rows, each with the requester's name and accept and decline
 * buttons, and passes each tap to the hosting ActivityFriends, which must be the context of every
 * row. A tap calls the activity's accept or decline method with the name, removes that name from
 * the players list, and then hands the shorter list back to the activity through
 * showFriendRequests.
 */
package com.dorvolio.online.boardgames.Helpclasses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.ActivityFriends
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online3d.classic.R

/**
 * players is read and changed in place, so the list the caller passed in loses names as requests
 * are handled.
 */
class FriendRequestsAdapter (val players: ArrayList<String>): RecyclerView.Adapter<FriendRequestsAdapter.FriendRequestHolder>() {
    class FriendRequestHolder(v: View) : RecyclerView.ViewHolder(v){

        /**
         * Kept so the click handlers can cast it to ActivityFriends.
         */
        val context = v.context

    }

    override fun getItemCount() = players.size

    override fun onBindViewHolder(holder: FriendRequestHolder, position: Int) {
        holder.itemView.findViewById<ImageButton>(ViewIds.img_request_accept).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (holder.context as ActivityFriends).acceptFriendRequest(players[position])
                (holder.context as ActivityFriends).saveInt("acceptedRequests",1)
                players.remove(players[position])
                holder.adapterPosition
                (holder.context as ActivityFriends).showFriendRequests(players)
            }

        })
        holder.itemView.findViewById<ImageButton>(ViewIds.img_request_decline).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                (holder.context as ActivityFriends).declineFriendRequest(players[position])
                players.remove(players[position])
                (holder.context as ActivityFriends).showFriendRequests(players)
            }
        })
        holder.itemView.findViewById<TextView>(ViewIds.txt_request_name).text = players[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): FriendRequestHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.row_friend_request, parent, false)
        return FriendRequestHolder(inflatedView)
    }

}
