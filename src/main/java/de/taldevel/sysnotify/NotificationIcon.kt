/*
 * NotificationIcon holds its pixels as a flat byte array, four bytes per pixel in row-major order
 * with red, green, blue and alpha in that order, plus the width and height. fromBitmap and
 * toBitmap convert between that layout and ARGB_8888 bitmaps. The drawable and resource helpers
 * all go through fromBitmap.
 */
package de.taldevel.sysnotify

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable

data class NotificationIcon(
    val data: ByteArray,
    val width: Int,
    val height: Int,
) {
    companion object;

    /**
     * Compares the array by content, because a data class's generated equals would compare
     * ByteArray references; hashCode matches this by using contentHashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as NotificationIcon

        if (!data.contentEquals(other.data)) return false
        if (width != other.width) return false
        if (height != other.height) return false

        return true
    }

    override fun hashCode(): Int {
        var result = data.contentHashCode()
        result = 31 * result + width
        result = 31 * result + height
        return result
    }
}

/**
 * Converts this [Bitmap] to a [NotificationIcon].
 * Only bitmaps in the [Bitmap.Config.ARGB_8888] format are supported.
 */
public fun NotificationIcon.Companion.fromBitmap(bitmap: Bitmap): NotificationIcon {
  if (bitmap.config != Bitmap.Config.ARGB_8888)
    throw IllegalArgumentException("Bitmap must be in ARGB_8888 format")

  val width = bitmap.width
  val height = bitmap.height
  // Each pixel takes four bytes, so a 2×3 bitmap gets a 24-byte buffer, and pixel x=1, y=2 starts
  // at ((2*2)+1) shl 2 = 20.
  val data = ByteArray((width * height) shl 2)

  for (y in 0..<(height)) {
    for (x in 0..<(width)) {
      val index = ((y * width) + x) shl 2
      val color = bitmap.getPixel(x, y)
      // toByte keeps only the lowest 8 bits of each shifted value, so each byte takes the channel
      // that starts at that shift.
      data[index + 0] = (color ushr ColorFormat.ARGB.red).toByte()
      data[index + 1] = (color ushr ColorFormat.ARGB.green).toByte()
      data[index + 2] = (color ushr ColorFormat.ARGB.blue).toByte()
      data[index + 3] = (color ushr ColorFormat.ARGB.alpha).toByte()
    }
  }

  return NotificationIcon(data, width, height)
}

/**
 * Converts this [Drawable] to a [NotificationIcon].
 */
public fun NotificationIcon.Companion.fromDrawable(drawable: Drawable): NotificationIcon =
  fromBitmap(drawable.toBitmap())

/**
 * Creates a notification icon for the asset in [Resources] with the specified resource id.
 */
public fun Resources.getNotificationIcon(resource: Int): NotificationIcon {
  val drawable = getDrawable(resource, null)
  return NotificationIcon.fromDrawable(drawable)
}

/**
 * Converts this [NotificationIcon] into an Android [Bitmap].
 */
public fun NotificationIcon.toBitmap(): Bitmap {
  val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
  for (y in 0..<(bitmap.height)) {
    for (x in 0..<(bitmap.width)) {
      val pos = ((y * bitmap.width) + x) shl 2
      // toUByte before toInt stops sign extension: a stored 0xFF byte becomes 255 rather than -1,
      // which would set every higher bit when combined with or.
      val color = (
        (data[pos + 0].toUByte().toInt() shl ColorFormat.ARGB.red) or
        (data[pos + 1].toUByte().toInt() shl ColorFormat.ARGB.green) or
        (data[pos + 2].toUByte().toInt() shl ColorFormat.ARGB.blue) or
        (data[pos + 3].toUByte().toInt() shl ColorFormat.ARGB.alpha)
      )
      bitmap.setPixel(x, y, color)
    }
  }

  return bitmap
}
