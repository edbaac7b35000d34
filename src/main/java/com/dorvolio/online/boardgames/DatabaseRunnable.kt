/*
 * Runnable that removes the data at its database reference when run.
 */
package com.dorvolio.online.boardgames

import com.google.firebase.database.DatabaseReference

class DatabaseRunnable(private val ref: DatabaseReference) : Runnable {
    override fun run() {
        ref.removeValue()
    }
}
