/*
 * Drives PinterestAutomator's loops against the stub server and checks what they did. Before each
 * test, the stubs are cleared and cookies are built for user "me" from the stub's csrf token and a
 * new session. `run` stores the account with those cookies and every delay at zero, starts an
 * automator whose stats callback calls `saveStats`, and waits until a condition holds, usually a
 * log line. The checks read the actions PinterestActionsStub recorded, LogManager's shared
 * counters and the stored daily rows. After each test the automator is stopped so its loops don't
 * run into the next test.
 */
package com.ixsalor.automator

import android.os.Looper
import android.webkit.CookieManager
import com.ixsalor.TestSupport
import com.ixsalor.TestSupport.app
import com.ixsalor.TestSupport.db
import com.ixsalor.TestSupport.query
import com.ixsalor.TestSupport.waitUntil
import com.ixsalor.data.Account
import com.ixsalor.data.AccountDailyStats
import com.ixsalor.data.AutomationStream
import com.ixsalor.data.CollectedImage
import com.ixsalor.data.ImageCollection
import com.ixsalor.data.ImageSource
import com.ixsalor.data.PostBoardStats
import com.ixsalor.utils.LogManager
import com.ixsalor.utils.SessionManager
import com.ixsalor.utils.ScheduleChecker
import com.ixsalor.utils.SpintaxParser
import java.io.File
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.PinterestActionsStub
import stubs.PinterestStub
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LoadingWebView::class])
class PinterestAutomatorTest {
    /**
     * The automator's log callback appends here while the test thread scans the list in `logged`,
     * which is why a copy-on-write list is used.
     */
    private val logs = CopyOnWriteArrayList<String>()
    private var automator: PinterestAutomator? = null
    private lateinit var cookies: String
    /**
     * The day key, in yyyy-MM-dd format, that the daily and board stats are stored and queried
     * under.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    @Before
    fun stubs() {
        StubServer.start()
        PinterestStub.reset()
        PinterestActionsStub.reset()
        // `addUser` returns the new user's session value, which becomes the _pinterest_sess
        // cookie.
        cookies = "csrftoken=${PinterestStub.csrfToken()}; _pinterest_sess=${PinterestStub.addUser("me", 1)}"
    }

    @After
    fun stop() {
        // A null-safe call, because a test that fails before `run` has no automator to stop.
        automator?.stop()
    }

    /** Starts the account's loops with no pauses and runs until [done]. */
    private fun run(account: Account, done: () -> Boolean): Account {
        // Every like, follow and post delay is zeroed so the loops act without pausing. The saved
        // copy is returned because its id keys the stored stats.
        val saved = TestSupport.activeAccount(account.copy(cookies = cookies, likeDelayMinSec = 0, likeDelayMaxSec = 0,
            followDelayMinSec = 0, followDelayMaxSec = 0, postDelayMinMin = 0, postDelayMaxMin = 0))
        // The stats callback ignores its three arguments and only calls `saveStats`, which is how
        // the daily rows the tests wait for get written. The lambda reads the `automator` field,
        // which is assigned as soon as the constructor returns.
        automator = PinterestAutomator(app, saved, { logs += it }, { _, _, _ -> automator?.saveStats() }).also { it.start() }
        waitUntil(done = done)
        return saved
    }

    private fun logged(part: String) = logs.any { part in it }

    private fun storedDay(id: Long) = query { db.statsDao().getDailyStatsForDate(id, today) }

    /**
     * Writes each file as "bytes of <name>" into collections/<name> and adds a row with the given
     * used flag, so posting tests can compare uploaded media with a known content.
     */
    private fun collection(account: Account, name: String, vararg files: Pair<String, Boolean>): ImageSource = query {
        val dao = db.imageCollectionDao()
        val id = dao.insertCollection(ImageCollection(accountId = account.id, name = name))
        val dir = File(app.filesDir, "collections/$name").apply { mkdirs() }
        for ((file, used) in files) {
            File(dir, file).writeBytes("bytes of $file".toByteArray())
            dao.insertImage(CollectedImage(collectionId = id, sourceUrl = "https://i.pinimg.com/originals/$file", fileName = file, used = used))
        }
        ImageSource(id, name)
    }

