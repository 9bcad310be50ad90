/*
 * Robolectric tests that drive CollectionDetailActivity end to end against a real database and
 * files dir. Each test seeds an ImageCollection and its CollectedImage rows and files through the
 * helpers, then opens the screen with the extras the list screen sends. It then clicks buttons,
 * tiles and dialogs and checks the toasts, the info line, the DAO rows and the files left under
 * collections/<name>. Network work goes to the stub server started in setUp, the Pinterest stub,
 * the AI stub and, for page parsing, a local HttpServer. The screen works in the background, so
 * checks after an action go through waitUntil or waitToast instead of reading state at once.
 */
package com.ixsalor.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixsalor.R
import com.ixsalor.TestSupport
import com.ixsalor.TestSupport.app
import com.ixsalor.TestSupport.db
import com.ixsalor.TestSupport.query
import com.ixsalor.TestSupport.waitUntil
import com.ixsalor.data.Account
import com.ixsalor.data.CollectedImage
import com.ixsalor.data.CollectionType
import com.ixsalor.data.ImageCollection
import com.ixsalor.utils.SessionManager
import com.ixsalor.utils.ai.AiSettings
import com.ixsalor.utils.ai.AiSettingsManager
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.File
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubs.AiStub
import stubs.PinterestStub
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class CollectionDetailActivityTest {
    /**
     * The active account from TestSupport, made fresh in setUp; every collection the helpers
     * create belongs to it.
     */
    private lateinit var account: Account

    /**
     * Stubs are reset before the account is made, so no pins, images or AI keys carry over between
     * tests; FileProvider roots are dropped both before and after each test.
     */
    @Before
    fun setUp() {
        StubServer.start()
        PinterestStub.reset()
        account = TestSupport.activeAccount()
        AiStub.reset()
        forgetFileProviderRoots()
    }

    /** FileProvider caches its roots statically, and each test has its own files dir. */
    @After
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Inserts the collection and reads it back by the returned id, so callers get the stored row
     * with its generated id; video picks the VIDEO type value, otherwise PHOTO.
     */
    private fun collection(name: String, keyword: String = "", max: Int = 100, url: String? = null, video: Boolean = false) = query {
        val c = ImageCollection(accountId = account.id, name = name, keyword = keyword, maxCount = max, sourcePageUrl = url,
            type = if (video) CollectionType.VIDEO.value else CollectionType.PHOTO.value)
        db.imageCollectionDao().let { it.getCollectionById(it.insertCollection(c), account.id)!! }
    }

    /** A file in the collection's folder and its row. */
    private fun addFile(c: ImageCollection, name: String, used: Boolean = false, bytes: ByteArray = name.toByteArray()) = query {
        // The folder is collections/<collection name> under filesDir, the same path the assertions
        // list later; mkdirs creates it on the first file.
        File(app.filesDir, "collections/${c.name}").apply { mkdirs() }.resolve(name).writeBytes(bytes)
        db.imageCollectionDao().insertImage(CollectedImage(collectionId = c.id, sourceUrl = "file://$name", fileName = name, used = used))
    }

    /**
     * Tests compare these rows as ordered lists, e.g. a, b, c in the order they were inserted.
     */
    private fun rows(c: ImageCollection) = query { db.imageCollectionDao().getImagesByCollection(c.id) }

    /** Opens the screen with the extras the collection list puts in, and waits for the first load. */
    private fun open(c: ImageCollection): CollectionDetailActivity {
        // A null sourcePageUrl is sent as an empty string, matching the extras
        // CollectionListActivityTest expects the list screen to send.
        val intent = Intent(app, CollectionDetailActivity::class.java)
            .putExtra("collection_id", c.id).putExtra("collection_name", c.name).putExtra("collection_keyword", c.keyword)
            .putExtra("collection_source_page_url", c.sourcePageUrl ?: "").putExtra("collection_account_id", c.accountId)
        val activity = Robolectric.buildActivity(CollectionDetailActivity::class.java, intent).setup().get()
        // infoCount stays empty until the first load fills it, so non-empty text marks that load
        // as done.
        waitUntil { activity.text(R.id.infoCount).isNotEmpty() }
        return activity
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Measuring and laying the RecyclerView out at 1080 by 1920 makes the adapter bind tiles, so
     * getChildAt returns views.
     */
    private fun CollectionDetailActivity.tiles(): RecyclerView =
        findViewById<RecyclerView>(R.id.imagesGrid).apply { measure(0, 0); layout(0, 0, 1080, 1920) }

    /**
     * waitUntil reports a timeout as IllegalStateException; this turns it into an AssertionError
     * carrying the last toast, so a failure shows what the screen actually said.
     */
    private fun waitToast(prefix: String) = try {
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith(prefix) == true }
    } catch (e: IllegalStateException) {
        throw AssertionError("toast: ${ShadowToast.getTextOfLatestToast()}", e)
    }

    /**
     * Presses the positive button of the latest framework AlertDialog, which here is the delete,
     * status or AI confirm dialog.
     */
    private fun confirm() {
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { true } // the dialog posts the click
    }

    /**
     * Ten pins with one-byte images against a cap of 7: the first run stops at 7, and the grid
     * shows 7 tiles. A second press downloads nothing and shows a 7 / 7 status dialog instead.
     */
    @Test
    fun parseMoreDownloadsKeywordPinsUpToMaxCountThenShowsTheStatus() {
        (0 until 10).forEach {
            PinterestStub.addPin("p$it", "red cat $it", "https://i.pinimg.com/originals/c/$it.jpg", "b")
            PinterestStub.addImage("/originals/c/$it.jpg", byteArrayOf(it.toByte()))
        }
        val c = collection("Cats", keyword = "cat", max = 7)
        val activity = open(c)
        assertTrue(activity.shown(R.id.parseMoreButton))
        assertTrue(activity.shown(R.id.aiFilterButton))
        activity.click(R.id.parseMoreButton)
        waitToast("Готово! Загружено 7 изобр.")
        waitUntil { activity.text(R.id.infoCount) == "Изображений: 7 (неиспользовано: 7)" }
        // Equal name sets mean every saved row has its file and no stray file exists.
        assertEquals(rows(c).map { it.fileName }.toSet(), File(app.filesDir, "collections/Cats").list()!!.toSet())
        assertEquals(7, activity.tiles().adapter!!.itemCount)

        // Once the cap is reached, the button opens a status dialog rather than parsing again, and
        // the row count stays 7.
        activity.click(R.id.parseMoreButton)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Загружено: 7 / 7\n\nПарсинг завершён. Удалите файлы, чтобы скачать больше.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertEquals(7, rows(c).size)
    }

    /**
     * The page has six img tags: /img/a.jpg twice, an absolute cdn.example URL, the relative
     * img/c.jpg, an upper-case IMG SRC for d.jpg, and e.jpg. That gives five distinct links. a.jpg
     * is already a row and the cap is 4, so b, c and d are added and e is left out, giving 3 new
     * of 5 found.
     */
    @Test
    fun parseMoreFromAPageUrlAddsNewLinksUpToMaxCount() {
        // Port 0 lets the OS pick a free port, which is read back through server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/gallery.html") { ex ->
            val html = """<html><body><img src="/img/a.jpg"><img alt="x" src="https://cdn.example/b.png">
                <img src="img/c.jpg"><img src="/img/a.jpg"><IMG SRC="/img/d.jpg"><img src="/img/e.jpg"></body></html>"""
            // A length of 0 sends the body chunked, so the HTML is written without counting its
            // bytes first.
            ex.sendResponseHeaders(200, 0); ex.responseBody.use { it.write(html.toByteArray()) }
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val c = collection("Page", url = "$base/gallery.html", max = 4)
            query { db.imageCollectionDao().insertImage(CollectedImage(collectionId = c.id, sourceUrl = "$base/img/a.jpg", fileName = "url_1.jpg")) }
            val activity = open(c)
            // A collection with a source page shows its URL in place of a keyword and hides the
            // gallery button.
            assertEquals("URL: $base/gallery.html", activity.text(R.id.infoKeyword))
            assertFalse(activity.shown(R.id.addFromGalleryButton))
            activity.click(R.id.parseMoreButton)
            waitToast("Добавлено новых: 3 (всего найдено: 5)")
            // The relative img/c.jpg resolves against the page to $base/img/c.jpg, and new links
            // follow page order after the existing a.jpg row.
            assertEquals(listOf("$base/img/a.jpg", "https://cdn.example/b.png", "$base/img/c.jpg", "$base/img/d.jpg"), rows(c).map { it.sourceUrl })
        } finally {
            server.stop(0)
        }
    }

    /**
     * Two video pins and one photo pin: the first run adds only the 2 videos. Three more videos
     * then appear, but the cap of 4 lets in only v2 and v3. Each row keeps the mp4 as sourceUrl
     * and the pin image as coverUrl, under a distinct video_*.mp4 name.
     */
    @Test
    fun parseMoreVideosAddsVideoLinksWithCoversUpToMaxCount() {
        SessionManager(app).saveSession("_pinterest_sess=s; csrftoken=t", "tester")
        fun videos(range: IntRange) = range.forEach {
            PinterestStub.addVideoPin("v$it", "dance $it", "https://i.pinimg.com/originals/v/$it.jpg",
                "https://v1.pinimg.com/videos/iht/expMp4/$it.mp4", "b")
        }
        videos(0..1)
        PinterestStub.addPin("p", "dance photo", "https://i.pinimg.com/originals/v/p.jpg", "b")
        val c = collection("Dance", keyword = "dance", max = 4, video = true)
        val activity = open(c)
        // A video collection hides both the gallery import and the AI filter.
        assertFalse(activity.shown(R.id.addFromGalleryButton))
        assertFalse(activity.shown(R.id.aiFilterButton))
        activity.click(R.id.parseMoreButton)
        waitToast("Добавлено видео: 2")
        // A second run adds the new videos under names of their own.
        videos(2..4)
        activity.click(R.id.parseMoreButton)
        waitUntil { rows(c).size == 4 }
        val saved = rows(c)
        // Four distinct names show that the second run did not reuse names from the first.
        assertEquals(4, saved.map { it.fileName }.toSet().size)
        assertEquals((0 until 4).map { "https://v1.pinimg.com/videos/iht/expMp4/$it.mp4" }, saved.map { it.sourceUrl })
        assertEquals((0 until 4).map { "https://i.pinimg.com/originals/v/$it.jpg" }, saved.map { it.coverUrl })
        assertTrue(saved.all { it.fileName.startsWith("video_") && it.fileName.endsWith(".mp4") })
        waitUntil { activity.text(R.id.infoCount) == "Видео: 4 (неиспользовано: 4)" }
    }

    /**
     * Two content URIs are registered with bodies [0,7] and [1,7] and returned through ClipData,
     * as a multi-select picker would return them. Each is copied into the folder byte for byte in
     * pick order, with its URI kept as sourceUrl.
     */
    @Test
    fun galleryImportCopiesThePickedFilesIntoTheCollection() {
        val c = collection("Mine")
        val activity = open(c)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.emptyText).visibility)
        activity.click(R.id.addFromGalleryButton)
        // The picker intent is later handed back to receiveResult, so the result matches the
        // request the activity made.
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        assertEquals(listOf("image/*"), picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())

        val picked = listOf(Uri.parse("content://docs/1"), Uri.parse("content://docs/2"))
        picked.forEachIndexed { i, uri -> shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(i.toByte(), 7))) }
        val result = Intent().apply { clipData = ClipData.newRawUri("", picked[0]).apply { addItem(ClipData.Item(picked[1])) } }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, result)
        waitToast("Добавлено 2 изображений из 2")
        val saved = rows(c)
        assertEquals(picked.map { it.toString() }, saved.map { it.sourceUrl })
        assertEquals(listOf(listOf<Byte>(0, 7), listOf<Byte>(1, 7)),
            saved.map { File(app.filesDir, "collections/Mine/${it.fileName}").readBytes().toList() })
        waitUntil { activity.text(R.id.infoCount) == "Изображений: 2 (неиспользовано: 2)" }
        // The empty-state text is hidden once rows exist.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.emptyText).visibility)
    }

    /**
     * A long press starts selection and a tap adds a tile, giving 2. Back clears the selection
     * without closing the screen. The select button selects all 3 and a second press clears them.
     * Deleting tiles 0 and 2 after confirming leaves only b.jpg in the database and the folder.
     * Only then does back finish the activity.
     */
    @Test
    fun selectionByLongPressTapAndButtonThenDeleteAndBack() {
        val c = collection("Sel")
        listOf("a.jpg", "b.jpg", "c.jpg").forEach { addFile(c, it) }
        val activity = open(c)
        val grid = activity.tiles()
        grid.getChildAt(0).performLongClick()
        grid.getChildAt(1).performClick()
        assertTrue(activity.shown(R.id.selectionBar) && activity.shown(R.id.deleteSelectedFab))
        assertEquals("Выбрано: 2", activity.text(R.id.selectionCount))
        activity.onBackPressed()
        // Both must be false: the activity is not finishing and the selection bar is hidden.
        assertFalse(activity.isFinishing || activity.shown(R.id.selectionBar))

        activity.click(R.id.selectButton)
        assertEquals("Выбрано: 3", activity.text(R.id.selectionCount))
        activity.click(R.id.selectButton)
        assertFalse(activity.shown(R.id.selectionBar))

        grid.getChildAt(0).performLongClick()
        grid.getChildAt(2).performClick()
        activity.click(R.id.deleteSelectedButton)
        confirm()
        waitToast("Удалено 2 изобр.")
        waitUntil { activity.text(R.id.infoCount) == "Изображений: 1 (неиспользовано: 1)" }
        assertEquals(listOf("b.jpg"), rows(c).map { it.fileName })
        assertEquals(listOf("b.jpg"), File(app.filesDir, "collections/Sel").list()!!.toList())
        assertFalse(activity.shown(R.id.selectionBar))
        // The remaining tile shows no check mark, so the adapter's selection state was cleared
        // along with the bar.
        assertEquals(View.GONE, activity.tiles().getChildAt(0).findViewById<View>(R.id.checkMark).visibility)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /**
     * With deleteUsedImages on, opening the screen removes the used old.mp4 row and its file. That
     * leaves vid_1.mp4 with a file and video_9.mp4 with only a remote URL, so the count is 2.
     */
    @Test
    fun gridColumnsCycleVideosOpenAndUsedImagesArePurged() {
        query { db.accountDao().updateAccount(account.copy(deleteUsedImages = true)) }
        val c = collection("Clips", video = true)
        addFile(c, "vid_1.mp4")
        addFile(c, "old.mp4", used = true)
        query { db.imageCollectionDao().insertImage(CollectedImage(collectionId = c.id, sourceUrl = "https://v1.pinimg.com/videos/x.mp4", fileName = "video_9.mp4")) }
        val activity = open(c)
        waitUntil { activity.text(R.id.infoCount) == "Видео: 2 (неиспользовано: 2)" }
        assertEquals(listOf("vid_1.mp4"), File(app.filesDir, "collections/Clips").list()!!.toList())

        val grid = activity.tiles()
        // Four presses show 4, 1, 2, 3, so the column count cycles 1 to 4 and wraps, and a full
        // turn returns to the starting 3.
        assertEquals(listOf("4", "1", "2", "3"), (1..4).map { activity.click(R.id.gridToggleButton); activity.text(R.id.gridToggleButton) })
        assertEquals(3, (grid.layoutManager as GridLayoutManager).spanCount)

        grid.getChildAt(0).performClick()
        val local = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "video/*", local.action to local.type)
        assertEquals("content://com.ixsalor.fileprovider/files/collections/Clips/vid_1.mp4", local.data.toString())
        assertTrue(local.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // A row with no local file opens its remote sourceUrl instead; nextStartedActivity pops
        // the queue, so this reads the second started intent.
        grid.getChildAt(1).performClick()
        assertEquals("https://v1.pinimg.com/videos/x.mp4", shadowOf(activity).nextStartedActivity.data.toString())
    }

    /**
     * With no AI key, the filter shows a not-configured dialog whose confirm opens
     * AiSettingsActivity. Then a Gemini key with quota 10 and keyword cat run the filter over
     * three text files: the dog one is deleted from rows and disk, the two cat ones stay, and the
     * progress bar ends at 100.
     */
    @Test
    fun aiFilterAsksForAKeyThenDeletesTheImagesOffTheTheme() {
        val c = collection("Pets", keyword = "cat")
        mapOf("a.jpg" to "a cat asleep", "b.jpg" to "a dog", "c.jpg" to "two cats").forEach { (f, text) -> addFile(c, f, bytes = text.toByteArray()) }
        val activity = open(c)
        activity.click(R.id.aiFilterButton)
        assertEquals("ИИ не настроен", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        confirm()
        assertEquals(AiSettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        AiStub.addGeminiKey("g1", 10)
        AiSettingsManager(app).save(AiSettings(apiKeyGemini = "g1"))
        activity.click(R.id.aiFilterButton)
        confirm()
        waitToast("Готово. Проверено 3, удалено неподходящих: 1")
        assertEquals(listOf("a.jpg", "c.jpg"), rows(c).map { it.fileName })
        assertEquals(setOf("a.jpg", "c.jpg"), File(app.filesDir, "collections/Pets").list()!!.toSet())
        assertEquals(100, activity.findViewById<android.widget.ProgressBar>(R.id.progressBar).progress)
        waitUntil { activity.text(R.id.infoCount) == "Изображений: 2 (неиспользовано: 2)" }
    }

    /**
     * The key allows one answer: the first check uses it and deletes a.jpg, then the 429 toast
     * shows and the run ends with 1 checked. On the second run Gemini is still exhausted and the
     * Groq key is refused, so the failed check keeps every image. Gemini answers only once across
     * both runs.
     */
    @Test
    fun aiFilterStopsOnTheQuotaAndAFailedCheckKeepsTheImage() {
        val c = collection("Dogs")
        listOf("a.jpg", "b.jpg", "c.jpg").forEach { addFile(c, it, bytes = "a cat".toByteArray()) }
        AiStub.addGeminiKey("g1", 1)
        AiSettingsManager(app).save(AiSettings(apiKeyGemini = "g1"))
        val activity = open(c)
        activity.click(R.id.aiFilterButton)
        confirm()
        waitToast("Готово. Проверено 1, удалено неподходящих: 1")
        assertTrue(ShadowToast.showedToast("Gemini: превышен лимит запросов (429). Попробуйте позже."))
        assertEquals(listOf("b.jpg", "c.jpg"), rows(c).map { it.fileName })

        // Gemini's quota is gone and the Groq fallback refuses its key: nothing is deleted.
        AiSettingsManager(app).save(AiSettings(apiKeyGemini = "g1", apiKeyGroq = "unknown"))
        activity.click(R.id.aiFilterButton)
        confirm()
        waitToast("Готово. Проверено 1, удалено неподходящих: 0")
        assertEquals(listOf("b.jpg", "c.jpg"), rows(c).map { it.fileName })
        assertEquals(1, AiStub.answered(AiStub.GEMINI))
    }

    /**
     * The provider is set to groq but only a Gemini key exists, and generation is expected to go
     * through Gemini. One selected tile holding cat and the prompt autumn leaves give 2 new rows
     * after the 2 originals.
     */
    @Test
    fun aiGenerateWritesTwoVariantsOfEachSelectedImageThroughGeminiWithGroqChosen() {
        AiStub.addGeminiKey("g1", 10)
        AiSettingsManager(app).save(AiSettings(provider = "groq", apiKeyGemini = "g1"))
        val c = collection("Art")
        addFile(c, "a.jpg", bytes = "cat".toByteArray())
        addFile(c, "b.jpg")
        val activity = open(c)
        activity.tiles().getChildAt(0).performLongClick()
        activity.click(R.id.aiGenerateButton)
        waitUntil { true } // the dialog's show listener sets the button's click
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(dialog).view as TextView).text = "autumn leaves"
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitToast("Сгенерировано вариантов: 2, ошибок: 0")
        val variants = rows(c).drop(2)
        assertEquals(2, variants.size)
        assertEquals(variants.map { "file://" + File(app.filesDir, "collections/Art/${it.fileName}").path }, variants.map { it.sourceUrl })
        // Each variant file is expected to start with the source bytes and a variant line, and to
        // end with the prompt.
        assertTrue(variants.all { File(app.filesDir, "collections/Art/${it.fileName}").readText().startsWith("cat\nvariant ") })
        assertTrue(variants.all { File(app.filesDir, "collections/Art/${it.fileName}").readText().endsWith("autumn leaves") })
        waitUntil { activity.text(R.id.infoCount) == "Изображений: 4 (неиспользовано: 4)" }
        // A finished generation also ends selection mode.
        assertFalse(activity.shown(R.id.selectionBar))
        assertEquals(View.GONE, activity.tiles().getChildAt(0).findViewById<View>(R.id.checkMark).visibility)
    }
}
