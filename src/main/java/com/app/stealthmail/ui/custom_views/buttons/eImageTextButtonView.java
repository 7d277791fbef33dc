/*
 * Builds a vertical, centered button with an image above a checked text view and a borderless
 * ripple background. The constructor reads the styled attributes once and applies image, tint,
 * size and text settings to each child as it adds it. It then applies the enabled state, which
 * setEnabled passes down to the children. SetText changes the label afterwards.
 */
package com.app.stealthmail.ui.custom_views.buttons;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.stealthmail.R;

public class eImageTextButtonView extends LinearLayout
{

    public eImageTextButtonView( Context context )
    {
        this( context , null );
    }

    public eImageTextButtonView( Context context , AttributeSet attrs )
    {
        // The style resource reaches obtainStyledAttributes as the default style resource, so it
        // fills in attributes the layout leaves unset.
        this( context , attrs , R.style.eImageButtonTextView );
    }

    public eImageTextButtonView( Context context , AttributeSet attrs , int defStyleAttr )
    {
        super( context , attrs , defStyleAttr );

        setOrientation( VERTICAL );
        setGravity( Gravity.CENTER );
        setBackgroundResource( R.drawable.ripple_background_borderless );

        imageView = new ImageView( context );
        textView = new CheckedTextView( context );

        final TypedArray typedArray = context.obtainStyledAttributes( attrs , R.styleable.eImageTextButtonView , 0 , defStyleAttr );

        try
        {
            if( typedArray.hasValue( R.styleable.eImageTextButtonView_srcImageId ) )
            {
                var imageId = typedArray.getResourceId( R.styleable.eImageTextButtonView_srcImageId , 0 );
                imageView.setImageResource( imageId );
            }
            if( typedArray.hasValue( R.styleable.eImageTextButtonView_tintImage ) )
                imageView.setImageTintList( typedArray.getColorStateList( R.styleable.eImageTextButtonView_tintImage ) );

            // Without sizeImage the WRAP_CONTENT default (-2) comes back unchanged, so the image
            // wraps its drawable. With sizeImage at 48px the image becomes a 48 by 48 square.
            var imageSize = typedArray.getDimensionPixelSize( R.styleable.eImageTextButtonView_sizeImage , LayoutParams.WRAP_CONTENT );
            var width = imageSize;
            var height = imageSize;
            addView( imageView , new LayoutParams( width , height ) );

            if( typedArray.hasValue( R.styleable.eImageTextButtonView_sizeText ) )
                textView.setTextSize( TypedValue.COMPLEX_UNIT_PX , typedArray.getDimension( R.styleable.eImageTextButtonView_sizeText , 0 ) );

            if( typedArray.hasValue( R.styleable.eImageTextButtonView_tintText ) )
                textView.setTextColor( typedArray.getColorStateList( R.styleable.eImageTextButtonView_tintText ) );

            addView( textView , new LayoutParams( LayoutParams.WRAP_CONTENT , LayoutParams.WRAP_CONTENT ) );

            // This runs after both children are added so that a false value reaches them. A true
            // value changes nothing, because a new view starts enabled.
            setEnabled( typedArray.getBoolean( R.styleable.eImageTextButtonView_enabled , true ) );
        }
        finally
        {
            typedArray.recycle();
        }
    }

    public void SetText( String text )
    {
        textView.setText( text );
    }

    @Override
    public void setEnabled( boolean enabled )
    {
        if( enabled == isEnabled() )
            return;

        super.setEnabled( enabled );
        for( int i = 0 ; i < getChildCount() ; i++ )
        {
            View view = getChildAt( i );
            // A null child ends the loop, and any later children keep their old state.
            if( view == null )
                return;
            view.setEnabled( enabled );
        }
    }

    //DATA
    private TextView textView;
    private ImageView imageView;

}