    @Test
    fun likeRunLikesNewPinsOfTheKeywordsOnce() {
        PinterestStub.addPin("p1", "cats sleeping", "https://i.pinimg.com/originals/1.jpg", "b")
        PinterestStub.addPin("p2", "funny cats", "https://i.pinimg.com/originals/2.jpg", "b")
        PinterestStub.addPin("p3", "cats in boxes", "https://i.pinimg.com/originals/3.jpg", "b")
        PinterestStub.addPin("p4", "dogs", "https://i.pinimg.com/originals/4.jpg", "b")
        // p1 is already liked before the run.
        PinterestActionsStub.like("me", "p1")
        val before = LogManager.sharedStats.likes
        val account = run(Account(username = "me", autoLike = true, targetKeywords = listOf("cats"))) { logged("новых пинов") }

        // p1 appears because it was liked beforehand, and the "dogs" pin is skipped. Only p2 and
        // p3 are new likes.
        assertEquals(listOf("p1", "p2", "p3"), PinterestActionsStub.likedPins("me"))
        // Only the 2 new likes count, not the already-liked p1.
        assertEquals(2, LogManager.sharedStats.likes - before)
        // Stats reach the database through the callback on the automator's side, so the test polls
        // instead of reading once.
        waitUntil { storedDay(account.id)?.likes == 2 }
    }

    @Test
    fun likesStopAtTheDailyLimitCountingWhatTheDayAlreadyHas() {
        for (i in 1..3) PinterestStub.addPin("p$i", "cats $i", "https://i.pinimg.com/originals/$i.jpg", "b")
        val account = TestSupport.activeAccount(Account(username = "me"))
        // The day already holds 1 like and 4 posts. With a limit of 2, only one more like may
        // happen.
        query { db.statsDao().saveDailyStats(AccountDailyStats(account.id, today, likes = 1, posts = 4)) }
        run(account.copy(autoLike = true, targetKeywords = listOf("cats"), maxLikesPerDay = 2)) { logged("дневной лимит 2") }

        assertEquals(1, PinterestActionsStub.likedPins("me").size)
        // The saved row ends at likes 2 and keeps posts 4, so saving adds to the existing day
        // instead of replacing it.
        waitUntil { storedDay(account.id) == AccountDailyStats(account.id, today, likes = 2, posts = 4) }
    }

    @Test
    fun followRunFollowsNewFollowersOfCompetitorsUpToTheLimit() {
        // Registers users with ids 10 to 14.
        for ((i, name) in listOf("rival", "a", "b", "c", "d").withIndex()) PinterestStub.addUser(name, 10L + i)
        // The rival's followers are me, c, a, b and d in that order. me follows rival, and also c
        // from the next line.
        for (name in listOf("me", "c", "a", "b", "d")) PinterestActionsStub.follow(name, "rival")
        PinterestActionsStub.follow("me", "c")
        run(Account(username = "me", autoFollow = true, competitorUsers = listOf("rival"), maxFollowsPerDay = 2)) {
            logged("дневной лимит 2")
        }
        // Tracing the run: me is skipped and c is already followed. Following a and b reaches the
        // limit of 2, so d is not followed.
        assertEquals(listOf("rival", "c", "a", "b"), PinterestActionsStub.following("me"))
    }

    @Test
    fun unfollowBatchDropsOnlyNonMutualUpToTheBatchSize() {
        for ((i, name) in listOf("a", "b", "c", "d").withIndex()) {
            PinterestStub.addUser(name, 20L + i)
            PinterestActionsStub.follow("me", name)
        }
        PinterestActionsStub.follow("a", "me")
        // Unfollow delays come from the session settings, not the account, so they are zeroed
        // there.
        SessionManager(app).saveUnfollowDelays(0, 0)
        run(Account(username = "me", autoUnfollow = true, unfollowPerBatch = 2, unfollowNonMutualOnly = true)) {
            PinterestActionsStub.following("me").size == 2
        }
        // a follows back and is kept. Of the non-mutual b, c and d, the batch of 2 drops b and c,
        // which leaves d.
        assertEquals(listOf("a", "d"), PinterestActionsStub.following("me"))
    }

