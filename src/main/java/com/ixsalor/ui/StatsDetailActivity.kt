/*
 * Shows the active account's automation statistics as one scrolling list of section headers and
 * text rows. onCreate wires the toolbar and RecyclerView, then loadStats reads daily and per-board
 * stats, rebuilds the shared items list and notifies the adapter. The adapter is built on this
 * same list, so the screen updates by refilling it in place. Each StatsItem is a header when
 * section is non-null and a row otherwise.
 */
package com.ixsalor.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.ixsalor.PinPilotApp
import com.ixsalor.R
import com.ixsalor.data.AccountDailyStats
import com.ixsalor.data.AppDatabase
import com.ixsalor.data.PostBoardStats
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StatsDetailActivity : AppCompatActivity() {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: StatsAdapter
    /**
     * Passed to the adapter by reference, so reassigning this field instead of clearing and
     * refilling it would leave the adapter showing the old list.
     */
    val items = mutableListOf<StatsItem>()

    val db: AppDatabase get() = (application as PinPilotApp).database

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stats_detail)
        findViewById<MaterialToolbar>(R.id.toolbar)
            .setNavigationOnClickListener { finish() }
        recyclerView = findViewById(R.id.statsRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = StatsAdapter(items)
        recyclerView.adapter = adapter
        loadStats()
    }

    fun loadStats() {
        lifecycleScope.launch {
            // With no active account the coroutine stops here, and the list stays empty with no
            // message.
            val account = db.accountDao().getActiveAccount() ?: return@launch
            val statsDao = db.statsDao()
            val dailyStats = statsDao.getDailyStats(account.id)
            val boardStats = statsDao.getAllBoardStats(account.id)
            // Clearing items and notifying the adapter happen on the main thread, where the
            // adapter reads the list.
            withContext(Dispatchers.Main) {
                items.clear()

                if (dailyStats.isEmpty() && boardStats.isEmpty()) {
                    items.add(StatsItem("Статистика", null))
                    items.add(StatsItem(null, "Пока нет данных. Запустите автоматизацию."))
                } else {
                    // Daily stats
                    items.add(StatsItem("По дням", null))
                    // Newest day first; dates are compared as text, which matches date order for
                    // the yyyy-MM-dd form parsed in formatDay.
                    dailyStats.sortedByDescending { it.date }.forEach { d ->
                        items.add(StatsItem(null, formatDay(d)))
                    }

                    // Board stats aggregated
                    items.add(StatsItem("Посты по доскам", null))
                    // Entries sharing a board name are merged by summing counts, so rows of 3 and
                    // 4 for one board become a single "board: 7". The second argument is left
                    // empty because only boardName and count are shown.
                    val aggregated = boardStats.groupBy { it.boardName }.map { (board, list) ->
                        PostBoardStats(account.id, "", board, list.sumOf { it.count })
                    }.sortedByDescending { it.count }

                    // Reached when daily stats exist but no board stats do.
                    if (aggregated.isEmpty()) {
                        items.add(StatsItem(null, "Постов пока нет"))
                    } else {
                        aggregated.forEach { b ->
                            items.add(StatsItem(null, "${b.boardName}: ${b.count}"))
                        }
                    }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Reformats yyyy-MM-dd as dd.MM.yyyy, keeping the raw text if parsing throws or returns null.
     * The total adds all five counters, and only nonzero ones are listed. For example, posts 2 and
     * errors 1 give "date — всего 3: постов: 2, ошибок: 1".
     */
    fun formatDay(d: AccountDailyStats): String {
        val dateStr = try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
            val date = sdf.parse(d.date)
            if (date != null) SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date) else d.date
        } catch (_: Exception) { d.date }
        val parts = mutableListOf<String>()
        if (d.posts > 0) parts.add("постов: ${d.posts}")
        if (d.likes > 0) parts.add("лайков: ${d.likes}")
        if (d.follows > 0) parts.add("подписок: ${d.follows}")
        if (d.unfollows > 0) parts.add("отписок: ${d.unfollows}")
        if (d.errors > 0) parts.add("ошибок: ${d.errors}")
        val total = d.posts + d.likes + d.follows + d.unfollows + d.errors
        return "$dateStr — всего $total" + (if (parts.isNotEmpty()) ": ${parts.joinToString(", ")}" else "")
    }

    data class StatsItem(val section: String?, val row: String?)

    inner class StatsAdapter(private val items: List<StatsItem>) :
        RecyclerView.Adapter<StatsAdapter.VH>() {

        inner class VH(view: View) : RecyclerView.ViewHolder(view) {
            val sectionTitle: TextView = view.findViewById(R.id.statsSectionTitle)
            val rowText: TextView = view.findViewById(R.id.statsRowText)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_stats_detail, parent, false)
            return VH(view)
        }

        /**
         * Both views' visibility is set on every bind because a recycled holder may have last
         * shown the other kind of item.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            if (item.section != null) {
                holder.sectionTitle.visibility = View.VISIBLE
                holder.sectionTitle.text = item.section
                holder.rowText.visibility = View.GONE
            } else {
                holder.sectionTitle.visibility = View.GONE
                holder.rowText.visibility = View.VISIBLE
                // A null row is shown as empty text.
                holder.rowText.text = item.row ?: ""
            }
        }

        override fun getItemCount(): Int = items.size
    }
}
