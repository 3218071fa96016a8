/*
 * Shows the blocked phone numbers in a RecyclerView and lets the user unblock them, one at a time
 * by swiping a row either way or all at once from a popup menu. onCreate sets up in a fixed order:
 * look up views, theme them and wire the adapter and swipe handler, attach click listeners, then
 * load a banner ad whose container is shown or hidden by its result. Every unblock removes numbers
 * through DBManager and then starts a LoadData task, which reads the blocked list on a background
 * thread and passes it to the adapter on the main thread. mBlockedList is the list handed to the
 * adapter and the one the swipe and unblock-all handlers read numbers from.
 */
package com.dravaren.sms.popupmessage.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout

import com.dravaren.sms.popupmessage.R
import com.dravaren.sms.popupmessage.adapters.BlockAdapter
import com.dravaren.sms.popupmessage.databases.DBManager
import com.dravaren.sms.popupmessage.listeners.ItemSwipeListener
import com.dravaren.sms.popupmessage.utils.Ads
import com.dravaren.sms.popupmessage.utils.PreferenceUtils
import com.dravaren.sms.popupmessage.utils.Utils
import com.dravaren.sms.popupmessage.widgets.TVCustom

class BlockedActivity : AppCompatActivity(), View.OnClickListener {

    private lateinit var mContext: Context

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_blocked)

        // initUI has to run before declareUI and initAction, because both use lateinit views;
        // reading one before it is assigned throws UninitializedPropertyAccessException.
        initUI()
        declareUI()
        initAction()
        val layout_ads = findViewById<RelativeLayout>(R.id.layout_ads)
        // The ad container is hidden only on error and made visible when an ad loads or opens.
        Ads.loadBanner(this, layout_ads, object : Ads.OnAdsListener {
            override fun onError() {
                layout_ads.visibility = View.GONE
            }

            override fun onAdLoaded() {
                layout_ads.visibility = View.VISIBLE
            }

            override fun onAdOpened() {
                layout_ads.visibility = View.VISIBLE
            }
        })
    }

    private lateinit var layout_root_block: LinearLayout
    private lateinit var layout_toolbar_block: RelativeLayout
    private lateinit var im_back: ImageView
    private lateinit var im_menu: ImageView
    private lateinit var tv_title: TVCustom
    private lateinit var tv_desc: TVCustom

    /**
     * Swipe handlers index this list by adapter position, and LoadData decides from its size
     * whether to show the empty-state text. So it has to match the rows on screen.
     */
    var mBlockedList: ArrayList<String> = ArrayList()
    private lateinit var mBlockedAdapter: BlockAdapter
    private lateinit var rv_blocked: RecyclerView

    private fun initUI() {
        layout_root_block = findViewById(R.id.layout_root_block)
        layout_toolbar_block = findViewById(R.id.layout_toolbar_block)
        im_back = findViewById(R.id.im_back)
        im_menu = findViewById(R.id.im_menu)
        tv_title = findViewById(R.id.tv_title)
        tv_desc = findViewById(R.id.tv_desc)
        rv_blocked = findViewById(R.id.rv_blocked)
    }

    /**
     * Theme 0 gives a light toolbar with black text, and any other value gives a dark toolbar with
     * white text. The back and menu icons are tinted red in both cases.
     */
    private fun setTheme() {
        layout_root_block.background = PreferenceUtils().getBackgroundOfTheme(mContext)

        im_back.setColorFilter(ContextCompat.getColor(mContext, R.color.colorRed))
        im_menu.setColorFilter(ContextCompat.getColor(mContext, R.color.colorRed))

        if (PreferenceUtils().getTheme(mContext) == 0) {
            layout_toolbar_block.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorToolbarLight))
            tv_title.setTextColor(Color.BLACK)
            tv_desc.setTextColor(Color.BLACK)
        } else {
            layout_toolbar_block.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorToolbarDark))
            tv_title.setTextColor(Color.WHITE)
            tv_desc.setTextColor(Color.WHITE)
        }
    }

    @SuppressLint("StaticFieldLeak")
    private fun declareUI() {
        setTheme()

        // The adapter is created before the swipe helper is attached, since onSwiped calls
        // notifyItemChanged on it.
        mBlockedAdapter = BlockAdapter(mContext, mBlockedList)
        rv_blocked.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
        rv_blocked.setHasFixedSize(true)
        rv_blocked.adapter = mBlockedAdapter

        // Both directions do the same thing: remove the number at the swiped position from the
        // database, then reload the whole list.
        initSwipeAll(object : ItemSwipeListener {
            override fun onSwipeLeft(position: Int) {
                val phone = mBlockedList[position]
                DBManager.removeBlocked(phone)
                LoadData().execute()
            }

            override fun onSwipeRight(position: Int) {
                val phone = mBlockedList[position]
                DBManager.removeBlocked(phone)
                LoadData().execute()
            }
        })

        // First load. Until it finishes, mBlockedList is the empty ArrayList it was created as.
        LoadData().execute()
    }

    /**
     * One Paint is shared by every frame, so its colour and filter are set again before each draw.
     */
    private val mPaint = Paint()

    /**
     * The SimpleCallback allows no drag directions (0) and swipes to LEFT or RIGHT. onMove returns
     * false, so rows can never be reordered.
     */
    private fun initSwipeAll(mListener: ItemSwipeListener) {
        val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                if (direction == ItemTouchHelper.LEFT) {
                    // Rebinding the row makes it slide back instead of staying swiped off. The
                    // reload triggered by the listener is what actually removes it.
                    mBlockedAdapter.notifyItemChanged(position)
                    mListener.onSwipeLeft(position)
                }
                if (direction == ItemTouchHelper.RIGHT) {
                    mBlockedAdapter.notifyItemChanged(position)
                    mListener.onSwipeRight(position)
                }
            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val itemView = viewHolder.itemView
                    // height is a third of the row height. The icon is a height-by-height square
                    // with a third of the row above and below it: a 90px row gives a 30px icon
                    // from top+30 to bottom-30.
                    val height = (itemView.bottom - itemView.top).toFloat() / 3
                    if (dX < 0) {
                        mPaint.color = ContextCompat.getColor(mContext, R.color.colorFocus)
                        mPaint.colorFilter = null
                        // The background covers the full swiped distance from the right edge,
                        // although the row itself only moves dX/5.
                        val background = RectF(itemView.right.toFloat() + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat())
                        c.drawRect(background, mPaint)
                        val icon = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_unlock_full)
                        // dv centres the icon in the gap the row leaves. With dX=-300 and
                        // height=30, dX/5 is -60 and dv is (-60-30)/2 = -45, so the icon spans
                        // right-45 to right-15, inside the 60px gap.
                        val dv = ((dX / 5) - height) / 2
                        val icon_dest = RectF(itemView.right + dv, itemView.top + height, itemView.right + (dv + height), itemView.bottom - height)
                        mPaint.color = ContextCompat.getColor(mContext, R.color.colorRed)
                        // SRC_IN keeps the bitmap's alpha shape and fills its opaque pixels with
                        // red.
                        mPaint.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.colorRed), PorterDuff.Mode.SRC_IN)
                        c.drawBitmap(icon, null, icon_dest, mPaint)
                    }

                    if (dX > 0) {
                        mPaint.color = ContextCompat.getColor(mContext, R.color.colorFocus)
                        mPaint.colorFilter = null
                        val background = RectF(itemView.left.toFloat(), itemView.top.toFloat(), itemView.left.toFloat() + dX, itemView.bottom.toFloat())
                        c.drawRect(background, mPaint)
                        val icon = BitmapFactory.decodeResource(mContext.resources, R.drawable.ic_unlock_full)
                        val dv = ((dX / 5) - height) / 2
                        // Here the icon's x range starts at dv itself. With dX=300 and height=30,
                        // dv is (60-30)/2 = 15, so the icon spans 15 to 45, centred in the 60px
                        // the row has moved.
                        val icon_dest = RectF(dv, itemView.top + height, dv + height, itemView.bottom - height)
                        mPaint.color = ContextCompat.getColor(mContext, R.color.colorRed)
                        mPaint.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(mContext, R.color.colorRed), PorterDuff.Mode.SRC_IN)
                        c.drawBitmap(icon, null, icon_dest, mPaint)
                    }
                } else {
                    // Outside a swipe, the canvas is cleared to transparent instead of drawing any
                    // background.
                    c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                }
                // The row itself only moves a fifth of the swipe distance
                super.onChildDraw(c, recyclerView, viewHolder, dX / 5, dY, actionState, isCurrentlyActive)
            }
        }
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(rv_blocked)
    }

    private fun initAction() {
        im_back.setOnClickListener(this)
        im_menu.setOnClickListener(this)
    }

    @SuppressLint("StaticFieldLeak")
    override fun onClick(v: View?) {
        // v!! throws if the view is null. Only im_back and im_menu are registered with this
        // listener.
        when (v!!.id) {
            R.id.im_back -> {
                onBackPressed()
            }

            R.id.im_menu -> {
                // The menu layout and PopupWindow are rebuilt on every tap and themed with the
                // same theme-0 rule as the toolbar.
                val layout = LayoutInflater.from(mContext).inflate(R.layout.dialog_menu_block, null)
                val window = PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
                val layout_root_menu = layout.findViewById<LinearLayout>(R.id.layout_root_menu)
                val layout_unblock_all = layout.findViewById<LinearLayout>(R.id.layout_unblock_all)
                val tv_unblock_all = layout.findViewById<TVCustom>(R.id.tv_unblock_all)
                val im_0 = layout.findViewById<ImageView>(R.id.im_0)

                if (PreferenceUtils().getTheme(mContext) == 0) {
                    layout_root_menu.setBackgroundResource(R.drawable.bg_dialog_light)
                    tv_unblock_all.setTextColor(Color.BLACK)
                    im_0.setColorFilter(Color.BLACK)
                } else {
                    layout_root_menu.setBackgroundResource(R.drawable.bg_dialog_dark)
                    tv_unblock_all.setTextColor(Color.WHITE)
                    im_0.setColorFilter(Color.WHITE)
                }

                layout_unblock_all.setOnClickListener {
                    window.dismiss()

                    // The removals start 150ms after the popup is dismissed. They run on the main
                    // thread, and the list reloads once after the loop rather than once per
                    // number.
                    Handler().postDelayed({
                        for (phone in mBlockedList) {
                            DBManager.removeBlocked(phone)
                        }
                        LoadData().execute()
                    }, 150)
                }

                // Focus plus a background drawable lets the popup be dismissed by touching outside
                // it or pressing back.
                window.isFocusable = true
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.showAsDropDown(v, 0, 0)
                Utils().dimBehind(window)
            }
        }
    }

    /**
     * Runs DBManager.getBlockedList in doInBackground and applies the result in onPostExecute on
     * the main thread. Each execute call creates a new instance, because an AsyncTask can run only
     * once. result!! throws if the result is null.
     */
    @SuppressLint("StaticFieldLeak")
    inner class LoadData : AsyncTask<Void, Void, ArrayList<String>>() {
        override fun doInBackground(vararg params: Void?): ArrayList<String> {
            return DBManager.getBlockedList()
        }

        override fun onPostExecute(result: ArrayList<String>?) {
            super.onPostExecute(result)
            mBlockedAdapter.updateList(result!!)
            // The empty-state text tv_desc shows only when mBlockedList is empty after the adapter
            // update, and is hidden otherwise.
            if (mBlockedList.size > 0) {
                tv_desc.visibility = View.GONE
            } else {
                tv_desc.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Plays the left-to-right enter and exit animations when leaving this screen, whether from the
     * back key or from im_back.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.enter_ltr, R.anim.exit_ltr)
    }
}
