/*
 * Runs the friends screen. Friend names are kept in a local file, and requests are sent and
 * received through the Firebase "users" node. onCreate wires the views, loads the saved list, and
 * then sets myUsername and meLower before fetching the requests waiting under the player's own
 * lowercase key. friendList is the list handed to FriendsAdapter. Add, accept and delete change
 * friendList, call addFriend or removeFriend, and then notify the RecyclerViews. onPause writes
 * friendList back to the "list" file that loadFriends reads.
 */
package com.dorvolio.online.boardgames

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.Helpclasses.FriendRequestsAdapter
import com.dorvolio.online.boardgames.Helpclasses.FriendsAdapter
import com.dorvolio.online3d.classic.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.io.IOException
import java.io.ObjectOutputStream
import java.util.Locale

class ActivityFriends : ActivityBaseNew() {
    /**
     * Names of the current friends in their stored case. The add button refuses new names once
     * this holds 20. loadFriends replaces it with a fresh list.
     */
    private var friendList = ArrayList<String>()
    private var myUsername = ""
    /**
     * The player's name in lowercase, used as the database key for the player's own friend
     * requests. It is empty until onCreate sets it.
     */
    private var meLower = ""
    /**
     * Toggled by the settings icon and passed to FriendsAdapter as deleteMode.
     */
    var settingsOpen = false
    lateinit var database: DatabaseReference

