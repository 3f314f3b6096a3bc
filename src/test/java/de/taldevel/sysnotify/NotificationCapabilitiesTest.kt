/*
 * Checks that NotificationCapabilities maps each of its eight queries to its own bit of the mask,
 * and that the two constructors agree on it. It also checks which bits make a handler count as
 * supported, and that NoopNotificationHandler answers every query and operation with nothing or
 * INVALID.
 */
package de.taldevel.sysnotify

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class NotificationCapabilitiesTest {
    /**
     * Lists the eight queries in bit order, so index i of the result is the answer for bit i of
     * the mask.
     */
    private fun NotificationCapabilities.answers() = listOf(
        isTitleSupported, isDescriptionSupported, isIconSupported, isActionSupported,
        isPopSupported, isSoundSupported, isCustomSoundSupported, isGroupingSupported,
    )

    @Test
    fun eachQueryAndConstructorFlagOwnsOneBit() {
        // For bit 3, for example, mask 8u must answer true only for isActionSupported, and the
        // Boolean constructor given only the fourth flag must build mask 8u.
        for (bit in 0 until 8) {
            val flags = List(8) { it == bit }
            assertEquals(flags, NotificationCapabilities(1u shl bit).answers())
            val built = NotificationCapabilities(flags[0], flags[1], flags[2], flags[3], flags[4], flags[5], flags[6], flags[7])
            assertEquals(1u shl bit, built.mask)
        }
        assertEquals(List(8) { true }, NotificationCapabilities(NotificationCapabilities.ALL).answers())
        // A handler built from only a name reports every capability.
        assertEquals(NotificationCapabilities.ALL, NotificationHandler("android").capabilities.mask)
    }

    @Test
    fun isSupportedNeedsTitleDescriptionIconOrSound() {
        // Only the title, description, icon and sound bits make isSupported true on their own; a
        // zero mask is unsupported.
        assertEquals(listOf(0, 1, 2, 5), (0 until 8).filter { NotificationCapabilities(1u shl it).isSupported })
        assertFalse(NotificationCapabilities(0u).isSupported)
    }

    @Test
    fun noopHandlerSupportsNothingAndDoesNothing() = runBlocking {
        val noop: NotificationHandler = NoopNotificationHandler
        assertEquals(List(8) { false }, noop.capabilities.answers())
        assertFalse(noop.capabilities.isSupported)
        assertEquals(NotificationHandle.INVALID, noop.push(Notification("T")))
        assertEquals(NotificationHandle.INVALID, noop.update(NotificationHandle.INVALID, Notification("T")))
        assertEquals(NotificationHandle.INVALID, noop.update("tag", Notification("T")))
        assertEquals(NotificationHandle.INVALID, noop.getHandle("tag"))
        noop.pop(NotificationHandle.INVALID)
        noop.pop("tag")
        noop.clearAll()
        noop.unregister()
    }
}
