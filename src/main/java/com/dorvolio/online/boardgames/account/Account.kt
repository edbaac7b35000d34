package com.dorvolio.online.boardgames.account

import com.dorvolio.online.boardgames.missions.MissionsData

/** The "account" node of a user; the defaults give the no-argument form the database reads back. */
data class Account(
    var username: String = "",
    var password: String = "",
    var banned: String? = null,
    var email: String? = null,
    var deviceToken: String? = null,
    var country: String = "",
    var countryISO: String? = null
)

/** A whole user node: account, online stats per game, friends, missions and the username that friend lookups read. */
data class HagstromAccount(
    var account: Account? = null,
    var games: Map<String, GameStats>? = null,
    var friends: Map<String, String>? = null,
    var missions: MissionsData? = null,
    var username: String = ""
)

/** Online stats of one game, kept as Strings. */
data class GameStats(
    var gameId: String = "",
    var gamePoints: String = "",
    var gamesPlayed: String = "",
    var gamesWon: String = "",
    var gamesLost: String = ""
)
