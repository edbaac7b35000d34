package com.dorvolio.online.boardgames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.Helpclasses.MenuEntry
import com.dorvolio.online.boardgames.Helpclasses.MissionsAdapter
import com.dorvolio.online3d.classic.R

class RankingsFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_rankings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The mission list is built once per view creation. When a mission is claimed, the
        // callback stores the claimed marker under entry.title, adds entry.textId as experience
        // and entry.order as mission points, then redraws the list.
        bindMissions(createMissionCallback())
    }

    /**
     * Create the RecyclerView adapter using the latest mission list from the activity.
     */
    private fun bindMissions(onCompleteClick: (MenuEntry) -> Unit) {
        // Nothing is bound if the fragment is detached or has no view.
        val act = activity ?: return
        val rv = view?.findViewById<RecyclerView>(ViewIds.recyclerView) ?: return
        // The host activity must be ActivityBackground, or the cast throws.
        val list = (act as ActivityBackground).buildAchievementList()
        rv.adapter = MissionsAdapter(list, onCompleteClick)
    }

/**
 * A click handler passed to the adapter that claims a single mission: it marks the mission
 * as claimed, awards experience and mission points and refreshes the UI.
 */
    private fun createMissionCallback(): (MenuEntry) -> Unit = { entry: MenuEntry ->
        (context as ActivityBackground).saveString(entry.title, getString(R.string.missions_claimed))
        (context as ActivityBackground).addExp(entry.textId)
        (context as ActivityBackground).incrementInt("missionPoints", entry.order)
        (context as ActivityBackground).showMissionPoints()
        (context as ActivityBackground).showMenuStatus(0, "Mission completed!")
        (context as ActivityBackground).syncMissions()
        view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter?.notifyDataSetChanged()
    }

}
