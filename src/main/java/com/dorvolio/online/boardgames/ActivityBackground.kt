/*
 * Runs the main menu screen: four bottom-bar entries switch fragments and share one topic text
 * view. onCreate applies an unfinished game's penalty, caches colors and three parallel lists of
 * menu views, then fetches remote config, shows the requested item, wires listeners, checks ad
 * consent and runs a one-time country migration, in that order. Remote config saves per-game
 * ranking thresholds and can offer an update. Menu choice, consent and flags persist through
 * saveInt and saveString keys.
 */
package com.dorvolio.online.boardgames

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dorvolio.online.boardgames.Helpclasses.GamesAdapter
import com.dorvolio.online3d.classic.R
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.MobileAds
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.mukesh.countrypicker.CountryPicker
import java.net.URL
import java.util.Locale

class ActivityBackground : ActivityBaseNew() {

    /**
     * Loaded once in onCreate; resetMenuStyles applies the unselected pair and showMenuItem the
     * selected pair.
     */
    private var unselectedTextColor = 0
    private var selectedTextColor = 0
    private var unselectedBackground: Drawable? = null
    private var selectedBackground: Drawable? = null
    /**
     * Set by showGamesDialog and dismissed by selectGame, so selectGame needs showGamesDialog to
     * have run first.
     */
    lateinit var gamesDialog: Dialog
    /**
     * Assigned in showConsentForm; the load listener reads it back to show the form.
     */
    lateinit var form: ConsentForm

    /**
     * Parallel lists filled in onCreate in menu order, so index itemNr - 1 addresses the same menu
     * entry in all three.
     */
    private lateinit var menuList: ArrayList<ViewGroup>
    private lateinit var menuTextList: ArrayList<TextView>
    private lateinit var menuDividerList: ArrayList<View>


    /**
     * Puts every entry back to the unselected look, so the later highlight leaves exactly one
     * entry selected.
     */
    private fun resetMenuStyles() {
        for (menu in menuList) {
            menu.background = unselectedBackground
        }
        for (divider in menuDividerList) {
            divider.visibility = View.VISIBLE
        }
        for (text in menuTextList) {
            text.setTextColor(unselectedTextColor)
        }
    }


