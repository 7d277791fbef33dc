/*
 * Supplies the language list and the current ISO locale for a language picker. SetLanguage hands a
 * locale to LczControl, and the list is read again in OnLczUpdate after the base class has handled
 * the update.
 */
package com.app.stealthmail.ui.view_models.settings

import com.app.stealthmail.eCore
import com.app.stealthmail.ui.view_models.generic.eMutableLiveData
import com.app.stealthmail.ui.view_models.generic.eViewModelActivity

class eViewModelSettingsLanguages : eViewModelActivity() {

    val languagesLiveData = eMutableLiveData(eCore.Get().LczControl().GetLanguages())

    val isoLocaleCurrent: String?
        get() = eCore.Get().LczControl().GetISOLocale()

    fun SetLanguage(_isoLocale: String) {
        eCore.Get().LczControl().SetLocale(_isoLocale)
    }

    override fun OnLczUpdate() {
        super.OnLczUpdate()
        languagesLiveData.value = eCore.Get().LczControl().GetLanguages()
    }
}
