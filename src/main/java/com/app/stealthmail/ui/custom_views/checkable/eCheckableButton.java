/*
 * Builds a constraint layout row with an optional start icon and a title and subtitle stacked in a
 * packed vertical chain, and makes the row act as a checkable control. The constructor reads the
 * styled attributes, wires the constraints by view id, hides both texts and sets the initial
 * checkable, checked and toggle flags. SetTitle and SetSubtitle show a text only when it is
 * non-empty. setChecked and toggle are gated by the checkable and toggle flags. Each accepted
 * setChecked call is reported to the one registered listener, together with this view's id.
 */
package com.app.stealthmail.ui.custom_views.checkable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.app.stealthmail.R;
import com.app.stealthmail.ui.custom_views.checkable.generic.eCheckable;
import com.app.stealthmail.ui.custom_views.checkable.generic.eOnCheckChangedListener;

public class eCheckableButton extends ConstraintLayout implements eCheckable
{

    //Object
    public eCheckableButton( Context context )
    {
        this( context , null );
    }

    public eCheckableButton( Context context , AttributeSet attrs )
    {
        this( context , attrs , 0 );
    }

    public eCheckableButton( Context context , AttributeSet attrs , int defStyleAttr )
    {
        super( context , attrs , defStyleAttr );
        // R.style.eCheckableButton is the default style resource and supplies values for
        // attributes the layout does not set.
        final TypedArray typedArray = context.obtainStyledAttributes( attrs , R.styleable.eCheckableButton , 0 , R.style.eCheckableButton );

        try
        {

            if( typedArray.hasValue( R.styleable.eCheckableButton_android_background ) )
                setBackgroundResource( typedArray.getResourceId( R.styleable.eCheckableButton_android_background , 0 ) );

            if( typedArray.hasValue( R.styleable.eCheckableButton_android_background ) )
                setBackgroundResource( typedArray.getResourceId( R.styleable.eCheckableButton_android_background , 0 ) );

            // textMargin is the gap between the icon and the texts. sideMargin is the gap to the
            // parent's edges and also serves as the title's top margin and the subtitle's bottom
            // margin.
            final var textMargin = typedArray.getDimensionPixelOffset( R.styleable.eCheckableButton_MarginTitleDescription , 0 );

            final var sideMargin = typedArray.getDimensionPixelOffset( R.styleable.eCheckableButton_MarginLeftRight , 0 );

            int id;

            // Title
            titleView = new TextView( context );
            // Ids let the texts and the icon refer to each other in constraints. The subtitle id
            // is named before that view exists because constraints are looked up by id at layout
            // time.
            id = R.id.button_title;
            titleView.setId( id );

            // MATCH_CONSTRAINT width stretches the text from its start constraint to the parent's
            // end, minus margins.
            final var titleParams = new ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_CONSTRAINT , ConstraintLayout.LayoutParams.WRAP_CONTENT );
            titleParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            titleParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            // The title's bottom-to-subtitle link and the subtitle's top-to-title link form a
            // vertical chain. The packed style on the head keeps both texts together, centered
            // between the parent's top and bottom.
            titleParams.bottomToTop = R.id.button_subtitle;
            titleParams.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
            titleParams.setMarginEnd( sideMargin );
            titleParams.topMargin = sideMargin;

            if( typedArray.hasValue( R.styleable.eCheckableButton_TextColorTitle ) )
                titleView.setTextColor( typedArray.getColorStateList( R.styleable.eCheckableButton_TextColorTitle ) );

            // Subtitle
            subtitleView = new TextView( context );
            id = R.id.button_subtitle;
            subtitleView.setId( id );

            final var subtitleParams = new ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.MATCH_CONSTRAINT , ConstraintLayout.LayoutParams.WRAP_CONTENT );
            subtitleParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            subtitleParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            subtitleParams.topToBottom = R.id.button_title;
            subtitleParams.setMarginEnd( sideMargin );
            subtitleParams.bottomMargin = sideMargin;

            if( typedArray.hasValue( R.styleable.eCheckableButton_TextColorDescription ) )
                subtitleView.setTextColor( typedArray.getColorStateList( R.styleable.eCheckableButton_TextColorDescription ) );

