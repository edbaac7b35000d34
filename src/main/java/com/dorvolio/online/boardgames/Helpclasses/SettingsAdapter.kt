/*
 * Shows one row per OptionSelector, each with a name, an icon, a current-value label and back and
 * forward buttons that step that option. onBindViewHolder passes each row's fields and two actions
 * to the holder's bind, which wires the buttons. A press runs the row's action and then redraws
 * every row, so each label is read again from the activity.
 */
package com.dorvolio.online.boardgames.Helpclasses

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.ActivityGame
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online3d.classic.R

class SettingsAdapter(private val settingsList: List<OptionSelector>) : RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder>() {

    class SettingsViewHolder(v: View, val adapter: SettingsAdapter) : RecyclerView.ViewHolder(v){

        fun bind(name: String, prefName: String, imageSrc: Int, leftAction: () -> Unit, rightAction: () -> Unit){
            itemView.findViewById<TextView>(ViewIds.txt_settings_name).text = name
            // The property text comes from getSettingLabel(prefName), so the hosting context must
            // be an ActivityGame or this cast throws.
            itemView.findViewById<TextView>(ViewIds.txt_settings_property).text = (itemView.context as ActivityGame).getSettingLabel(prefName)
            itemView.findViewById<ImageButton>(ViewIds.img_settings_icon).setImageResource(imageSrc)

            // Listeners are replaced on every bind, so a recycled row always runs the actions of
            // the option it now shows.
            itemView.findViewById<ImageButton>(ViewIds.img_settings_prev).setOnClickListener(){
                leftAction()
                // Rebinding all rows rereads each label through getSettingLabel, so the changed
                // option shows its new text.
                adapter.notifyDataSetChanged()
            }

            itemView.findViewById<ImageButton>(ViewIds.img_settings_next).setOnClickListener(){
                rightAction()
                adapter.notifyDataSetChanged()
            }
        }
    }

    //total number of row items
    override fun getItemCount(): Int {
        return settingsList.size
    }

    //inflate the row item on RecyclerView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
        val inflatedView = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_settings, parent ,false)
        // The holder keeps this adapter so its click handlers can trigger the refresh.
        return SettingsViewHolder(inflatedView, this)
    }

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        // The option's value field is used as the icon resource id.
        holder.bind(settingsList[position].name, settingsList[position].prefName, settingsList[position].value, settingsList[position].leftAction, settingsList[position].rightAction)
    }



}
