/*
 * Drives the post-settings and stream-list screens under Robolectric, then reads the database rows
 * back to check what the screens saved. The first test seeds a user and two boards in the
 * Pinterest stubs and makes an account active through TestSupport. It then goes through the form
 * from loading to saving. The second test adds, switches off and deletes streams in the list, then
 * opens the remaining stream in PostSettingsActivity with the intent the list started. The screens
 * load asynchronously, so each step that needs loaded data waits with waitUntil before acting or
 * asserting.
 */
package com.ixsalor.ui

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.MultiAutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.ixsalor.R
import com.ixsalor.TestSupport
import com.ixsalor.TestSupport.db
import com.ixsalor.TestSupport.query
import com.ixsalor.TestSupport.waitUntil
import com.ixsalor.data.Account
import com.ixsalor.data.ImageCollection
import com.ixsalor.data.ImageSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.PinterestActionsStub
import stubs.PinterestStub
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class PostSettingsScreensTest {

    /**
     * Helpers on an Activity, by view id: type replaces an EditText's text, text reads a
     * TextView's text as a String, and click fires the view's click handling.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun postSettingsEditTheActiveAccountsPostingWithItsBoardsAndCollections() {
        // The stub server must be running before the screen asks for boards; both Pinterest stubs
        // are reset before this test's user and boards are seeded.
        StubServer.start()
        PinterestStub.reset()
        PinterestActionsStub.reset()
        // The cookie pairs the stub's CSRF token with the session value addUser returns for "me",
        // the user the two boards are added to.
        val cookies = "csrftoken=${PinterestStub.csrfToken()}; _pinterest_sess=${PinterestStub.addUser("me", 1)}"
        PinterestActionsStub.addBoard("me", "b1", "Кошки")
        PinterestActionsStub.addBoard("me", "b2", "Собаки")
        // Image source 99 has no collection row; after the "cats" collection is added, removing
        // the first source row must leave only "cats" to be saved.
        val account = TestSupport.activeAccount(Account(username = "me", cookies = cookies, postTitleTemplate = "old",
            imageSources = listOf(ImageSource(99, "gone"))))
        val cats = query { db.imageCollectionDao().insertCollection(ImageCollection(accountId = account.id, name = "cats")) }

        val activity = Robolectric.buildActivity(PostSettingsActivity::class.java).setup().get()
        // Seeing the stored template "old" in the form confirms the account has loaded before
        // anything is edited.
        waitUntil { activity.text(R.id.titleTemplateInput) == "old" }
        activity.click(R.id.loadBoardsButton)
        // Two suggestions match the two boards seeded for "me".
        waitUntil { activity.findViewById<MultiAutoCompleteTextView>(R.id.targetBoardsInput).adapter?.count == 2 }
        activity.click(R.id.addCollectionButton)
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Item 0 of the picker is "cats", the only collection this account has.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val sources = activity.findViewById<LinearLayout>(R.id.imageSourcesContainer)
        // Child 0 is the "gone" source from the account; once it is removed, the added "cats" row
        // moves up to index 0.
        sources.getChildAt(0).findViewById<View>(R.id.removeImageButton).performClick()
        assertEquals("cats", (sources.getChildAt(0) as ViewGroup).findViewById<TextView>(R.id.imageSourceText).text)

        activity.type(R.id.titleTemplateInput, "{A|B}")
        // Entries are split on commas and the trailing blank is dropped, with a leading # kept as
        // typed, so "cat, #pets," is saved as [cat, #pets].
        activity.type(R.id.hashtagsInput, "cat, #pets,")
        activity.type(R.id.hashtagCountInput, "1")
        // Board names keep the order typed, and the empty entry after the last comma is dropped.
        activity.type(R.id.targetBoardsInput, "Кошки, Собаки, ")
        activity.type(R.id.globalLimitInput, "9")
        activity.findViewById<CheckBox>(R.id.deleteUsedCheckbox).isChecked = true
        activity.click(R.id.saveButton)
        waitUntil { activity.isFinishing }

        val saved = query { db.accountDao().getAccountById(account.id)!! }
        // cats here is the row id that insertCollection returned, so the saved source must point
        // at that collection.
        assertEquals(listOf("{A|B}", listOf("cat", "#pets"), 1, listOf("Кошки", "Собаки"), listOf(ImageSource(cats, "cats")), true, 9),
            listOf(saved.postTitleTemplate, saved.postHashtags, saved.postHashtagCount, saved.targetBoards, saved.imageSources,
                saved.deleteUsedImages, saved.globalPostsLimit))
    }

    @Test
    fun streamListAddsSwitchesDeletesAndOpensAStreamInPostSettings() {
        // The account's own daily limit of 30 lets the end of the test show that the stream's
        // limit is stored apart from it.
        val account = TestSupport.activeAccount(Account(username = "me", maxPostsPerDay = 30))
        val list = Robolectric.buildActivity(StreamListActivity::class.java).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.streamsRecyclerView)
        // rows() measures and lays out the list at 1080×1920 before counting, so newly added items
        // are bound into child views first.
        fun rows(): Int {
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 1080, 1920)
            return recycler.childCount
        }
        list.click(R.id.fabAdd)
        waitUntil { rows() == 1 }
        list.click(R.id.fabAdd)
        waitUntil { rows() == 2 }
        assertEquals("Поток 2", recycler.getChildAt(1).findViewById<TextView>(R.id.streamName).text)
        // Turning off the second stream's switch must reach the database: the enabled flags, in
        // getStreams order, become [true, false].
        recycler.getChildAt(1).findViewById<SwitchCompat>(R.id.streamEnabledSwitch).performClick()
        val dao = db.automationStreamDao()
        waitUntil { query { dao.getStreams(account.id) }.map { it.enabled } == listOf(true, false) }
        // A long press asks for confirmation; its positive button deletes stream 2, which leaves
        // only "Поток 1".
        recycler.getChildAt(1).performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { rows() == 1 }
        assertEquals(listOf("Поток 1"), query { dao.getStreams(account.id) }.map { it.name })

        recycler.getChildAt(0).performClick()
        // Building the settings screen from the intent the list's click started opens it for
        // stream 1 rather than for the account.
        val settings = Robolectric.buildActivity(PostSettingsActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        // The form shows 50 for the stream's post limit, not the account's 30, and the toolbar
        // takes the stream's name.
        waitUntil { settings.text(R.id.maxPostsInput) == "50" && settings.findViewById<MaterialToolbar>(R.id.toolbar).title == "Поток 1" }
        settings.type(R.id.maxPostsInput, "7")
        settings.click(R.id.saveButton)
        waitUntil { settings.isFinishing }
        // Saving 7 changes only the stream; the account's own limit stays at 30.
        assertEquals(listOf(7, 30), listOf(query { dao.getStreams(account.id) }[0].maxPostsPerDay,
            query { db.accountDao().getAccountById(account.id)!! }.maxPostsPerDay))
    }
}
