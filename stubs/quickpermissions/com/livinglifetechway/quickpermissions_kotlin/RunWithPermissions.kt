// Stand-in for the quick-permissions library (not served here): runWithPermissions runs the block at once
// when every permission is already granted; otherwise a headless fragment asks for them and runs the block
// only if the user grants them all. Only the members the app calls.
package com.livinglifetechway.quickpermissions_kotlin

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun AppCompatActivity.runWithPermissions(vararg permissions: String, callback: () -> Unit) =
    askThenRun(this, supportFragmentManager, permissions, callback)

fun Fragment.runWithPermissions(vararg permissions: String, callback: () -> Unit) =
    askThenRun(requireContext(), childFragmentManager, permissions, callback)

private fun askThenRun(ctx: android.content.Context, fm: FragmentManager, permissions: Array<out String>, callback: () -> Unit) {
    if (permissions.all { ContextCompat.checkSelfPermission(ctx, it) == PackageManager.PERMISSION_GRANTED }) {
        callback()
        return
    }
    val asker = PermissionsAskerFragment()
    asker.callback = callback
    fm.beginTransaction().add(asker, "quickpermissions").commitNow()
    asker.requestPermissions(permissions, PermissionsAskerFragment.REQUEST)
}

class PermissionsAskerFragment : Fragment() {
    internal var callback: (() -> Unit)? = null

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != REQUEST) return
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) callback?.invoke()
    }

    companion object {
        const val REQUEST = 77
    }
}
