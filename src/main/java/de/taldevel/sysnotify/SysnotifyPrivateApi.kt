package de.taldevel.sysnotify

/**
 * Marks an API as private and internal to the sysnotify library.
 *
 * @see OptIn
 * @see RequiresOptIn
 */
@RequiresOptIn(
  message = "This API is efficiently private and not subject to any stability guarantees! Use at your own risk.",
)
/**
 * BINARY retention keeps the marker in compiled output, so opt-in is enforced for callers in other
 * modules.
 */
@Retention(AnnotationRetention.BINARY)
annotation class SysnotifyPrivateApi
