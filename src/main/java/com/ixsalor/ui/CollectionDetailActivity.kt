/*
 * Shows one stored collection of collected photos or videos as a grid, and lets the user select,
 * delete, import from the gallery, fetch more items and run AI filtering or variant generation.
 * onCreate reads the collection identity from intent extras, then looks up the stored collection
 * to decide whether it is a video or URL-sourced collection. Only after that lookup does it wire
 * the type-dependent buttons and call loadImages. Long-running work (parsing, importing, deleting,
 * AI calls) is launched on Dispatchers.IO from lifecycleScope, handing over the DAO and views.
 * Files live under filesDir/collections/<collectionName>, and every file lookup here rebuilds that
 * same path.
 */
package com.ixsalor.ui

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.ixsalor.PinPilotApp
import com.ixsalor.R
import com.ixsalor.automator.ImageParser
import com.ixsalor.data.CollectedImage
import com.ixsalor.data.CollectionType
import com.ixsalor.utils.ai.AiSettingsManager
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CollectionDetailActivity : AppCompatActivity() {
    /**
     * Taken from the collection_id extra, defaulting to 0 when absent, and used as the key for
     * every DAO query here.
     */
    internal var collectionId: Long = 0
    internal var collectionName: String = ""
    private var collectionKeyword: String = ""
    internal var collectionSourcePageUrl: String = ""
    /**
     * Starts from the intent extra, but onCreate overwrites it with the stored collection's
     * accountId, or 0 when the lookup returns null.
     */
    internal var collectionAccountId: Long = 0
    internal var isVideoCollection: Boolean = false
    internal lateinit var parser: ImageParser
    internal lateinit var adapter: ImageGridAdapter
    internal lateinit var infoText: TextView
    private lateinit var emptyView: TextView
    internal var isSelectionMode = false
    /**
     * Starts at 3 to match the span count the GridLayoutManager is created with in onCreate;
     * toggleGrid keeps the two in step afterwards.
     */
    private var gridColumns = 3
    /**
     * Last list read from the DAO by loadImages; updateInfo, the AI actions and the selection
     * filter all read from this snapshot rather than querying again.
     */
    private var images: List<CollectedImage> = emptyList()
    /**
     * Reset to 0 each time an image parse starts from parseMore.
     */
    internal var lastLivePreviewCount = 0
    internal var parsingDone = false  // Set once parsing has fetched everything; cleared when images drop below maxCount

    // Gallery picker for adding images/videos
    private val galleryPickerLauncher = registerForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments()
    ) { uris: List<Uri> ->
        if (uris.isNotEmpty()) {
            // The picker returns an empty list when the user cancels, so nothing is imported in
            // that case. The launcher is registered in a field initializer because activity result
            // launchers must be registered before the activity reaches STARTED.
            importImagesFromUris(uris)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collection_detail)

        collectionId = intent.getLongExtra("collection_id", 0)
        collectionName = intent.getStringExtra("collection_name") ?: "Коллекция"
        collectionKeyword = intent.getStringExtra("collection_keyword") ?: ""
        collectionSourcePageUrl = intent.getStringExtra("collection_source_page_url") ?: ""
        collectionAccountId = intent.getLongExtra("collection_account_id", 0)

        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbarTitle).text = collectionName

        // The same DAO backs both the parser and the collection lookup below.
        val dao = (application as PinPilotApp).database.imageCollectionDao()
        parser = ImageParser(this, dao)

        infoText = findViewById(R.id.infoCount)
        emptyView = findViewById(R.id.emptyText)
        emptyView.text = "Нет файлов. Нажмите «Добавить из галереи» для загрузки."

        adapter = ImageGridAdapter(
            collectionName = collectionName,
            onTap = { image -> onItemTap(image) },
            onLongTap = { image -> enterSelectionMode(image) },
            lifecycleScope = lifecycleScope
        )
        adapter.gridColumnCount = gridColumns

        val grid = findViewById<RecyclerView>(R.id.imagesGrid)
        // The initial span of 3 must agree with gridColumns, otherwise the first toggleGrid step
        // would jump from a different starting width.
        grid.layoutManager = GridLayoutManager(this, 3)
        grid.adapter = adapter

        val fabParse = findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabParse)
        val parseMoreButton = findViewById<MaterialButton>(R.id.parseMoreButton)
        val addFromGalleryButton = findViewById<MaterialButton>(R.id.addFromGalleryButton)
        val infoKeyword = findViewById<TextView>(R.id.infoKeyword)

        // Hide parse buttons initially, load collection data first
        fabParse.visibility = View.GONE
        // The parse button stays hidden until the coroutine below knows whether the collection has
        // a keyword or a source URL.
        parseMoreButton.visibility = View.GONE
        addFromGalleryButton.visibility = View.VISIBLE
        infoKeyword.visibility = View.GONE

        // AI toolbar buttons: hidden initially, shown only for photo collections not sourced from a URL
        val aiFilterButton = findViewById<MaterialButton>(R.id.aiFilterButton)
        val aiGenerateButton = findViewById<MaterialButton>(R.id.aiGenerateButton)

        // Load collection info to determine type
        lifecycleScope.launch {
            // The lookup uses the account id from the intent; its result then replaces that id on
            // the next lines.
            val collection = withContext(Dispatchers.IO) {
                dao.getCollectionById(collectionId, collectionAccountId)
            }
            // A missing collection falls through as a photo collection with no URL and account 0,
            // which shows the AI buttons and an image picker.
            isVideoCollection = collection?.type == CollectionType.VIDEO.value
            collectionAccountId = collection?.accountId ?: 0L
            collectionSourcePageUrl = collection?.sourcePageUrl ?: ""
            val isUrlCollection = collectionSourcePageUrl.isNotBlank()

            // Update keyword/url label
            if (collectionKeyword.isNotBlank() && isVideoCollection) {
                infoKeyword.visibility = View.VISIBLE
                infoKeyword.text = "🎬 Видео: $collectionKeyword"
            } else if (collectionKeyword.isNotBlank()) {
                infoKeyword.visibility = View.VISIBLE
                infoKeyword.text = "Ключевое слово: $collectionKeyword"
            } else if (isUrlCollection && isVideoCollection) {
                infoKeyword.visibility = View.VISIBLE
                infoKeyword.text = "🎬 Видео: $collectionSourcePageUrl"
            } else if (isUrlCollection) {
                infoKeyword.visibility = View.VISIBLE
                infoKeyword.text = "URL: $collectionSourcePageUrl"
            }

            // Show parse buttons only if keyword or URL exists
            if (collectionKeyword.isNotBlank() || isUrlCollection) {
                parseMoreButton.visibility = View.VISIBLE
            } else {
                parseMoreButton.visibility = View.GONE
                fabParse.visibility = View.GONE
            }

            // AI buttons only for photo collections not sourced from a URL
            if (!isVideoCollection && !isUrlCollection) {
                aiFilterButton.visibility = View.VISIBLE
                aiGenerateButton.visibility = View.VISIBLE
            }

            // Set gallery picker button behavior based on collection type
            addFromGalleryButton.setOnClickListener {
                // For a URL-sourced photo collection neither branch fires, but the button is also
                // hidden below in that case.
                if (isVideoCollection) {
                    galleryPickerLauncher.launch(arrayOf("video/*"))
                } else if (!isUrlCollection) {
                    galleryPickerLauncher.launch(arrayOf("image/*"))
                }
            }

            // Hide "Add from Gallery" for URL collections and for video collections with a keyword
            if (isUrlCollection || (isVideoCollection && collectionKeyword.isNotBlank())) {
                addFromGalleryButton.visibility = View.GONE
            }

            // Setup parse buttons
            parseMoreButton.setOnClickListener { parseMore() }

            // Initial load
            loadImages()
        }

        findViewById<MaterialButton>(R.id.selectButton).setOnClickListener {
            // When already selecting, the button clears everything and leaves selection mode;
            // otherwise it enters selection mode with every item selected. If the selection stays
            // empty, for example on an empty grid, updateSelectionUI immediately drops back out of
            // selection mode.
            if (isSelectionMode) {
                isSelectionMode = false
                adapter.isSelectionMode = false
                adapter.clearSelection()
                updateSelectionUI()
            } else {
                isSelectionMode = true
                adapter.isSelectionMode = true
                adapter.selectAll()
                updateSelectionUI()
            }
        }

        findViewById<MaterialButton>(R.id.deleteSelectedButton).setOnClickListener {
            deleteSelected()
        }

        findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(
            R.id.deleteSelectedFab
        ).setOnClickListener {
            deleteSelected()
        }

        findViewById<MaterialButton>(R.id.gridToggleButton).setOnClickListener {
            toggleGrid(grid)
        }

        aiFilterButton.setOnClickListener { aiFilterImages() }
        aiGenerateButton.setOnClickListener { aiGenerateVariants() }
    }

    private fun toggleGrid(grid: RecyclerView) {
        // Cycles the width 1 → 2 → 3 → 4 → 1. Starting from 3, taps give 4, then 1, then 2, then 3
        // again.
        gridColumns = when (gridColumns) {
            1 -> 2
            2 -> 3
            3 -> 4
            else -> 1
        }
        val layoutManager = grid.layoutManager as GridLayoutManager
        layoutManager.spanCount = gridColumns
        findViewById<MaterialButton>(R.id.gridToggleButton).text = gridColumns.toString()
        adapter.gridColumnCount = gridColumns
        // A full rebind is needed because the adapter's item layout depends on gridColumnCount,
        // which every visible cell must pick up.
        adapter.notifyDataSetChanged()
    }

    internal fun loadImages() {
        // Runs on the main dispatcher, since no dispatcher is given to launch.
        lifecycleScope.launch {
            val db = (application as PinPilotApp).database
            val dao = db.imageCollectionDao()
            val account = db.accountDao().getAccountById(collectionAccountId)
            // Only apply deleteUsedImages policy when the setting is explicitly enabled
            if (account != null && account.deleteUsedImages) {
                val usedImages = dao.getUsedImages(collectionId)
                if (usedImages.isNotEmpty()) {
                    usedImages.forEach { image ->
                        val file = File(File(filesDir, "collections/$collectionName"), image.fileName)
                        // A file that is already gone is skipped, so the database rows are still
                        // deleted.
                        if (file.exists()) file.delete()
                    }
                    dao.deleteImagesByIds(usedImages.map { it.id })
                }
            }
            // Normal UI update — always executed regardless of deleteUsedImages
            images = dao.getImagesByCollection(collectionId)
            adapter.update(images)
            updateInfo()

            // Auto-import test video for videotext collection
            if (images.isEmpty() && isVideoCollection && collectionName == "videotext") {
                val testFile = File(File(filesDir, "collections/$collectionName"), "vid_test.mp4")
                if (testFile.exists()) {
                    val video = CollectedImage(
                        collectionId = collectionId,
                        sourceUrl = "file://${testFile.absolutePath}",
                        fileName = "vid_test.mp4",
                        fileSize = testFile.length()
                    )
                    dao.insertImage(video)
                    images = dao.getImagesByCollection(collectionId)
                    adapter.update(images)
                    updateInfo()
                }
            }

            // Unlock parsing if images dropped below maxCount
            val collection = dao.getCollectionById(collectionId, collectionAccountId)
            // Example: with maxCount 50 and 50 stored items, parsingDone keeps its value. After
            // the user deletes one, 49 < 50 and parsing is allowed again. A missing collection
            // leaves the flag untouched.
            if (collection != null && images.size < collection.maxCount) {
                parsingDone = false
            }
        }
    }

    private fun updateInfo() {
        val total = images.size
        // Example: 10 items of which 3 are used gives a total of 10 with 7 unused.
        val unused = images.count { !it.used }
        val label = if (isVideoCollection) "Видео" else "Изображений"
        infoText.text = "$label: $total (неиспользовано: $unused)"
        emptyView.visibility = if (total == 0) View.VISIBLE else View.GONE
        // The label is refreshed only when there are items, and a source URL takes precedence over
        // the keyword here.
        if (total > 0) {
            val infoKeyword = findViewById<TextView>(R.id.infoKeyword)
            if (collectionSourcePageUrl.isNotBlank() && isVideoCollection) {
                infoKeyword.text = "🎬 Видео: $collectionSourcePageUrl"
            } else if (collectionSourcePageUrl.isNotBlank()) {
                infoKeyword.text = "URL: $collectionSourcePageUrl"
            } else if (collectionKeyword.isNotBlank() && isVideoCollection) {
                infoKeyword.text = "🎬 Видео: $collectionKeyword"
            } else if (collectionKeyword.isNotBlank()) {
                infoKeyword.text = "Ключевое слово: $collectionKeyword"
            }
        }
    }

    private fun parseMore() {
        // Dispatch order matters: a keyword video collection goes to the video path even if it
        // also has a source URL. Any other collection with a URL takes the URL path. Only the
        // remaining keyword photo collections reach the parsingDone lock and the image parser.
        if (isVideoCollection && collectionKeyword.isNotBlank()) {
            parseMoreVideo()
            return
        }
        if (collectionSourcePageUrl.isNotBlank()) {
            parseMoreUrl()
            return
        }

        // Lock: if parsing already completed, show popup with progress instead of restarting
        if (parsingDone) {
            lifecycleScope.launch(Dispatchers.IO) {
                val dao = (application as PinPilotApp).database.imageCollectionDao()
                val collection = dao.getCollectionById(collectionId, collectionAccountId)
                // When the collection cannot be found, both numbers are reported as 0 rather than
                // counting rows.
                val count = if (collection == null) 0 else { dao.getImageCount(collectionId) }
                val max = collection?.maxCount ?: 0

                // Dialogs must be built on the main thread, so the counts read on IO are handed
                // back through withContext.
                withContext(Dispatchers.Main) {
                    AlertDialog.Builder(this@CollectionDetailActivity)
                        .setTitle("Статус загрузки")
                        .setMessage("Загружено: $count / $max\n\nПарсинг завершён. Удалите файлы, чтобы скачать больше.")
                        .setPositiveButton("OK", null)
                        .show()
                }
            }
            return
        }

        // Search and download via ImageParser
        val dao = (application as PinPilotApp).database.imageCollectionDao()
        val fabParse = findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.fabParse)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)

        // The button and progress bar are switched here on the main thread before the background
        // coroutine starts, so a second tap cannot start a parallel run.
        fabParse.isEnabled = false
        progressBar.visibility = View.VISIBLE
        lastLivePreviewCount = 0

        lifecycleScope.launch(Dispatchers.IO) { parseMoreImages(dao, this@CollectionDetailActivity, progressBar, fabParse) }
    }

    private fun parseMoreUrl() {
        val dao = (application as PinPilotApp).database.imageCollectionDao()
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(
            R.id.fabParse
        ).isEnabled = false

        // Unlike the image path, neither URL nor video parsing checks parsingDone or resets
        // lastLivePreviewCount.
        lifecycleScope.launch(Dispatchers.IO) { ParseMoreUrlTask(dao, this@CollectionDetailActivity, progressBar).run() }
    }

    private fun parseMoreVideo() {
        val dao = (application as PinPilotApp).database.imageCollectionDao()
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
        findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(
            R.id.fabParse
        ).isEnabled = false

        // This call resolves to the three-argument parseMoreVideo, not to this no-argument method.
        lifecycleScope.launch(Dispatchers.IO) { parseMoreVideo(dao, this@CollectionDetailActivity, progressBar) }
    }

    // ── AI: фильтрация по теме ──────────────────────────────────────

    private fun aiFilterImages() {
        val aiSettings = AiSettingsManager(this).load()
        // The check is on the Gemini key, whichever provider the settings select, matching the
        // dialog text.
        if (aiSettings.apiKeyGemini.isBlank()) {
            AlertDialog.Builder(this)
                .setTitle("ИИ не настроен")
                .setMessage("Vision-фильтрация работает через Gemini. Добавьте ключ в Настройках ИИ.")
                .setPositiveButton("Открыть настройки") { _, _ ->
                    startActivity(Intent(this, AiSettingsActivity::class.java))
                }
                .setNegativeButton("Отмена", null)
                .show()
            return
        }

        // Only entries whose file exists locally and is non-empty are sent. Rows known only by
        // source URL, or with zero-byte files, are left out of the count shown to the user.
        val localImages = images.filter {
            val f = File(filesDir, "collections/$collectionName/${it.fileName}")
            f.exists() && f.length() > 0
        }
        if (localImages.isEmpty()) {
            Toast.makeText(this, "Нет локальных файлов для фильтрации", Toast.LENGTH_SHORT).show()
            return
        }

        // Falls back to the collection name when there is no keyword, so a gallery-only collection
        // can still be filtered.
        val theme = collectionKeyword.ifBlank { collectionName }

        AlertDialog.Builder(this)
            .setTitle("Отфильтровать по теме")
            .setMessage("Проверю ${localImages.size} изобр. по теме «$theme». Неподходящие будут удалены. Это может занять время (по ~2с на фото).")
            .setPositiveButton("Начать") { _, _ ->
                runAiFilter(localImages, theme)
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    private fun runAiFilter(items: List<CollectedImage>, theme: String) {
        val dao = (application as PinPilotApp).database.imageCollectionDao()
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        val aiSettings = AiSettingsManager(this).load()
        // A quota error switches the run to the fallback provider, and every later image in the
        // run uses the fallback too.
        val provider = com.ixsalor.utils.ai.AiProviderFactory.create(aiSettings)
        val fallback = com.ixsalor.utils.ai.AiProviderFactory.fallback(aiSettings)

        progressBar.visibility = View.VISIBLE
        // Determinate mode is set, so the progress bar can show per-image progress rather than a
        // spinner.
        progressBar.isIndeterminate = false
        // The filter button is disabled here, so a second run cannot start while this one is in
        // flight.
        findViewById<MaterialButton>(R.id.aiFilterButton).isEnabled = false

        lifecycleScope.launch(Dispatchers.IO) { AiFilterTask(items, this@CollectionDetailActivity, provider, theme, fallback, dao, progressBar).run() }
    }

    // ── AI: генерация вариантов по промпту ──────────────────────────

    private fun aiGenerateVariants() {
        val aiSettings = AiSettingsManager(this).load()
        if (aiSettings.apiKeyGemini.isBlank()) {
            AlertDialog.Builder(this)
                .setTitle("ИИ не настроен")
                .setMessage("Генерация вариантов работает через Gemini. Добавьте ключ в Настройках ИИ.")
                .setPositiveButton("Открыть настройки") { _, _ ->
                    startActivity(Intent(this, AiSettingsActivity::class.java))
                }
                .setNegativeButton("Отмена", null)
                .show()
            return
        }

        // Works on the current selection when there is one, otherwise on every loaded item; both
        // are then narrowed to usable local files.
        val source = if (adapter.selectedIds.isNotEmpty()) {
            images.filter { it.id in adapter.selectedIds }
        } else {
            images
        }
        val localImages = source.filter {
            val f = File(filesDir, "collections/$collectionName/${it.fileName}")
            f.exists() && f.length() > 0
        }

        if (localImages.isEmpty()) {
            Toast.makeText(this, "Нет локальных файлов для генерации", Toast.LENGTH_SHORT).show()
            return
        }

        val input = com.google.android.material.textfield.TextInputEditText(this).apply {
            hint = "Описание вариаций (например: добавь осенние листья)"
            setPadding(48, 16, 48, 16)
            textSize = 14f
            setLines(2)
        }

        // The positive button is given a null listener and rebound in setOnShowListener, because a
        // button only exists once the dialog is shown. The handler then dismisses explicitly and
        // starts generation.
        val d = AlertDialog.Builder(this)
            .setTitle("Сгенерировать варианты")
            .setMessage("Буду обработан ${localImages.size} изобр. по 2 варианта каждое.")
            .setView(input)
            .setPositiveButton("Сгенерировать", null)
            .setNegativeButton("Отмена", null)
            .create()

        d.setOnShowListener {
            d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // The prompt is trimmed and may be empty; no check rejects a blank prompt before
                // generation starts.
                val prompt = input.text.toString().trim()
                d.dismiss()
                runAiGenerate(localImages, prompt)
            }
        }
        d.show()
    }

    private fun runAiGenerate(items: List<CollectedImage>, prompt: String) {
        val dao = (application as PinPilotApp).database.imageCollectionDao()
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // Generation works through Gemini whichever provider is chosen, as the dialog says.
        val aiSettings = AiSettingsManager(this).load().copy(provider = "gemini")
        val provider = com.ixsalor.utils.ai.AiProviderFactory.create(aiSettings)
        val fallback = com.ixsalor.utils.ai.AiProviderFactory.fallback(aiSettings)

        progressBar.visibility = View.VISIBLE
        // Indeterminate here, unlike the filter, so only a spinner shows while variants are
        // generated.
        progressBar.isIndeterminate = true
        findViewById<MaterialButton>(R.id.aiGenerateButton).isEnabled = false

        lifecycleScope.launch(Dispatchers.IO) { runAiGenerate(this@CollectionDetailActivity, items, provider, prompt, fallback, dao, progressBar) }
    }

    private fun toggleSelection(image: CollectedImage) {
        // Taps outside selection mode never change the selection through this path.
        if (!isSelectionMode) return
        adapter.toggleSelected(image.id)
        updateSelectionUI()
    }

    /**
     * Outside selection mode a tap opens only videos; tapping a photo does nothing.
     */
    private fun onItemTap(image: CollectedImage) {
        if (isSelectionMode) {
            toggleSelection(image)
        } else if (isVideoCollection) {
            openVideo(image)
        }
    }

    private fun openVideo(image: CollectedImage) {
        // Prefer the local file, otherwise open the source URL
        val localFile = File(File(filesDir, "collections/$collectionName"), image.fileName)
        val videoUri = if (localFile.exists()) {
            // The authority must match a FileProvider declared in the manifest as package name
            // plus .fileprovider, or getUriForFile throws. That call sits outside the try below,
            // so such an exception is not caught.
            FileProvider.getUriForFile(
                this,
                applicationContext.packageName + ".fileprovider",
                localFile
            )
        } else {
            Uri.parse(image.sourceUrl)
        }
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(videoUri, "video/*")
                // The grant lets the external player read the content URI without the app's file
                // permissions.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(this, "Нет приложения для просмотра видео", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * A null image enters selection mode with nothing selected, which updateSelectionUI then
     * immediately exits.
     */
    private fun enterSelectionMode(image: CollectedImage?) {
        isSelectionMode = true
        adapter.isSelectionMode = true
        if (image != null) {
            adapter.toggleSelected(image.id)
        }
        updateSelectionUI()
    }

    internal fun updateSelectionUI() {
        val deleteFab = findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(R.id.deleteSelectedFab)
        val selectionBar = findViewById<View>(R.id.selectionBar)
        val selectBtn = findViewById<MaterialButton>(R.id.selectButton)
        val selectionCount = findViewById<TextView>(R.id.selectionCount)

        // Three states: selecting with items shows the delete controls and count. Selecting with
        // nothing chosen leaves selection mode entirely, for example after deselecting the last
        // item. Not selecting hides the controls.
        if (isSelectionMode && adapter.selectedIds.isNotEmpty()) {
            deleteFab.visibility = View.VISIBLE
            selectionBar.visibility = View.VISIBLE
            selectionCount.text = "Выбрано: ${adapter.selectedIds.size}"
            selectBtn.text = "Снять выделение"
        } else if (isSelectionMode) {
            deleteFab.visibility = View.GONE
            selectionBar.visibility = View.GONE
            // Both the activity flag and the adapter flag are reset together, because onItemTap
            // reads the activity copy while the adapter reads its own.
            isSelectionMode = false
            adapter.isSelectionMode = false
            adapter.clearSelection()
            selectBtn.text = "Выбрать все"
        } else {
            deleteFab.visibility = View.GONE
            selectionBar.visibility = View.GONE
            selectBtn.text = "Выбрать все"
        }
    }

    /**
     * Import images or videos from gallery (SAF URIs) into the collection folder.
     */
    private fun importImagesFromUris(uris: List<Uri>) {
        val dao = (application as PinPilotApp).database.imageCollectionDao()
        // mkdirs runs on the main thread before the copy starts, so the destination exists when
        // the background import writes into it.
        val destDir = File(filesDir, "collections/$collectionName").apply { mkdirs() }

        lifecycleScope.launch(Dispatchers.IO) { importImagesFromUris(uris, destDir, dao) }
    }

    private fun deleteSelected() {
        // Without a selection there is nothing to confirm, so no dialog appears.
        if (adapter.selectedIds.isEmpty()) return

        val itemType = if (isVideoCollection) "видео" else "изображения"
        AlertDialog.Builder(this)
            .setTitle("Удалить $itemType?")
            .setMessage("Удалить ${adapter.selectedIds.size} $itemType?")
            .setPositiveButton("Удалить") { _, _ ->
                val app = application as PinPilotApp
                val dao = app.database.imageCollectionDao()
                // The ids are copied to a new list when the user confirms, so later selection
                // changes do not alter what the background delete removes.
                val idsToDelete = adapter.selectedIds.toList()
                val filesToDelete = adapter.selectedFiles

                lifecycleScope.launch(Dispatchers.IO) { deleteSelectedImages(filesToDelete, dao, idsToDelete) }
            }
            .setNegativeButton("Отмена", null)
            .show()
    }

    override fun onBackPressed() {
        // Back first leaves selection mode and clears it; only a second back press closes the
        // screen.
        if (isSelectionMode) {
            isSelectionMode = false
            adapter.isSelectionMode = false
            adapter.clearSelection()
            updateSelectionUI()
        } else {
            super.onBackPressed()
        }
    }
}
