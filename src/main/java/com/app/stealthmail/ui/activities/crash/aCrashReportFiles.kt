/*
 * Lists crash report files supplied by the view model and opens a tapped file in another app.
 * ConfigureViewControls initializes the view model and registers this activity as the list's
 * action listener. The observer added in ConfigureViewModelObservers receives integer update
 * codes, and only code 1 reloads the list. An empty result clears and hides the list.
 */
package com.app.stealthmail.ui.activities.crash

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.FileProvider

import com.app.stealthmail.R
import com.app.stealthmail.api.controls.localization.eLczTokens
import com.app.stealthmail.ui.activities.generic.eActivity
import com.app.stealthmail.ui.recyclerviews.custom.crash.eRecyclerItemCrashFile
import com.app.stealthmail.ui.recyclerviews.custom.crash.eRecyclerViewCrashFiles
import com.app.stealthmail.ui.view_models.crash.eViewModelCrashReportFiles
import com.app.stealthmail.utils.eUtilsEnvironment

import kotlinx.android.synthetic.main.activity_crash_report_files.*

class aCrashReportFiles : eActivity<eViewModelCrashReportFiles>(eViewModelCrashReportFiles::class.java, eActivity.FEATURE_UI_TOOLBAR or eActivity.FEATURE_APP_BAR_START_MENU_ITEM or eActivity.FEATURE_PERMISSION_CHECKER), eRecyclerViewCrashFiles.eActionListener
{
    companion object
    {
        @JvmStatic
        fun Start(_context: Context)
        {
            _context.startActivity(Intent(_context, aCrashReportFiles::class.java))
        }
    }

    override fun OnCreateView(_savedInstanceState: Bundle?, _container: ViewGroup?, _layoutInflater: LayoutInflater): View
    {
        return _layoutInflater.inflate(R.layout.activity_crash_report_files, _container, false)
    }

    override fun ConfigureViewControls(_rootView: View)
    {
        GetViewModel().Init()
        crash_report_files_list.SetActionListener(this)
    }

    override fun ConfigureViewModelObservers()
    {
        super.ConfigureViewModelObservers()

        GetViewModel().ObserveCrashFileUpdate(this) { OnCrashFilesUpdate(it) }
    }

    private fun OnCrashFilesUpdate(_value: Int)
    {
        // Any update code other than 1 leaves the list as it is.
        if(_value == 1)
        {
            val items = GetViewModel().CrashFiles()

            // Clearing the items as well as hiding the list means no stale files remain if it is
            // shown again.
            if(items.isEmpty())
            {
                crash_report_files_list.ItemsClear()
                crash_report_files_list.visibility = View.GONE
            }
            else
            {
                crash_report_files_list.ItemsSet(items)
                crash_report_files_list.visibility = View.VISIBLE
            }
        }
    }

    override fun OnItemClick(_index: Int, _item: eRecyclerItemCrashFile)
    {
        // If the view model returns null for the item, the tap does nothing.
        GetViewModel().File(_item)?.let {

            val openIntent = Intent()
            openIntent.action = Intent.ACTION_VIEW
            openIntent.data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(this, eUtilsEnvironment.FILES_AUTHORITY, it) else Uri.fromFile(it)
            // Gives the receiving app read access to the content URI for this one intent.
            openIntent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            // startActivity throws ActivityNotFoundException if no installed app can view this
            // file.
            startActivity(openIntent)
        }
    }

    override fun OnLczUpdate()
    {
        super.OnLczUpdate()

        // Localization updates reset both the toolbar title and the heading.
        SetToolbarTitle(eLczTokens.Crash.CRASH_REPORT_FILES.Get())

        crash_report_files_title.text = eLczTokens.Crash.FILES_TITLE.Get()
    }
}
