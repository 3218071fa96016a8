/*
 * Runs a first-run pager of feature pages, plus extra pages, when needed, that ask for the SMS,
 * contacts, phone and storage permissions and for the app to become the default SMS app. declareUI
 * builds the page list from the grant and default state at that moment. The page listener and the
 * tv_function and tv_ignore clicks then act on the page index, so indices 4 and 5 must match those
 * optional pages. Permission and default-app results come back through onRequestPermissionsResult
 * and onActivityResult, which recheck the live state and either advance the pager or record the
 * splash as left and close.
 */
package com.dravaren.sms.popupmessage.ui.activities

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.dravaren.sms.popupmessage.R
import com.dravaren.sms.popupmessage.adapters.SplashPagerAdapter
import com.dravaren.sms.popupmessage.custom.CustomViewPager
import com.dravaren.sms.popupmessage.ui.fragments.SplashFragment
import com.dravaren.sms.popupmessage.utils.PreferenceUtils
import com.dravaren.sms.popupmessage.utils.Utils
import com.dravaren.sms.popupmessage.widgets.TVCustom

class SplashActivity : AppCompatActivity() {

    private lateinit var mContext: Context

    private lateinit var vp_splash: CustomViewPager
    private lateinit var mPagerAdapter: SplashPagerAdapter
    /**
     * Order matters: the four feature pages sit at indices 0 to 3, then the permission page, then
     * the default-app page, each added only if needed. With both missing, the default-app page
     * lands at 5; with only the default-app step missing, it lands at 4.
     */
    private var mFragments = ArrayList<Fragment>()
    private lateinit var tv_ignore: TVCustom
    private lateinit var tv_function: TVCustom

