package de.taldevel.sysnotify

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.NotificationManager
import de.taldevel.sysnotify.example.ExampleActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val posted get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    private fun start(grant: Boolean = true): ExampleActivity {
        if (grant) shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        return Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
    }

    @Test
    fun exampleActivityPushesItsNotification() {
        start()
        val shown = posted.getNotification("hello", 0)
        assertEquals("Hello", shown.extras.getString(android.app.Notification.EXTRA_TITLE))
    }
}
