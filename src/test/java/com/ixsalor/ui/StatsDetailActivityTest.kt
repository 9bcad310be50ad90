package com.ixsalor.ui

import android.widget.TextView
import com.ixsalor.R
import com.ixsalor.TestSupport
import com.ixsalor.TestSupport.db
import com.ixsalor.TestSupport.query
import com.ixsalor.TestSupport.waitUntil
import com.ixsalor.data.AccountDailyStats
import com.ixsalor.data.PostBoardStats
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatsDetailActivityTest {

    @Test
    fun showsDailyRowsNewestFirstAndPostsPerBoard() {
        val account = TestSupport.activeAccount()
        query {
            val stats = db.statsDao()
            stats.saveDailyStats(AccountDailyStats(account.id, "2026-12-01", posts = 2, likes = 3))
            stats.saveDailyStats(AccountDailyStats(account.id, "2026-12-03", follows = 1))
            stats.saveBoardStats(PostBoardStats(account.id, "2026-12-01", "Cats", 2))
            stats.saveBoardStats(PostBoardStats(account.id, "2026-12-03", "Cats", 3))
            stats.saveBoardStats(PostBoardStats(account.id, "2026-12-03", "Dogs", 1))
        }
        val activity = Robolectric.buildActivity(StatsDetailActivity::class.java).setup().get()
        waitUntil { activity.items.isNotEmpty() }

        val rows = activity.items.map { it.section ?: it.row }
        assertEquals(
            listOf(
                "По дням",
                "03.12.2026 — всего 1: подписок: 1",
                "01.12.2026 — всего 5: постов: 2, лайков: 3",
                "Посты по доскам", "Cats: 5", "Dogs: 1"
            ),
            rows
        )
        val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.statsRecyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("По дням", list.getChildAt(0).findViewById<TextView>(R.id.statsSectionTitle).text)
    }
}
