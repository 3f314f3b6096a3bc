package de.taldevel.sysnotify

data class NotificationIcon(
    val data: ByteArray,
    val width: Int,
    val height: Int,
) {
    companion object

    /**
     * ByteArray equality is by identity by default, so data is compared by content; equal bytes
     * and sizes give equal icons.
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
        // For data hash h, width 2 and height 3: (h * 31 + 2) * 31 + 3.
        var result = data.contentHashCode()
        result = 31 * result + width
        result = 31 * result + height
        return result
    }
}
