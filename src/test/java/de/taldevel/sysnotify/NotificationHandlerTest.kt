/*
 * Runs NotificationHandler under Robolectric against the shadowed NotificationManager, with
 * ExampleActivity as its context and activity. start() can grant POST_NOTIFICATIONS and then
 * creates the activity. The activity's onCreate asks for the permission and, once it is granted,
 * posts its own "hello" notification, so the manager is not empty in most tests. Posted
 * notifications are looked up by tag through the shadow. Permission dialogs are answered by hand
 * with answer(), which must be called in the order the requests were started.
 */
package de.taldevel.sysnotify

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification.EXTRA_TEXT
import android.app.Notification.EXTRA_TITLE
import android.app.NotificationManager
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.drawable.Icon
import android.os.Parcel
import de.taldevel.sysnotify.NotificationPriority.DEFAULT
import de.taldevel.sysnotify.NotificationPriority.HIGH
import de.taldevel.sysnotify.NotificationPriority.LOW
import de.taldevel.sysnotify.example.ExampleActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationHandlerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)!!
    /**
     * A getter, so each use reads the manager's shadow as it is at that moment.
     */
    private val posted get() = shadowOf(manager)

    private fun start(grant: Boolean = true, intent: Intent? = null): ExampleActivity {
        // The grant must come before setup() so the activity's onCreate already finds the
        // permission and posts "hello".
        if (grant) shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        return Robolectric.buildActivity(ExampleActivity::class.java, intent).setup().get()
    }

    /** A handler as an app sets it up: the activity is its context and its activity. */
    private fun handler(activity: ExampleActivity) =
        NotificationHandler("Test", "test").withContext { activity }.withActivity { activity }

    /** Answers the activity's pending permission request as the system's dialog does. */
    private fun answer(activity: ExampleActivity, result: Int) {
        // Takes the oldest activity started for a result that has not been read yet, which is the
        // pending permission request.
        val request = shadowOf(activity).nextStartedActivityForResult
        val data = Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, arrayOf(POST_NOTIFICATIONS))
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(result))
        // Delivers RESULT_OK with the permission names and results extras, the form the permission
        // contract parses into a granted or denied answer.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    /**
     * Looks up by tag with id 0, the id under which these tests find every notification the
     * handler posts.
     */
    private fun shown(tag: String): android.app.Notification? = posted.getNotification(tag, 0)

    private fun title(tag: String) = shown(tag)?.extras?.getString(EXTRA_TITLE)

    @Test
    fun exampleActivityPushesItsNotification() {
        start()
        assertEquals("Hello", title("hello"))
        assertEquals("example", shown("hello")!!.channelId)
    }

    @Test
    fun channelTakesIdNameAndImportanceFromThePriority() {
        val activity = start()
        val importances = mapOf(
            LOW to NotificationManager.IMPORTANCE_LOW,
            DEFAULT to NotificationManager.IMPORTANCE_DEFAULT,
            HIGH to NotificationManager.IMPORTANCE_HIGH,
        )
        // Each handler gets its channel once withContext is applied, so the manager can be queried
        // for it straight after.
        for ((priority, importance) in importances) {
            val handler = NotificationHandler("Name $priority", "id-$priority", priority).withContext { activity }
            val channel = manager.getNotificationChannel("id-$priority")
            assertEquals("Name $priority", channel.name)
            assertEquals(importance, channel.importance)
            assertEquals(channel, handler.channel)
        }
        // Reading context before withContext fails with this message.
        val error = assertThrows(IllegalArgumentException::class.java) { NotificationHandler("none").context }
        assertEquals("No context associated with NotificationHandler, use withContext() to set it", error.message)
    }

    @Test
    @Suppress("DEPRECATION")
    fun pushPostsEveryFieldUnderItsTag() = runBlocking {
        val handler = handler(start())
        // One pixel of four bytes, each -1, that is 0xFF in every RGBA channel.
        val icon = NotificationIcon(ByteArray(4) { -1 }, 1, 1)
        val handle = handler.push(
            Notification("T", "D", icon, dismissible = false, priority = HIGH, playSound = false, group = "g"), "full"
        )
        assertTrue(handle.isValid())
        val full = shown("full")!!
        assertEquals("test", full.channelId)
        assertEquals("T", full.extras.getString(EXTRA_TITLE))
        assertEquals("D", full.extras.getString(EXTRA_TEXT))
        assertEquals(android.app.Notification.PRIORITY_HIGH, full.priority)
        // dismissible = false shows up as the ongoing flag.
        assertTrue(full.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        // playSound = false shows up as alerting only for the group summary; the default in the
        // plain case is alerting for all.
        assertEquals(android.app.Notification.GROUP_ALERT_SUMMARY, full.groupAlertBehavior)
        assertEquals("g", full.group)
        // The custom icon is posted as a bitmap small icon and also as the large icon.
        assertEquals(Icon.TYPE_BITMAP, full.smallIcon.type)
        assertNotNull(full.getLargeIcon())

        handler.push(Notification(), "plain")
        val plain = shown("plain")!!
        // A Notification with no title falls back to the handler's name, and with no icon to the
        // bundled resource.
        assertEquals("Test", plain.extras.getString(EXTRA_TITLE))
        assertEquals(R.drawable.ic_notification, plain.smallIcon.resId)
        assertEquals(android.app.Notification.PRIORITY_DEFAULT, plain.priority)
        assertEquals(0, plain.flags and android.app.Notification.FLAG_ONGOING_EVENT)
        assertEquals(android.app.Notification.GROUP_ALERT_ALL, plain.groupAlertBehavior)

        // Pushing again under the same tag replaces the notification, so the count stays the same.
        val count = posted.size()
        handler.push(Notification("Again"), "plain")
        assertEquals(count, posted.size())
        assertEquals("Again", title("plain"))
    }

    @Test
    fun pushWithoutPermissionPostsNothing() = runBlocking {
        val handler = handler(start(grant = false))
        // Without the permission, push returns INVALID with or without a builder callback, and
        // nothing is posted, not even the example's "hello".
        assertEquals(NotificationHandle.INVALID, handler.push(Notification("T"), "t"))
        assertEquals(NotificationHandle.INVALID, handler.push(Notification("T"), "t") { })
        assertEquals(0, posted.size())
    }

    @Test
    fun builderCallbackIsAppliedLast() = runBlocking {
        val handler = handler(start())
        // create builds the notification but does not post it; the callback runs after the fields
        // are set, so its title wins.
        val created = handler.create(Notification("T"), "created") { setContentTitle("Created") }
        assertEquals("Created", created.notification.extras.getString(EXTRA_TITLE))
        assertNull(shown("created"))

        handler.push(Notification("T"), "pushed") { setContentTitle("Pushed") }
        assertEquals("Pushed", title("pushed"))

        // INVALID carries no Android notification, so reading one from it fails.
        val error = assertThrows(IllegalArgumentException::class.java) { NotificationHandle.INVALID.notification }
        assertEquals("Handle is not an Android notification handle", error.message)
    }

    @Test
    fun updateReplacesTheShownNotification() = runBlocking {
        val handler = handler(start())
        val handle = handler.push(Notification("A"), "u")
        val count = posted.size()
        // Updating by handle and by tag both return the same handle and replace the notification
        // in place.
        assertEquals(handle, handler.update(handle, Notification("B")))
        assertEquals("B", title("u"))
        assertEquals(handle, handler.update("u", Notification("C")))
        assertEquals("C", title("u"))
        // The callback adds to the fields from the Notification: the title comes from D and the
        // text from the callback.
        handler.update(handle, Notification("D")) { setContentText("callback") }
        assertEquals("D", title("u"))
        assertEquals("callback", shown("u")!!.extras.getString(EXTRA_TEXT))
        assertEquals(count, posted.size())
    }

    @Test
    fun updateRefusesHandlesItCannotUse() = runBlocking {
        val handler = handler(start())
        // "hello" is shown, but on the example's channel, not on this handler's.
        assertEquals(NotificationHandle.INVALID, handler.update("hello", Notification("B")))
        // An update for a tag that is not shown returns INVALID and does not post it.
        assertEquals(NotificationHandle.INVALID, handler.update("gone", Notification("B")))
        assertNull(shown("gone"))
        // Updating through INVALID throws IllegalStateException rather than returning INVALID.
        val error = assertThrows(IllegalStateException::class.java) {
            runBlocking { handler.update(NotificationHandle.INVALID, Notification("B")) }
        }
        assertEquals("Notification handle must be valid", error.message)
        assertThrows(IllegalArgumentException::class.java) { handler.getHandle("") }
        // Makes Unit the runBlocking result, so the test method returns Unit rather than the
        // Throwable that assertThrows returns.
        Unit
    }

    @Test
    fun popAndClearAllCancel() = runBlocking {
        val handler = handler(start())
        val first = handler.push(Notification(), "first")
        handler.push(Notification(), "second")
        handler.push(Notification(), "third")
        // pop works by handle and by tag, and only the named notifications go.
        handler.pop(first)
        handler.pop("second")
        assertNull(shown("first"))
        assertNull(shown("second"))
        assertNotNull(shown("third"))
        // The count reaching zero means clearAll also removes the example's "hello", which was
        // posted on another channel.
        handler.clearAll()
        assertEquals(0, posted.size())
    }

    @Test
    fun unregisterClearsAndDeletesTheChannel() = runBlocking {
        val handler = handler(start())
        handler.push(Notification(), "x")
        // Both the posted notifications and the handler's channel are gone afterwards.
        handler.unregister()
        assertEquals(0, posted.size())
        assertNull(manager.getNotificationChannel("test"))
    }

    @Test
    fun permissionIsAskedThroughTheActivity() = runBlocking {
        val activity = start(grant = false)
        val handler = handler(activity)
        assertFalse(handler.hasPermissions)
        // requestPermissions needs an activity; a handler given only a context fails with this
        // message.
        val error = assertThrows(IllegalArgumentException::class.java) {
            runBlocking { NotificationHandler("bare").withContext { activity }.requestPermissions { } }
        }
        assertEquals("No current activity with set context, use withActivity() to set it", error.message)

        // The example's request must be answered first, because answer() always takes the oldest
        // unread request; denying it also keeps "hello" from being posted.
        answer(activity, PERMISSION_DENIED) // the example's own request, from its onCreate
        val answers = mutableListOf<Boolean>()
        // Each call starts a new request, and its callback gets the answer given to that request:
        // false, then true.
        for (result in listOf(PERMISSION_DENIED, PERMISSION_GRANTED)) {
            handler.requestPermissions { answers += it }
            answer(activity, result)
        }
        assertEquals(listOf(false, true), answers)

        // Once granted, the callback gets true at once and no request activity is started.
        shadowOf(app).grantPermissions(POST_NOTIFICATIONS)
        assertTrue(handler.hasPermissions)
        handler.requestPermissions { answers += it }
        assertEquals(listOf(false, true, true), answers)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    @Test
    fun tapOpensTheActivityWithTheNotification() = runBlocking {
        val activity = start()
        val handler = handler(activity)
        handler.push(Notification("T", "D", callbackData = "data"), "tap")
        // By default, tapping opens ExampleActivity.
        val intent = Intent(shadowOf(shown("tap")!!.contentIntent).savedIntent)
        assertEquals(ExampleActivity::class.java.name, intent.component!!.className)

        // Opened with the tap intent, the activity reads title, description and callbackData back
        // as its launchNotification; the activity started without it has none.
        val opened = start(intent = intent)
        assertEquals(ParcelableNotification("T", "D", "data"), opened.notifications.launchNotification)
        assertNull(activity.notifications.launchNotification)

        // An activation factory replaces the default intent and receives the Notification being
        // pushed.
        handler.withActivationFactory { _, notification -> Intent("open").putExtra("title", notification.title) }
        handler.push(Notification("F"), "factory")
        val custom = shadowOf(shown("factory")!!.contentIntent).savedIntent
        assertEquals("open", custom.action)
        assertEquals("F", custom.getStringExtra("title"))
    }

    @Test
    fun parcelableNotificationSurvivesAParcel() {
        val original = ParcelableNotification("T", null, "data")
        val parcel = Parcel.obtain()
        parcel.writeParcelable(original, 0)
        // Rewinds the parcel so the read starts where the write began; the null description must
        // survive the round trip.
        parcel.setDataPosition(0)
        @Suppress("DEPRECATION")
        assertEquals(original, parcel.readParcelable<ParcelableNotification>(javaClass.classLoader))
        parcel.recycle()
    }
}
