/*
 * A NotificationHandler that does nothing. It reports no permissions, an empty capability mask and
 * an UNKNOWN platform, every handle-returning method yields NotificationHandle.INVALID, and pop,
 * clearAll, unregister and close return at once.
 */
package de.taldevel.sysnotify

object NoopNotificationHandler : NotificationHandler {

    override val name: String = "NOOP"
    /**
     * The id text is used only as an identifier here, and appId reuses it below.
     */
    override val id: String = "no.op.noop"
    override val appId: String = id
    override val platform: NotificationPlatform = NotificationPlatform.UNKNOWN
    /**
     * The setter is private and nothing in this object assigns it, so it stays false.
     */
    override var hasPermissions: Boolean = false
        private set
    /**
     * A zero mask makes every isXSupported check and isSupported return false.
     */
    override val capabilities: NotificationCapabilities = NotificationCapabilities(0u)
    override val priority: NotificationPriority = NotificationPriority.DEFAULT

    /**
     * The INVALID tag is empty, so isValid is false and check() throws on it.
     */
    override fun getHandle(tag: String): NotificationHandle = NotificationHandle.INVALID
    override suspend fun push(notification: Notification, tag: String): NotificationHandle = NotificationHandle.INVALID
    override suspend fun update(
        handle: NotificationHandle,
        notification: Notification,
    ): NotificationHandle = NotificationHandle.INVALID

    override suspend fun pop(handle: NotificationHandle) {}
    override suspend fun clearAll() {}
    override suspend fun unregister() {}
    override fun close() {}
}
