/*
 * Application subclass that calls ACache.get with itself once the base onCreate has run.
 */
package com.prinotix.pomodoro

import unnamed.ACache

class ClockApp : ClockApplication() {
    private fun initCache() {
        ACache.get(this)
    }

    override fun onCreate() {
        super.onCreate()
        initCache()
    }
}
