/*
 * Runs the image and video parsers against the local stub server, which stands in for the
 * Pinterest pages, images and search API. `seed` registers pins and, if asked, their image bytes.
 * `collection` stores an ImageCollection row and reads it back. `parse` runs
 * `ImageParser.parseImages` and keeps every progress report in order. `rows` reads the images the
 * parser saved. Each test starts from an emptied stub, and the checks cover bookmark paging, the
 * maxCount cut-off, strict keyword matching, mapping sized URLs to originals, reusing files on
 * disk, and choosing a video variant.
 */
package com.ixsalor.automator

import com.ixsalor.TestSupport.app
import com.ixsalor.TestSupport.db
import com.ixsalor.TestSupport.query
import com.ixsalor.automator.ImageParser.Companion.normalizeImageUrl
import com.ixsalor.data.ImageCollection
import com.ixsalor.utils.SessionManager
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.PinterestStub
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class ParsersTest {

    /**
     * Runs before each test so no test sees pins or images that another test registered.
     */
    @Before
    fun stubs() {
        StubServer.start()
        PinterestStub.reset()
    }

    /** n image pins "<word> pin i" with bytes on i.pinimg.com; returns their original URLs. */
    private fun seed(word: String, n: Int, bytes: Boolean = true) = (0 until n).map { i ->
        val path = "/originals/$word/$i.jpg"
        // The pin id is the word with the index appended, such as "cat0", and its text holds the
        // word, which is what keyword search and strict relevance match on.
        PinterestStub.addPin("$word$i", "$word pin $i", "https://i.pinimg.com$path", "b")
        // With bytes = false the pin is still found by search, but its image URL serves nothing,
        // so any file the parser reports must already be on disk.
        if (bytes) PinterestStub.addImage(path, "$word $i".toByteArray())
        "https://i.pinimg.com$path"
    }

    private fun collection(keyword: String, max: Int) = query {
        val dao = db.imageCollectionDao()
        // The insert returns the new row id, which is read straight back so the test works with
        // the stored row. The !! fails the test at once if that read returns null.
        dao.getCollectionById(dao.insertCollection(ImageCollection(accountId = 1, name = keyword, keyword = keyword, maxCount = max)), 1)!!
    }

    private fun parse(c: ImageCollection, strict: Boolean = false): List<ImageParser.ParseProgress> {
        val progress = mutableListOf<ImageParser.ParseProgress>()
        // The callback appends each report as it comes, so the list's last element is the parser's
        // final report.
        query { ImageParser(app, db.imageCollectionDao()).parseImages(c, { progress += it }, strict) }
        return progress
    }

    private fun rows(c: ImageCollection) = query { db.imageCollectionDao().getImagesByCollection(c.id) }

    @Test
    fun searchPagesOnUntilThePinsRunOutAndStopsAtMaxCount() {
        val cats = seed("cat", 60) // the app asks for 50 a page, so the last 10 need the bookmark
        seed("dog", 3)
        val c = collection("cat", 100)
        // Being done and exhausted with no error means the search ran out of cat pins before the
        // maxCount of 100 was reached.
        val last = parse(c).last()
        assertTrue(last.done && last.exhausted && last.error == null)
        assertEquals(60, last.downloaded)
        // Only the 60 cat URLs are saved, so the three dog pins never matched the "cat" search.
        assertEquals(cats.toSet(), rows(c).map { it.sourceUrl }.toSet())
        val dir = File(app.filesDir, "collections/cat")
        assertEquals(rows(c).map { it.fileName }.toSet(), dir.list()!!.toSet())
        // The 60th file holds "cat 59", the bytes `seed` registered for it, so a pin from the
        // second page was downloaded and not just listed.
        assertEquals("cat 59", File(dir, rows(c).single { it.sourceUrl == cats[59] }.fileName).readText())

        val dogs = collection("dog", 2)
        val end = parse(dogs).last()
        assertEquals(2, end.downloaded)
        // The cut-off at maxCount 2 falls before the third dog pin, so exhausted stays false even
        // though every result was seen.
        assertFalse(end.exhausted)
        assertEquals(2, rows(dogs).size)

        // Strict relevance keeps the search results whose pin text holds the keyword.
        seed("fox", 3)
        val strict = collection("fox", 10)
        // Each fox pin's text, "fox pin i", contains "fox", so strict mode keeps all 3.
        assertEquals(3, parse(strict, strict = true).last().downloaded)
    }

    @Test
    fun htmlSearchPageGivesThePinsAndTheNextBookmark() {
        val cats = seed("cat", 30)
        val parser = ImageParser(app, db.imageCollectionDao())
        // A null bookmark asks for the first page. The expected split is 25 of the 30 cats, with
        // the other 5 on the next page.
        val first = parser.searchPinterestPaginated("cat", 100, null)
        // Normalised and de-duplicated, the first page's URLs are the first 25 seeded originals in
        // seed order.
        assertEquals(cats.take(25), first.urls.map { normalizeImageUrl(it) }.distinct())
        assertNotNull(first.nextBookmark)
        assertFalse(first.exhausted)
        // Passing the first page's bookmark gives the remaining 5. With nothing left, the bookmark
        // is null and exhausted is true.
        val second = parser.searchPinterestPaginated("cat", 100, first.nextBookmark)
        assertEquals(cats.drop(25), second.urls.map { normalizeImageUrl(it) }.distinct())
        assertNull(second.nextBookmark)
        assertTrue(second.exhausted)

        // An <img> of a sized rendition points at the original under the same directories.
        PinterestStub.reset()
        PinterestStub.addPin("t", "owl", "https://i.pinimg.com/140x140_RS/ab/cd/ef/owl.jpg", "b")
        // The 140x140_RS segment is swapped for originals and the ab/cd/ef directories are kept.
        assertTrue("https://i.pinimg.com/originals/ab/cd/ef/owl.jpg" in parser.searchPinterestPaginated("owl", 100, null).urls)
    }

    @Test
    fun sizedUrlsCountAsTheirOriginalAndFilesOnDiskAreReused() {
        assertEquals("https://i.pinimg.com/originals/ab/c.jpg", normalizeImageUrl("https://i.pinimg.com/236x/ab/c.jpg"))
        // A 237x prefix is left unchanged while 236x is rewritten, so the rewrite applies only to
        // the size segments the parser knows.
        assertEquals("https://i.pinimg.com/237x/ab/c.jpg", normalizeImageUrl("https://i.pinimg.com/237x/ab/c.jpg"))
        // Registers a 236x pin and an originals pin for the same b/0.jpg path, plus two bird pins
        // with no bytes. It is called again after the reset so both runs see the same search
        // results.
        fun pins() {
            PinterestStub.addPin("s", "bird small", "https://i.pinimg.com/236x/b/0.jpg", "b")
            PinterestStub.addPin("l", "bird large", "https://i.pinimg.com/originals/b/0.jpg", "b")
            seed("bird", 2, bytes = false)
        }
        pins()
        // Bytes exist only under originals paths, so the 236x pin can be fetched only by way of
        // its original URL.
        PinterestStub.addImage("/originals/bird/0.jpg", byteArrayOf(1))
        PinterestStub.addImage("/originals/bird/1.jpg", byteArrayOf(2))
        PinterestStub.addImage("/originals/b/0.jpg", byteArrayOf(3))
        val c = collection("bird", 10)
        parse(c)
        val first = rows(c).associate { it.sourceUrl to it.fileName }
        // There are three rows, not four: the 236x and originals pins both count as b/0.jpg.
        assertEquals(setOf("https://i.pinimg.com/originals/b/0.jpg") + (0..1).map { "https://i.pinimg.com/originals/bird/$it.jpg" }, first.keys)

        // Rows gone, files kept, nothing left to download: the next run takes the files on disk.
        query { db.imageCollectionDao().deleteImagesByCollection(c.id) }
        PinterestStub.reset()
        // After the reset the pins come back with no bytes. Any file the second run reports must
        // therefore come from the files the first run left.
        pins()
        // All 3 are counted because the parser took the files it found on disk instead of
        // downloading.
        assertEquals(3, parse(c).last().downloaded)
        // The restored rows keep the same file names, so no file was renamed or duplicated.
        assertEquals(first, rows(c).associate { it.sourceUrl to it.fileName })
    }

    @Test
    fun videoPinsGiveTheirBestNonHlsVariantAndCover() {
        // A saved session must exist before the video search runs. The cookie string holds a
        // session and a csrf token.
        SessionManager(app).saveSession("_pinterest_sess=s; csrftoken=t", "tester")
        PinterestStub.addVideoPin("v", "dance one", "https://i.pinimg.com/originals/d/1.jpg",
            "https://v1.pinimg.com/videos/iht/expMp4/d1.mp4", "b")
        seed("dance", 2)
        // The two seeded dance pins are images, so only the one video pin comes back, with its
        // cover and size from the stub.
        val found = query { VideoParser().parseByKeyword(app, "dance", 10) }
        assertEquals(listOf(VideoParser.ParsedVideo("https://v1.pinimg.com/videos/iht/expMp4/d1.mp4",
            "https://i.pinimg.com/originals/d/1.jpg", 720, 1280)), found)
        // With the search API down, the HTML search page gives the same video.
        val api = "/resource/SearchResource/get/"
        // The search API path now answers 503, which forces the HTML search page path.
        StubServer.register("www.pinterest.com", api) { StubServer.send(it, 503, "text/plain", "down") }
        try {
            assertEquals(found, query { VideoParser().parseByKeyword(app, "dance", 10) })
        } finally {
            // Restoring the stub's handler in finally leaves the server usable even if the
            // assertion above fails.
            StubServer.register("www.pinterest.com", api, PinterestStub::searchResource)
        }

        // The pin offers an HLS variant, a 360x640 variant and a 1080x1920 variant. The 1080x1920
        // mp4 is expected, with images.orig as the cover.
        val pin = JSONObject("""{"videos":{"video_list":{
            "HLS":{"url":"https://v1.pinimg.com/videos/hls/a.m3u8"},
            "V_EXP4":{"url":"https://v1.pinimg.com/e.mp4","width":360,"height":640},
            "V_1080P":{"url":"https://v1.pinimg.com/f.mp4","width":1080,"height":1920}}},
            "images":{"orig":{"url":"https://i.pinimg.com/originals/c.jpg"}}}""")
        assertEquals(VideoParser.ParsedVideo("https://v1.pinimg.com/f.mp4", "https://i.pinimg.com/originals/c.jpg", 1080, 1920),
            VideoParser().extractVideoFromPin(pin))
        // A pin whose only variant is HLS gives null, even though it is marked as a video.
        assertNull(VideoParser().extractVideoFromPin(JSONObject("""{"is_video":true,"videos":{"video_list":{"HLS":{"url":"https://v1.pinimg.com/a.m3u8"}}}}""")))
    }
}
