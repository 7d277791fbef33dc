/*
 * A NestedScrollView subclass built from a context only, adding no behaviour.
 */
package com.app.stealthmail.ui.custom_views

import android.content.Context
import androidx.core.widget.NestedScrollView

class eNestedScrollView(_context: Context) : NestedScrollView(_context)
