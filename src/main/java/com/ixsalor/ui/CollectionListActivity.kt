/*
 * Lists the active account's image collections with their file counts, and lets the user create,
 * open or delete one. Every load re-reads the active account in a coroutine, so accountId is
 * refreshed on each onResume and after each insert or delete. New collections take accountId from
 * the last load, and openCollection passes the collection's fields to the detail screen as intent
 * extras. Deletion removes the image rows, then the collection row, then its folder under
 * files/collections.
 */
package com.ixsalor.ui

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.ixsalor.PinPilotApp
import com.ixsalor.R
import com.ixsalor.data.CollectionType
import com.ixsalor.data.ImageCollection
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The active account's collections: a tap opens CollectionDetailActivity, the FAB creates one
 * (keyword photos, keyword videos, a page URL, or gallery only when neither is given).
 */
class CollectionListActivity : AppCompatActivity() {
    /**
     * This is 0 until the first load finishes, and also when there is no active account. A
     * collection created before the first load finishes gets accountId 0.
     */
    private var accountId: Long = 0
    private val adapter = CollectionAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection_list)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.collectionsRecyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener { showCreateDialog() }
    }

    override fun onResume() {
        super.onResume()
        loadCollections()
    }

    private fun loadCollections() {
        lifecycleScope.launch {
            val db = (application as PinPilotApp).database
            // With no active account this falls back to 0, so the list shows whatever collections
            // are stored under account 0.
            accountId = db.accountDao().getActiveAccount()?.id ?: 0L
            val dao = db.imageCollectionDao()
            val collections = dao.getCollections(accountId)
            // Counts are fetched with one query per collection, in the same order, so counts[i]
            // belongs to collections[i].
            adapter.update(collections, collections.map { dao.getImageCount(it.id) })
        }
    }

    private fun showCreateDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_create_collection, null)
        val d = AlertDialog.Builder(this)
            .setTitle("Новая коллекция")
            .setView(view)
            .setPositiveButton("Создать", null)
            .setNegativeButton("Отмена", null)
            .create()
        // The positive click is handled here so an empty name keeps the dialog open.
        d.setOnShowListener {
            d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val name = view.findViewById<TextInputEditText>(R.id.collectionNameInput).text.toString().trim()
                if (name.isEmpty()) {
                    Toast.makeText(this, "Введите название", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // A blank URL becomes a null sourcePageUrl, so the collection is then treated as
                // keyword-based or gallery-only.
                val url = view.findViewById<TextInputEditText>(R.id.collectionUrlInput).text.toString().trim()
                // An empty or non-numeric count falls back to 100. The keyword and video flag are
                // saved as entered, even when a URL is also given.
                val collection = ImageCollection(
                    accountId = accountId,
                    name = name,
                    keyword = view.findViewById<TextInputEditText>(R.id.collectionKeywordInput).text.toString().trim(),
                    type = if (view.findViewById<CheckBox>(R.id.collectionVideoCheck).isChecked) CollectionType.VIDEO.value else CollectionType.PHOTO.value,
                    maxCount = view.findViewById<TextInputEditText>(R.id.collectionCountInput).text.toString().trim().toIntOrNull() ?: 100,
                    sourcePageUrl = url.ifEmpty { null },
                    strictRelevance = view.findViewById<CheckBox>(R.id.strictRelevanceCheck).isChecked
                )
                // The dialog closes before the insert runs. The list refreshes only after the
                // insert returns.
                d.dismiss()
                lifecycleScope.launch {
                    (application as PinPilotApp).database.imageCollectionDao().insertCollection(collection)
                    loadCollections()
                }
            }
        }
        d.show()
    }

    private fun openCollection(c: ImageCollection) {
        // The extras carry this collection's values, with a null page URL sent as an empty string.
        startActivity(Intent(this, CollectionDetailActivity::class.java)
            .putExtra("collection_id", c.id)
            .putExtra("collection_name", c.name)
            .putExtra("collection_keyword", c.keyword)
            .putExtra("collection_source_page_url", c.sourcePageUrl ?: "")
            .putExtra("collection_account_id", c.accountId))
    }

    private fun deleteCollection(c: ImageCollection) {
        AlertDialog.Builder(this)
            .setTitle("Удалить коллекцию?")
            .setMessage("«${c.name}» и её файлы будут удалены.")
            .setPositiveButton("Удалить") { _, _ ->
                lifecycleScope.launch {
                    val dao = (application as PinPilotApp).database.imageCollectionDao()
                    // Image rows go before the collection row, and the folder is removed last on
                    // the IO dispatcher. The folder path is built from the collection's name, not
                    // its id.
                    dao.deleteImagesByCollection(c.id)
                    dao.deleteCollection(c)
                    withContext(Dispatchers.IO) { File(filesDir, "collections/${c.name}").deleteRecursively() }
                    loadCollections()
                }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    /**
     * Holds the collections and their counts as two parallel lists, which update always replaces
     * together.
     */
    private inner class CollectionAdapter : RecyclerView.Adapter<CollectionAdapter.Holder>() {
        private var items: List<ImageCollection> = emptyList()
        private var counts: List<Int> = emptyList()

        fun update(list: List<ImageCollection>, imageCounts: List<Int>) {
            items = list
            counts = imageCounts
            // notifyDataSetChanged rebinds every visible row; there is no diffing.
            notifyDataSetChanged()
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val name: TextView = view.findViewById(R.id.collectionName)
            val keyword: TextView = view.findViewById(R.id.collectionKeyword)
            val count: TextView = view.findViewById(R.id.collectionCount)
            val delete: View = view.findViewById(R.id.deleteCollectionButton)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_collection, parent, false))

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val c = items[position]
            val video = c.type == CollectionType.VIDEO.value
            holder.name.text = c.name
            // The source line prefers a non-blank URL, then a non-blank keyword, and otherwise
            // shows the gallery label. Video collections get a film emoji in front. For example, a
            // video collection with keyword cats and no URL shows the emoji and then the keyword
            // label.
            holder.keyword.text = (if (video) "🎬 " else "") + when {
                !c.sourcePageUrl.isNullOrBlank() -> "URL: ${c.sourcePageUrl}"
                c.keyword.isNotBlank() -> "Ключевое слово: ${c.keyword}"
                else -> "Из галереи"
            }
            // Shows stored files against the limit, for example 37 / 100. The first number
            // includes used images, because getImageCount ignores the used flag.
            holder.count.text = "${counts[position]} / ${c.maxCount}"
            // Listeners are set again on every bind, so a recycled row always acts on the
            // collection it currently shows.
            holder.itemView.setOnClickListener { openCollection(c) }
            holder.delete.setOnClickListener { deleteCollection(c) }
        }

        override fun getItemCount() = items.size
    }
}
