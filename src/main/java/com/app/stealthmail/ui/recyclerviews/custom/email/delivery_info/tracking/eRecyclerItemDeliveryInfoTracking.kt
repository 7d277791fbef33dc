/*
 * List entry for delivery tracking, holding a fixed name plus a status and a timestamp that can be
 * replaced in place.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.tracking

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

class eRecyclerItemDeliveryInfoTracking(val name: String, var status: eEmailLoaderDeliveryInfoStatus, var timestamp: Long) : eRecyclerItem {

}
