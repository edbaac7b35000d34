/*
 * Lists skins, each row showing an image and either no text once unlocked or the level needed to
 * unlock it. The constructor stores its callback and dialog in companion fields shared by every
 * instance. Each row's click listener reads those fields when tapped, so the most recently created
 * adapter decides what every row does. A tap on an unlocked row passes its name to that callback
 * and dismisses the dialog.
 */
package com.dorvolio.online.boardgames.Helpclasses

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.ActivityBaseNew
import com.dorvolio.online.boardgames.ViewIds
import com.dorvolio.online3d.classic.R

class SkinsAdapter(private val skinsList: ArrayList<RankInfo>, action: (String)->Unit, dialog1: Dialog) : RecyclerView.Adapter<SkinsAdapter.SkinViewHolder>() {

    companion object{
        lateinit var reload: (String)->Unit
        lateinit var dialog: Dialog
    }

    init{
        reload = action
        dialog = dialog1
    }

    class SkinViewHolder(v: View) : RecyclerView.ViewHolder(v){
        val context = v.context

        fun bind(name: String, imageSrc: Int, level: Int){

            itemView.findViewById<ImageView>(ViewIds.img_skin).setImageResource(imageSrc)
            itemView.findViewById<TextView>(ViewIds.txt_skin).text = name

            // A row unlocks when the activity's level is at least the required level and the row
            // is not the "placeholder" entry; e.g. at level 5 a skin needing 8 shows at 0.4 alpha
            // with "Level 8+", while one needing 3 shows fully with no text.
            if((context as ActivityBaseNew).getMyLevel()>= level && name != "placeholder"){
                itemView.findViewById<ImageView>(ViewIds.img_skin).alpha = 1f
                itemView.findViewById<TextView>(ViewIds.txt_skin).text = ""
                itemView.isClickable = true
                itemView.isFocusable = true
                itemView.isEnabled = true
            }

            else{
                itemView.findViewById<ImageView>(ViewIds.img_skin).alpha = 0.4f
                if(name!="placeholder") {
                    itemView.findViewById<TextView>(ViewIds.txt_skin).text = "Level $level+"
                }

                else{
                    // Placeholder rows stay dimmed and disabled but show no level text.
                    itemView.findViewById<TextView>(ViewIds.txt_skin).text = ""
                }
                itemView.isClickable = false
                itemView.isFocusable = false
                itemView.isEnabled = false
            }

            // Set on every bind so a recycled row reports the name it now shows.
            itemView.setOnClickListener(SkinClickListener(name))
        }

        private class SkinClickListener(private val name: String) : View.OnClickListener {
            override fun onClick(view: View) {
                reload(name)
                dialog.dismiss()
            }

        }
    }

    //total number of row items
    override fun getItemCount(): Int {
        return skinsList.size
    }

    //inflate the row item on RecyclerView
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkinViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_skin, parent ,false)
        return SkinViewHolder(v)
    }

    override fun onBindViewHolder(holder: SkinViewHolder, position: Int) {
        holder.context
        // The item's id is shown as the name and reported on click, its level is used as the image
        // resource and its rank as the required level.
        holder.bind(skinsList[position].id, skinsList[position].level, skinsList[position].rank)
    }

}
