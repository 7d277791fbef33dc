/*
 * Lets an object act as a localization key, with its class's simple name as the group and its
 * toString as the name.
 */
package com.app.stealthmail.api.controls.localization

import com.app.stealthmail.eCore

interface eLczToken {

    fun GetGroup():String {
        return javaClass.simpleName
    }

    fun GetName():String {
        return toString()
    }

    fun Get():String {
        return eCore.Get().LczControl().Get(this) ?:""
    }

    fun Get(vararg _params: Any?):String {

        val format = eCore.Get().LczControl().Get(this)

        if (format!=null) {
            // The text works as a format pattern. A missing string yields "".
            return String.format(format,*_params)
        }else{
            return ""
        }

    }

}
