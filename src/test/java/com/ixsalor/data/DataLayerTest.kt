/*
 * Checks the Room layer: the Converters round-trip each list column through its stored string, the
 * account DAO's insert, lookups and active switch, and the stream DAO's enabled filter and slot
 * order. Each DAO test runs its calls inside `query`.
 */
package com.ixsalor.data

import com.ixsalor.TestSupport.db
import com.ixsalor.TestSupport.query
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {

    @Test
    fun convertersRoundTripEveryListColumn() {
        val c = Converters()
        // A name holding quotes and a comma checks that the stored form escapes them.
        val sources = listOf(ImageSource(3, "Коты"), ImageSource(9, "a \"quoted\", name"))
        assertEquals(sources, c.toImageSourceList(c.fromImageSourceList(sources)))
        // Covers an element holding a comma, an empty element and a non-ASCII letter.
        assertEquals(listOf("a,b", "", "ё"), c.toStringList(c.fromStringList(listOf("a,b", "", "ё"))))
        assertEquals(listOf(1, 7), c.toIntList(c.fromIntList(listOf(1, 7))))
        // The stored form "[]" reads back as an empty list.
        assertEquals(emptyList<String>(), c.toStringList("[]"))
    }

    @Test
    fun keptAccountDaoInsertsWithNewIdsAndSwitchesTheActiveAccount() = query {
        val dao = db.accountDao()
        val first = dao.insertAccount(Account(username = "Anna", pinterestUserId = 42, imageSources = listOf(ImageSource(1, "x"))))
        val second = dao.insertAccount(Account(username = "bob", isActive = true))
        assertNotEquals(0L, first)
        assertNotEquals(first, second)
        assertEquals(listOf(ImageSource(1, "x")), dao.getAccountById(first)!!.imageSources)

        // After all accounts are deactivated, only the one set active is returned.
        dao.deactivateAll()
        dao.setActiveAccount(first)
        assertEquals(first, dao.getActiveAccount()!!.id)
        // The ignore-case lookup finds "Anna" from "ANNA", while the exact lookup with "anna"
        // finds nothing.
        assertEquals(first, dao.getAccountByUsernameIgnoreCase("ANNA")!!.id)
        assertNull(dao.getAccountByUsername("anna"))
        assertEquals(first, dao.getAccountByPinterestUserId(42)!!.id)
        assertEquals(2, dao.getAccountCount())
    }

    @Test
    fun keptStreamDaoServesEnabledStreamsInSlotOrder() = query {
        val dao = db.automationStreamDao()
        dao.insertStream(AutomationStream(accountId = 5, slotIndex = 2, name = "b", postHashtags = listOf("#x")))
        dao.insertStream(AutomationStream(accountId = 5, slotIndex = 1, name = "a"))
        dao.insertStream(AutomationStream(accountId = 5, slotIndex = 0, name = "off", enabled = false))
        // The disabled stream is left out and the others come in slotIndex order, even though they
        // were inserted in reverse.
        assertEquals(listOf("a", "b"), dao.getEnabledStreams(5).map { it.name })
        assertEquals(listOf("#x"), dao.getStreamBySlot(5, 2)!!.postHashtags)
        dao.deleteAllForAccount(5)
        assertTrue(dao.getStreams(5).isEmpty())
    }
}
