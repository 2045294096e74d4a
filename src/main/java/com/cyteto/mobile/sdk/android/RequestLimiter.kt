/*
 * Counts calls per task string within a sliding time window and refuses a call once that task
 * already has maxRequests timestamps younger than timeIntervalMillis. Expired timestamps are
 * pruned by a background thread on a fixed delay and again at the start of each check, both under
 * the same lock.
 */
package com.cyteto.mobile.sdk.android

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

internal class RequestLimiter(private val maxRequests: Int, private val timeIntervalMillis: Long) {
    private val userRequestHistory: ConcurrentHashMap<String, MutableList<Long>> = ConcurrentHashMap()
    private val executor: ScheduledExecutorService = Executors.newScheduledThreadPool(1)

    init {
        executor.scheduleWithFixedDelay(
            { clearRequestHistory() }, 0, timeIntervalMillis,
            TimeUnit.MILLISECONDS
        )
    }

    @Synchronized
    private fun clearRequestHistory() {
        val currentTime = System.currentTimeMillis()
        for ((task, requestHistory) in userRequestHistory) {
            // Remove expired timestamps from the request history
            val iterator = requestHistory.iterator()
            while (iterator.hasNext()) {
                val requestTime = iterator.next()
                // A timestamp exactly timeIntervalMillis old counts as expired.
                if (currentTime - requestTime >= timeIntervalMillis) {
                    iterator.remove()
                }
            }
            // If the request history is empty, remove the task
            if (requestHistory.isEmpty()) {
                userRequestHistory.remove(task)
            }
        }
    }

    @Synchronized
    fun canMakeRequest(task: String): Boolean {
        val currentTime = System.currentTimeMillis()
        clearRequestHistory()
        val requestHistory = userRequestHistory[task] ?: mutableListOf()
        // With maxRequests 3 and interval 1000, a fourth call within 1000 ms of the first returns
        // false and is not recorded.
        if (requestHistory.size >= maxRequests) {
            return false
        }
        requestHistory.add(currentTime)
        // Needed for a new task, whose list was not yet in the map.
        userRequestHistory[task] = requestHistory
        return true
    }
}
