@file:JvmMultifileClass
@file:JvmName("NotificationHandle\$")

package de.taldevel.sysnotify

/**
 * Handle for a single notification. The handle is used to modify or remove a
 * notification from the underlying notification infrastructure. Every handle needs a unique identifier
 * that needs to be unique against other notifications sent from the same app. In most cases the to-be-removed
 * message has been initially sent from the same instance as the application. In certain cases if the
 * removal is managed by the notification handler a tag might be enough.
 */
sealed interface NotificationHandle {

    /**
     * Returned by NoopNotificationHandler for every push, update and getHandle call.
     */
    object INVALID : NotificationHandle {
        /**
         * An empty tag makes the default isValid() false. check() therefore throws
         * IllegalStateException for this handle, and any subtype that overrides isValid() must
         * keep it false.
         */
        override val tag: String = ""
    }

    /**
     * The unique tag of a notification on a single platform. This should only be used for
     * notifications that are remotely managed. For any platform a notification managed locally via a
     * handler should use a unique id instead
     */
    val tag: String

    /**
     * @return true if this handle points to a valid notification, false otherwise. Usually it would
     * only be valid if the tag is non-empty, however for extending interface might override this
     */
    fun isValid(): Boolean = tag.isNotEmpty()
}

/**
 * Convenience method to check whether this handle is valid. It is highly recommended to call this
 * from within every interface exposing a notification handle
 *
 * @throws IllegalStateException if the notification handle is invalid
 */
@Suppress("NOTHING_TO_INLINE")
inline fun <H : NotificationHandle> H.check(): Unit =
    check(isValid()) { "Notification handle must be valid" }
