/*
 * Holds one recipient's delivery row: a fixed address plus a mutable status, a timestamp, and
 * seen-on-PC and seen-on-mobile flags that the recipient view holder renders on each bind.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.delivery_info.recipients

import com.app.stealthmail.api.controls.email.email_loader.enums.eEmailLoaderDeliveryInfoStatus
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

class eRecyclerItemDeliveryInfoRecipient( val emailAddress  : String,
                                          var status        : eEmailLoaderDeliveryInfoStatus,
                                          var timestamp     : Long,
                                          var isSeenOnPC    : Boolean,
                                          var isSeenOnMobile: Boolean )  : eRecyclerItem
