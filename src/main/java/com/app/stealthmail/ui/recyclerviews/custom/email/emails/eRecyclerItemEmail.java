/*
 * Item for the email list; it carries no data of its own.
 */
package com.app.stealthmail.ui.recyclerviews.custom.email.emails;

import com.app.stealthmail.ui.recyclerviews.generic.eRecyclerItem;

public class eRecyclerItemEmail implements eRecyclerItem {
}
