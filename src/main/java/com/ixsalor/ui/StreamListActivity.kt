/*
 * Lists the active account's posting streams and lets the user add, switch on and off, open and
 * delete them. Streams flow from the stream DAO on the IO scope into the streams field, which is
 * replaced on Main and drives the adapter through notifyDataSetChanged. load runs on every
 * onResume, so edits made in PostSettingsActivity appear on return, and add and delete call load
 * themselves. The enabled switch writes straight to the DAO without reloading the list.
 */
package com.ixsalor.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixsalor.PinPilotApp
import com.ixsalor.R
import com.ixsalor.data.AutomationStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The active account's posting streams: add, switch on and off, open in the post settings, delete (long press). */
class StreamListActivity : AppCompatActivity() {

    /**
     * IO by default; SupervisorJob keeps one failed launch from cancelling the others, and the
     * scope is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val dao get() = (application as PinPilotApp).database.automationStreamDao()
    /**
     * The list is replaced only on Main, where the adapter reads it.
     */
    private var streams = listOf<AutomationStream>()
    private val adapter = StreamAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stream_list)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.streamsRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@StreamListActivity)
            adapter = this@StreamListActivity.adapter
        }
        findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener { addStream() }
    }

    /**
     * Reloading on every resume picks up changes saved in the stream's settings screen.
     */
    override fun onResume() {
        super.onResume()
        scope.launch { load() }
    }

    private suspend fun load() {
        val account = (application as PinPilotApp).database.accountDao().getActiveAccount()
        // Without an active account the list is empty.
        val list = account?.let { dao.getStreams(it.id) } ?: emptyList()
        withContext(Dispatchers.Main) {
            streams = list
            adapter.notifyDataSetChanged()
        }
    }

    private fun addStream() {
        scope.launch {
            val account = (application as PinPilotApp).database.accountDao().getActiveAccount() ?: return@launch
            // The new slot is one past the highest, for example slots 0 and 2 give 3, named "Поток
            // 4"; with no streams it is -1 + 1 = 0, named "Поток 1".
            val slot = (dao.getStreams(account.id).maxOfOrNull { it.slotIndex } ?: -1) + 1
            dao.insertStream(AutomationStream(accountId = account.id, slotIndex = slot, name = "Поток ${slot + 1}"))
            load()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()
    }

    private inner class StreamAdapter : RecyclerView.Adapter<StreamAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.streamName)
            val slot: TextView = view.findViewById(R.id.streamSlotLabel)
            val info: TextView = view.findViewById(R.id.streamInfo)
            val enabled: SwitchCompat = view.findViewById(R.id.streamEnabledSwitch)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_stream, parent, false))

        override fun getItemCount() = streams.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val stream = streams[position]
            holder.name.text = stream.name
            // Slots count from 0, so slot 0 is shown as #1.
            holder.slot.text = "#${stream.slotIndex + 1}"
            holder.info.text = "Досок: ${stream.targetBoards.size} · источников: ${stream.imageSources.size} · " +
                "до ${stream.maxPostsPerDay} в день, пауза ${stream.postDelayMinMin}-${stream.postDelayMaxMin} мин"
            // The old listener is removed first, so setting isChecked on a recycled holder does
            // not write the previous stream's state.
            holder.enabled.setOnCheckedChangeListener(null)
            holder.enabled.isChecked = stream.enabled
            // This stores a copy of the captured stream with the new flag; the list is not
            // reloaded, and the next load brings the new value in.
            holder.enabled.setOnCheckedChangeListener { _, checked ->
                scope.launch { dao.updateStream(stream.copy(enabled = checked)) }
            }
            // The stream's id is passed, so the settings screen edits this stream rather than the
            // account.
            holder.itemView.setOnClickListener {
                startActivity(Intent(this@StreamListActivity, PostSettingsActivity::class.java)
                    .putExtra(PostSettingsActivity.EXTRA_STREAM_ID, stream.id))
            }
            holder.itemView.setOnLongClickListener {
                AlertDialog.Builder(this@StreamListActivity)
                    .setTitle("Удалить поток?")
                    .setMessage("«${stream.name}» будет удалён.")
                    .setPositiveButton("Удалить") { _, _ -> scope.launch { dao.deleteStream(stream); load() } }
                    .setNegativeButton("Отмена", null)
                    .show()
                // Returning true consumes the long press, so no click follows it.
                true
            }
        }
    }
}
