/*
 * Edits the posting fields either of the active account or, when the intent carries a nonzero
 * EXTRA_STREAM_ID, of that stored stream. onCreate binds the views and the buttons, then
 * loadSettings reads the account and the stream on the IO scope and fills the form on Main. The
 * in-memory sources list and the inputs are the only editable state, and showSources redraws the
 * list after each add or remove. save copies the loaded fields with the edited values and writes
 * either the stream or the freshly re-read active account, then closes the screen. The scope is
 * cancelled in onDestroy, so pending work ends with the screen.
 */
package com.ixsalor.ui

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.ixsalor.PinPilotApp
import com.ixsalor.R
import com.ixsalor.automator.loadUserBoards
import com.ixsalor.automator.postingStream
import com.ixsalor.data.Account
import com.ixsalor.data.AutomationStream
import com.ixsalor.data.ImageSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * Posting fields of the active account, or of one stream when opened with EXTRA_STREAM_ID:
 * templates, hashtags, link, boards, image sources, pace and limits.
 */
class PostSettingsActivity : AppCompatActivity() {

    /**
     * The intent extra holding the stream's id; when it is absent or 0, the account's own posting
     * settings are edited.
     */
    companion object {
        const val EXTRA_STREAM_ID = "stream_id"
    }

    /**
     * IO is the default dispatcher, and every UI touch hops to Main with withContext;
     * SupervisorJob keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private val database get() = (application as PinPilotApp).database
    /**
     * account and stream are set only in loadSettings. Until then loadBoards and addSource return
     * at once, and save returns when both are still null.
     */
    private var account: Account? = null
    private var stream: AutomationStream? = null
    /**
     * The working copy of the image sources: it is seeded from the loaded fields, changed by the
     * dialog and the remove buttons, and copied into the saved record by save.
     */
    private val sources = mutableListOf<ImageSource>()

