/*
 * Keeps a list of eEmailLoader objects with ids from a local counter, and finds them by id or by
 * raw link. Removing a loader calls Done() on it before dropping it. Redirection URLs are routed
 * to every loader whose email account address matches.
 */
package com.app.stealthmail.api.controls.email.email_loader

import com.app.stealthmail.api.eLog

class eEmailLoaders {

    private var idGenerator = 0
    private val emailLoaders = ArrayList<eEmailLoader>()
    private val TAG = "eEmailLoader"

    /* public */

    fun LoaderCreate(_rdLinkRaw : String) : eEmailLoader {

        // The counter is pre-incremented, so the first loader gets id 1 and the next gets 2. Ids
        // are not reused after a removal.
        val emailLoader = eEmailLoader(++idGenerator, _rdLinkRaw)
        emailLoaders.add(emailLoader)

        eLog.DEBUG(TAG, "Loader create with id/${emailLoader.Id()}")

        return emailLoader
    }

    fun LoaderRemove(_id : Int) {

        eLog.DEBUG(TAG, "Loader remove with id/${_id}")

        // The removal is logged even for an unknown id, which otherwise changes nothing.
        val loader = emailLoaders.firstOrNull() {
            it.Id() == _id
        }

        if (loader != null) {
            loader.Done()
            emailLoaders.remove(loader)
        }
    }

    fun Find(_id : Int) : eEmailLoader? {
        return emailLoaders.firstOrNull() {
                    it.Id() == _id
                }
    }
    fun Find(_link: String): eEmailLoader? {
        return emailLoaders.firstOrNull() {
            it.RDLink().Raw() == _link
        }
    }

    fun OnEmailAccountConnectionURL(_emailAccount : String?, _url: String?) {
        // A null account or a null URL makes the call a no-op. Several loaders for the same
        // account all receive the URL.
        if ((_emailAccount == null) || (_url == null)) {
            return
        }
        for (loader in emailLoaders) {
            if (loader.EmailAccount().EmailAddress() == _emailAccount) {
                loader.OnEmailAccountRedirectionUrl(_url)
            }
        }
    }
}
