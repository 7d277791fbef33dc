package com.app.stealthmail.ui.custom_views.view_pager

import androidx.fragment.app.Fragment

import com.app.stealthmail.R
import com.app.stealthmail.ui.fragments.main.eFragmentHome
import com.app.stealthmail.ui.fragments.main.eFragmentSettings

import kotlin.jvm.JvmStatic

/**
 * Page order follows declaration order: ordinal is the pager position, so reordering entries moves
 * pages and their menu mapping together.
 */
enum class ePagesMain(private val menuId: Int)
{
		//	Enum values

		HOME(R.id.mi_home)
	{
		// A new fragment is built on every call; the pager caches it.
		override fun Create(): Fragment { return eFragmentHome() }
	},
		SETTINGS(R.id.mi_settings)
	{
		override fun Create(): Fragment { return eFragmentSettings() }
	};

		//	Protected functions

		abstract protected fun Create(): Fragment

		////

		companion object
		{
				//	Get menu id by position	

				@JvmStatic
			fun GetMenuId(
				_position: Int
			): Int
			{
					//	Return Menu id by position

					return ePagesMain.values()[_position].menuId

			} //	GetMenuId


				//	Create page by position

				@JvmStatic
			fun Create(
				_position: Int
			): Fragment
			{
					//	Delegate creation

					return ePagesMain.values()[_position].Create()

			}	//	Create


				//	Get page position by menu id

				@JvmStatic
			fun GetPosition(
				_menuId: Int
			): Int
			{
					//	Iterate fragments and search for selected index

					for(pageEnum in ePagesMain.values())
				{
						// The first entry with a matching menu id wins, so menu ids should be
						// unique.
						if(pageEnum.menuId == _menuId)
					{
							// Position equals ordinal because values() lists entries in
							// declaration order.
							return pageEnum.ordinal

					}	//	if(pageEnum.menuId == _menuId)

				}	//	(pageEnum in ePagesMain.values())


					//	If no result - throw exception

					throw IllegalArgumentException("Wrong menu id")

			}	//	GetPosition


		}	//	"companion object"


}	//	ePagesMain
