package com.app.stealthmail.ui.custom_views.view_pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Pager over the main pages; only the visible page reaches the resumed state, others stay started.
 */
class eFragmentPagerAdapterMain(_fm: FragmentManager) : FragmentPagerAdapter(_fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
{
			//	Get main page by position

			override fun getItem(_position: Int): Fragment
		{
				//	Delegate all to factory

				return ePagesMain.Create(_position)

		}	//	getItem


			//	Get main pages fragments count

			override fun getCount(): Int
		{
				//	Return fragments count

				return ePagesMain.values().size

		}	//	getCount


}	//	eFragmentPagerAdapterMain