    @Test
    fun postUploadsTheFirstUnusedImageWithSpunTextsAndMarksItUsed() {
        PinterestActionsStub.addBoard("me", "b1", "Собаки")
        // The target "кошки" differs in case from the board name "Кошки", so b2 is chosen by a
        // case-insensitive name match.
        PinterestActionsStub.addBoard("me", "b2", "Кошки")
        val account = TestSupport.activeAccount(Account(username = "me"))
        // i1 is already used, which makes i2 the first unused image.
        val source = collection(account, "cats", "i1.jpg" to true, "i2.jpg" to false, "i3.jpg" to false)
        run(account.copy(autoPost = true, imageSources = listOf(source), targetBoards = listOf("кошки"), maxPostsPerDay = 1,
            postTitleTemplate = "{Милый|Пушистый} кот", postDescriptionTemplate = "{Кот|Котик} {дня|недели}",
            postHashtags = listOf("cat", "#pets", "cute"), postHashtagCount = 2,
            postDestinationUrlTemplate = "https://example.com/{a|b}")) { logged("Постинг: дневной лимит 1") }

        val pin = PinterestActionsStub.createdPins().single()
        assertEquals("b2" to "Кошки", pin.boardId() to pin.boardName())
        assertTrue(pin.title(), pin.title() in setOf("Милый кот", "Пушистый кот"))
        // The description is the spun text, a blank line, then two hashtags. "#pets" keeps its
        // single # and the others gain one.
        assertTrue(pin.description(), Regex("(Кот|Котик) (дня|недели)\n\n#(cat|pets|cute) #(cat|pets|cute)").matches(pin.description()))
        // The two hashtags picked are distinct.
        assertEquals(2, Regex("#(\\w+)").findAll(pin.description()).map { it.value }.toSet().size)
        assertTrue(pin.link() in setOf("https://example.com/a", "https://example.com/b"))
        assertArrayEquals("bytes of i2.jpg".toByteArray(), pin.media())
        val images = query { db.imageCollectionDao().getImagesByCollection(source.collectionId) }
        // i2 is now marked used and i3 is left untouched.
        assertEquals(listOf(true, true, false), images.map { it.used })
        // Board stats are keyed by the board's name, not its id.
        waitUntil { query { db.statsDao().getBoardStatsForDate(account.id, today) } == listOf(PostBoardStats(account.id, today, "Кошки", 1)) }
    }

    @Test
    fun postFromAUrlCollectionFetchesTheRowsFileAndSkipsARowWhoseFetchFails() {
        PinterestActionsStub.addBoard("me", "b1", "Кошки")
        // Only row 2's URL serves bytes, so fetching row 1 fails.
        PinterestStub.addImage("/originals/u/2.jpg", "fetched".toByteArray())
        val account = TestSupport.activeAccount(Account(username = "me"))
        val id = query {
            db.imageCollectionDao().insertCollection(ImageCollection(accountId = account.id, name = "page")).also { id ->
                for (n in 1..2) db.imageCollectionDao().insertImage(CollectedImage(collectionId = id,
                    sourceUrl = "https://i.pinimg.com/originals/u/$n.jpg", fileName = "url_$n.jpg"))
            }
        }
        // Here the target board is given by its id, b1, instead of by name.
        run(account.copy(autoPost = true, imageSources = listOf(ImageSource(id, "page")), targetBoards = listOf("b1"), maxPostsPerDay = 1)) {
            logged("Постинг: дневной лимит 1")
        }
        assertArrayEquals("fetched".toByteArray(), PinterestActionsStub.createdPins().single().media())
        // Row 1 is skipped and stays unused. Row 2's fetched file is posted and marked used.
        assertEquals(listOf(false, true), query { db.imageCollectionDao().getImagesByCollection(id) }.map { it.used })
        // The failed fetch leaves no file behind.
        assertFalse(File(app.filesDir, "collections/page/url_1.jpg").exists())
    }

    @Test
    fun streamPostsAVideoOfItsOwnSourceToItsBoardAndDeletesIt() {
        // The stream posts to board b9 from its own source. The account itself has no sources or
        // boards, only autoPost switched on.
        PinterestActionsStub.addBoard("me", "b9", "Видео")
        val account = TestSupport.activeAccount(Account(username = "me"))
        val source = collection(account, "clips", "v1.mp4" to false)
        query {
            db.automationStreamDao().insertStream(AutomationStream(accountId = account.id, name = "Клипы", targetBoards = listOf("b9"),
                postTitleTemplate = "Клип", imageSources = listOf(source), deleteUsedImages = true, postDelayMinMin = 0, postDelayMaxMin = 0))
        }
        // Waits until the stream logs that it has no unused items left, which follows posting its
        // only video.
        run(account.copy(autoPost = true)) { logged("Клипы: нет неиспользованных") }

        val pin = PinterestActionsStub.createdPins().single()
        // The description is empty because the stream sets no description template.
        assertEquals(listOf("Видео", "Клип", ""), listOf(pin.boardName(), pin.title(), pin.description()))
        assertArrayEquals("bytes of v1.mp4".toByteArray(), pin.media())
        // deleteUsedImages removes both the posted file and its row.
        assertFalse(File(app.filesDir, "collections/clips/v1.mp4").exists())
        assertEquals(emptyList<CollectedImage>(), query { db.imageCollectionDao().getImagesByCollection(source.collectionId) })
    }

