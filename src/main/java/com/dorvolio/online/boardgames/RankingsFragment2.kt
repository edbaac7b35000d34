/*
 * Fetches up to 25 players with the most points from the Firebase Realtime Database under the
 * current game's id and lists them highest first in a RecyclerView. onViewCreated builds the
 * loading dialog, checks connectivity, starts loadRankings and shows the dialog. The single-read
 * callback fills the adapter, dismisses the dialog, and sets the one-time "number_one" and "top25"
 * flags when the player's name appears. On cancellation it dismisses the dialog and shows a toast.
 */
package com.dorvolio.online.boardgames

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.Helpclasses.ProgressDialogView
import com.dorvolio.online.boardgames.Helpclasses.RankedPlayer
import com.dorvolio.online.boardgames.Helpclasses.RankingsAdapter
import com.dorvolio.online3d.classic.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class RankingsFragment2: Fragment(){
    private var loadingView: ProgressDialogView? = null
    fun getLoadingView(): ProgressDialogView?{
        return loadingView
    }

    private fun loadRankings(){
        val rankedPlayers = ArrayList<RankedPlayer>()
        val activity = (getActivity() as ActivityBackground)
        val rankings = activity.getGameInfo()
        // Sorting by points and keeping the last 25 yields the highest 25, delivered in ascending
        // order.
        FirebaseDatabase.getInstance().reference.child(rankings.getId()).child("rankings-jun20")
            .orderByChild("points").limitToLast(25).addListenerForSingleValueEvent(object: ValueEventListener {
                override
                fun onDataChange(dataSnapshot: DataSnapshot) {
                    for (child in dataSnapshot.children) {
                        if (child != null) {
                            val player = child.getValue(RankedPlayer::class.java)
                            if (player != null) {
                                // Inserting at index 0 reverses the ascending order, so players
                                // with 10, 20 and 30 points end up stored as 30, 20, 10, and index
                                // 0 is the leader.
                                rankedPlayers.add(0, player)
                            }
                        }
                    }
                    view?.findViewById<RecyclerView>(ViewIds.recyclerView)?.let {
                        it.adapter = RankingsAdapter(rankedPlayers)
                    }
                    // The dialog is null when no activity was attached during onViewCreated.
                    getLoadingView()?.let{
                        if(it.isDialogShowing()){
                            it.dismissDialog()
                        }
                    }
                    // An empty result skips the mission checks, which also keeps rankedPlayers[0]
                    // from throwing.
                    if (rankedPlayers.size > 0) {
                        getActivity()?.let {
                            val abn: ActivityBaseNew = it as ActivityBackground
                            val nr1 = abn.getInt2("number_one")
                            val top25 = abn.getInt2("top25")

                            // The match is by name equality only. The flag is saved and missions
                            // synced only while the stored value is still 0.
                            if (rankedPlayers[0].getName() == abn.getMyName() && nr1 == 0) {
                                abn.saveInt("number_one", 1)
                                (context as ActivityBackground).syncMissions()
                            }

                            // Any position in the list counts. top25 is read once, before the
                            // loop.
                            for (player in rankedPlayers) {
                                if (player.getName() == abn.getMyName() && top25 == 0) {
                                    abn.saveInt("top25", 1)
                                    (context as ActivityBackground).syncMissions()
                                }
                            }
                        }
                    }
                }
                override fun onCancelled(databaseError: DatabaseError) {
                    // Dismisses the dialog without checking isDialogShowing, unlike the success
                    // path.
                    getLoadingView()?.dismissDialog()
                    getActivity()?.let {
                        Toast.makeText(it, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_rankings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The dialog exists only when getActivity() returned non-null; the later calls skip it otherwise.
        loadingView = if (getActivity() != null) ProgressDialogView(getActivity()!!) else null
        loadingView?.setTitle(getString(R.string.loading_rankings))

        if  ((getActivity() as ActivityBackground).isOnline()){
            loadRankings()
            // The dialog is shown after the query starts; the asynchronous callback dismisses it
            // later.
            loadingView?.showDialog()
        }
        else{
            getActivity()?.let {
                Toast.makeText(it, getString(R.string.no_internet), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
