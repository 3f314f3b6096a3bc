/*
 * Checks that NotificationIcon turns ARGB_8888 bitmaps, drawables and drawable resources into
 * row-major RGBA bytes, four per pixel, and that toBitmap turns them back unchanged. It also
 * checks that two icons are equal when their bytes and size match.
 */
package de.taldevel.sysnotify

import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotificationIconTest {
    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    @Test
    fun bitmapBecomesRgbaBytesAndBack() {
        // Each ARGB pixel becomes R, G, B, A bytes: 0xFF102030 gives 10 20 30 FF, and the fully
        // transparent pixel stays four zeros.
        val pixels = intArrayOf(0xFF102030.toInt(), 0x00000000, 0xFF405060.toInt(), 0xFFA0B0C0.toInt())
        val icon = NotificationIcon.fromBitmap(Bitmap.createBitmap(pixels, 2, 2, Bitmap.Config.ARGB_8888))
        assertArrayEquals(
            bytes(0x10, 0x20, 0x30, 0xFF, 0, 0, 0, 0, 0x40, 0x50, 0x60, 0xFF, 0xA0, 0xB0, 0xC0, 0xFF),
            icon.data
        )
        val back = icon.toBitmap()
        assertEquals(2 to 2, back.width to back.height)
        val read = IntArray(4)
        back.getPixels(read, 0, 2, 0, 0, 2, 2)
        // The round trip gives back the exact pixels, including the transparent one.
        assertArrayEquals(pixels, read)

        val error = assertThrows(IllegalArgumentException::class.java) {
            // Bitmaps in other configurations are rejected.
            NotificationIcon.fromBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565))
        }
        assertEquals("Bitmap must be in ARGB_8888 format", error.message)
    }

    @Test
    fun drawablesAndResourcesBecomeIcons() {
        // A ColorDrawable becomes one pixel, four bytes in RGBA order.
        assertArrayEquals(bytes(0x10, 0x20, 0x30, 0xFF), NotificationIcon.fromDrawable(ColorDrawable(0xFF102030.toInt())).data)
        val icon = RuntimeEnvironment.getApplication().resources.getNotificationIcon(R.drawable.ic_notification)
        assertEquals(24 to 24, icon.width to icon.height)
        // The placeholder is a white disc: opaque white in the middle, transparent in the corner.
        val middle = (12 * 24 + 12) * 4
        assertArrayEquals(bytes(0xFF, 0xFF, 0xFF, 0xFF), icon.data.copyOfRange(middle, middle + 4))
        assertArrayEquals(bytes(0, 0, 0, 0), icon.data.copyOfRange(0, 4))
    }

    @Test
    fun iconsWithEqualBytesAndSizeAreEqual() {
        // Equality and hash code go by byte content and size, so separate arrays with the same
        // bytes are equal, while a different byte or width is not.
        val icon = NotificationIcon(bytes(1, 2, 3, 4), 1, 1)
        assertEquals(icon, NotificationIcon(bytes(1, 2, 3, 4), 1, 1))
        assertEquals(icon.hashCode(), NotificationIcon(bytes(1, 2, 3, 4), 1, 1).hashCode())
        assertNotEquals(icon, NotificationIcon(bytes(1, 2, 3, 5), 1, 1))
        assertNotEquals(icon, NotificationIcon(bytes(1, 2, 3, 4), 4, 1))
    }
}
