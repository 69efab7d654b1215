/*
 * Static helpers used from fragments. They check permissions, look up an extras key up the
 * fragment chain and then in the activity intent, and find a listener on the parent fragment or
 * activity. They also route a back press to the top child of a visible fragment, replace fragments
 * and show or hide the action bar. No state is kept between calls: each method works only on the
 * fragment or manager it is given.
 */
package com.selrodor.live.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.annotation.IdRes
import androidx.annotation.Keep
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.selrodor.live.fragments.BackPressListener
import kotlin.jvm.JvmStatic

@Keep
object SupportFragmentUtils {

    @Keep
    @JvmStatic
    fun checkPermissions(context: Context, permissions: Array<String>): Array<String>? {
        // Denied permissions are collected in input order; the result is null when all are
        // granted, including for an empty input array.
        val denied = ArrayList<String>(permissions.size)
        for (permission in permissions) {
            if ((context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)) {
                denied.add(permission)
            }
        }
        return if (denied.isEmpty()) null else denied.toTypedArray()
    }

    /**
     * Looks for [name] in the fragment arguments, then in the parent fragments,
     * then in the activity intent extras.
     */
    @Keep
    @JvmStatic
    fun findExtraInBundle(fragment: Fragment, name: String): Bundle? {
        val extras = fragment.arguments
        if (extras != null && extras.containsKey(name)) {
            return extras
        }

        val parentFragment = fragment.parentFragment
        if (parentFragment != null) {
            // The recursive call itself ends by checking the activity intent extras, so a null
            // here means no ancestor's arguments and no activity extras hold the key.
            val parentExtras = findExtraInBundle(parentFragment, name)
            if (parentExtras != null) {
                return parentExtras
            }
        }

        // Only reached for a fragment with no parent, or when the parent chain found nothing; a
        // detached fragment has no activity and yields null.
        val parentExtras = fragment.activity?.intent?.extras
        return if (parentExtras != null && parentExtras.containsKey(name)) {
            parentExtras
        } else {
            null
        }
    }

    @Keep
    @JvmStatic
    fun getActionBar(fragment: Fragment): ActionBar? {
        // A null activity gives null, but an activity that is not an AppCompatActivity makes the
        // cast throw ClassCastException.
        return (fragment.activity as AppCompatActivity?)?.supportActionBar
    }

    @Keep
    @JvmStatic
    fun <T> getListener(fragment: Fragment, clazz: Class<T>): T {
        // Throws when neither the direct parent fragment nor the activity is an instance of clazz.
        return getOptionalListener(fragment, clazz) ?: throw RuntimeException("Activity must implement the interface")
    }

    @Keep
    @JvmStatic
    fun <T> getOptionalListener(fragment: Fragment, clazz: Class<T>): T? {
        val parentFragment = fragment.parentFragment
        // The parent fragment wins over the activity, and only the immediate parent is checked,
        // never grandparents.
        return if (parentFragment != null && clazz.isInstance(parentFragment)) {
            clazz.cast(parentFragment)
        } else if (clazz.isInstance(fragment.requireActivity())) {
            // requireActivity throws IllegalStateException if the fragment is not attached.
            clazz.cast(fragment.requireActivity())
        } else null
    }

    @Keep
    @JvmStatic
    fun handleBackPress(fm: FragmentManager): Boolean {
        // Fragments are tried in the manager's list order, and the first one that handles the
        // press stops the loop; false tells the caller to do its default back handling.
        for (fragment in fm.fragments) {
            if (!fragment.isVisible) continue

            val children = fragment.childFragmentManager
            if (children.fragments.size > 0) {
                // Only the last child in the child manager's list is offered the press, and only
                // one nesting level deep.
                val childFragment = children.fragments[children.fragments.size - 1]
                if (childFragment is BackPressListener
                    && childFragment.onBackPressed()
                ) {
                    return true
                }
            }
            // If that child did not consume the press, the child back stack is popped instead;
            // with neither, the loop moves on to the next fragment.
            if (children.backStackEntryCount > 0) {
                children.popBackStackImmediate()
                return true
            }
        }
        return false
    }

    @Keep
    @JvmStatic
    fun replaceFragment(
        fm: FragmentManager, @IdRes containerViewId: Int, fragment: Fragment, tag: String?,
        addToBackStack: Boolean,
    ) {
        // The same tag names both the fragment and its back stack entry.
        val trx = fm.beginTransaction().replace(containerViewId, fragment, tag)
        if (addToBackStack) trx.addToBackStack(tag)
        // Allows committing after the activity state is saved, at the cost of the transaction
        // possibly being lost on restore.
        trx.commitAllowingStateLoss()
    }

    @Keep
    fun setActionBarVisible(fragment: Fragment, visible: Boolean) {
        // Does nothing when the fragment is not added to an activity.
        if (!fragment.isAdded) return
        (fragment.activity as AppCompatActivity?)?.supportActionBar?.run {
            if (visible) show() else hide()
        }
    }
}
