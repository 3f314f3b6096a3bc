/*
 * Converts packed 32-bit colours between channel layouts. Each unpack function shifts the int
 * right by the channel's offset and keeps the low 8 bits, pack shifts each byte left by the target
 * offset and ORs them together, and swizzle chains the two.
 */
package de.taldevel.sysnotify

/**
 * Bit offsets of the 8-bit channels in a packed colour int.
 */
internal enum class ColorFormat(val red: Int, val green: Int, val blue: Int, val alpha: Int) {
    ARGB(red = 16, green = 8, blue = 0, alpha = 24),
}

/**
 * Example: 0x80FF4020u shr 16 gives 0x80FFu, and toUByte keeps only 0xFF as red.
 */
internal inline fun unpackRed(from: ColorFormat, i: UInt): UByte =
    (i shr from.red).toUByte()

internal inline fun unpackGreen(from: ColorFormat, i: UInt): UByte =
    (i shr from.green).toUByte()

internal inline fun unpackBlue(from: ColorFormat, i: UInt): UByte =
    (i shr from.blue).toUByte()

internal inline fun unpackAlpha(from: ColorFormat, i: UInt): UByte =
    (i shr from.alpha).toUByte()

/**
 * The four offsets must not overlap, or OR merges bits of different channels.
 */
internal inline fun pack(to: ColorFormat, r: UByte, g: UByte, b: UByte, a: UByte): UInt =
    (r.toUInt() shl to.red) or (g.toUInt() shl to.green) or (b.toUInt() shl to.blue) or (a.toUInt() shl to.alpha)

internal inline fun swizzle(from: ColorFormat, to: ColorFormat, i: UInt): UInt {
    val red = unpackRed(from, i)
    val green = unpackGreen(from, i)
    val blue = unpackBlue(from, i)
    val alpha = unpackAlpha(from, i)
    return pack(to, red, green, blue, alpha)
}
