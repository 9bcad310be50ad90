/*
 * One Robolectric test takes CollectionListActivity through creating, opening and deleting
 * collections. It seeds a collection under another account that must never appear, creates four
 * collections through the add dialog, and reads each row's name, source and count. It then opens
 * one collection and deletes another. The local rows helper lays the list out before reading
 * children, and child finds a row by its name prefix, so each lookup sees the current list.
 * Creation and deletion finish in the background, hence waitUntil before each row-count check.
 */
package com.ixsalor.ui

import android.app.AlertDialog
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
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
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CollectionListActivityTest {

    @Test
    fun createsOpensAndDeletesTheActiveAccountsCollections() {
        // This account's collection must stay hidden, which the later count of 4 rows confirms.
        val other = query { db.accountDao().insertAccount(Account(username = "other")) }
        query { db.imageCollectionDao().insertCollection(ImageCollection(accountId = other, name = "Not mine")) }
        val account = TestSupport.activeAccount()
        val activity = Robolectric.buildActivity(CollectionListActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.collectionsRecyclerView)
        fun rows(): List<String> {
            // Laying the list out at 1080 by 1920 makes the RecyclerView bind its children so
            // getChildAt works.
            list.measure(0, 0); list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { i ->
                listOf(R.id.collectionName, R.id.collectionKeyword, R.id.collectionCount)
                    .joinToString(" | ") { list.getChildAt(i).findViewById<TextView>(it).text }
            }
        }
        // Fills every field of the add dialog, with the count defaulting to 100, and presses the
        // positive button.
        fun create(name: String, keyword: String = "", url: String = "", count: String = "100", video: Boolean = false) {
            activity.findViewById<android.view.View>(R.id.fabAdd).performClick()
            waitUntil { true } // the dialog's show listener sets the button's click
            val d = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            d.findViewById<EditText>(R.id.collectionNameInput).setText(name)
            d.findViewById<EditText>(R.id.collectionKeywordInput).setText(keyword)
            d.findViewById<EditText>(R.id.collectionUrlInput).setText(url)
            d.findViewById<EditText>(R.id.collectionCountInput).setText(count)
            d.findViewById<CheckBox>(R.id.collectionVideoCheck).isChecked = video
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        fun child(name: String) = list.getChildAt(rows().indexOfFirst { it.startsWith("$name |") })

        // A blank name gives a toast and the dialog stays open, so the next create call still
        // finds a usable dialog.
        create("  ")
        assertEquals("Введите название", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        create("Cats", keyword = "cat", count = "5")
        waitUntil { rows().size == 1 }
        create("Dance", keyword = "dance", video = true)
        create("Page", url = "https://example.com/p.html")
        create("Mine")
        waitUntil { rows().size == 4 }
        // A video collection's keyword line carries a film mark, a URL collection shows its page,
        // and one with neither is marked as from the gallery. The count reads saved / max, so Cats
        // created with 5 shows 0 / 5.
        assertEquals(setOf("Mine | Из галереи | 0 / 100", "Page | URL: https://example.com/p.html | 0 / 100",
            "Dance | 🎬 Ключевое слово: dance | 0 / 100", "Cats | Ключевое слово: cat | 0 / 5"), rows().toSet())
        val cats = query { db.imageCollectionDao().getCollections(account.id) }.single { it.name == "Cats" }
        assertEquals(CollectionType.PHOTO.value to account.id, cats.type to cats.accountId)

        child("Cats").performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(CollectionDetailActivity::class.java.name, opened.component!!.className)
        // The detail screen receives the collection id and account id as longs, and name, keyword
        // and an empty source page URL as strings.
        assertEquals(listOf(cats.id, account.id), listOf(opened.getLongExtra("collection_id", 0), opened.getLongExtra("collection_account_id", 0)))
        assertEquals(listOf("Cats", "cat", ""), listOf("collection_name", "collection_keyword", "collection_source_page_url").map { opened.getStringExtra(it) })

        // A file and an image row are seeded so the delete can be seen to remove both the folder
        // and the rows.
        val dir = File(app.filesDir, "collections/Cats").apply { mkdirs(); resolve("a.jpg").writeText("a") }
        query { db.imageCollectionDao().insertImage(CollectedImage(collectionId = cats.id, sourceUrl = "x", fileName = "a.jpg")) }
        child("Cats").findViewById<android.view.View>(R.id.deleteCollectionButton).performClick()
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { rows().size == 3 }
        assertFalse(dir.exists())
        assertEquals(0, query { db.imageCollectionDao().getImageCount(cats.id) })
    }
}
