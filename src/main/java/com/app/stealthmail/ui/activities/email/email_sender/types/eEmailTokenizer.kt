/*
 * Splits recipient text on ';' so the autocomplete field handles one address at a time, and closes
 * a finished address with "; ".
 */
package com.app.stealthmail.ui.activities.email.email_sender.types

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.widget.MultiAutoCompleteTextView

class eEmailTokenizer: MultiAutoCompleteTextView.Tokenizer
{
	override fun findTokenStart( _text: CharSequence?, _cursor: Int ): Int
	{
		if( _text == null )
			return 0
		
		var index = _cursor
		// Walks back to just after the previous ';', then skips leading spaces. For "a@x; b" with
		// the cursor at 6, the walk stops at 4 and the skip moves it to 5.
		while( index > 0 && _text[ index - 1 ] != ';' )
			index --
		
		while( index < _cursor && _text[ index ] == ' ' )
			index ++
		
		return index
	}
	
	override fun findTokenEnd( _text: CharSequence?, _cursor: Int ): Int
	{
		if( _text == null )
			return 0
		
		val i = _text.length
		for( index in _cursor until i )
			if( _text[ index ] == ';' )
				// Returns the first ';' at or after the cursor, or the text length when there is
				// none.
				return index
		
		return i
	}
	
	override fun terminateToken( _text: CharSequence? ): CharSequence
	{
		if( _text == null )
			return ""
		
		var tokenEnd = _text.length
		// Trailing spaces are ignored when checking for an existing ';', so "a@x; " is returned
		// unchanged.
		while( tokenEnd > 0 && _text[ tokenEnd - 1 ] == ' ' )
			tokenEnd --
		
		if( tokenEnd > 0 )
			if( _text[ tokenEnd - 1 ] == ';' )
				return _text
		
		return when( _text )
		{
			is Spanned ->
			{
				val spannableBuilder = SpannableStringBuilder(_text.toString())
				// Spans are copied so that styling on the chosen text survives the appended
				// separator.
				TextUtils.copySpansFrom(_text, 0, _text.length, Any::class.java, spannableBuilder, 0)
				spannableBuilder.append("; ")
			}
			else ->
			{
				_text.toString() + "; "
			}
		}
	}
}
