/*
 * Reads the crash files from the crash control during Init and turns each one into a recycler item
 * holding its name and byte length. It then signals observers through a live-data counter. The
 * view gets the items from CrashFiles and maps a chosen item back to its file by name with File.
 * Init must run before File, since crashFiles is lateinit and reading it earlier throws.
 */
package com.app.stealthmail.ui.view_models.crash

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.app.stealthmail.eCore
import com.app.stealthmail.ui.recyclerviews.custom.crash.eRecyclerItemCrashFile
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity
import java.io.File

class eViewModelCrashReportFiles : eViewModelActivity()
{
    private lateinit var crashFiles                 : List<File>
    private val crashFilesListItems                 =
        ArrayList<eRecyclerItemCrashFile>()

    private val crashFileUpdateLiveData            =
        eMutableLiveData(0)

    fun ObserveCrashFileUpdate(_owner : LifecycleOwner,
                               _observer : Observer<Int>)
    {
        crashFileUpdateLiveData.observe(_owner,
                                        _observer)
    }

    override fun Init()  : Boolean
    {
        if(!super.Init())
            return false

        this.crashFiles = eCore.Get().CrashControl().Files()

        // One list item per file, in the same order as crashFiles, holding name and byte length;
        // the activity and its base class each call Init, so the list is filled anew.
        crashFilesListItems.clear()
        crashFiles.forEach()
        {
            val item =
                eRecyclerItemCrashFile(
                    it.name,
                    it.length())

            crashFilesListItems.add(item)
        }

        // Each Init sets 1 again; LiveData notifies on every set, so a reload is still announced
        // though the value never changes.
        crashFileUpdateLiveData.value = 1

        return true
    }

    /**
     * Linear search by name that returns the first matching file, or null when no file has that
     * name.
     */
    fun File(_item : eRecyclerItemCrashFile) : File?
    {
        crashFiles.forEach()
        {
            if(it.name == _item.name)
                return it
        }

        return null
    }

    fun CrashFiles() : List<eRecyclerItemCrashFile>
    {
        return crashFilesListItems
    }
}
