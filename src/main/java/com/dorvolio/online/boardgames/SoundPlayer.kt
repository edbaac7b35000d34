package com.dorvolio.online.boardgames

import android.content.Context
import android.media.MediaPlayer

/**
 * Plays a sound of res/raw by its name (win, lose, chat, start, move, clock, king, correct,
 * incorrect). The "soundDisabled" setting is checked by the caller, ActivityGame.playSound.
 */
class SoundPlayer(private val context: Context) {
    fun play(sound: String, gameId: String) {
        val resId = context.resources.getIdentifier(sound, "raw", context.packageName)
        MediaPlayer.create(context, resId)?.apply {
            setOnCompletionListener { it.release() }
            start()
        }
    }
}
