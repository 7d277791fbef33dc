/*
 * Holds one delivery timeline row: a title, an optional attachment name, a delivery status and a
 * timestamp that sets its place in the list.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.timeline

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

class eRecyclerItemDeliveryInfoTimeline(val statusTitle: String, val attachmentName: String?, val status: eEmailLoaderDeliveryInfoStatus, val timestamp: Long) : eRecyclerItem {

}
