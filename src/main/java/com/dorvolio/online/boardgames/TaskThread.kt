/*
 * Thread that runs the given lambda, printing only InterruptedException; other exceptions
 * propagate out of run.
 */
package com.dorvolio.online.boardgames

class TaskThread internal constructor(private val task: () -> Unit) : Thread() {
    override fun run() {
        try {
            task()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }
}
