/*
 * Loads localization tables in the background and serves strings by group and name from the table
 * of the active language. Init reads the saved ISO code and starts a loader. When loading
 * finishes, OnLczLoaded stores the tables and calls SetLocale. SetLocale picks a language, saves
 * it and notifies the notification control and the event router. Until the first load completes,
 * Get returns null and both language lists are empty.
 */
package com.app.stealthmail.api.controls.localization

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.app.stealthmail.api.controls.eControl
import com.app.stealthmail.eApplication
import com.app.stealthmail.eCore
import com.app.stealthmail.events.ui.eEventRouter
import com.app.stealthmail.events.ui.eEventType
import com.app.stealthmail.utils.generic.eAsyncTask
import java.util.Locale

class eLczControl : eControl {

    private var loader: eAsyncTaskLczLoader?=null
    /**
     * Maps language ISO code to group name to string name to text.
     */
    private var localizations:Map<String,Map<String,Map<String,String>>>?=null
    private var lcz:Map<String, Map<String, String>>?=null
    private var languages:Collection<eLanguage>?=null
    private var isoLocale:String?=null
    private var locale:Locale?=null

    private lateinit var preferences: SharedPreferences

    override fun Init() {

        preferences= eApplication.Instance().getSharedPreferences(LCZ_PREF, Context.MODE_PRIVATE)
        isoLocale=preferences.getString(LCZ_PREF_KEY,null)

        OnLczUpdate()

    }

    fun Get(_token: eLczToken):String?{

        return lcz?.get(_token.GetGroup())?.get(_token.GetName())

    }

    fun SetLocale(_isoLocale:String?){

        var iso:String=_isoLocale?:FindBestDefaultLocale()
        // Only runs after a load, because localizations is dereferenced with !!.
        var map=localizations!![iso]

        // An unknown or null code falls back to the device default. If that table is also missing,
        // lcz becomes an empty map.
        if(map==null){
            iso=FindBestDefaultLocale()
            map=localizations!![iso]
        }

        // Clears the cached Locale so that GetLocale rebuilds it from the new code.
        locale=null
        isoLocale=iso

        preferences.edit().putString(LCZ_PREF_KEY, isoLocale).apply()

        lcz=map?: emptyMap()

        // Runs after lcz is set, so that the listeners read strings in the new language.
        eCore.Get().NotificationControl().OnLczUpdate()
        eEventRouter.SendEvent(eEventType.LCZ_UPDATE)

    }

    fun GetLocale(): Locale?{

        if(locale!=null){
            return locale
        }

        if(isoLocale==null){
            return null
        }

        locale= Locale(isoLocale!!)

        return locale

    }

    fun GetISOLocale(): String?{
        return isoLocale
    }

    fun GetISOLocales():Collection<String>{

        if(localizations!=null){
            return localizations!!.keys
        }else {
            return emptyList()
        }

    }

    fun GetLanguages():Collection<eLanguage>{

        if(localizations!=null){

            if(languages!=null){
                return languages!!
            }else{

                languages=localizations!!.entries.map{
                    eLanguage(it.key)
                }

                return languages!!

            }

        }else {
            return emptyList()
        }

    }

    private fun OnLczUpdate(){

        // Cancels any pending load so that a newer loader's result takes its place.
        loader?.cancel(false)

        loader= eAsyncTaskLczLoader()
        loader!!.SetResultListener { _, map ->
            OnLczLoaded(map)
        }

        loader!!.execute()

    }

    private fun FindBestDefaultLocale():String{

        val locale: Locale?
        val locale_iso:String?
        val locale_device:String?

        locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            eApplication.Instance().resources.configuration.locales.get(0)
        } else{
            @Suppress("DEPRECATION")
            eApplication.Instance().resources.configuration.locale
        }

        locale_iso=eLczDefault.EN.GetISO()
        locale_device=locale?.language

        // Matches the device language against the bundled defaults, ignoring case. A device
        // language that matches none of them gives English.
        return eLczDefault.values().find{
            it.GetISO().equals(locale_device, true)
        }?.GetISO()?:locale_iso

    }

    private fun OnLczLoaded(_localizations: Map<String, Map<String, Map<String, String>>>){

        loader=null
        localizations=_localizations
        // Drops the cached list so that GetLanguages rebuilds it from the new keys.
        languages=null

        // Reapplies the saved code, or the device default when none was saved.
        SetLocale(isoLocale)

    }

    companion object {
        private const val LCZ_PREF="localization_prefs"
        private const val LCZ_PREF_KEY="lcz"
    }

}
