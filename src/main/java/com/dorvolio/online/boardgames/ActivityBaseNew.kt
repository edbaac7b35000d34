/*
 * Provides an open activity base that sets a full-screen window, starts the process-wide ad and
 * sound objects, and keeps player data in default shared preferences and private object files.
 * That data includes name, experience, per-game points, friends, mission counters and board saves.
 * Online matchmaking goes through a realtime database. enterQueue picks the game node, and
 * searchForOpponent reads one shared queue slot. From there, either listenForGame and joinGame
 * attach this player to a waiting host's match, or postMyMatch posts a match of its own and waits.
 * The two child listeners built in initSearchListeners complete the handshake through the
 * "opponent" and "accepted" children of a match, and launchGameActivity starts the per-game online
 * activity. Handler timeouts retry the search while the queued flag holds, and companion fields
 * carry state shared by all instances in the process.
 */
package com.dorvolio.online.boardgames

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.Helpclasses.ActivePlayer
import com.dorvolio.online.boardgames.Helpclasses.CenterZoomLayoutManager
import com.dorvolio.online.boardgames.Helpclasses.Match
import com.dorvolio.online.boardgames.Helpclasses.MenuEntry as Mission
import com.dorvolio.online.boardgames.Helpclasses.PlayerInfo
import com.dorvolio.online.boardgames.Helpclasses.ProgressDialogView
import com.dorvolio.online.boardgames.Helpclasses.RankInfo
import com.dorvolio.online.boardgames.Helpclasses.SavedGame
import com.dorvolio.online.boardgames.Helpclasses.SkinsAdapter
import com.dorvolio.online.boardgames.Sudoku.GameMode
import com.dorvolio.online.boardgames.Sudoku.puzzle.SudokuGenerator
import com.dorvolio.online.boardgames.Sudoku.puzzle.SudokuResult
import com.dorvolio.online.boardgames.account.Account
import com.dorvolio.online.boardgames.account.GameStats
import com.dorvolio.online.boardgames.account.HagstromAccount
import com.dorvolio.online.boardgames.ads.AdController
import com.dorvolio.online.boardgames.ads.RewardedAds
import com.dorvolio.online.boardgames.missions.MissionsData
import com.dorvolio.online3d.classic.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.mukesh.countrypicker.CountryPicker
import com.plattysoft.leonids.ParticleSystem
import java.io.FileOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.Random

/**
 * Subclasses inherit the matchmaking flow below. Some search flags live on each instance and
 * others in the companion, which every instance shares.
 */
open class ActivityBaseNew : AppCompatActivity() {

    /**
     * True for a match with a named friend and false for random matchmaking. It decides which
     * retry path the runnables and timeouts take, and it is passed on to the game activity.
     */
    private var friendsGame: Boolean = false
    /**
     * False when this player hosts, as set by postMyMatch. True after joinGame attached it to
     * another player's match. Forwarded to the game activity as the isPlayer2 extra.
     */
    private var isPlayer2: Boolean = false
    /**
     * Set while this player's own match is posted or a join is pending. Both child listeners
     * ignore events while it is false and clear it on the first event they act on, so one
     * handshake is handled at most once.
     */
    private var opponentFound: Boolean = false
    /**
     * Set to true when a game is about to launch. The rejoin runnable and the join timeout act
     * only while it is false, so they stop retrying once a match is settled.
     */
    private var searching: Boolean = false
    /**
     * True from enterQueue until a cancel or a launch. postMyMatch writes the queue slot and
     * schedules a retry only while it is set, and enterQueue does not start a second search while
     * it holds.
     */
    private var queued: Boolean = false
    /**
     * Lets the join timeout fall back to a new search. acceptListener turns it off when the host
     * accepted someone else, because that path already restarts the search itself.
     */
    private var rejoinAllowed: Boolean = true
    /**
     * The matched player, copied field by field into the launch intent. It starts as an empty
     * player and is replaced through setOpponent.
     */
    private var opponent: ActivePlayer? = ActivePlayer()
    /**
     * Makes postMyMatch write the match node and add the listener only once per search, even when
     * retries call it again. It is reset whenever a new search or a join begins.
     */
    private var matchPosted = false
    /**
     * Database root, used for the queue slots, user profiles and friend lists. Match nodes live
     * under rootRef2 instead.
     */
    lateinit var rootRef: DatabaseReference
    lateinit var opponentListener: ChildEventListener
    lateinit var acceptListener: ChildEventListener
    /**
     * Progress dialog shown while searching. Its cancel button runs onCancelSearch.
     */
    private var searchDialog: ProgressDialogView? = null
    /**
     * Runs both retry runnables and the join timeout. Calling removeCallbacksAndMessages(null) on
     * it clears all of them at once.
     */
    lateinit var rejoinHandler: Handler
    /**
     * Re-enters the queue without checking any flag first, unlike rejoinRunnable, which only acts
     * while queued and not yet launching.
     */
    lateinit var requeueRunnable: Runnable
    /**
     * Posted by postMyMatch 2 to 4 seconds after a match goes up. If nobody has joined by then, it
     * looks again and can find a player who took the queue slot in the meantime.
     */
    lateinit var rejoinRunnable: Runnable

    /**
     * Cancel action of the search dialog. It clears both search flags, stops a pending retry,
     * detaches the host listener and deletes this player's posted match, whether or not a search
     * is queued.
     */
    private val onCancelSearch: () -> Unit = {
        searching = false
        queued = false
        getSearchDialogValue()?.dismissDialog()
        rejoinHandler.removeCallbacks(rejoinRunnable)
        removeMyListener()
    }