    /**
     * Remote values are refetched at most once per 9600 seconds. The listener is tied to this
     * activity, and a failed fetch leaves previously saved thresholds as they are.
     */
    private fun fetchRemoteConfig() {
        val config = FirebaseRemoteConfig.getInstance()
        val builder = FirebaseRemoteConfigSettings.Builder()
        builder.setMinimumFetchIntervalInSeconds(9600)
        val settings = builder.build()
        config.setConfigSettings(settings)
        config.fetchAndActivate().addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                applyRemoteConfig(config)
            }
        }
    }


    /**
     * itemNr is 1-based and must be 1 to 4, otherwise the list access throws. Saves it as
     * currentMenuItem and hides the chosen entry's divider; the text color is left to
     * showMenuItem.
     */
    private fun highlightMenuItem(itemNr: Int) {
        resetMenuStyles()
        saveInt("currentMenuItem", itemNr)
        menuList[itemNr - 1].background = selectedBackground
        menuDividerList[itemNr - 1].visibility = View.INVISIBLE
    }

    private fun showMenuItem(itemNr: Int) {
        highlightMenuItem(itemNr)
        menuTextList[itemNr - 1].setTextColor(selectedTextColor)

        // For unregistered users the account notification is hidden on the profile item (4) and
        // shown on the others.
        if (!isRegistered()) {
            AppUtilsKt.setVisibleOrGone(findViewById<TextView>(ViewIds.txt_account_notification), itemNr != 4)
        }

        // Item 3 shows rankings with mission points in the topic, 2 the top 25 and 4 the profile
        // without touching the topic text. Any other value, in practice 1, shows the online menu.
        if (itemNr == 3) {
            loadFragment(RankingsFragment())
            showMissionPoints()
        } else if (itemNr == 2) {
            loadFragment(RankingsFragment2())
            findViewById<TextView>(ViewIds.txtTopic).text = "Top 25"
        } else if (itemNr == 4) {
            loadFragment(ProfileFragment())
        } else {
            loadFragment(OnlineMenuFragment())
            findViewById<TextView>(ViewIds.txtTopic).text = "Choose game mode"
        }
    }

    /**
     * The form loads asynchronously and is shown only if the activity is not finishing. Load
     * errors are ignored and store nothing, so checkConsent requests again on the next onCreate.
     */
    fun showConsentForm() {

        form = ConsentForm.Builder(this, URL("http://consent-policy.example/")).withListener(object : ConsentFormListener() {
            override fun onConsentFormLoaded() {

                if (!isFinishing)
                    form.show()
            }

            override fun onConsentFormOpened() {

            }

            // Every status except NON_PERSONALIZED, null included, is stored as "pa". Storing any
            // value stops checkConsent from asking again.
            override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
                if (consentStatus == ConsentStatus.NON_PERSONALIZED)
                    saveString("ad_consent", "npa")
                else saveString("ad_consent", "pa")
            }

            override fun onConsentFormError(errorDescription: String?) {

            }

        }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build()

        form.load()
    }

    /**
     * Shows the stored admin message and then clears the key, so each message is shown once;
     * called from every onResume.
     */
    fun showPendingMessage() {
        val newMessage = getString2("newMessage")
        if (newMessage != "") {
            showAdminMessage(newMessage)
            saveString("newMessage", "")
        }
    }

    /**
     * Does nothing once a choice is stored, or for premium users.
     */
    fun checkConsent() {

        if (getString2("ad_consent") != "") return
        if (isPremium()) return

        val consentInformation = ConsentInformation.getInstance(this)
        val publisherIds = arrayOf("pub-0000000000000000")
        // UNKNOWN status inside the EEA, or with unknown location, opens the form and returns
        // without storing, leaving the save to the form's close callback. Any other status,
        // including null or UNKNOWN outside the EEA, stores pa unless it is NON_PERSONALIZED. A
        // failed update stores nothing.
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus?) {
                if (consentStatus == ConsentStatus.UNKNOWN) {
                    if (consentInformation.isRequestLocationInEeaOrUnknown) {
                        showConsentForm()
                        return
                    }
                }

                if (consentStatus == ConsentStatus.NON_PERSONALIZED)
                    saveString("ad_consent", "npa")
                else
                    saveString("ad_consent", "pa")
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String?) {
            }
        })
    }

    /**
     * This migration is guarded by "convert_country_iso". Both branches set that flag, so it runs
     * once.
     */
    fun updateCountryInfo() {
        val convertCountryISO = getString2("convert_country_iso")
        if (convertCountryISO != "") return
        val lookup = CountryPicker.Builder()
        lookup.with(this)
        // Looks up the stored country name. A match saves its ISO code locally and writes code and
        // name under users/<lowercased name>/account; no match falls back to US.
        val locationInfo = lookup.build().getCountryByName(getMyCountry())
        if (locationInfo != null) {
            val iso = locationInfo.code
            saveString("myCountry", iso)
            saveString("convert_country_iso", "yes")
            rootRef.child("users").child(getMyName().lowercase(Locale.getDefault())).child("account").child("countryISO").setValue(locationInfo.code)
            rootRef.child("users").child(getMyName().lowercase(Locale.getDefault())).child("account").child("country").setValue(locationInfo.name)

        }
        else {
            saveString("myCountry", "US")
            saveString("convert_country_iso", "yes")
            rootRef.child("users").child(getMyName().lowercase(Locale.getDefault())).child("account").child("countryISO").setValue("US")
            rootRef.child("users").child(getMyName().lowercase(Locale.getDefault())).child("account").child("country").setValue("United States")
        }
    }

    /**
     * gamesDialog is kept so selectGame can dismiss it. Inflation errors are swallowed and the
     * dialog is still shown, possibly empty.
     */
    fun showGamesDialog() {
        gamesDialog = Dialog(this, R.style.DialogStyleAnimated)
        try {
            val view = layoutInflater.inflate(R.layout.dialog_other_games, null)
            gamesDialog.setContentView(view)
            gamesDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            val recyclerView = view.findViewById<RecyclerView>(R.id.rv_apps)
            recyclerView?.adapter = GamesAdapter(getGameInfoList())
        } catch (ignored: Exception) {
        }

        gamesDialog.show()
    }

    /**
     * Built fresh on each call and not kept. The close button dismisses it, and the text comes
     * from the string resource that getHowToPlayString returns. Any inflation error is swallowed
     * and the dialog still shows.
     */
    fun showHowToPlay() {
        val dialog = Dialog(this, R.style.DialogStyleAnimated)
        try {
            val view = layoutInflater.inflate(R.layout.dialog_howtoplay, null)
            dialog.setContentView(view)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            val textView = view.findViewById<TextView>(R.id.txt_howtoplay)
            val closeButton = view.findViewById<ImageView>(R.id.img_howtoplay_close)
            closeButton.setOnClickListener(DismissOnClickListener(dialog))
            textView.text = getString(GameResourcesKt.getHowToPlayString(this))
        } catch (ignored: Exception) {
        }
        dialog.show()
    }


    fun setupListeners() {

        // Every bottom bar child gets the shared listener that dims it while pressed.
        val bottomBar = findViewById<LinearLayout>(ViewIds.bottom_bar)
        for (i in 0 until bottomBar.childCount) {
            findViewById<LinearLayout>(ViewIds.bottom_bar).getChildAt(i).setOnTouchListener(TouchAlphaListener.TOUCH_LISTENER)
        }
        findViewById<ImageView>(ViewIds.img_share)?.setOnClickListener { _ -> getRecommendAction()() }
        // The rate button is revealed only after more than 10 games; otherwise it keeps its layout
        // visibility and gets no click listener.
        if (getTotalGamesPlayed() > 10) {
            findViewById<ImageView>(ViewIds.img_rate_app)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.img_rate_app)?.setOnClickListener { _ ->
                rateApp()
            }
        }

        findViewById<ImageView>(ViewIds.img_help)?.setOnClickListener { _ ->
            showHowToPlay()
        }
    }

    fun updateShopIcon() {
        findViewById<ImageView>(ViewIds.img_shop)?.setImageResource(getAvatarTier())
    }

    fun showMissionPoints() {
        findViewById<TextView>(ViewIds.txtTopic).text = getString(R.string.mission_points, getInt2("missionPoints"))
    }

    fun showCurrentTopic() {
        findViewById<TextView>(ViewIds.txtTopic).text = getMyName()
    }

    /**
     * Animates the topic view, adds exp through addExp and shows a toast only when a message is
     * given. The !! throws if txtTopic is missing from the layout.
     */
    fun showMenuStatus(exp: Int, toastMessage : String? = null) {
        val topicView = findViewById<TextView>(ViewIds.txtTopic)
        topicView!!.animateStars()
        addExp(exp)
        if (toastMessage != null) {
            showToast(toastMessage)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result OK for request 1313 closes this activity, and for 4545 confirms registration;
        // other codes and results are ignored.
        when {
            requestCode == 1313 && resultCode == Activity.RESULT_OK -> finish()
            requestCode == 4545 && resultCode == Activity.RESULT_OK -> showToast("Your account is now registered!")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_background)
        // When isGameUnfinished reports true, the quit penalty is applied. For example, 1200
        // online points with 30 lost on quit stores 1170 under the game id plus myOnlinePoints.
        // The game is then marked finished, one more game is counted, the streak is reset and
        // progress is synced.
        val wasGameFinished = isGameUnfinished()
        if (wasGameFinished) {
            saveInt(getGameInfo().id + "myOnlinePoints", getMyOnlinePoints() - getPointsLostOnQuit())
            saveString("gameFinished", "yes")
            incrementInt(getGameInfo().id + "myOnlineGames", 1)
            saveInt("gameStreak", 0)
            syncUserProgress()
        }

        unselectedTextColor = ContextCompat.getColor(this, R.color.darkBlackOpacity)
        selectedTextColor = ContextCompat.getColor(this, R.color.darkBlack)
        selectedBackground = ContextCompat.getDrawable(this, R.drawable.background_menu_pressed)
        unselectedBackground = ContextCompat.getDrawable(this, R.drawable.background_menu_notpressed)

        // Built before showMenuItem runs below, since it indexes these lists.
        menuList = ArrayList()
        menuList.add(findViewById(ViewIds.llMenu1))
        menuList.add(findViewById(ViewIds.llMenu2))
        menuList.add(findViewById(ViewIds.llMenu3))
        menuList.add(findViewById(ViewIds.llMenu4))

        menuTextList = ArrayList()
        menuTextList.add(findViewById(ViewIds.txtMenu1))
        menuTextList.add(findViewById(ViewIds.txtMenu2))
        menuTextList.add(findViewById(ViewIds.txtMenu3))
        menuTextList.add(findViewById(ViewIds.txtMenu4))

        menuDividerList = ArrayList()
        menuDividerList.add(findViewById(ViewIds.menuDivider1))
        menuDividerList.add(findViewById(ViewIds.menuDivider2))
        menuDividerList.add(findViewById(ViewIds.menuDivider3))
        menuDividerList.add(findViewById(ViewIds.menuDivider4))

        findViewById<TextView>(ViewIds.txt_currentgame)?.text = getGameInfo().name

        // Only the main app exposes game switching: the header opens the games dialog.
        if (isMainApp()) {
            findViewById<TextView>(ViewIds.txt_switch_game).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.imageView).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(ViewIds.header_view).setOnClickListener { _ ->
                showGamesDialog()
            }
        }

        // Index i opens item i + 1, e.g. llMenu3 at index 2 opens item 3, the rankings.
        for (menuListIndex in menuList.indices) {
            menuList[menuListIndex].setOnClickListener { showMenuItem(menuListIndex + 1) }
        }


        findViewById<ImageView>(ViewIds.img_play)?.setImageResource(getGameInfo().score)
        findViewById<ImageView>(ViewIds.img_shop)?.setImageResource(getAvatarTier())
        findViewById<TextView>(ViewIds.txt_account_notification)?.let { AppUtilsKt.setVisibleOrGone(it, !isRegistered()) }


        // The remote fetch completes asynchronously. The initial item comes from the menuItem
        // extra, defaulting to 1.
        fetchRemoteConfig()
        val newIntent = intent
        val menuItem = newIntent.getIntExtra("menuItem", 1)
        showMenuItem(menuItem)
        setupListeners()
        checkConsent()
        updateCountryInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        rewardedAds?.release()
    }

    protected override fun onResume() {
        super.onResume()
        // Ads are initialized on every resume and muted whenever sound is disabled.
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        MobileAds.setAppMuted(isSoundDisabled())
        showPendingMessage()
    }

    /**
     * Stores the chosen id before refreshing the header name and play image from getGameInfo. Then
     * dismisses gamesDialog and redisplays the saved menu item so its fragment reloads.
     */
    fun selectGame(gameId: String) {
        saveString("currentGame", gameId)
        findViewById<TextView>(ViewIds.txt_currentgame).text = getGameInfo().name
        findViewById<ImageView>(ViewIds.img_play).setImageResource(getGameInfo().score)
        gamesDialog.dismiss()
        showMenuItem(getCurrentMenuItem())
    }

    /**
     * Each rankings_<id> value must parse as an integer. A nonzero value such as 1500 is saved
     * under the game id plus threshold, while 0 keeps the stored one. The main app updates every
     * game, other builds only the current game.
     */
    private fun applyRemoteConfig(config: FirebaseRemoteConfig) {
        if (isMainApp()) {
            for (game in getGameInfoList()) {
                val threshold = config.getString("rankings_" + game.id).toInt()
                if (threshold != 0) saveInt(game.id + "threshold", threshold)
            }
        } else {
            val threshold = config.getString("rankings_" + getGameInfo().id).toInt()
            if (threshold != 0) saveInt(getGameInfo().id + "threshold", threshold)
        }


        // A null app version skips the check. Otherwise, for example, local 41 and
        // app_version_latest 42 shows a 7000 ms snackbar whose UPDATE action calls rateApp.
        val localVersion = getAppVersion()
        val store = localVersion?.toInt()
        if (store != null) {
            val latestVersion = config.getString("app_version_latest")
            val latestVersionInt = latestVersion.toInt()

            if (latestVersionInt > store) {
                val snackbar = Snackbar.make(findViewById<RelativeLayout>(ViewIds.rl_root), "New update available!", 7000)
                snackbar.setAction("UPDATE") { _ -> rateApp() }
                snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.green))
                snackbar.show()
            }
        }
    }
}
