/*
 * Seeds daily and per-board stats for the active account and checks the items StatsDetailActivity
 * builds. The daily section is expected newest first, with each row giving a total and naming only
 * its non-zero counts. The board section sums each board over all days. The second test checks the
 * empty-state message shown under the header. Items are read straight from the activity, and the
 * RecyclerView is laid out by hand to check what it renders.
 */
package com.ixsalor.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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

        // Each item is either a section title or a row, so section ?: row gives one string per
        // item.
        val rows = activity.items.map { it.section ?: it.row }
        // The 3rd has only 1 follow, so its total is 1 and the zero counts are left out; the 1st
        // totals 2 posts plus 3 likes, which is 5. Cats sums 2 on the 1st and 3 on the 3rd, giving
        // 5.
        assertEquals(
            listOf(
                "По дням",
                "03.12.2026 — всего 1: подписок: 1",
                "01.12.2026 — всего 5: постов: 2, лайков: 3",
                "Посты по доскам", "Cats: 5", "Dogs: 1"
            ),
            rows
        )
        val list = activity.findViewById<RecyclerView>(R.id.statsRecyclerView)
        // Measuring and laying out the list makes it bind its first item, which must be a section
        // header view.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("По дням", list.getChildAt(0).findViewById<TextView>(R.id.statsSectionTitle).text)
    }

    @Test
    fun withNoDataTheMessageShowsUnderTheHeader() {
        TestSupport.activeAccount()
        val activity = Robolectric.buildActivity(StatsDetailActivity::class.java).setup().get()
        waitUntil { activity.items.isNotEmpty() }
        val list = activity.findViewById<RecyclerView>(R.id.statsRecyclerView)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Every child holds both a title view and a row text view; only the visible ones are
        // collected, so the empty state reads as the header "Статистика" followed by the message.
        val shown = (0 until list.childCount).flatMap { i ->
            listOf(R.id.statsSectionTitle, R.id.statsRowText).map { list.getChildAt(i).findViewById<TextView>(it) }
        }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
        assertEquals(listOf("Статистика", "Пока нет данных. Запустите автоматизацию."), shown)
    }
}
