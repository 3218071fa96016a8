/*
 * Walks SplashActivity's pager through its flows. A first start shows six pages; the permission
 * step blocks swiping until every manifest permission is granted; a set-as-default step follows;
 * and later starts show fewer pages, depending on what is already granted. Permission requests and
 * the default-app request are answered by feeding results back through the activity's result path,
 * and the has_start_splash flag is read straight from the settings file.
 */
package com.dravaren.sms.popupmessage

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.SystemClock
import android.provider.Telephony
import android.view.MotionEvent
import android.view.View
import com.dravaren.sms.popupmessage.custom.CustomViewPager
import com.dravaren.sms.popupmessage.ui.activities.SplashActivity
import com.dravaren.sms.popupmessage.widgets.TVCustom
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTelephony

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    // The manifest asks for exactly the splash's appPermissions.
    private val manifestPermissions = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!

    /**
     * setup drives the activity to resumed, so the pager and its adapter already exist.
     */
    private fun start(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    private fun pager(activity: Activity) = activity.findViewById<CustomViewPager>(R.id.vp_splash)

    private fun view(activity: Activity, id: Int) = activity.findViewById<TVCustom>(id)

    /**
     * Reads with the same default of true as PreferenceUtils, so an untouched file counts as a
     * pending splash.
     */
    private fun hasStartSplash() = app.getSharedPreferences("settings", 0).getBoolean("has_start_splash", true)

    private fun leaveSplashBefore() = app.getSharedPreferences("settings", 0).edit().putBoolean("has_start_splash", false).commit()

    /**
     * ignore is the expected visibility of tv_ignore, either GONE or VISIBLE.
     */
    private fun assertStep(activity: Activity, function: String, ignore: Int) {
        assertEquals(function, view(activity, R.id.tv_function).text.toString())
        assertEquals(View.VISIBLE, view(activity, R.id.tv_function).visibility)
        assertEquals(ignore, view(activity, R.id.tv_ignore).visibility)
    }

    // Answers the open permission request as Android 6 and later do, through the activity's
    // result path: WRITE_SMS is granted to no app, and a denial that is not for good lets the
    // app ask again.
    private fun answerPermissions(activity: Activity, grant: Boolean, forGood: Boolean = false): Array<String> {
        // Robolectric records requestPermissions as a started-for-result intent that carries the
        // permission names, and this takes it off the queue.
        val request = shadowOf(activity).nextStartedActivityForResult
        val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        // For example, with grant true and the names READ_SMS and WRITE_SMS, only READ_SMS is
        // granted and WRITE_SMS is reported denied.
        val granted = names.filter { grant && it != "android.permission.WRITE_SMS" }
        shadowOf(app).grantPermissions(*granted.toTypedArray())
        // A rationale of true after a plain denial tells the activity it may ask again; it is
        // false after a denial for good and after a grant.
        names.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, !grant && !forGood) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) {
                    // Each result lines up by index with the name at the same index in names.
                    if (names[it] in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                }))
        return names
    }

    private fun assertAsksToBeDefault(activity: Activity) {
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, intent.action)
        assertEquals(app.packageName, intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME))
    }

    private fun swipeLeft(activity: Activity) {
        val vp = pager(activity)
        val t = SystemClock.uptimeMillis()
        val y = vp.height / 2f
        // Drags from 10 px inside the right edge to x = 10 over 60 ms, in five moves of a sixth of
        // the width each, which is far enough to flip one page forward.
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vp.width - 10f, y, 0))
        for (i in 1..5) {
            vp.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, vp.width - 10f - i * vp.width / 6f, y, 0))
        }
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10f, y, 0))
    }

    @Test
    fun firstStartShowsAllPagesFromFirst() {
        val activity = start()
        // On a first start there are six pages, beginning at 0, and the step button is hidden on
        // the feature pages.
        assertEquals(6, pager(activity).adapter!!.count)
        assertEquals(0, pager(activity).currentItem)
        assertEquals(View.GONE, view(activity, R.id.tv_function).visibility)

        swipeLeft(activity)
        assertEquals(1, pager(activity).currentItem)

        // Back is swallowed on the splash, so the activity keeps running.
        activity.onBackPressed()
        assertEquals(false, activity.isFinishing)
    }

    @Test
    fun permissionStepAsksAgainUntilAllGranted() {
        val activity = start()
        // Index 4 is the permission step. Setting currentItem directly works even though swiping
        // is disabled there.
        pager(activity).currentItem = 4
        assertStep(activity, "Permissions", View.GONE)
        // Swiping is disabled on this step, so the page stays at 4.
        swipeLeft(activity)
        assertEquals(4, pager(activity).currentItem)

        view(activity, R.id.tv_function).performClick()
        // The request lists exactly the manifest's permissions, and after a plain denial the pager
        // stays on the permission step.
        assertArrayEquals(manifestPermissions, answerPermissions(activity, false))
        assertEquals(4, pager(activity).currentItem)

        // There is no second click here: after the plain denial the activity asked again by
        // itself, and this answers that new request.
        answerPermissions(activity, true)
        assertEquals(5, pager(activity).currentItem)
        // Index 5 is the default-app step, where Ignore becomes available.
        assertStep(activity, "Set as default", View.VISIBLE)
        assertEquals("Ignore", view(activity, R.id.tv_ignore).text.toString())
    }

    @Test
    fun denialForGoodStopsAskingAndShowsIgnore() {
        val activity = start()
        pager(activity).currentItem = 4
        view(activity, R.id.tv_function).performClick()
        answerPermissions(activity, false, forGood = true)
        // After a denial for good no new request is started, and Ignore appears on the permission
        // step.
        assertEquals(null, shadowOf(activity).peekNextStartedActivityForResult())
        assertStep(activity, "Permissions", View.VISIBLE)

        view(activity, R.id.tv_ignore).performClick()
        assertEquals(true, activity.isFinishing)
        // Ignore finishes the activity and clears the first-start flag.
        assertEquals(false, hasStartSplash())
    }

    @Test
    fun setAsDefaultFinishesOnceDefault() {
        val activity = start()
        pager(activity).currentItem = 5
        view(activity, R.id.tv_function).performClick()
        // peek leaves the request queued, so assertAsksToBeDefault can still read it next.
        val request = shadowOf(activity).peekNextStartedActivityForResult()
        assertAsksToBeDefault(activity)

        // A canceled answer while the app is not the default keeps the splash open.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals(false, activity.isFinishing)

        // With the app now the default SMS app and RESULT_OK returned, the activity finishes and
        // clears the flag.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertEquals(true, activity.isFinishing)
        assertEquals(false, hasStartSplash())
    }

    @Test
    fun ignoreFinishesAndClearsFlag() {
        val activity = start()
        pager(activity).currentItem = 5
        view(activity, R.id.tv_ignore).performClick()
        assertEquals(true, activity.isFinishing)
        assertEquals(false, hasStartSplash())
        // Leaving through Ignore uses the right-to-left entry animation.
        assertEquals(R.anim.enter_rtl, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
    }

    @Test
    fun laterStartOpensOnPermissionStep() {
        // With the flag already false, a later start opens straight on the permission step at
        // index 4.
        leaveSplashBefore()
        val activity = start()
        assertEquals(4, pager(activity).currentItem)
        assertStep(activity, "Permissions", View.GONE)
    }

    @Test
    fun grantedButNotDefaultMakesPageFourTheDefaultStep() {
        // With everything granted but the app not the default, the permission page drops out,
        // leaving five pages with the default step at index 4.
        shadowOf(app).grantPermissions(*manifestPermissions)
        leaveSplashBefore()
        val activity = start()
        assertEquals(5, pager(activity).adapter!!.count)
        assertEquals(4, pager(activity).currentItem)
        assertStep(activity, "Set as default", View.VISIBLE)

        view(activity, R.id.tv_function).performClick()
        assertAsksToBeDefault(activity)
    }

    @Test
    fun grantedAndDefaultShowsFeaturePagesOnly() {
        // With everything granted and the app already the default, both step pages drop out,
        // leaving four feature pages starting at 0.
        shadowOf(app).grantPermissions(*manifestPermissions)
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.packageName)
        leaveSplashBefore()
        val activity = start()
        assertEquals(4, pager(activity).adapter!!.count)
        assertEquals(0, pager(activity).currentItem)
    }
}
