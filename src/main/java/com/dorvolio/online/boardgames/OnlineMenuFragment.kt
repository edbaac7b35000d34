/*
 * Shows a game's online menu and sends each menu choice to the host activity, which must be an
 * ActivityBackground because every call casts to it. onCreateView stores the host and inflates the
 * layout. onViewCreated then wires the click listeners. Each onResume resets the static
 * ActivityBaseNew state and refreshes the subtitle. Settings changes are written straight away
 * through saveString, and a 1250-point threshold decides both the forced high-skill reset and
 * whether that checkbox can be changed.
 */
package com.dorvolio.online.boardgames

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorvolio.online3d.classic.R

class OnlineMenuFragment : Fragment() {
    /**
     * Set in onCreateView. Because it is lateinit, reading it earlier, including through
     * hostActivity, throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity

    override fun onPause() {
        (activity as ActivityBackground).cancelSearch()
        super.onPause()
    }

    override fun onResume() {
        (activity as ActivityBackground).initRootRef()

        // Each time the menu resumes, startingGame and finishAfterStart are cleared and
        // currentGameId is set to the player's name.
        ActivityBaseNew.startingGame = false
        ActivityBaseNew.finishAfterStart = false
        ActivityBaseNew.currentGameId = (activity as ActivityBackground).getMyName()

        // This uses the same 1250 threshold as the settings dialog. At 1249 points the stored
        // highskill value is forced to "no", while at 1250 or more it is left unchanged.
        if ((activity as ActivityBackground).getMyOnlinePoints() < 1250) {
            (activity as ActivityBackground).saveString("highskill", "no")
        }

        // Update computer mode subtitle
        if ((activity as ActivityBackground).getGameInfo().id == "Sudoku") {
            // requireView does not throw here because onResume comes after onCreateView. Only
            // Sudoku and Memory change the subtitle, and other games keep the layout's text.
            val subtitleText = requireView().findViewById<TextView>(ViewIds.txt_cpu_subtitle)
            subtitleText.text = "Classic Sudoku"
        } else if ((activity as ActivityBackground).getGameInfo().id == "Memory") {
            val subtitleText = requireView().findViewById<TextView>(ViewIds.txt_cpu_subtitle)
            subtitleText.text = "Solo mode"
        }

        super.onResume()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Casting here makes a host of the wrong type fail with ClassCastException when the view
        // is created, not later on a click.
        activity = getActivity() as ActivityBackground
        return inflater.inflate(R.layout.fragment_online_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up click listeners
        setupClickListeners()
    }

    /**
     * Called only from onViewCreated, so view is non-null here. An id missing from the layout
     * leaves that entry without a listener.
     */
    private fun setupClickListeners() {
        // Play Online
        val llPlayOnline = view?.findViewById<LinearLayout>(ViewIds.ll_play_online)
        llPlayOnline?.setOnClickListener {
            // For a banned player the click does nothing and shows nothing.
            if (!(hostActivity as ActivityBackground).isBanned()) {
                // currentGameId is set again right before enterQueue, matching the value onResume
                // assigns.
                ActivityBaseNew.currentGameId = (hostActivity as ActivityBackground).getMyName()
                (hostActivity as ActivityBackground).enterQueue()
            }
        }

        // Play Friends
        val llPlayFriends = view?.findViewById<LinearLayout>(ViewIds.ll_play_friends)
        llPlayFriends?.setOnClickListener {
            hostActivity.startActivity(Intent(hostActivity, ActivityFriends::class.java))
        }

        // Play against Computer
        val llComputer = view?.findViewById<LinearLayout>(ViewIds.ll_computer)
        llComputer?.setOnClickListener {
            val intent = Intent()
            // The target class is derived from the game name, so for "Sudoku" it is
            // com.dorvolio.online.boardgames.Sudoku.SudokuCPU, which must be an activity in this app.
            val className = ("com.dorvolio.online.boardgames." + (hostActivity as ActivityBackground).getGameInfo()
                    .id + "." + (hostActivity as ActivityBackground).getGameInfo().id
                    + "CPU")
            // If no activity with the built class name is declared, startActivity throws
            // ActivityNotFoundException.
            val cname = ComponentName(hostActivity, className)
            intent.component = cname
            hostActivity.startActivity(intent)
        }

        // Multiplayer
        val llMultiplayer = view?.findViewById<LinearLayout>(ViewIds.ll_multiplayer)
        llMultiplayer?.setOnClickListener {
            val intent = Intent()
            // This follows the same naming rule with a "Multiplayer" suffix, so a game id of
            // Memory becomes ...boardgames.Memory.MemoryMultiplayer.
            val className = ("com.dorvolio.online.boardgames." + (hostActivity as ActivityBackground).getGameInfo()
                    .id + "." + (hostActivity as ActivityBackground).getGameInfo().id
                    + "Multiplayer")
            val cname = ComponentName(hostActivity, className)
            intent.component = cname
            hostActivity.startActivity(intent)
        }

        // Online Settings
        val llOnlineSettings = view?.findViewById<LinearLayout>(ViewIds.ll_online_settings)
        llOnlineSettings?.setOnClickListener {
            showOnlineSettingsDialog()
        }
    }