    /**
     * State shared by every instance in the process: the selected match node, the current match
     * key, the launch flags, and the ad and sound objects.
     */
    companion object {
        /**
         * Node under which matches are posted. selectGameNode repoints it to the chosen game's
         * friend or random branch, and the change is seen by all instances.
         */
        var rootRef2 : DatabaseReference
            private set
        /**
         * Key of the match node this player takes part in. It is "0" until a search sets it, then
         * the host's name after a join, or this player's own name when hosting.
         */
        var currentGameId = "0"
        /**
         * Name of the friend whose match node the friends-game retries listen on.
         */
        var lastOpponentId = ""
        /**
         * Set by launchGameActivity right before it starts the game. While true, no further launch
         * happens, and both the host listener and the join timeout do nothing.
         */
        var startingGame = false
        /**
         * When true, launchGameActivity finishes this activity right after starting the game and
         * does not dismiss the search dialog.
         */
        var finishAfterStart = false
        var interstitialAds : AdController? = null
            private set
        var rewardedAds : RewardedAds? = null
            private set
        var soundPlayer : SoundPlayer? = null

        init {
            // Starts at the database root until selectGameNode narrows it to one game.
            rootRef2 = FirebaseDatabase.getInstance().reference
        }

        @Throws(IOException::class, ClassNotFoundException::class)
        fun readFile(context: Context, key: String): Any? {
            // Reads one serialized object from a private app file. A missing file throws an
            // IOException, and so does a stream that holds no object. The list loaders below turn
            // both cases into empty lists.
            val stream = context.openFileInput(key)
            return stream.use { ObjectInputStream(it).readObject() }
        }

        @Throws(IOException::class)
        fun saveList(context: Context, key: String, list: List<String>) {
            // MODE_PRIVATE replaces the earlier contents of the file. readFile reads the list back
            // as a single object.
            val stream: FileOutputStream = context.openFileOutput(key, Context.MODE_PRIVATE)
            val objectStream = ObjectOutputStream(stream)
            objectStream.writeObject(list)
            objectStream.close()
            stream.close()
        }

        @Throws(IOException::class)
        fun clearFile(key: String, context: Context) {
            // Truncates the file and writes only an object-stream header with no object in it. A
            // later readFile on it throws, so the list loaders return an empty list.
            val stream = context.openFileOutput(key, Context.MODE_PRIVATE)
            val objectStream = ObjectOutputStream(stream)
            objectStream.reset()
            objectStream.close()
            stream.close()
        }

        @Throws(IOException::class)
        fun saveGameList(context: Context, key: String, list: List<SavedGame>) {
            // Same layout as saveList, for saved games. loadList reads the file back.
            val stream = context.openFileOutput(key, Context.MODE_PRIVATE)
            val objectStream = ObjectOutputStream(stream)
            objectStream.writeObject(list)
            objectStream.close()
            stream.close()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The title feature must be requested before any content view is set, so subclasses set
        // their layout only after calling super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        rootRef = FirebaseDatabase.getInstance().reference
        // Must run before any search call, because the handler, runnables and listeners it creates
        // are lateinit.
        initSearchListeners()
        initAds()
        // One sound player per process. It is built from the application context, so it does not
        // refer to this activity.
        if (soundPlayer == null) soundPlayer = SoundPlayer(applicationContext)
    }

    /**
     * True when the installed package id is either of the two listed ids. getShareMessage uses it
     * to choose its text.
     */
    fun isClassicVariant() : Boolean{
        return (this@ActivityBaseNew.applicationContext.packageName == "com.dorvolio.online3d.classic" || this@ActivityBaseNew.applicationContext.packageName == "com.dorvolio.online.boardfreepro")
    }

    /**
     * Used by getRecommendAction to choose the share subject.
     */
    fun isMainApp() : Boolean{
        return this@ActivityBaseNew.applicationContext.packageName == "com.dorvolio.online.boardgames"
    }


    /**
     * Adds qty to the stored int, and a missing key counts as 0. For example, stored 250 plus qty
     * 1000 gives 1250. The write is applied asynchronously.
     */
    fun incrementInt(id: String, qty: Int)
    {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = sp.edit()
        val currentScore = getInt2(id)
        editor.putInt(id, currentScore + qty)
        editor.apply()
    }


    /**
     * Returns the flag drawable for an ISO country code. An unknown code falls back to the flag
     * for "US", and to 0 if that lookup also returns nothing.
     */
    fun getCountryCode(id : String) : Int{
        val countryDetector = CountryPicker.Builder()
        countryDetector.with(this)
        val countryDetectorObj = countryDetector.build()
        val location = countryDetectorObj.getCountryByISO(id)
        return if (location != null) {
            location.flag
        } else {
            countryDetectorObj.getCountryByISO("US")?.flag ?: 0
        }
    }


    /**
     * Modal message box that is not cancelable, so only its OK button closes it. If building the
     * layout throws, the error is swallowed and the dialog is still shown without that content.
     */
    fun showMessageDialog(title: String, message: String) {
        val dialog = Dialog(this, R.style.DialogStyle)
        dialog.setCancelable(false)
        try {
            val inflater = layoutInflater
            val view = inflater.inflate(R.layout.dialog_custom_message, null)
            dialog.setContentView(view)

            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            val txtTitle = view.findViewById<TextView>(R.id.txt_message_title)
            val txtMessage = view.findViewById<TextView>(R.id.txt_message_body)
            val btnOK = view.findViewById<Button>(R.id.btn_message_ok)

            txtTitle.text = title
            txtMessage.text = message

            btnOK.setOnClickListener { dialog.dismiss() }
        }
        catch (ex : Exception){
        }
        dialog.show()
    }

    fun showAdminMessage(newMessage: String) {
        showMessageDialog("Admin Message", newMessage)
    }

    /**
     * Shows the avatar carousel as a horizontal, snapping list with center zoom, scrolled to the
     * current avatar. The adapter receives the click callback and the dialog itself.
     */
    fun showSkinDialog(skinList: ArrayList<RankInfo>, onItemClick: (String) -> Unit) {
        val dialog = Dialog(this, R.style.DialogStyle)
        try {
            val view = layoutInflater.inflate(R.layout.fragment_test, null)
            dialog.setContentView(view)

            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            val rvApps = view.findViewById<RecyclerView>(R.id.rv_rest)
            rvApps?.adapter = SkinsAdapter(skinList, onItemClick, dialog)
            LinearSnapHelper().attachToRecyclerView(rvApps)
            rvApps.layoutManager = CenterZoomLayoutManager(this, 0, false)
            // The position includes the one added by getSelectedSkinIndex.
            rvApps.scrollToPosition(getSelectedSkinIndex())
        } catch (ex: Exception) {
        }
        dialog.show()
    }

    /**
     * Loads an anchored adaptive banner sized in dp from the container width. A container that has
     * not been laid out yet reports width 0, so the full screen width is used instead. For
     * example, 1080 px at density 2.75 gives 392 dp.
     */
    fun loadBannerAd(adContainer: LinearLayout) {
        val display = this.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = adContainer.width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        val adSize: AdSize =
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)

        val mAdView = AdView(this)
        mAdView.adUnitId = getString(R.string.admob_banner_id)
        mAdView.adSize = adSize
        adContainer.addView(mAdView)
        var adRequest : AdRequest.Builder
        // With consent stored as "npa", the request carries the npa=1 extra that asks for
        // non-personalized ads. Any other value, including none, sends a plain request.
        if (getString2("ad_consent") == "npa") {
            val extras = Bundle()
            extras.putString("npa", "1")
            adRequest = AdRequest.Builder()
             .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        } else {
            adRequest = AdRequest.Builder()
        }
        mAdView.loadAd(adRequest.build())
    }

    /**
     * Bursts 45 star particles from this view, from a pool of up to 50, each living 2500 ms.
     */
    fun View.animateStars() {
        val particles = ParticleSystem(this@ActivityBaseNew, 50, R.drawable.ic_star_small, 2500L)
        particles.setSpeedRange(0.2f, 0.5f)
        particles.oneShot(this, 45)
    }

