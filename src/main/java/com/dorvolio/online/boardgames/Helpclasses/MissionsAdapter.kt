/*
 * Shows mission rows, each with a title, a description, a progress bar and a reward button, and
 * passes a claim tap back to the caller through a callback. Each bind looks up the mission's
 * stored status in ActivityBackground by its title to decide whether it is claimed. It also
 * compares progress with the target to decide whether the mission is completed. The callback is
 * kept in a companion property set by the constructor, so all holders share it and any newly built
 * MissionsAdapter replaces it.
 */
package com.dorvolio.online.boardgames.Helpclasses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.ActivityBackground
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online.boardgames.AppUtilsKt.setVisibleOrGone
import com.dorvolio.online3d.classic.R

class MissionsAdapter (private val missions: ArrayList<MenuEntry>, onCompleteClick:(MenuEntry) -> Unit): RecyclerView.Adapter<MissionsAdapter.MissionHolder>() {
    companion object{
        lateinit var onCompleteClicked: (MenuEntry) -> Unit
    }
    class MissionHolder(v: View) : RecyclerView.ViewHolder(v){
        val context = v.context
        private val background = ContextCompat.getDrawable(context, R.drawable.background_button_select)
        /**
         * Reads MenuEntry fields as follows: iconId is progress, colorId is the target, order is
         * the point reward and textId is the EXP reward. For iconId 3 and colorId 5 the bar shows
         * 60 and the button reads "3 / 5". A claimed mission shows a full bar and an empty button
         * with no background, and its reward amount is hidden.
         */
        fun bind(claimed: Boolean, completed:  Boolean, mission: MenuEntry) = with(itemView){
            findViewById<TextView>(ViewIds.txt_ach_title).text = mission.title
            findViewById<TextView>(ViewIds.txt_ach_desc).text = mission.description
            setVisibleOrGone(findViewById<TextView>(ViewIds.txt_reward_amount), !claimed)
            // The callback runs only when the mission is completed and not yet claimed.
            findViewById<TextView>(ViewIds.txt_ach_reward).setOnClickListener {
                if(!claimed && completed){
                   onCompleteClicked(mission)
                }
            }
            if(claimed){
                findViewById<TextView>(ViewIds.txt_ach_reward).text = ""
                findViewById<TextView>(ViewIds.txt_ach_reward).background = null
                findViewById<PercentView>(ViewIds.percent_mission).setPercentage(100f)
            }else{
                findViewById<PercentView>(ViewIds.percent_mission).setPercentage( (mission.iconId.toFloat()/mission.colorId.toFloat()) *100)
                findViewById<TextView>(ViewIds.txt_reward_amount).text = mission.order.toString() + " p | "+mission.textId.toString()+" EXP"
                findViewById<TextView>(ViewIds.txt_ach_reward).background = if(completed) this@MissionHolder.background else null
                findViewById<TextView>(ViewIds.txt_ach_reward).text = if(completed) context.getString(R.string.missions_reward) else mission.iconId.toString() + " / "+mission.colorId.toString()
            }
        }
    }

    init {
        MissionsAdapter.onCompleteClicked = onCompleteClick
    }

    override fun getItemCount() = missions.size

    override fun onBindViewHolder(holder: MissionHolder, position: Int) {
        // A mission counts as claimed when the stored string equals the missions_claimed resource
        // text. It counts as completed when iconId is at least colorId, for example 5 of 5.
        val currentStatus = (holder.context as ActivityBackground).getString2(missions[position].title)
        val claimed = currentStatus==(holder.context as ActivityBackground).getString(R.string.missions_claimed)
        val completed = missions[position].iconId>=missions[position].colorId
        holder.bind(claimed,completed, missions[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MissionHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(R.layout.row_mission,parent,false)
        return MissionHolder(inflatedView)
    }
}