    private lateinit var titleInput: TextInputEditText
    private lateinit var descriptionInput: TextInputEditText
    private lateinit var hashtagsInput: TextInputEditText
    private lateinit var hashtagCountInput: TextInputEditText
    private lateinit var destinationUrlInput: TextInputEditText
    private lateinit var boardsInput: MultiAutoCompleteTextView
    private lateinit var sourcesContainer: LinearLayout
    private lateinit var deleteUsedCheckbox: CheckBox
    private lateinit var delayMinInput: TextInputEditText
    private lateinit var delayMaxInput: TextInputEditText
    private lateinit var maxPostsInput: TextInputEditText
    private lateinit var globalLimitInput: TextInputEditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_settings)
        findViewById<MaterialToolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        titleInput = findViewById(R.id.titleTemplateInput)
        descriptionInput = findViewById(R.id.descriptionTemplateInput)
        hashtagsInput = findViewById(R.id.hashtagsInput)
        hashtagCountInput = findViewById(R.id.hashtagCountInput)
        destinationUrlInput = findViewById(R.id.destinationUrlInput)
        boardsInput = findViewById(R.id.targetBoardsInput)
        sourcesContainer = findViewById(R.id.imageSourcesContainer)
        deleteUsedCheckbox = findViewById(R.id.deleteUsedCheckbox)
        delayMinInput = findViewById(R.id.postDelayMinInput)
        delayMaxInput = findViewById(R.id.postDelayMaxInput)
        maxPostsInput = findViewById(R.id.maxPostsInput)
        globalLimitInput = findViewById(R.id.globalLimitInput)
        // The comma tokenizer appends each picked board after a comma, matching the comma split
        // that save applies to this field.
        boardsInput.setTokenizer(MultiAutoCompleteTextView.CommaTokenizer())

        findViewById<MaterialButton>(R.id.loadBoardsButton).setOnClickListener { loadBoards() }
        findViewById<MaterialButton>(R.id.addCollectionButton).setOnClickListener { addSource() }
        findViewById<MaterialButton>(R.id.saveButton).setOnClickListener { save() }
        // This is called last because its Main block writes into the views bound above.
        loadSettings()
    }

    private fun loadSettings() {
        val streamId = intent.getLongExtra(EXTRA_STREAM_ID, 0L)
        scope.launch {
            val acc = database.accountDao().getActiveAccount()
            // If no stream has that id, str is null: the form falls back to the account's fields
            // and stream stays null, so save writes the account.
            val str = if (streamId != 0L) database.automationStreamDao().getStreamById(streamId) else null
            withContext(Dispatchers.Main) {
                account = acc
                stream = str
                // With neither a stream nor an active account, the form stays blank and save does
                // nothing.
                val fields = str ?: acc?.postingStream() ?: return@withContext
                // A stream shows its name as the toolbar title and hides the global-limit row,
                // which belongs to the account alone; that row is the view two levels above the
                // input.
                if (str != null) {
                    findViewById<MaterialToolbar>(R.id.toolbar).title = str.name
                    (globalLimitInput.parent.parent as View).visibility = View.GONE
                }
                titleInput.setText(fields.postTitleTemplate)
                descriptionInput.setText(fields.postDescriptionTemplate)
                // joinToString with ", " round-trips through list() in save, for example ["a",
                // "b"] shows as "a, b" and saves back as ["a", "b"].
                hashtagsInput.setText(fields.postHashtags.joinToString(", "))
                hashtagCountInput.setText(fields.postHashtagCount.toString())
                destinationUrlInput.setText(fields.postDestinationUrlTemplate)
                boardsInput.setText(fields.targetBoards.joinToString(", "))
                deleteUsedCheckbox.isChecked = fields.deleteUsedImages
                delayMinInput.setText(fields.postDelayMinMin.toString())
                delayMaxInput.setText(fields.postDelayMaxMin.toString())
                maxPostsInput.setText(fields.maxPostsPerDay.toString())
                // The field is left empty when there is no account.
                globalLimitInput.setText(acc?.globalPostsLimit?.toString() ?: "")
                // The list is cleared first, so a second load does not duplicate the sources.
                sources.clear()
                sources.addAll(fields.imageSources)
                showSources()
            }
        }
    }

    /** Offers the account's Pinterest boards as completions of the boards field. */
    private fun loadBoards() {
        val acc = account ?: return
        scope.launch {
            // runCatching turns any failure of the board request into a toast instead of a crash;
            // a new OkHttpClient is built for each call.
            val boards = runCatching { loadUserBoards(OkHttpClient(), acc) }
            withContext(Dispatchers.Main) {
                boards.onSuccess { list ->
                    boardsInput.setAdapter(ArrayAdapter(this@PostSettingsActivity, android.R.layout.simple_dropdown_item_1line, list.map { it.second }))
                    Toast.makeText(this@PostSettingsActivity, "Досок: ${list.size}", Toast.LENGTH_SHORT).show()
                }.onFailure {
                    Toast.makeText(this@PostSettingsActivity, "Доски не загружены: ${it.message}", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /** Picks one of the account's collections not yet among the sources. */
    private fun addSource() {
        val acc = account ?: return
        scope.launch {
            // Collections already present in sources are dropped by id, so this dialog cannot add
            // the same collection twice.
            val collections = database.imageCollectionDao().getCollections(acc.id)
                .filter { c -> sources.none { it.collectionId == c.id } }
            withContext(Dispatchers.Main) {
                if (collections.isEmpty()) {
                    Toast.makeText(this@PostSettingsActivity, "Нет других коллекций", Toast.LENGTH_SHORT).show()
                    return@withContext
                }
                // The dialog items are built from collections in order, so the picked index i
                // selects collections[i].
                AlertDialog.Builder(this@PostSettingsActivity)
                    .setTitle("Источник изображений")
                    .setItems(collections.map { it.name }.toTypedArray()) { _, i ->
                        sources.add(ImageSource(collections[i].id, collections[i].name))
                        showSources()
                    }
                    .show()
            }
        }
    }

    /**
     * Every row is rebuilt on each call; each remove button captures its own source, removes it
     * and redraws.
     */
    private fun showSources() {
        sourcesContainer.removeAllViews()
        for (source in sources) {
            val row = layoutInflater.inflate(R.layout.item_image_source, sourcesContainer, false)
            row.findViewById<TextView>(R.id.imageSourceText).text = source.name
            row.findViewById<ImageButton>(R.id.removeImageButton).setOnClickListener {
                sources.remove(source)
                showSources()
            }
            sourcesContainer.addView(row)
        }
    }

    /**
     * The base record is the loaded stream, or else the account's posting view; the method returns
     * if neither has been loaded.
     */
    private fun save() {
        val fields = stream ?: account?.postingStream() ?: return
        // Splits on commas, trims and drops blanks: "a, , b " gives ["a", "b"], and an empty field
        // gives an empty list.
        fun list(input: TextView) = input.text.toString().split(",").map { it.trim() }.filter { it.isNotEmpty() }
        // Blank or non-numeric text keeps the loaded value; for example "abc" in max posts keeps
        // the current maxPostsPerDay.
        fun number(input: TextView, current: Int) = input.text.toString().toIntOrNull() ?: current
        // For a stream this copy is the full record to store; for the account it only carries the
        // edited values into the copy below.
        val edited = fields.copy(
            postTitleTemplate = titleInput.text.toString(),
            postDescriptionTemplate = descriptionInput.text.toString(),
            postHashtags = list(hashtagsInput),
            postHashtagCount = number(hashtagCountInput, fields.postHashtagCount),
            postDestinationUrlTemplate = destinationUrlInput.text.toString().trim(),
            targetBoards = list(boardsInput),
            imageSources = sources.toList(),
            deleteUsedImages = deleteUsedCheckbox.isChecked,
            postDelayMinMin = number(delayMinInput, fields.postDelayMinMin),
            postDelayMaxMin = number(delayMaxInput, fields.postDelayMaxMin),
            maxPostsPerDay = number(maxPostsInput, fields.maxPostsPerDay)
        )
        // This falls back to the account's limit, or 0 without an account; only the account branch
        // stores it.
        val globalLimit = number(globalLimitInput, account?.globalPostsLimit ?: 0)
        scope.launch {
            if (stream != null) {
                // The whole edited stream copy is written back.
                database.automationStreamDao().updateStream(edited)
            } else {
                // Re-read, so fields the other screens saved meanwhile are kept.
                database.accountDao().getActiveAccount()?.let {
                    // Only the posting fields and the global limit are copied onto the re-read
                    // account; all its other fields keep their stored values.
                    database.accountDao().updateAccount(it.copy(
                        postTitleTemplate = edited.postTitleTemplate,
                        postDescriptionTemplate = edited.postDescriptionTemplate,
                        postHashtags = edited.postHashtags,
                        postHashtagCount = edited.postHashtagCount,
                        postDestinationUrlTemplate = edited.postDestinationUrlTemplate,
                        targetBoards = edited.targetBoards,
                        imageSources = edited.imageSources,
                        deleteUsedImages = edited.deleteUsedImages,
                        postDelayMinMin = edited.postDelayMinMin,
                        postDelayMaxMin = edited.postDelayMaxMin,
                        maxPostsPerDay = edited.maxPostsPerDay,
                        globalPostsLimit = globalLimit
                    ))
                }
            }
            // The toast and finish come after the write, so the screen closes only once the save
            // step has run.
            withContext(Dispatchers.Main) {
                Toast.makeText(this@PostSettingsActivity, R.string.settings_saved, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here also stops a save that is still running when the screen is destroyed.
        scope.cancel()
    }
}