    @Test
    fun globalPostsLimitHoldsAcrossTheAccountsPostingAndItsStreams() {
        PinterestActionsStub.addBoard("me", "b1", "Всё")
        val account = TestSupport.activeAccount(Account(username = "me"))
        // The account and the stream share one source of 3 images, so only the global limit stops
        // a third post.
        val source = collection(account, "all", "x.jpg" to false, "y.jpg" to false, "z.jpg" to false)
        query {
            db.automationStreamDao().insertStream(AutomationStream(accountId = account.id, name = "Второй", targetBoards = listOf("Всё"),
                imageSources = listOf(source), postDelayMinMin = 0, postDelayMaxMin = 0))
        }
        run(account.copy(autoPost = true, globalPostsLimit = 2, imageSources = listOf(source), targetBoards = listOf("Всё"))) {
            // Waits until two log lines report the shared limit of 2.
            logs.count { "общий лимит постов 2" in it } == 2
        }
        assertEquals(2, PinterestActionsStub.createdPins().size)
    }

    @Test
    fun loopsWaitOutsideTheScheduleAndErrorsAreCounted() {
        PinterestStub.addPin("p1", "cats", "https://i.pinimg.com/originals/1.jpg", "b")
        // Converts Calendar's Sunday-first numbering to Monday = 1 through Sunday = 7.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK).let { if (it == Calendar.SUNDAY) 7 else it - 1 }
        // The schedule allows every day but today, so the like loop must wait.
        run(Account(username = "me", autoLike = true, targetKeywords = listOf("cats"),
            scheduleEnabled = true, scheduleDays = (1..7).filter { it != today })) { logged("вне расписания") }
        assertEquals(emptyList<String>(), PinterestActionsStub.likedPins("me"))
        // Stopped before the second run, which replaces the `automator` field.
        automator?.stop()

        val errors = LogManager.sharedStats.errors
        val account = TestSupport.activeAccount(Account(username = "me"))
        val source = collection(account, "e", "e.jpg" to false)
        // No board is named "нет такой", so the post fails with an error.
        run(account.copy(autoPost = true, targetBoards = listOf("нет такой"), imageSources = listOf(source))) {
            logged("доска «нет такой» не найдена")
        }
        // The failure adds exactly one error to the shared counter.
        assertEquals(1, LogManager.sharedStats.errors - errors)
        waitUntil { storedDay(account.id)?.errors == 1 }
    }

    @Test
    fun rejectedSessionIsRefreshedFromTheWebViewsCookiesAndTheCallRepeated() {
        PinterestStub.addPin("p1", "cats", "https://i.pinimg.com/originals/1.jpg", "b")
        // A new valid session is created for "me". It is placed only in the WebView's cookie
        // store, not in the account.
        val fresh = PinterestStub.addUser("me", 1)
        CookieManager.getInstance().apply {
            for (c in listOf("csrftoken=${PinterestStub.csrfToken()}", "_pinterest_sess=$fresh", "_auth=1")) setCookie("https://ru.pinterest.com", c)
        }
        // The account starts with a session value the stub does not accept.
        cookies = "csrftoken=${PinterestStub.csrfToken()}; _pinterest_sess=expired"
        val account = run(Account(username = "me", autoLike = true, targetKeywords = listOf("cats"))) {
            // Each poll advances the main looper by 31 seconds, so work posted to it with a delay
            // gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
            PinterestActionsStub.likedPins("me") == listOf("p1")
        }
        // The account row now holds the fresh session, so it was refreshed from the WebView's
        // cookies and saved.
        waitUntil { query { db.accountDao().getAccountById(account.id)!! }.cookies!!.contains("_pinterest_sess=$fresh") }
        assertTrue(logged("Сессия отклонена"))
    }

    @Test
    fun scheduleWindowAndNestedSpintax() {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val all = (1..7).toList()
        // With the schedule off, any time passes, even with no days listed.
        assertTrue(ScheduleChecker.isWithinSchedule(false, 0, 0, emptyList()))
        assertTrue(ScheduleChecker.isWithinSchedule(true, hour, hour + 1, all))
        assertFalse(ScheduleChecker.isWithinSchedule(true, (hour + 1) % 24, (hour + 2) % 24, all))
        // A window from 23 to 1 wraps past midnight, so it holds only at hour 23 or hour 0.
        assertEquals(hour == 23 || hour == 0, ScheduleChecker.isWithinSchedule(true, 23, 1, all))
        // With no days listed, the schedule never holds, even inside the hour window.
        assertFalse(ScheduleChecker.isWithinSchedule(true, hour, hour + 1, emptyList()))

        // 60 spins are expected to produce all three outcomes. The inner {b|c} is resolved after
        // the outer group picks it.
        val spun = (1..60).map { SpintaxParser.spin("{a|{b|c}} x") }.toSet()
        assertEquals(setOf("a x", "b x", "c x"), spun)
    }
}
