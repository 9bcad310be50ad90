package com.ixsalor

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.ixsalor.data.Account
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Shared helpers for the Robolectric tests. */
object TestSupport {
    val app: PinPilotApp get() = RuntimeEnvironment.getApplication() as PinPilotApp
    val db get() = app.database

    /** Runs the main looper until [done] holds: the screens do their work on IO, then on Main. */
    fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "condition not reached in $timeoutMs ms" }
            Thread.sleep(20)
        }
    }

    /** Inserts [account] as the only active account and returns it with its id. */
    fun activeAccount(account: Account = Account(username = "tester")): Account = runBlocking {
        val dao = db.accountDao()
        dao.deactivateAll()
        val id = dao.insertAccount(account.copy(isActive = true))
        dao.getAccountById(id)!!
    }

    fun <T> query(block: suspend () -> T): T = runBlocking { block() }

    /** Gives the device's active network the internet capability (Robolectric's has none). */
    fun internet() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }
}
