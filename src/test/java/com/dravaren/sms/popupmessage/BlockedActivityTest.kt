/*
 * Drives BlockedActivity under Robolectric against the app's real database file. start seeds
 * numbers, then the tests check the rows, swipe-to-unblock, the unblock-all popup, the ad
 * container, theme colours and the back transition. AsyncTask work runs inline and the main looper
 * is idled after each action, so background loads and posted ad callbacks finish before any
 * assertion.
 */
package com.dravaren.sms.popupmessage

import adnetwork.BannerView
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.RelativeLayout
import com.dravaren.sms.popupmessage.databases.DBManager
import com.dravaren.sms.popupmessage.ui.activities.BlockedActivity
import com.dravaren.sms.popupmessage.widgets.TVCustom
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class BlockedActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs AsyncTask background work on the calling thread, so only the main looper needs
        // idling for the results to arrive.
        ShadowPausedAsyncTask.overrideExecutor(Executor { it.run() })
    }

    @After
    fun tearDown() {
        // fill is a static field shared by every test, so resetting it here stops a failing-ad
        // setting from leaking into the next test.
        BannerView.fill = true
    }

    private fun start(vararg numbers: String): BlockedActivity {
        // Opening the helper first makes it create the file and the blocked table, so the raw
        // inserts below have a table to write to.
        DBManager.getBlockedList()
        // Opens the same file through a second connection in private mode and inserts the numbers
        // in argument order.
        app.openOrCreateDatabase("popup_message.db", 0, null).use { db ->
            numbers.forEach { db.execSQL("INSERT INTO blocked (phone) VALUES (?)", arrayOf(it)) }
        }
        // setup moves the activity through create, start and resume, so the list load and the ad
        // request have both begun before the looper is idled.
        val activity = Robolectric.buildActivity(BlockedActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun rows(activity: BlockedActivity): List<String> {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_blocked)
        // Each RecyclerView child is cast straight to TVCustom, so the row layout's root must be
        // the text view. Only children that are laid out get counted.
        return (0 until rv.childCount).map { (rv.getChildAt(it) as TVCustom).text.toString() }
    }

    private fun swipe(activity: BlockedActivity, position: Int, direction: Int) {
        val rv = activity.findViewById<RecyclerView>(R.id.rv_blocked)
        // Reaches the swipe callback through ItemTouchHelper's private mCallback field and calls
        // onSwiped directly, skipping the touch gesture. This relies on the helper being
        // decoration 0.
        val helper = rv.getItemDecorationAt(0) as ItemTouchHelper
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper)
        (callback as ItemTouchHelper.Callback).onSwiped(rv.findViewHolderForAdapterPosition(position)!!, direction)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun descVisibility(activity: BlockedActivity) = activity.findViewById<View>(R.id.tv_desc).visibility

    @Test
    fun showsStoredNumbers() {
        val activity = start("111", "222")
        assertEquals(listOf("111", "222"), rows(activity))
        // While rows are present, the empty-list description stays hidden.
        assertEquals(View.GONE, descVisibility(activity))
    }

    @Test
    fun swipeLeftOrRightUnblocksThatRow() {
        val activity = start("111", "222", "333")
        swipe(activity, 1, ItemTouchHelper.LEFT)
        // A swipe removes the row's number from both the table and the adapter; position 1 of 111,
        // 222, 333 removes 222.
        assertEquals(listOf("111", "333"), DBManager.getBlockedList())
        assertEquals(listOf("111", "333"), rows(activity))

        // After that, position 0 is 111, and swiping right removes it as well, leaving only 333.
        swipe(activity, 0, ItemTouchHelper.RIGHT)
        assertEquals(listOf("333"), DBManager.getBlockedList())
        assertEquals(listOf("333"), rows(activity))
    }

    @Test
    fun unblockAllFromMenuEmptiesList() {
        val activity = start("111", "222")
        activity.findViewById<View>(R.id.im_menu).performClick()
        val popup = shadowOf(app).latestPopupWindow
        // Tapping unblock-all closes the popup at once, but the list change comes after a delay,
        // so 150 ms of looper time is advanced.
        popup.contentView.findViewById<View>(R.id.layout_unblock_all).performClick()
        assertEquals(false, popup.isShowing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))

        assertEquals(emptyList<String>(), DBManager.getBlockedList())
        assertEquals(emptyList<String>(), rows(activity))
        // Once the list is empty, the description becomes visible.
        assertEquals(View.VISIBLE, descVisibility(activity))
    }

    @Test
    fun adContainerShowsOnLoadAndHidesOnError() {
        // With the default fill, the stub's posted onAdLoaded fires during start's idle, which
        // puts the banner into the container and makes it visible.
        val ads = start().findViewById<RelativeLayout>(R.id.layout_ads)
        assertEquals(View.VISIBLE, ads.visibility)
        assertEquals("Ad", (ads.getChildAt(0) as BannerView).text)

        BannerView.fill = false
        // With fill off, the failed load makes the activity hide the container.
        assertEquals(View.GONE, start().findViewById<View>(R.id.layout_ads).visibility)
    }

    @Test
    fun themeColoursToolbarAndRows() {
        // commit writes synchronously, so the activity reads theme 1 (dark) as it is created.
        app.getSharedPreferences("settings", 0).edit().putInt("theme", 1).commit()
        val activity = start("111")
        val toolbar = activity.findViewById<View>(R.id.layout_toolbar_block).background as ColorDrawable
        // In the dark theme the toolbar gets the dark colour, the title and row text turn white,
        // and the root takes the black background from getBackgroundOfTheme.
        assertEquals(ContextCompat.getColor(app, R.color.colorToolbarDark), toolbar.color)
        assertEquals(Color.WHITE, activity.findViewById<TVCustom>(R.id.tv_title).currentTextColor)
        assertEquals(Color.WHITE, (activity.findViewById<RecyclerView>(R.id.rv_blocked).getChildAt(0) as TVCustom).currentTextColor)
        assertEquals(Color.BLACK, (activity.findViewById<View>(R.id.layout_root_block).background as ColorDrawable).color)
    }

    @Test
    fun backFinishesWithLeftToRightAnimation() {
        val activity = start()
        activity.findViewById<View>(R.id.im_back).performClick()
        assertEquals(true, activity.isFinishing)
        // Back finishes the activity with the left-to-right pair of transition animations.
        assertEquals(R.anim.enter_ltr, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.exit_ltr, shadowOf(activity).pendingTransitionExitAnimationResourceId)
    }
}