    /**
     * Read-only access to the stored host, used by the click listeners.
     */
    val hostActivity: Activity
        get() = activity

    private fun showOnlineSettingsDialog() {
        // The dialog is created before the try block and shown after the catch, so it still
        // appears if setup stops partway.
        val dialog = Dialog(activity, R.style.DialogStyle)
        try {
            val dialogView = layoutInflater.inflate(R.layout.dialog_online_settings, null)
            dialog.setContentView(dialogView)

            val window = dialog.window
            if (window != null) {
                // Replaces the window's default dialog background with a transparent one.
                window.setBackgroundDrawableResource(android.R.color.transparent)
            }

            val cbHighSkill = dialogView.findViewById<CheckBox>(R.id.cb_high_skill)
            val cbChat = dialogView.findViewById<CheckBox>(R.id.cb_enable_chat)
            val cbChessHelper = dialogView.findViewById<CheckBox>(R.id.cb_chess_helper)
            val llChessHelperCredit = dialogView.findViewById<LinearLayout>(R.id.ll_helper_credit)

            // Chess helper stays hidden for every game
            if ((activity as ActivityBackground).getGameInfo().id.equals("Chess")) {
                cbChessHelper.setVisibility(View.GONE)
            } else {
                cbChessHelper.setVisibility(View.GONE)
            }

            // Helper credit stays hidden for every game
            if ((activity as ActivityBackground).getGameInfo().id.equals("Chess")) {
                llChessHelperCredit.setVisibility(View.GONE)
            } else {
                llChessHelperCredit.setVisibility(View.GONE)
            }

            // Initial states are set before any listener is attached, so filling in the boxes
            // writes nothing.
            cbHighSkill.isChecked = (activity as ActivityBackground).isHighSkill()
            cbChat.isChecked = (activity as ActivityBackground).isChatEnabled()

            // Set listeners
            cbChat.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                (activity as ActivityBackground).saveString(
                    "chatEnabled",
                    if (isChecked) "" else "no"
                )
            }

            // At 1250 points or more, toggling the box saves "yes" or "no". Below that, the box
            // gets no listener, is dimmed, and is made non-clickable and non-focusable, so it only
            // shows the stored value.
            if ((activity as ActivityBackground).getMyOnlinePoints() >= 1250) {
                cbHighSkill.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
                    (activity as ActivityBackground).saveString(
                        "highskill",
                        if (isChecked) "yes" else "no"
                    )
                }
            } else {
                cbHighSkill.text = "High skill opponents\n(You need 1250 points)"
                cbHighSkill.setAlpha(0.5f)
                cbHighSkill.isFocusable = false
                cbHighSkill.isClickable = false
            }
        } catch (ex: Exception) {
        }
        dialog.show()
    }
}
