@file:JvmMultifileClass
@file:JvmName("NotificationHandler\$")

package de.taldevel.sysnotify

import kotlin.uuid.Uuid

/**
 * Default members below build removal and replacement from getHandle, pop and push, so overriding
 * any of those also changes pop(tag) and both update overloads.
 */
interface NotificationHandler : AutoCloseable {
    /**
     * User visible name for a handler.
     */
    val name: String

    /**
     * Unique string to identify a notification handler.
     */
    val id: String

    /**
     * Application ID of the app using a NotificationHandler.
     */
    val appId: String

    /**
     * Platform the NotificationHandler runs on.
     */
    val platform: NotificationPlatform

    /**
     * Feature flags which are supported by the NotificationHandler and should be applied on notifications.
     */
    val capabilities: NotificationCapabilities

    /**
     * Whether or not the NotificationHandler has needed permissions to publish notifications.
     */
    val hasPermissions: Boolean

    /**
     * Priority of the NotificationHandler.
     */
    val priority: NotificationPriority

    /**
     * Returns a notification handle for a given tag.
     *
     * Can be used to create lookups for manual updates and removals.
     */
    fun getHandle(tag: String): NotificationHandle = NotificationHandle.INVALID

    /**
     * Request notification permissions and call `callback` with a flag whether the permission has been granted.
     */
    suspend fun requestPermissions(callback: (Boolean) -> Unit = { }) = callback(true)

    /**
     * Publish a notification with an optional tag and returns a `NotificationHandle`.
     */
    suspend fun push(
        notification: Notification,
        tag: String = Uuid.random().toHexString()
    ): NotificationHandle

    /**
     * Removes a notification given by the`NotificationHandle`.
     */
    suspend fun pop(handle: NotificationHandle)

    /**
     * Removes a notification given a tag.
     */
    suspend fun pop(tag: String) {
        // With the default getHandle every tag resolves to NotificationHandle.INVALID, so pop
        // receives an invalid handle unless getHandle is overridden.
        pop(getHandle(tag))
    }

    /**
     * Updates a notification and replaces it with the given notification.
     */
    suspend fun update(handle: NotificationHandle, notification: Notification): NotificationHandle {
        // The old notification is removed before the new one is published, so if push throws,
        // neither is shown.
        pop(handle)
        // No tag is passed, so the replacement gets a fresh random tag and the old tag no longer
        // identifies it; use the returned handle.
        return push(notification)
    }

    /**
     * Updates a notification and replaces it with the given notification.
     */
    suspend fun update(tag: String, notification: Notification): NotificationHandle {
        return update(getHandle(tag), notification)
    }

    /**
     * Removes all notifications.
     */
    suspend fun clearAll()

    /**
     * Unregisters notification handler and all platform resources.
     */
    suspend fun unregister()

    /** @suppress */
    override fun close()
}

/**
 * Verification hook run before platform-specific handler access; nothing to verify on this target.
 */
@PublishedApi
internal inline fun <H : NotificationHandler> H.check() {
}