    /**
     * Reads the player's friendRequests node once. Only the stored names, meaning the map values,
     * are shown. When the node is empty nothing is called, so the request panel keeps its layout
     * visibility.
     */
    private fun loadFriendRequests() {
        database.child(meLower).child("friendRequests").orderByKey().addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {

                if (dataSnapshot.value != null) {
                    // Each child's value is treated as a String, which is what sendFriendRequest
                    // writes.
                    val map = dataSnapshot.value as HashMap<String, String>
                    val valuesList = ArrayList(map.values)
                    showFriendRequests(valuesList)
                }
            }

            // A cancelled read leaves the request panel unchanged.
            override fun onCancelled(databaseError: DatabaseError) {
            }
        })
    }

    private fun setupViews() {
        findViewById<ImageView>(R.id.imgSettings).setOnClickListener {
            // The friends adapter is rebuilt in the new mode, and the icon becomes a checkmark
            // while delete mode is on.
            settingsOpen = !settingsOpen
            setFriendsAdapter(friendList, settingsOpen)
            findViewById<ImageView>(R.id.imgSettings).setImageResource(if (settingsOpen) R.drawable.ic_checked_white else R.drawable.ic_settings)
        }

        val txtUsername = findViewById<TextView>(R.id.txtUsername)
        txtUsername.text = getMyName()
        // Checks run in this order: the 20-friend limit, allowed characters, a length of at least
        // 3, and not the player's own name. For example, typing "BOB" when logged in as "bob" only
        // clears the field.
        findViewById<TextView>(R.id.btnAddFriend).setOnClickListener {
            val searchEditText = findViewById<EditText>(R.id.search_edit_text)
            val friendName = searchEditText.text.toString()
            val textLower = friendName.lowercase(Locale.getDefault())
            // The limit is tested first, so a valid name is still refused once 20 friends are
            // stored.
            if (friendList.size >= 20) {
                showToast("You can add maximum 20 friends")
            } else if (isValidUsername(friendName)) {
                if (friendName.length > 2) {
                    if (textLower != getMyName().lowercase(Locale.getDefault())) {
                        // Looks up users/<typed name in lowercase>. Keys are lowercase, so the
                        // lookup ignores the case the user typed.
                        val myMatchRef1 = database.child(textLower)
                        myMatchRef1.addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(dataSnapshot: DataSnapshot) {
                                if (dataSnapshot.exists()) {
                                    // The stored "username" child is passed on instead of the
                                    // typed text, so the friend is saved in the case that user
                                    // registered with.
                                    val username = dataSnapshot.child("username").value as String
                                    requestFriend(username)
                                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    // Toggles the soft keyboard so it closes after a successful
                                    // add.
                                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                                    findViewById<EditText>(R.id.search_edit_text).setText("")
                                } else {
                                    showToast(getString(R.string.username_does_not_exist))
                                }
                            }

                            override fun onCancelled(databaseError: DatabaseError) {

                            }
                        })
                    } else {
                        findViewById<EditText>(R.id.search_edit_text).setText("")
                    }
                } else {
                    showToast(getString(R.string.minimum_3_letters))
                }
            } else {
                // The characters listed are the ones Firebase Realtime Database does not allow in
                // keys.
                showToast("Name cannot contain / . # [ ] $")
            }
        }
        val version = getAppVersion()
        if (version != null) {
            findViewById<TextView>(R.id.txt_app_version).text = "App version: ${version.toInt()}"
        }
        // Only the Done action is consumed, by toggling the keyboard. Every other action returns
        // false and keeps its default handling.
        findViewById<EditText>(R.id.search_edit_text).setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
                return@OnEditorActionListener true
            }
            false
        })
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.btnMail).setOnClickListener {
            // getRecommendAction returns a function, which is invoked at once.
            getRecommendAction()()
        }
    }

    private fun setupFriendsInfo() {
        findViewById<ImageView>(R.id.img_friend_info_close).setOnClickListener {
            // The flag persists, so the info panel stays hidden on later visits once it has been
            // closed.
            saveBoolean("hasSeenFriendsInfo2", true)
            AppUtilsKt.setVisibleOrGone(findViewById<LinearLayout>(R.id.ll_friends_info), false)
        }
        if (getBoolean2("hasSeenFriendsInfo2")) {
            AppUtilsKt.setVisibleOrGone(findViewById<LinearLayout>(R.id.ll_friends_info), false)
        }
    }

    /**
     * Loads the serialized list saved under "list". A null result, which onPause writes for an
     * empty list, gives an empty list and hides the friends header. An IOException falls back the
     * same way. A ClassNotFoundException is only logged, leaving friendList as it was and setting
     * no adapter.
     */
    private fun loadFriends() {
        try {
            val loadedList = readFile(this, "list") as ArrayList<String>?
            friendList = if (loadedList != null) {
                // Wraps the loaded list in a new ArrayList that this activity owns and changes.
                ArrayList(loadedList)
            } else {
                ArrayList<String>()
                    .also { findViewById<TextView>(R.id.txtFriends).visibility = View.GONE }
            }
            setFriendsAdapter(friendList, false)
        } catch (e: IOException) {
            e.printStackTrace()
            friendList = ArrayList()
            findViewById<TextView>(R.id.txtFriends).visibility = View.GONE
            setFriendsAdapter(friendList, false)
        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing when the layout has no rvFriends view.
     */
    private fun setFriendsAdapter(list: ArrayList<String>, deleteMode: Boolean) {
        val rv = findViewById<RecyclerView>(R.id.rvFriends)
        rv?.let { rv.adapter = FriendsAdapter(list, deleteMode) }
    }

    private fun sendFriendRequest(otherPlayerUsername: String) {
        // The request goes under the other user's lowercase key, with the child key and value both
        // set to my own username in its original case. acceptFriendRequest and declineFriendRequest later
        // remove that child by the same id.
        database.child(otherPlayerUsername.lowercase(Locale.getDefault())).child("friendRequests").child(
            myUsername
        ).setValue(myUsername)
    }

    /**
     * The request panel is shown only when at least one name is passed in.
     */
    fun showFriendRequests(players: ArrayList<String>) {
        findViewById<RecyclerView>(R.id.rvFriendRequests)?.adapter = FriendRequestsAdapter(players)
        findViewById<LinearLayout>(R.id.rlFriendRequests)?.let { AppUtilsKt.setVisibleOrGone(it, players.isNotEmpty()) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate stops here, before any view setup, when finishIfRestored returns false.
        if (!finishIfRestored(savedInstanceState)) return

        setContentView(R.layout.activity_friends)
        // All database paths in this class sit under "users", keyed by lowercase usernames.
        database = FirebaseDatabase.getInstance().reference.child("users")
        setupViews()
        loadFriends()
        myUsername = getMyName()
        // meLower must be set before loadFriendRequests, which builds its database path from it.
        meLower = myUsername.lowercase(Locale.getDefault())
        loadFriendRequests()
        setupFriendsInfo()

        loadBannerAd(findViewById<LinearLayout>(R.id.adview_friends))
    }

    override fun onPause() {
        // Saves the friend list before the activity pauses, so the next loadFriends sees the
        // latest edits.
        cancelSearch()
        try {
            // A non-empty list is saved with saveList under "list", the same name loadFriends
            // reads.
            if (friendList.size > 0) {
                saveList(this, "list", friendList)
            } else {
                // An empty friend list is stored as null
                openFileOutput("list", Context.MODE_PRIVATE).use { output ->
                    ObjectOutputStream(output).use {
                        // Writing null overwrites any older list, so the next load starts empty
                        // instead of restoring removed friends.
                        it.writeObject(null as ArrayList<String>?)
                        it.close()
                    }
                    output.close()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Removes the request from the player's own node, then adds the sender locally only if absent.
     * The toast appears only for a new friend. The header is shown either way.
     */
    fun acceptFriendRequest(id: String) {
        database.child(meLower).child("friendRequests").child(id).removeValue()
        addFriend(id)
        if (!friendList.contains(id)) {
            friendList.add(id)
            showToast(getString(R.string.was_added_to_friends, id))
        }
        findViewById<TextView>(R.id.txtFriends).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.rvFriendRequests)?.adapter?.notifyDataSetChanged()
        findViewById<RecyclerView>(R.id.rvFriends)?.adapter?.notifyDataSetChanged()
    }

    /**
     * The name is added locally as soon as the request is sent, without waiting for the other user
     * to accept. sendFriendRequest and addFriend run only for names not already present. A repeat
     * name only refreshes the list.
     */
    fun requestFriend(id: String) {
        if (!friendList.contains(id)) {
            friendList.add(id)
            findViewById<TextView>(R.id.txtFriends).visibility = View.VISIBLE
            sendFriendRequest(id)
            addFriend(id)
        }
        findViewById<RecyclerView>(R.id.rvFriends)?.adapter?.notifyDataSetChanged()

    }

    fun playWithFriend(opponentFriend: String) {
        // The names are saved and the queue entered only when hasBoardSave() returns true.
        if (hasBoardSave()) {
            // The player's own name becomes the game id, and the friend is recorded as the last
            // opponent before entering the queue.
            currentGameId = getMyName()
            lastOpponentId = opponentFriend
            enterQueue(opponentFriend)
        }
    }

    /**
     * The header is hidden when the last friend is removed. The toast and the refresh run even
     * when the name was not in the list.
     */
    fun deleteFriend(player: String) {
        if (friendList.contains(player)) {
            friendList.remove(player)
            if (friendList.size == 0) {
                findViewById<TextView>(R.id.txtFriends).visibility = View.GONE
            }

            removeFriend(player)
        }
        showToast(getString(R.string.was_removed_from_friends, player))
        findViewById<RecyclerView>(R.id.rvFriends)?.adapter?.notifyDataSetChanged()

    }

    fun declineFriendRequest(id: String) {
        // Only the database entry is removed, and friendList is left unchanged.
        database.child(meLower).child("friendRequests").child(id).removeValue()
        findViewById<RecyclerView>(R.id.rvFriendRequests)?.adapter?.notifyDataSetChanged()
    }
}