            // Left Icon
            if( typedArray.hasValue( R.styleable.eCheckableButton_LeftIcon ) )
            {
                // With an icon, the icon is pinned to the start and centered vertically, and both
                // texts start after it with textMargin.
                final ImageView leftIcon = new AppCompatImageView( context );
                id = R.id.button_icon;
                leftIcon.setId( id );

                leftIcon.setImageResource( typedArray.getResourceId( R.styleable.eCheckableButton_LeftIcon , 0 ) );

                final var iconParams = new ConstraintLayout.LayoutParams( ConstraintLayout.LayoutParams.WRAP_CONTENT , ConstraintLayout.LayoutParams.WRAP_CONTENT );
                iconParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                iconParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                iconParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                iconParams.setMarginStart( sideMargin );

                addView( leftIcon , iconParams );

                titleParams.startToEnd = R.id.button_icon;
                subtitleParams.startToEnd = R.id.button_icon;
                titleParams.setMarginStart( textMargin );
                subtitleParams.setMarginStart( textMargin );
            }
            else
            {
                // Without an icon, both texts start at the parent edge with sideMargin.
                titleParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                subtitleParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                titleParams.setMarginStart( sideMargin );
                subtitleParams.setMarginStart( sideMargin );
            }

            addView( titleView , titleParams );
            addView( subtitleView , subtitleParams );
            // Both texts stay hidden until given a non-empty string, so a row with no text shows
            // only the icon.
            titleView.setVisibility( GONE );
            subtitleView.setVisibility( GONE );

            SetCheckableInternal( typedArray.getBoolean( R.styleable.eCheckableButton_enableCheck , true ) );

            // No listener can be registered yet, so this dispatch reaches nobody and only stores
            // the flag. Because it bypasses the checkable gate, Checked applies even when
            // enableCheck is false.
            SetCheckedInternal( typedArray.getBoolean( R.styleable.eCheckableButton_Checked , false ) );

            SetToggleInternal( typedArray.getBoolean( R.styleable.eCheckableButton_enableToggle , false ) );

        }
        finally
        {
            typedArray.recycle();
        }

    }

    //eCheckableButton
    @Override
    public void SetOnCheckChangedListener( eOnCheckChangedListener listener )
    {
        checkedChangeListener = listener;
    }

    public void SetTitle( String title )
    {
        titleView.setText( title );
        // A null or empty title hides the view, so the packed chain collapses onto the subtitle
        // alone.
        titleView.setVisibility( ( title == null || title.isEmpty() ) ? GONE : VISIBLE );
    }

    public void SetSubtitle( String description )
    {
        subtitleView.setText( description );
        subtitleView.setVisibility( ( description == null || description.isEmpty() ) ? GONE : VISIBLE );
    }

    public void SetCheckable( boolean mode )
    {
        if( checkable == mode )
            return;

        SetCheckableInternal( mode );
    }

    public void SetToggle( boolean mode )
    {
        if( toggle == mode )
            return;

        SetToggleInternal( mode );
    }

    //eCheckable
    @Override
    public void setChecked( boolean checked )
    {
        // When checking is disabled the call is ignored and no event is sent.
        if( !IsCheckable() )
            return;

        SetCheckedInternal( checked );
    }

    @Override
    public void toggle()
    {
        if( !IsToggle() )
            return;

        // This goes through setChecked, so toggling also needs the checkable flag. With toggle on
        // and checkable off, nothing changes.
        setChecked( !isChecked() );
    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    public boolean IsToggle()
    {
        return toggle;
    }

    public boolean IsCheckable()
    {
        return checkable;
    }

    //PRIVATE
    private void SetCheckedInternal( boolean value )
    {
        // There is no equality check, so setting the value it already has still notifies the
        // listener.
        checked = value;
        DispatchOnCheckedChange();
    }

    private void SetCheckableInternal( boolean value )
    {
        checkable = value;
    }

    private void SetToggleInternal( boolean value )
    {
        toggle = value;
    }

    private void DispatchOnCheckedChange()
    {
        if( checkedChangeListener != null )
            checkedChangeListener.OnCheckChanged( getId() , checked );
    }

    //DATA
    private final TextView titleView;
    private final TextView subtitleView;
    private eOnCheckChangedListener checkedChangeListener = null;
    private boolean checked = false;
    /**
     * The defaults are checkable, unchecked and not toggleable. The constructor overwrites them
     * from attributes.
     */
    private boolean checkable = true;
    private boolean toggle = false;
}