    /**
     * Adds rather than replaces, so each call stacks another fragment in the container. The
     * transaction is not put on the back stack.
     */
    fun loadFragment(dest: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_container, dest)
        transaction.commit()
    }


    //region Firebase search for opponent
    private fun initSearchListeners() {
        // Builds the search machinery once. The handler uses the looper of the creating thread,
        // which is the thread onCreate runs on, and the runnables and timeouts below run there.
        rejoinHandler = Handler()


        // Retry after posting a match. Only while still queued and not launching does it look
        // again, either at the friend's node or at the random queue slot.
        rejoinRunnable = Runnable {
            if (!isSearching() && isQueued()) {
                if (isFriendsGame()) {
                    listenForGame(lastOpponentId)
                } else {
                    searchForOpponent()
                }
            }
        }

        requeueRunnable = Runnable {
            queued = true
            searching = false

            if (isFriendsGame()) {
                listenForGame(lastOpponentId)
            } else {
                searchForOpponent()
            }
        }

        // The dialog is built once here. enterQueue later replaces its text with the friend's name
        // for friend games.
        searchDialog = ProgressDialogView(this)
        searchDialog?.setupDialog(
            getString(R.string.finding_opponent),
            getString(R.string.cancel),
            onCancelSearch
        )
        searchDialog?.setCancelable(false)

        // Host side. It watches this player's own match node for the "opponent" child that a
        // joiner's joinGame writes. Children already present when it is attached, such as the
        // host's own data, are also reported through onChildAdded.
        opponentListener = object : ChildEventListener {
            override fun onChildChanged(
                dataSnapshot: DataSnapshot,
                s: String?
            ) {

            }


            override fun onChildAdded(
                dataSnapshot: DataSnapshot,
                s: String?
            ) {
                // Any other child of the match reaches this point as well and is ignored.
                if (dataSnapshot.key != "opponent")
                    return
                val playerOpponent = dataSnapshot.getValue(ActivePlayer::class.java)
                // opponentFound is false once this player stopped hosting, so a late joiner is
                // ignored. A rewrite of an existing "opponent" child goes to onChildChanged, which
                // does nothing.
                if (playerOpponent == null || !opponentFound)
                    return

                // While a game is already starting, the event is dropped and opponentFound stays
                // set.
                if(!startingGame) {
                    opponentFound = false
                    rejoinHandler.removeCallbacks(rejoinRunnable)

                    // The match entry is this player's own, whatever game it joined before.
                    currentGameId = getMyName()
                    val node = rootRef2.child(currentGameId)
                    node.removeEventListener(opponentListener)

                    queued = false
                    searching = true

                    // Writing the joiner's id to "accepted" completes the handshake. The joiner's
                    // acceptListener compares the value with its own name and launches when they
                    // match.
                    node.child("accepted").setValue(playerOpponent.userId)

                    setOpponent(playerOpponent)
                    launchGameActivity()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }

            override fun onChildRemoved(
                dataSnapshot: DataSnapshot
            ) {
            }

            override fun onChildMoved(
                dataSnapshot: DataSnapshot,
                s: String?
            ) {
            }
        }

        // Joiner side. joinGame adds it to the host's match node, where it waits for the host's
        // "accepted" child. An "accepted" child that already exists when the listener is attached
        // is reported at once.
        acceptListener = object : ChildEventListener {
            override fun onChildChanged(
                dataSnapshot: DataSnapshot,
                s: String?
            ) {

            }


            override fun onChildAdded(
                dataSnapshot: DataSnapshot,
                s: String?
            ) {
                if (dataSnapshot.key != "accepted")
                    return
                // A missing or non-string value ends the handling. opponentFound is false when
                // this join was already given up by the timeout.
                val gameName = dataSnapshot.getValue(String::class.java) ?: return
                if (!opponentFound)
                    return

                opponentFound = false

                // Removed from the host's entry, where joinGame added it.
                val node = rootRef2.child(currentGameId)
                node.removeEventListener(acceptListener)

                // Another name means the host accepted someone else. Rejoin is turned off and the
                // pending timeout in joinGame dropped, and the search starts again.
                if (gameName == getMyName()) {
                    searching = true
                    launchGameActivity()

                } else {
                    setRejoinAllowed(false)
                    rejoinHandler.removeCallbacksAndMessages(null)
                    searchForOpponent()
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {

            }

            override fun onChildRemoved(
                dataSnapshot: DataSnapshot
            ) {
            }

            override fun onChildMoved(
                dataSnapshot: DataSnapshot,
                s: String?
            ) {
            }
        }
    }

    /**
     * Starts the per-game online activity for both host and joiner. It clears the retry state,
     * fills the intent with role and opponent extras, and launches only while startingGame is
     * still false.
     */
    private fun launchGameActivity() {
        queued = false
        matchPosted = false
        // Drops the rejoin runnable and any pending join timeout, so neither restarts a search
        // after the launch.
        rejoinHandler.removeCallbacksAndMessages(null)
        // The class is looked up by name from the game id, e.g. "Chess" gives
        // com.dorvolio.online.boardgames.Chess.ChessOnline; every game id needs such a declared
        // activity.
        val className = "com.dorvolio.online.boardgames." + getGameInfo().id + "." + getGameInfo().id +"Online"
        val mIntent = Intent()
        val compName = ComponentName(this, className)
        mIntent.component = compName
        mIntent.putExtra("isPlayer2", isPlayer2)
        mIntent.putExtra("isFriendsGame", friendsGame)
        // With a null opponent, the intent carries only the two role flags.
        if (opponent != null) {
            mIntent.putExtra("opponentId", opponent?.userId)
            mIntent.putExtra("opponentPoints", opponent?.points)
            mIntent.putExtra("opponentAvatar", opponent?.avatar)
            mIntent.putExtra("opponentFlag", opponent?.country)
            mIntent.putExtra("opponentLevel", opponent?.level)
            mIntent.putExtra("opponentExtraData", opponent?.extraData)
        }



        // The dialog is dismissed only when finishAfterStart is off and the activity is not
        // already finishing.
        val dialog = getSearchDialogValue()

        if (dialog != null) {
            if (!finishAfterStart && !isFinishing()) {
                if (dialog.isDialogShowing()) {
                    dialog.dismissDialog()
                }
            }
        }

        // Guards against a second launch when the host path, the joiner path or a retry reaches
        // this point again.
        if (!startingGame) {
            startingGame = true
            startActivity(mIntent)
            if (finishAfterStart)
                finish()
        }
    }

    /**
     * Stops hosting. It detaches opponentListener from this player's own match node, then deletes
     * that node 500 ms later on a new handler.
     */
    private fun removeMyListener() {
        val node = rootRef2.child(getMyName())
        node.removeEventListener(opponentListener)
        val h = Handler()
        h.postDelayed({ node.removeValue() }, 500)
    }

    /**
     * Entry point of a search. A banned player gets a message and an offline player gets a toast.
     * A non-empty id starts a friends game that listens on that friend's match node, while an
     * empty id starts random matchmaking. If a search is already queued, it only shows the dialog
     * again.
     */
    fun enterQueue(newOpponentId: String = "") {
        if(isBanned()){
            showBannedMessage()
            return
        }

        if (isOnline()) {
            if (!isQueued()) {
                queued = true
                searching = false

                if(newOpponentId != "") {
                    // rootRef2 has to point at the right game branch before any of the listen or
                    // post calls below use it.
                    selectGameNode(true)
                    friendsGame = true
                    getSearchDialogValue()?.hideButtons()
                    if(searchDialog != null) {
                        val waitingMessage = getString(R.string.waiting_for) + " " + newOpponentId + ".."
                        searchDialog!!.setupDialog(waitingMessage, getString(R.string.cancel), onCancelSearch)
                    }
                    matchPosted = false
                    listenForGame(newOpponentId)
                }
                else {
                    getSearchDialogValue()?.setupDialog(getString(R.string.finding_opponent), getString(R.string.cancel), onCancelSearch)
                    selectGameNode(false)
                    friendsGame = false
                    matchPosted = false
                    searchForOpponent()
                }
            }
            if (!isFinishing())
                getSearchDialogValue()?.showDialog()
        } else {
            showToast(getString(R.string.you_need_internet_connection))
        }
    }

    /**
     * Repoints the shared rootRef2 at the current game's friend-match or random-match child.
     * Friend and random matches therefore live under separate nodes, even for the same player
     * name.
     */
    fun selectGameNode(isFriendGame: Boolean) {
        rootRef2 = if (isFriendGame) {
            FirebaseDatabase.getInstance().reference.child(getGameInfo().id).child("friend-game-jun20")
        } else {
            FirebaseDatabase.getInstance().reference.child(getGameInfo().id).child("online-game-jun20")
        }
    }

    /**
     * Public cancel. It always drops a pending requeue. Only when queued does it also clear the
     * flags, close the dialog, stop the retry and delete the posted match.
     */
    fun cancelSearch() {
        rejoinHandler.removeCallbacks(requeueRunnable)
        if (isQueued()) {
            searching = false
            queued = false
            getSearchDialogValue()?.dismissDialog()
            rejoinHandler.removeCallbacks(rejoinRunnable)
            removeMyListener()
        }
    }

    /**
     * Reads this game's queue slot for the player's skill band once. Another player's name there
     * means that player is waiting, so the slot is reset to "0" and this player tries to join
     * their match. This player's own name, "0" or no value means nobody else is waiting, so it
     * posts a match of its own.
     */
    fun searchForOpponent() {
        val queueRootNode = rootRef.child(getGameInfo().id)
        val queueNode = queueRootNode.child(getSearchString())
        queueNode.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val gameName = dataSnapshot.getValue(String::class.java) ?: ""

                if (gameName != getMyName()
                    && gameName != "0"
                    && gameName != "") {
                    // Take the waiting player off the queue and join their game
                    setQueueSlot("0")
                    listenForGame(gameName)
                } else
                    postMyMatch()

            }

            override fun onCancelled(firebaseError: DatabaseError) {}
        })
    }

    /**
     * Reads the match stored under the given name once. A match whose p2id is still null counts as
     * open, so this player bookmarks the host as a friend, records them as the opponent and joins.
     * A missing or taken match makes this player host instead.
     */
    private fun listenForGame(newOpponentId: String) {
        val queueRootNode = rootRef2.child(newOpponentId)
        queueRootNode.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val match = dataSnapshot.getValue(Match::class.java)
                if (match != null && match.p2id == null) {

                    // In a friends game, hosting is dropped first. opponentFound is cleared and
                    // opponentListener is detached from this node before joining.
                    if(isFriendsGame()) {
                        opponentFound = false
                        queueRootNode.removeEventListener(opponentListener)
                    }

                    addFriend(match.p1id.userId)
                    setOpponent(match.p1id)
                    joinGame(newOpponentId)

                } else {
                    postMyMatch()
                }
            }

            override fun onCancelled(firebaseError: DatabaseError) {}
        })
    }

    /**
     * Writes a name or "0" into the slot that searchForOpponent reads. The slot holds a single
     * value, so each write replaces whichever player was waiting.
     */
    private fun setQueueSlot(newOpponentId: String) {
        val queueNode = rootRef.child(getGameInfo().id).child(getSearchString())
        queueNode.setValue(newOpponentId)
    }

    /**
     * Joins the host's match stored under gameId. It deletes this player's own posted match,
     * switches to player 2, writes its own data to the match's "opponent" child and waits for
     * "accepted". If no launch happens within 2200 ms, it stops waiting and searches again.
     */
    private fun joinGame(gameId: String) {
        removeMyListener()
        isPlayer2 = true
        setRejoinAllowed(true)
        currentGameId = gameId
        opponentFound = true
        rootRef2.child(currentGameId).removeEventListener(opponentListener)
        matchPosted = false

        val node = rootRef2.child(gameId)
        // The last field is "." here, where postMyMatch puts the board save. The host's
        // opponentListener reads this child.
        node.child("opponent").setValue(
            ActivePlayer(
                getMyName(),
                getMyOnlinePoints(),
                getMyAvatar(),
                getMyCountry(),
                getMyLevel(),
                "."
            )
        )
        node.addChildEventListener(acceptListener)

        // Give up on this game if the host has not accepted in time
        rejoinHandler.postDelayed({
            // Skipped once a launch has begun, shown by searching or startingGame. Also skipped
            // after acceptListener turned rejoin off, because that listener already restarted the
            // search.
            if (!isSearching() && isRejoinAllowed() && !startingGame) {
                node.removeEventListener(acceptListener)
                opponentFound = false
                if (isFriendsGame()) {
                    // currentGameId goes back to this player's own name, which is the key of any
                    // match it posts next.
                    currentGameId = getMyName()
                    listenForGame(lastOpponentId)
                } else {
                    currentGameId = getMyName()
                    searchForOpponent()
                }
            }
        }, 2200)
    }

    //endregion


    //region Get-set functions
    fun getMyAvatar() = getString2("myAvatar")
    /**
     * The name is the key of this player's match node and the value of the queue slot. Lowercased,
     * it is also the key of the user profile.
     */
    fun getMyName() = getString2("myName")
    fun getMyCountry() = getString2("myCountry")
    fun getMyPassword() = getString2("myPassword")
    fun getMyEmail() = getString2("myEmail")
    /**
     * Points are kept per game under the game id followed by "myOnlinePoints", and default to 1000
     * when none are stored.
     */
    fun getMyOnlinePoints() = getIntOrDefault(getGameInfo().id + "myOnlinePoints")
    fun getMemoryBoard() = getString2("memoryBoard")
    fun getSudokuBoard() = getString2("sudokuBoard")
    fun getCurrentMenuItem() = getInt2("currentMenuItem")
    /**
     * Names of the two player fields of a match, the same ones listenForGame reads as p1id and
     * p2id.
     */
    fun getPlayerIdKey(isPlayer1: Boolean): String {
        return if (isPlayer1) "p1id" else "p2id"
    }

    /**
     * Parses versionName as an integer, and returns null when the package lookup fails.
     */
    fun getAppVersion(): Int? {
        return try {
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            pInfo.versionName.toInt()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }

    /**
     * Unknown names, including an empty one, fall back to the default profile icon.
     */
    fun getAvatarDrawable(avatarString: String): Int {
        var avatar = R.drawable.ic_profile
        when (avatarString) {
            "default" -> avatar = R.drawable.ic_profile
            "smiley" -> avatar = R.drawable.ic_avatar_smiley
            "boy" -> avatar = R.drawable.ic_avatar_boy
            "girl" -> avatar = R.drawable.ic_avatar_girl
            "redhead" -> avatar = R.drawable.ic_avatar_redhead
            "pumpkin" -> avatar = R.drawable.ic_avatar_pumpkin
            "avatar" -> avatar = R.drawable.ic_avatar_avatar
            "pirate" -> avatar = R.drawable.ic_avatar_pirate
            "santa" -> avatar = R.drawable.ic_avatar_santa
            "old" -> avatar = R.drawable.ic_avatar_old
            "clown" -> avatar = R.drawable.ic_avatar_clown
            "india" -> avatar = R.drawable.ic_avatar_india
            "alien" -> avatar = R.drawable.ic_avatar_alien
            "robot" -> avatar = R.drawable.ic_avatar_robot
            "ninja" -> avatar = R.drawable.ic_avatar_ninja
        }
        return avatar
    }

    /**
     * Reads the selected game from preferences. With nothing stored, the lookup below takes its
     * default branch.
     */
    fun getGameInfo(): PlayerInfo {
        val currentGameString = getString2("currentGame")
        return getGameInfo(currentGameString)
    }

    /**
     * Every string not listed, including "Connect4" and "", maps to the four-in-a-row entry in the
     * else branch. The id field is what the class uses for preference keys, database nodes and the
     * online activity's class name.
     */
    fun getGameInfo(currentGameString: String): PlayerInfo {
        val playerInfo = when (currentGameString) {
            "Tictactoe" -> PlayerInfo(
                "5 in a row",
                "Tictactoe",
                R.drawable.ic_header_fiveinarow,
                "https://lh3.googleusercontent.com/Y2Sa84RfR8bQlFM-KyTkm0JylcNBMTh--_gBTjEzLUtTeXvdKTLE_3ALjx7euMS8mw=s360",
                1236,
                R.drawable.ic_player2_tictactoe
            )
            "Memory" -> PlayerInfo(
                "Pairs",
                "Memory",
                R.drawable.ic_header_memory,
                "https://lh3.googleusercontent.com/CPYb5m6ar9d9fwqQr1pkABqbuCKinCTIkp8NUtLXSRWmzEugzwzGDn-NrHt-YEtOSg=s360",
                1061,
                R.drawable.ic_star
            )
            "Chess" -> PlayerInfo(
                "Chess",
                "Chess",
                R.drawable.ic_header_chess,
                "https://lh3.googleusercontent.com/zBbkyEqQFNtPNNfNG-PVrmSZZW3DH8a_Eh-1BrtF1re50xWRf39b3iUYLVg5dpX2-48=s360",
                4490,
                R.drawable.ic_white_king
            )

            "Checkers" -> PlayerInfo(
                "Checkers",
                "Checkers",
                R.drawable.ic_header_checkers,
                "https://lh3.googleusercontent.com/kDkKVopME3mS_OolJRiekUlg_CXpxmuv2OMUAszDxNtC4i6QSPHFCbvc4LItYcAlf5o=s360",
                3001,
                R.drawable.ic_disc_default_king
            )

            "Reversi" -> PlayerInfo(
                "Reversi",
                "Reversi",
                R.drawable.ic_header_reversi,
                "https://lh3.googleusercontent.com/VDcQmOEORxDwgPw8f3xsvsgRbwUemzhTiK6JVtm10zkGD5AE9KhBS31FcPASMbmmBhw=s360",
                1647,
                R.drawable.ic_player2_reversi
            )
            "Sudoku" -> PlayerInfo(
                "Sudoku",
                "Sudoku",
                R.drawable.ic_header_sudoku,
                "https://lh3.googleusercontent.com/9beGfsvoViaVwLzi5Jhsj_GLsZWUrrRmmRN2qk96ZVhW8y-5q3hxnTfIwZ7ZIzEwZw=s360",
                1059,
                R.drawable.ic_star
            )
            else -> PlayerInfo(
                "4 in a row",
                "Connect4",
                R.drawable.ic_header_fourinarow,
                "https://lh3.googleusercontent.com/zBbkyEqQFNtPNNfNG-PVrmSZZW3DH8a_Eh-1BrtF1re50xWRf39b3iUYLVg5dpX2-48=s360",
                3623,
                R.drawable.ic_player2_connect4
            )
        }

        return playerInfo
    }

    /**
     * The list order is fixed here. "Connect4" reaches the default branch of getGameInfo.
     */
    fun getGameInfoList(): ArrayList<PlayerInfo> {
        val gameList = ArrayList<PlayerInfo>()
        gameList.add(getGameInfo("Reversi"))
        gameList.add(getGameInfo("Checkers"))
        gameList.add(getGameInfo("Chess"))
        gameList.add(getGameInfo("Connect4"))
        gameList.add(getGameInfo("Sudoku"))
        gameList.add(getGameInfo("Memory"))
        gameList.add(getGameInfo("Tictactoe"))

        return gameList
    }

    /**
     * Picks the queue slot. High-skill players always share one slot. For Chess the others split
     * at 1050 points: the default 1000 goes to the all slot and 1050 to the mid slot. Other games
     * put everyone else in the all slot.
     */
    fun getSearchString(): String {
        // Chess splits players without high skill into a mid and an all queue by points
        if (getGameInfo().id == "Chess") {
            if (isHighSkill())
                return "searching-game-high-jun20"
            return if (getMyOnlinePoints() > 1049)
                "searching-game-mid-jun20"
            else
                "searching-game-all-jun20"
        }
        return if (isHighSkill())
            "searching-game-high-jun20"
        else
            "searching-game-all-jun20"
    }

    fun isSoundDisabled() : Boolean {
        return getString2("soundDisabled") == "yes"
    }

    fun isPremium() : Boolean{
        return getString2("premium") == "yes"
    }

    fun isGameUnfinished() : Boolean {
        return getString2("gameFinished") == "no"
    }

    fun getPointsLostOnQuit() : Int{
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        return sp.getInt("pointsLostOnQuit", 0)
    }

    fun isBanned() : Boolean{
        if(getString2("banned") == "yes"){
            return true
        }
        return false
    }



    fun getAvatarTier(): Int {
        return getAvatarDrawable(getMyAvatar())
    }


    fun isHighSkill(): Boolean {
        return getString2("highskill") == "yes"
    }

    /**
     * The level is derived from total experience on each call and is not stored itself.
     */
    fun getMyLevel(): Int {
        val currentLevel = getInt2("myExp")

        return getLevelForExp(currentLevel)
    }

    /**
     * Quadratic in the level. For example, level 5 gives 5 * 5 + 30 = 55.
     */
    fun getPointsForNextLevel(): Int {
        return getMyLevel() * getMyLevel() + 30
    }

    /**
     * Checks thresholds from the highest down, so the first match wins. They are the same values
     * getExpForLevel returns. For example, 1000 exp is below 1500 but at least 800, so it is level
     * 5, and any value under 100, negative ones included, is level 1.
     */
    fun getLevelForExp(expCurrent: Int): Int {
        return when {
            expCurrent >= 2500000 -> 33
            expCurrent >= 1500000 -> 32
            expCurrent >= 700000 -> 31
            expCurrent >= 368300 -> 30
            expCurrent >= 330400 -> 29
            expCurrent >= 295200 -> 28
            expCurrent >= 262600 -> 27
            expCurrent >= 232500 -> 26
            expCurrent >= 204800 -> 25
            expCurrent >= 179400 -> 24
            expCurrent >= 156200 -> 23
            expCurrent >= 135100 -> 22
            expCurrent >= 116000 -> 21
            expCurrent >= 98800 -> 20
            expCurrent >= 83400 -> 19
            expCurrent >= 69700 -> 18
            expCurrent >= 57600 -> 17
            expCurrent >= 47000 -> 16
            expCurrent >= 37800 -> 15
            expCurrent >= 29900 -> 14
            expCurrent >= 23200 -> 13
            expCurrent >= 17600 -> 12
            expCurrent >= 13000 -> 11
            expCurrent >= 9300 -> 10
            expCurrent >= 6400 -> 9
            expCurrent >= 4200 -> 8
            expCurrent >= 2600 -> 7
            expCurrent >= 1500 -> 6
            expCurrent >= 800 -> 5
            expCurrent >= 400 -> 4
            expCurrent >= 200 -> 3
            expCurrent >= 100 -> 2
            else -> 1
        }
    }

    // Progress towards the next level, in thousandths
    fun getLevelProgress(): Int {
        // Example: 1000 exp is level 5, whose base is 800 with the next level at 1500. Then (1000
        // - 800) / (1500 - 800) * 1000 is 285 after truncation.
        val currentLevel = getInt2("myExp")

        val levelForExp = getLevelForExp(currentLevel)

        val difference = currentLevel - getExpForLevel(levelForExp)
        val levelDifference = getExpForLevel(levelForExp + 1) - getExpForLevel(levelForExp)
        return (difference.toDouble() / levelDifference.toDouble() * 1000).toInt()
    }

    /**
     * Inverse of getLevelForExp for levels 1 to 33. Any other level, 34 included, gives 0.
     */
    fun getExpForLevel(levelForExp: Int): Int {
        return when (levelForExp) {
            33 -> 2500000
            32 -> 1500000
            31 -> 700000
            30 -> 368300
            29 -> 330400
            28 -> 295200
            27 -> 262600
            26 -> 232500
            25 -> 204800
            24 -> 179400
            23 -> 156200
            22 -> 135100
            21 -> 116000
            20 -> 98800
            19 -> 83400
            18 -> 69700
            17 -> 57600
            16 -> 47000
            15 -> 37800
            14 -> 29900
            13 -> 23200
            12 -> 17600
            11 -> 13000
            10 -> 9300
            9 -> 6400
            8 -> 4200
            7 -> 2600
            6 -> 1500
            5 -> 800
            4 -> 400
            3 -> 200
            2 -> 100
            1 -> 0
            else -> 0
        }
    }
    //endregion


    //region Ads and Ratings

    fun initAds(){
        // Both ad objects live in the companion, so only the first activity of the process creates
        // them. The last argument is false when consent is stored as "npa".
        if(interstitialAds == null){
            interstitialAds = AdController()
            interstitialAds?.initialize(
                this,
                getString(R.string.admob_interstitial_id),
                getString(R.string.admob_rewarded_id),
                getString2("ad_consent") != "npa"
            )
        }
        if (rewardedAds == null)
        {
            rewardedAds = RewardedAds()
            rewardedAds?.initialize(this)
        }
    }


    /**
     * The prompt appears only after more than 10 games, and only until the player answers once,
     * since both the close icon and the rate button store "no". Rating also grants 1000
     * experience, which takes a player from 0 exp to level 5. Errors while building the dialog are
     * swallowed.
     */
    fun askToRateApp(){
        val canAskToRateId = "canAskToRateApp"
        val answer = getString2(canAskToRateId)

        if(getTotalGamesPlayed() > 10 && answer != "no") {
            try {
                val dialog = Dialog(this)
                dialog.setCancelable(false)
                val inflater = layoutInflater
                val view = inflater.inflate(R.layout.dialog_rate_app, null)
                dialog.setContentView(view)

                dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

                val btnRateApp = view.findViewById<TextView>(R.id.txt_rate_app_yes)
                val btnRateClose = view.findViewById<ImageView>(R.id.img_rateapp_close)
                btnRateClose.setOnClickListener {
                    saveString(canAskToRateId, "no")
                    dialog.dismiss()
                }
                btnRateApp.setOnClickListener {
                    saveString(canAskToRateId, "no")
                    addExp(1000)
                    dialog.dismiss()
                    rateApp()
                }
                dialog.show()
            } catch (ex: Exception) {

            }
        }
    }

    /**
     * Writes under the same per-game key that getMyOnlinePoints and getGameStats read.
     */
    fun setOnlinePoints(gamePoints: Int) {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = sp.edit()
        editor.putInt(getGameInfo().id + "myOnlinePoints", gamePoints)
        editor.apply()
    }

    /**
     * Tries the store app's page first. If no activity handles that URI it tries the web page, and
     * if that fails too, nothing happens.
     */
    fun rateApp() {
        try {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + this@ActivityBaseNew.applicationContext.packageName)
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "http://play.google.com/store/apps/details?id=" +
                                    this@ActivityBaseNew.applicationContext.packageName
                        )
                    )
                )
            } catch (anfe2: ActivityNotFoundException) {
            }
        }
    }

    /**
     * Share text that includes the player's name. The classic variants get a longer text with a
     * second link.
     */
    fun getShareMessage(): String {
        return if (isClassicVariant()) {
            "Play Chess Online with me! \nMy username is: " + getMyName() +
                    " \nAndroid:\nhttps://play.google.com/store/apps/details?id=" +
                    applicationContext.packageName +
                    "\n\niOS:\nhttps://itunes.apple.com/app/id1513319346"
        } else {
            "Get this app and play! \nMy username is: " + getMyName() +
                    " \nLink:\nhttps://play.google.com/store/apps/details?id=" +
                    applicationContext.packageName
        }
    }

    /**
     * Returns the share action without running it. The intent is built only when the lambda is
     * invoked, so it uses the game and name current at that moment.
     */
    fun getRecommendAction(): () -> Unit {
        return {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(
                Intent.EXTRA_SUBJECT,
                if (isMainApp()) "Install Classic Board Games and play with me!"
                else "Install " + getGameInfo().name + " and play with me!"
            )
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, getShareMessage())
            startActivity(Intent.createChooser(intent, "Recommend this app"))
        }
    }


    fun showBannedMessage(){
        showMessageDialog(
            "Account Banned",
            "Your account has been banned from online play. If you don't know why or have any questions, you are welcome to e-mail to us at: \n\nfeedback@boardgames.example\n"
        )
    }



    //endregion


    //region shared preferences and account

    fun getBoolean2(id : String):Boolean{
        // Missing keys read as false, 0 and "" in these three helpers. getIntOrDefault differs by
        // defaulting to 1000.
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        return sp.getBoolean(id, false)
    }

    fun getInt2(id : String):Int{
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        return sp.getInt(id, 0)
    }
    fun getString2(id : String):String{
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        return sp.getString(id, "")!!
    }
    fun getTotalGamesPlayed() : Int{
        return getInt2("totalGamesPlayed")
    }

    fun isRejoinAllowed(): Boolean {
        return rejoinAllowed
    }

    /**
     * Returns the message of the first failing check, or null for a valid name. The checks run in
     * order, so "ab" reports the minimum length and a 15-letter name the maximum, before any
     * content check.
     */
    fun validateUsername(name : String):String?{
        var error : String? = null

        if(name.length < 3)
        {
            error = "Username minimum 3 letters!"
        }
        else if (name.length > 14)
        {
            error = "Username maximum 14 letters!"
        }
        else if (AppUtilsKt.containsProfanity(name))
        {
            error = "Username not allowed"
        }
        else if (!isValidUsername(name))
        {
            error = "Username cannot contain / . # [ ] $"
        }
        return error
    }

    // Characters that are not allowed in Firebase keys
    fun isValidUsername(name: String): Boolean {
        // The name is used as a database key by the match, queue and profile code.
        return !name.contains(".")
                && !name.contains("#")
                && !name.contains("/")
                && !name.contains("$")
                && !name.contains("[")
                && !name.contains("]")
    }

    //Write on shared Preferences
    fun saveBoolean(key: String, value: Boolean) {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = sp.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun saveInt(key: String, value: Int) {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = sp.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun saveString(key : String, value : String)
    {
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        val editor = sp.edit()
        editor.putString(key, value)
        editor.apply()
    }


    fun getIntOrDefault(id : String):Int{
        val sp = PreferenceManager.getDefaultSharedPreferences(this)
        return sp.getInt(id, 1000)
    }

    /**
     * Turns a zero counter into null for the mission data. Any other value, negative ones too,
     * passes through unchanged.
     */
    private fun nullIfZero(points : Int) : Int? {
        return if (points == 0) null else points
    }

    fun isRegistered(): Boolean {
        return getString2("isRegistered") == "yes"
    }

    /**
     * Avatar carousel data, with a transparent placeholder entry at each end around the selectable
     * avatars.
     */
    fun getSkinList(): ArrayList<RankInfo> {
        var rankList = ArrayList<RankInfo>()

        rankList.add(RankInfo("placeholder", R.drawable.background_cell_checkers_transparent, 0))
        rankList.add(RankInfo("default", R.drawable.ic_profile, 0))

        rankList.add(RankInfo("boy", R.drawable.ic_avatar_boy, 1))
        rankList.add(RankInfo("girl", R.drawable.ic_avatar_girl, 1))
        rankList.add(RankInfo("smiley", R.drawable.ic_avatar_smiley, 1))
        rankList.add(RankInfo("avatar", R.drawable.ic_avatar_avatar, 2))
        rankList.add(RankInfo("redhead", R.drawable.ic_avatar_redhead, 4))
        rankList.add(RankInfo("india", R.drawable.ic_avatar_india, 5))
        rankList.add(RankInfo("clown", R.drawable.ic_avatar_clown, 6))
        rankList.add(RankInfo("old", R.drawable.ic_avatar_old, 7))
        rankList.add(RankInfo("santa", R.drawable.ic_avatar_santa, 8))
        rankList.add(RankInfo("pirate", R.drawable.ic_avatar_pirate, 10))
        rankList.add(RankInfo("pumpkin", R.drawable.ic_avatar_pumpkin, 12))
        rankList.add(RankInfo("alien", R.drawable.ic_avatar_alien, 14))
        rankList.add(RankInfo("ninja", R.drawable.ic_avatar_ninja, 16))
        rankList.add(RankInfo("robot", R.drawable.ic_avatar_robot, 20))
        rankList.add(RankInfo("placeholder", R.drawable.background_cell_checkers_transparent, 0))

        return rankList
    }

    /**
     * Includes only games whose online games count is not zero, keyed by game id. An empty map
     * means no online game was recorded.
     */
    fun getGameStatsMap(): HashMap<String, GameStats> {
        val statsMap = HashMap<String, GameStats>()
        val games = ArrayList<String>()
        games.add("Reversi")
        games.add("Checkers")
        games.add("Chess")
        games.add("Connect4")
        games.add("Sudoku")
        games.add("Memory")
        games.add("Tictactoe")

        for (game in games) {
            if (getInt2(game + "myOnlineGames") != 0) {
                val stats = getGameStats(game)
                statsMap[game] = stats
            }
        }

        return statsMap
    }

    /**
     * All counters are sent as strings. Points fall back to 1000, as in getMyOnlinePoints.
     */
    fun getGameStats(gameId: String): GameStats {
        val games = getInt2(gameId + "myOnlineGames").toString()
        val points = getIntOrDefault(gameId + "myOnlinePoints").toString()
        val wins = getInt2(gameId + "myOnlineWins").toString()
        val losses = getInt2(gameId + "myOnlineLosses").toString()

        return GameStats(gameId, points, games, wins, losses)
    }

    /**
     * Builds the sync snapshot from preferences and local files: the base account with the email
     * left null when empty, the per-game stats, the friends map and the mission data.
     */
    fun buildAccount(): HagstromAccount {
        val account = Account(
            getMyName(),
            getMyPassword(),
            null,
            if (getMyEmail() != "") getMyEmail() else null,
            null,
            getMyCountry(),
            null
        )

        val statsMap = getGameStatsMap()
        val friendsMap = buildFriendsMap()
        val achievements = buildMissionsData()

        val accountToSync = HagstromAccount(
            account,
            statsMap,
            friendsMap,
            achievements,
            getMyName()
        )
        return accountToSync
    }

    /**
     * Chat counts as enabled while nothing is stored under "chatEnabled". Any stored text turns it
     * off.
     */
    fun isChatEnabled(): Boolean {
        return getString2("chatEnabled") == ""
    }


    @Suppress("UNCHECKED_CAST")
    fun loadCountryList():ArrayList<String>{
        // A missing, unreadable or empty country file yields an empty list, and a loaded list
        // comes back as a fresh copy.
        try
        {
            val objectToReturn = readFile(this, "countrylist") as ArrayList<String>?
            if(objectToReturn != null)
            {
                return ArrayList(objectToReturn)
            }
            return ArrayList()
        }
        catch (ex : IOException)
        {
            return ArrayList()
        }
        catch (ex : ClassNotFoundException)
        {
            return ArrayList()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun loadList(file : String):List<SavedGame>{
        // Any failure, including a file emptied by clearFile, yields an empty list.
        try
        {
            val objectToReturn = readFile(this, file) as List<SavedGame>?
            if(objectToReturn != null)
            {
                return ArrayList(objectToReturn)
            }
            return ArrayList()
        }
        catch (ex : Exception)
        {
            return ArrayList()
        }
    }

    /**
     * Database keys cannot contain ".", so each key has its dots stripped while the value keeps
     * the original string. For example, "a.b" is stored under "ab".
     */
    fun buildCountryCodes(): HashMap<String, String> {

        val listOfCountryCodes = loadCountryList()

        val networkMap = HashMap<String, String>()

        for (country in listOfCountryCodes) {
            networkMap[country.replace(".", "")] = country
        }

        return networkMap
    }

    /**
     * A list of more than 20 friends is not synced at all. For example, 21 names give an empty map
     * while 20 give all of them. Each key and value is the same name.
     */
    fun buildFriendsMap(): HashMap<String, String> {

        val listOfFriends = loadSavedList()
        val networkMap = HashMap<String, String>()
        if(listOfFriends.size > 20)
            return networkMap

        for (friend in listOfFriends) {
            networkMap[friend] = friend
        }

        return networkMap
    }

    @Suppress("UNCHECKED_CAST")
    fun loadSavedList():ArrayList<String>{
        // Same loading pattern as loadCountryList, for the file named "list" that buildFriendsMap
        // turns into the friends map.
        try{

            val objectToReturn = readFile(this, "list") as ArrayList<String>?
            if(objectToReturn != null)
            {
                return ArrayList(objectToReturn)
            }
            return ArrayList()
        } catch (ex: IOException) {
        }
        catch (ex: ClassNotFoundException) {
        }
        return ArrayList()
    }

    /**
     * Skipped for unregistered players. The profile key is this player's name lowercased, while
     * the friend's key keeps its case.
     */
    fun addFriend(nameToBookmark : String){
        if(isRegistered()) {
            val queueNode =
                rootRef.child("users").child(getMyName().lowercase(Locale.getDefault())).child("friends").child(nameToBookmark)
            queueNode.setValue(nameToBookmark)
        }
    }

    /**
     * Unlike addFriend, this deletes whether or not the player is registered.
     */
    fun removeFriend(nameToBookmark : String){
        val queueNode =
            rootRef.child("users").child(getMyName().lowercase(Locale.getDefault())).child("friends").child(nameToBookmark)
        queueNode.removeValue()
    }

    /**
     * Experience is a single total, and the level is derived from it by getLevelForExp.
     */
    fun addExp(incrementValue : Int){
        incrementInt("myExp", incrementValue)
    }

    /**
     * Zero counters become null. The claimed-missions map and the country-code map are rebuilt
     * from preferences and the country file on each call.
     */
    fun buildMissionsData(): MissionsData {
        val missionsData = MissionsData(
            nullIfZero(getInt2("dailyGameBonus")),
            nullIfZero(getInt2("myExp")),
            nullIfZero(getInt2("myFriendGames")),
            nullIfZero(getInt2("gameStreak")),
            nullIfZero(getInt2("myOnlineWins")),
            nullIfZero(getInt2("totalOnlineGames")),
            nullIfZero(getInt2("number_one")),
            nullIfZero(getInt2("top25")),
            nullIfZero(getInt2("watchedVideos")),
            buildMissionsClaimed(),
            buildCountryCodes()
        )

        return missionsData
    }

    /**
     * Builds the mission list with progress read from preferences on each call. Several missions
     * share one counter, such as myOnlineWins, with different numbers. The country missions use
     * the size of the saved country list, and the own-country mission counts 1 when that list
     * holds the player's country.
     */
    fun buildAchievementList(): ArrayList<Mission> {
        val isSudoku = getGameInfo().id == "Sudoku"
        val countryList = loadCountryList()
        val hasOwnCountry = if (countryList.contains(getMyCountry())) 1 else 0
        val missions = ArrayList<Mission>()

        missions.add(Mission(getString(R.string.beginner),
            getString(if (isSudoku) R.string.beginner_desc_sudoku else R.string.beginner_desc),
            getInt2("EasyWin"), 3, 10, 1))
        missions.add(Mission(getString(R.string.beginners_luck), getString(R.string.beginners_luck_desc),
            getInt2("myOnlineWins"), 3, 20, 1))
        missions.add(Mission(getString(R.string.newcomer), getString(R.string.newcomer_desc),
            getInt2("totalOnlineGames"), 10, 20, 1))
        missions.add(Mission(getString(R.string.friendly), getString(R.string.friendly_desc),
            getInt2("myFriendGames"), 3, 25, 1))
        missions.add(Mission(getString(R.string.returner), getString(R.string.returner_desc),
            getInt2("dailyGameBonus"), 2, 20, 1))
        missions.add(Mission(getString(R.string.amateur),
            getString(if (isSudoku) R.string.amateur_desc_sudoku else R.string.amateur_desc),
            getInt2("MediumWin"), 3, 30, 2))
        missions.add(Mission(getString(R.string.rising_star), getString(R.string.rising_star_desc),
            getInt2("myOnlineWins"), 15, 40, 2))
        missions.add(Mission(getString(R.string.streaker), getString(R.string.streaker_desc),
            getInt2("gameStreak"), 5, 70, 2))
        missions.add(Mission(getString(R.string.loyal), getString(R.string.loyal_desc),
            getInt2("dailyGameBonus"), 10, 70, 2))
        missions.add(Mission(getString(R.string.booster), getString(R.string.booster_desc),
            getInt2("watchedVideos"), 10, 70, 2))
        missions.add(Mission(getString(R.string.games_30), getString(R.string.games_30_desc),
            getInt2("totalOnlineGames"), 30, 90, 2))
        missions.add(Mission(getString(R.string.popular), getString(R.string.popular_desc),
            getInt2("acceptedRequests"), 1, 40, 2))
        missions.add(Mission(getString(R.string.winning_machine), getString(R.string.winning_machine_desc),
            getInt2("gameStreak"), 15, 370, 3))
        missions.add(Mission(getString(R.string.apprentice),
            getString(if (isSudoku) R.string.apprentice_desc_sudoku else R.string.apprentice_desc),
            getInt2("HardWin"), 3, 100, 3))
        missions.add(Mission(getString(R.string.minor_league), getString(R.string.minor_league_desc),
            getInt2("myOnlineWins"), 30, 150, 3))
        missions.add(Mission(getString(R.string.two_digits), getString(R.string.two_digits_desc),
            getMyLevel(), 10, 170, 3))
        missions.add(Mission(getString(R.string.games_50), getString(R.string.games_50_desc),
            getInt2("totalOnlineGames"), 50, 90, 3))
        missions.add(Mission(getString(R.string.rival), getString(R.string.rival_desc),
            hasOwnCountry, 1, 110, 3))
        missions.add(Mission(getString(R.string.old_habits), getString(R.string.old_habits_desc),
            getInt2("dailyGameBonus"), 50, 170, 3))
        missions.add(Mission(getString(R.string.invader), getString(R.string.invader_desc),
            countryList.size, 10, 400, 3))
        missions.add(Mission(getString(R.string.achiever), getString(R.string.achiever_desc),
            getMyOnlinePoints(), 1100, 300, 3))
        missions.add(Mission(getString(R.string.masterful), getString(R.string.masterful_desc),
            getInt2("myOnlineWins"), 100, 800, 4))
        missions.add(Mission(getString(R.string.godlike), getString(R.string.godlike_desc),
            getInt2("gameStreak"), 25, 1400, 4))
        missions.add(Mission(getString(R.string.mega_booster), getString(R.string.mega_booster_desc),
            getInt2("watchedVideos"), 50, 700, 4))
        missions.add(Mission(getString(R.string.conqueror), getString(R.string.conqueror_desc),
            countryList.size, 25, 1500, 4))
        missions.add(Mission(getString(R.string.one_year_club), getString(R.string.one_year_club_desc),
            getInt2("dailyGameBonus"), 365, 1500, 4))
        missions.add(Mission(getString(R.string.elite), getString(R.string.elite_desc),
            getMyOnlinePoints(), 1337, 1337, 4))
        missions.add(Mission(getString(R.string.ranked_player), getString(R.string.ranked_player_desc),
            getInt2("top25"), 1, 2000, 4))
        missions.add(Mission(getString(R.string.major_league), getString(R.string.major_league_desc),
            getInt2("myOnlineWins"), 500, 3000, 5))
        missions.add(Mission(getString(R.string.boost_master), getString(R.string.boost_master_desc),
            getInt2("watchedVideos"), 100, 5000, 5))
        missions.add(Mission(getString(R.string.possimpable), getString(R.string.possimpable_desc),
            getInt2("gameStreak"), 50, 7000, 5))
        missions.add(Mission(getString(R.string.two_year_club), getString(R.string.two_year_club_desc),
            getInt2("dailyGameBonus"), 730, 5000, 5))
        missions.add(Mission(getString(R.string.pro), getString(R.string.pro_desc),
            getMyOnlinePoints(), 1500, 5000, 5))
        missions.add(Mission(getString(R.string.addicted), getString(R.string.addicted_desc),
            getInt2("totalOnlineGames"), 1000, 8000, 5))
        missions.add(Mission(getString(R.string.two_k_player), getString(R.string.two_k_player_desc),
            getMyOnlinePoints(), 2000, 9000, 5))
        missions.add(Mission(getString(R.string.boost_legend), getString(R.string.boost_legend_desc),
            getInt2("watchedVideos"), 1000, 9000, 5))
        missions.add(Mission(getString(R.string.world_domination), getString(R.string.world_domination_desc),
            countryList.size, 50, 10000, 5))
        missions.add(Mission(getString(R.string.number_one), getString(R.string.number_one_desc),
            getInt2("number_one"), 1, 15000, 5))

        return missions
    }

    /**
     * A mission counts as claimed when the preference stored under its title equals the
     * missions_claimed string. The map's key and value are both the title, and the whole mission
     * list is built just to get the titles.
     */
    fun buildMissionsClaimed(): HashMap<String, String> {
        val achievements = buildAchievementList()
        val missionsClaimed = HashMap<String, String>()

        for (achievement in achievements) {
            val value = getString2(achievement.title)

            if (value == getString(R.string.missions_claimed))
                missionsClaimed[achievement.title] = achievement.title
        }

        return missionsClaimed
    }

    /**
     * Uploads mission data only for registered players with more than 10 games.
     */
    fun syncMissions() {
        if(isRegistered()) {
            if (getTotalGamesPlayed() > 10) {
                val node = rootRef.child("users")
                    .child(getMyName().lowercase(Locale.getDefault())).child("missions")
                node.setValue(buildMissionsData())
            }
        }
    }

    /**
     * Uploads only for registered players on an even total game count. With 12 games it writes the
     * current game's stats and the missions. With 8 games it reaches syncMissions but writes
     * nothing, since both need more than 10. With 11 games it does nothing.
     */
    fun syncUserProgress(){
        if(isRegistered()) {
            if ((getTotalGamesPlayed() % 2 == 0)) {
                if (getTotalGamesPlayed() > 10) {
                    val node = rootRef.child("users")
                        .child(getMyName().lowercase(Locale.getDefault())).child("games").child(getGameInfo().id)
                    val stats = getGameStats(getGameInfo().id)
                    node.setValue(stats)
                }
                syncMissions()
            }
        }

    }



    //For sudoku and memory
    fun getBoardSave(): String? {
        // Returns null for every game other than Sudoku and Memory. postMyMatch sends the result
        // along with the host's player data.
        val playerInfo = getGameInfo()
        var board : String? = null
        if (playerInfo.id == "Sudoku")
            board = getSudokuBoard()
        else if (playerInfo.id == "Memory")
            board = getMemoryBoard()
        return board
    }

    // Generates a new board when no usable one is saved; returns false in that case
    fun hasBoardSave(): Boolean {
        when (getGameInfo().id) {
            "Sudoku" -> if (getSudokuBoard().length <= 10) {
                generateSudokuBoardSave()
                return false
            }
            "Memory" -> if (getMemoryBoard().length <= 10) {
                generateMemoryBoard()
                return false
            }
        }
        return true
    }

    // Index in the skin list of the current avatar, plus one
    fun getSelectedSkinIndex(): Int {
        // Finds the first entry whose id is the current avatar. If none matches, the result is 0 +
        // 1 = 1. For example, "boy" sits at index 2 and gives 3.
        var selectedIndex = 0
        for (i in 0 until getSkinList().size) {
            if (getSkinList()[i].id == getMyAvatar()) {
                selectedIndex = i
                break
            }
        }

        selectedIndex += 1

        return selectedIndex
    }

    //endregion


    //region Search state

    fun setOpponent(newOpponent: ActivePlayer?) {
        opponent = newOpponent
    }

    fun setQueued(isQueued: Boolean) {
        queued = isQueued
    }

    fun setFriendsGame(isFriendsGame: Boolean) {
        friendsGame = isFriendsGame
    }

    fun setRejoinAllowed(alloweRejoin: Boolean) {
        rejoinAllowed = alloweRejoin
    }

    fun isQueued(): Boolean {
        return queued
    }

    fun isFriendsGame(): Boolean {
        return friendsGame
    }

    fun setSearching(searchingForOpponent: Boolean) {
        searching = searchingForOpponent
    }

    fun isSearching(): Boolean {
        return searching
    }

    fun setPlayer2(isSecondPlayer: Boolean) {
        isPlayer2 = isSecondPlayer
    }

    fun isPlayer2Role(): Boolean {
        return isPlayer2
    }

    fun getSearchDialogValue(): ProgressDialogView? {
        return searchDialog
    }

    /**
     * Fetches the database root again, as onCreate already does.
     */
    fun initRootRef() {
        rootRef = FirebaseDatabase.getInstance().reference
    }

    /**
     * Any stored value other than "classic", including none, selects CLASSIC_HELP.
     */
    fun getSudokuMode(): GameMode {

        val sudokuMode = getString2("sudokuMode")
        if (sudokuMode == "classic") {
            return GameMode.CLASSIC
        } else {
            return GameMode.CLASSIC_HELP
        }
    }
    //endregion

    //region Memory and Sudoku
    fun createSudokuMatrix(difficulty : Int) : Array<Array<Int?>>{
        // 0 gives an easy puzzle, 1 a medium one, and every other value, negative ones too, a
        // difficult one.
        val matrix: Array<Array<Int?>>
        if (difficulty == 0) {
            val sudokuBoard = SudokuGenerator.generate(SudokuResult.SudokuLevel.EASY)
            matrix = sudokuBoard.board
        } else if (difficulty == 1) {
            val sudokuBoard = SudokuGenerator.generate(SudokuResult.SudokuLevel.MEDIUM)
            matrix = sudokuBoard.board
        } else {
            val sudokuBoard = SudokuGenerator.generate(SudokuResult.SudokuLevel.DIFFICULT)
            matrix = sudokuBoard.board
        }
        return matrix
    }


    // Saves the positions of each number's pair as row/column digits
    fun generateMemoryBoard() {
        val uniqueNumbers = ArrayList<Int>()
        val memoryBoard = ArrayList<Triple<Int, Int, Int>>()


        // Fills a 6 x 5 grid by rejection sampling, redrawing a number from 1 to 15 while it
        // already appears twice. There are 30 cells and each number is capped at two, so every
        // number ends up exactly twice and the [0] and [1] lookups below always succeed. Draws are
        // retried more often as the remaining open numbers thin out.
        for (row in 0 until 6) {
            for (col in 0 until 5) {
                var isUnique = false
                while (!isUnique) {

                    val rnd = Random()
                    val number = rnd.nextInt(15) + 1

                    if (Collections.frequency(uniqueNumbers, number) != 2) {
                        val memoryCell = Triple(row, col, number)
                        memoryBoard.add(memoryCell)
                        uniqueNumbers.add(number)
                        isUnique = true
                    }
                }
            }
        }

        var saveString = ""

        // Each number adds four digits: the row and column of its first cell, then of its second.
        // For example, cells (0,3) and (4,1) give "0341". Rows 0 to 5 and columns 0 to 4 are
        // single digits, so the save is 60 characters long.
        for (num in 1..15) {
            val cellsWithSameNumber = ArrayList<Triple<Int, Int, Int>>()
            for (cell in memoryBoard) {
                if (cell.third == num)
                    cellsWithSameNumber.add(cell)
            }

            saveString += cellsWithSameNumber[0].first.toString()
            saveString += cellsWithSameNumber[0].second.toString()
            saveString += cellsWithSameNumber[1].first.toString()
            saveString += cellsWithSameNumber[1].second.toString()

        }

        saveString(
            "memoryBoard",
            saveString
        )
    }

    /**
     * Saves a medium puzzle as consecutive groups of row, column and value. For example, a 5 at
     * row 2, column 7 adds "275". Cells holding 0 are left out.
     */
    fun generateSudokuBoardSave() {

        val generator = SudokuGenerator.generate(SudokuResult.SudokuLevel.MEDIUM)
        val sudokuArray = generator.board
        var saveSudokuString = ""
        for (i in 0..8) {
            for (j in 0..8) {
                val item = sudokuArray[i][j]
                if (item == null || item != 0) {
                    saveSudokuString += i.toString() + j.toString() + item
                }
            }
        }

        saveString(
            "sudokuBoard",
            saveSudokuString
        )
    }
    //endregion


    //region Functionality

    private fun postMyMatch() {
        // Makes this player the host. In random mode it first puts its name in the queue slot. It
        // then writes its match, with its board save, once per search and listens for a joiner
        // under its own name.
        isPlayer2 = false
        if (!friendsGame && queued) {
            setQueueSlot(getMyName())
        }
        if (!matchPosted) {
            matchPosted = true
            val p1 = ActivePlayer(
                getMyName(),
                getMyOnlinePoints(),
                getMyAvatar(),
                getMyCountry(),
                getMyLevel(),
                getBoardSave()
            )
            val match = Match(p1)
            val queueNode = rootRef2.child(getMyName())
            queueNode.setValue(match)
            opponentFound = true
            queueNode.addChildEventListener(opponentListener)
        }
        // While queued and not launching, it schedules a retry on every call. randValue is 2, 3 or
        // 4, so the delay is 2000, 3000 or 4000 ms.
        if (queued && !startingGame) {
            val randValue = Random().nextInt(3) + 2
            rejoinHandler.postDelayed(rejoinRunnable, (randValue * 1000).toLong())
        }
    }

    /**
     * Runs body on a new plain thread, so body must not touch views directly. Nothing joins or
     * cancels the thread.
     */
    fun runAsync(body: () -> Unit) {
        object : Thread() {
            override fun run() {
                body()
            }
        }.start()
    }

    /**
     * Returns true on a fresh start. An activity recreated with saved state finishes itself at
     * once and returns false.
     */
    fun finishIfRestored(savedInstanceState: Bundle?): Boolean {

        if (savedInstanceState == null)
            return true

        finish()
        return false
    }

    /**
     * False when there is no active network or when it is not connected.
     */
    fun isOnline(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo

        return networkInfo != null && networkInfo.isConnected
    }

    fun showToast(message: String) {
        Toast.makeText(this@ActivityBaseNew, message, Toast.LENGTH_SHORT).show()
    }

    //endregion
}