    //permission
    private val appPermissions = arrayOf(
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.SEND_SMS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE
    )
    /**
     * Matched in onRequestPermissionsResult; results with any other code go to super.
     */
    private val permissionRequestCode = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_splash)
        initUI()
        declareUI()
        initAction()
    }

    private fun initUI() {
        vp_splash = findViewById(R.id.vp_splash)
        tv_ignore = findViewById(R.id.tv_ignore)
        tv_function = findViewById(R.id.tv_function)
    }

    private fun declareUI() {
        mFragments.add(SplashFragment().getInstance(R.drawable.bg_simple_interface, getString(R.string.simple_interface)))
        mFragments.add(SplashFragment().getInstance(R.drawable.bg_easy_search, getString(R.string.easy_searching)))
        mFragments.add(SplashFragment().getInstance(R.drawable.bg_night_mode, getString(R.string.night_mode)))
        mFragments.add(SplashFragment().getInstance(R.drawable.bg_quick_operation, getString(R.string.quick_operation)))

        // Checked once, when the list is built, so a grant made later does not remove this page.
        if (Utils().checkPermissions(appPermissions, mContext) != 0) {
            mFragments.add(SplashFragment().getInstance(R.drawable.bg_permissions, getString(R.string.permission_desc)))
        }

        if (!Utils().checkDefaultSmsApp(mContext)) {
            mFragments.add(SplashFragment().getInstance(R.drawable.bg_set_default, getString(R.string.setup_as_default_messaging)))
        }


        vp_splash.setPagingEnabled(true)
        mPagerAdapter = SplashPagerAdapter(supportFragmentManager, mFragments)
        vp_splash.adapter = mPagerAdapter
        // Keeps every page alive: with six pages the limit is 5, so no page is torn down while
        // swiping.
        vp_splash.offscreenPageLimit = mFragments.size - 1
        vp_splash.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            @SuppressLint("SetTextI18n")
            override fun onPageSelected(position: Int) {
                when (position) {

                    // Index 4 holds whichever optional page came first, so the branch rechecks the
                    // live state rather than assuming which page it is. Paging is switched off
                    // here so a required step cannot be swiped past, and ignore shows only for the
                    // default-app step.
                    4 -> {
                        if (Utils().checkPermissions(appPermissions, mContext) != 0) {
                            vp_splash.setPagingEnabled(false)
                            tv_function.text = getString(R.string.permissions)
                            tv_function.visibility = View.VISIBLE
                        } else if (!Utils().checkDefaultSmsApp(mContext)) {
                            vp_splash.setPagingEnabled(false)
                            tv_ignore.text = getString(R.string.ignore)
                            tv_function.text = getString(R.string.set_as_default)
                            tv_ignore.visibility = View.VISIBLE
                            tv_function.visibility = View.VISIBLE
                        }
                    }
                    // Index 5 exists only when both optional pages were added, so it is always the
                    // default-app page.
                    5 -> {
                        tv_ignore.text = getString(R.string.ignore)
                        tv_function.text = getString(R.string.set_as_default)
                        tv_ignore.visibility = View.VISIBLE
                        tv_function.visibility = View.VISIBLE
                    }
                }
            }

        })
        if (!PreferenceUtils().isHasStartSplash(mContext)) {
            if (Utils().checkPermissions(appPermissions, mContext) == 0 && Utils().checkDefaultSmsApp(mContext)) {

            } else {
                // On a later start, once the splash was left before, with anything still missing,
                // the pager jumps straight past the feature pages to the first required step.
                vp_splash.currentItem = 4
            }
        }

    }


    private fun initAction() {

        tv_function.setOnClickListener {


            // At index 4 the button asks for permissions first and offers the default-app change
            // only once they are all granted. requestPermissions exists from API 23, so below that
            // the click does nothing for permissions.
            when (vp_splash.currentItem) {
                4 -> {
                    if (Utils().checkPermissions(appPermissions, mContext) != 0) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestPermissions(appPermissions, permissionRequestCode)
                        }
                    } else if (!Utils().checkDefaultSmsApp(mContext)) {
                        val intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, mContext.packageName)
                        // Request code 13 is the one onActivityResult matches.
                        startActivityForResult(intent, 13)
                    }
                }
            }


            // Handles the default-app page at index 5. The first when does not change the index,
            // so at most one of the two branches runs per click.
            when (vp_splash.currentItem) {
                5 -> {
                    if (!Utils().checkDefaultSmsApp(mContext)) {
                        val intent = Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT)
                        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, mContext.packageName)
                        startActivityForResult(intent, 13)
                    }
                }
            }
        }

        tv_ignore.setOnClickListener {
            // Uses the same call as a completed flow, so skipping is recorded just like finishing.
            PreferenceUtils().setHasStartSplash(mContext, false)
            finish()
            overridePendingTransition(R.anim.enter_rtl, R.anim.exit_rtl)
        }
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            if (Utils().checkPermissions(appPermissions, mContext) == 0) {
                if (!Utils().checkDefaultSmsApp(mContext)) {
                    // From the permission page at 4 this moves to 5, the default-app page, and
                    // onPageSelected then shows both buttons there.
                    vp_splash.currentItem = vp_splash.currentItem + 1
                } else {
                    // Every permission is granted and the app is already the default, so no step
                    // remains and the splash closes.
                    PreferenceUtils().setHasStartSplash(mContext, false)
                    finish()
                    overridePendingTransition(R.anim.enter_rtl, R.anim.exit_rtl)
                }
            } else {
                // A denial asks again for the whole set while Android can still ask the user.
                // Once a permission is refused for good, ignore shows, so the page can be left.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && appPermissions.any { shouldShowRequestPermissionRationale(it) }) {
                    requestPermissions(appPermissions, permissionRequestCode)
                } else {
                    tv_ignore.text = getString(R.string.ignore)
                    tv_ignore.visibility = View.VISIBLE
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != 13) {
            super.onActivityResult(requestCode, resultCode, data)
        } else {

            // resultCode is not read; the live default state decides. A cancelled dialog therefore
            // leaves the user on the same page to try again or ignore.
            if (Utils().checkDefaultSmsApp(mContext)) {
                PreferenceUtils().setHasStartSplash(mContext, false)
                finish()
                overridePendingTransition(R.anim.enter_rtl, R.anim.exit_rtl)
            }

        }
    }

    /**
     * Disable system back button
     */
    override fun onBackPressed() {
    }

}
