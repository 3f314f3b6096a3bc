/*
 * Holds a built Android notification under a string tag. The tag alone decides equality, hash and
 * text form, and it defaults to a random hex value.
 */
package de.taldevel.sysnotify

import kotlin.uuid.Uuid

public class AndroidNotificationHandle(
    public override val tag: String = Uuid.random().toHexString(),
) : NotificationHandle {

    public var value: android.app.Notification? = null

    override fun equals(other: Any?): Boolean = when {
        other !is AndroidNotificationHandle -> false
        else -> this.tag == other.tag
    }

    override fun hashCode(): Int = this.tag.hashCode()

    override fun toString(): String = this.tag

}
