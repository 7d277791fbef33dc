/*
 * Wraps one eSMAccount so the sorted account list can hold it as a recycler item.
 */
package com.app.stealthmail.ui.recyclerviews.custom.rd_accounts

import com.app.stealthmail.api.controls.accounts.email_account.rd_account.eSMAccount
import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem

class eRecyclerItemRDAccount(val smAccount: eSMAccount) : eRecyclerItem
