/*
 * Hands the user's feedback to the crash control, which prepares the crash report and sends it in
 * one call.
 */
package com.app.stealthmail.ui.view_models.crash

import com.app.stealthmail.eCore
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity

class eViewModelCrashReport : eViewModelActivity()
{
    fun SendCrashReport(_feedback : String)
    {
        eCore.Get().CrashControl().PrepareAndSend(_feedback)
    }
}
