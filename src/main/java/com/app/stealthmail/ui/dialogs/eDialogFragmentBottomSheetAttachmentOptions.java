/*
 * Presents a bottom sheet titled with an attachment's name, with open, share and save buttons.
 * Each button forwards the attachment id and name to the action listener and then closes the
 * sheet. NewInstance puts both values in the arguments, and onCreateView inflates the layout and
 * caches the title and buttons for later use. onViewCreated restores the values from saved state
 * first, else from the arguments, and onSaveInstanceState writes them back. Pausing dismisses the
 * sheet.
 */
package com.app.stealthmail.ui.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.stealthmail.R;
import com.app.stealthmail.api.controls.localization.eLczTokens;
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentBottomSheet;
import com.app.stealthmail.ui.view_models.generic.eViewModel;

public class eDialogFragmentBottomSheetAttachmentOptions extends eDialogFragmentBottomSheet< eDialogFragmentBottomSheetAttachmentOptions.eActionListener , eViewModel >
{

    //object
    public static eDialogFragmentBottomSheetAttachmentOptions NewInstance( int attachmentId , String attachmentName )
    {
        Bundle args = new Bundle();
        args.putInt( KEY_ATTACHMENT_ID , attachmentId );
        args.putString( KEY_ATTACHMENT_NAME , attachmentName );
        var fragment = new eDialogFragmentBottomSheetAttachmentOptions();
        fragment.setArguments( args );
        return fragment;
    }

    public eDialogFragmentBottomSheetAttachmentOptions()
    {
        super( eActionListener.class , eViewModel.class );
    }

    //DialogFragment
    @Override
    public void onPause()
    {
        super.onPause();
        // The sheet closes on every pause, so it never stays open once the screen loses the
        // foreground.
        dismiss();
    }

    @Override
    public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
    {
        var view = inflater.inflate( R.layout.dialog_attachment_options , container , false );

        // Cached for onViewCreated and OnLczUpdate, which set text and click listeners on these
        // views.
        titleView = view.findViewById( R.id.title );
        shareView = view.findViewById( R.id.share );
        saveView = view.findViewById( R.id.save );
        openView = view.findViewById( R.id.open );

        return view;
    }

    @Override
    public void onViewCreated( View view , Bundle savedInstanceState )
    {
        super.onViewCreated( view , savedInstanceState );

        // Saved state is preferred because onSaveInstanceState stores the same keys. The arguments
        // cover the first creation.
        var args = savedInstanceState;
        if( args == null )
            args = getArguments();

        //Without arguments there is nothing to show
        if( args == null )
        {
            dismiss();
            return;
        }

        attachmentId = args.getInt( KEY_ATTACHMENT_ID );
        attachmentName = args.getString( KEY_ATTACHMENT_NAME );
        // The attachment name becomes the sheet's title. The name is null if it was never put in
        // the bundle.
        titleView.setText( attachmentName );

        openView.setOnClickListener( v -> {
            // Each action passes the stored id and name, then dismisses, so a single choice ends
            // the sheet.
            GetActionListener().Open( attachmentId , attachmentName );
            dismiss();
        } );
        shareView.setOnClickListener( v -> {
            GetActionListener().Share( attachmentId , attachmentName );
            dismiss();
        } );
        saveView.setOnClickListener( v -> {
            GetActionListener().Save( attachmentId , attachmentName );
            dismiss();
        } );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putInt( KEY_ATTACHMENT_ID , attachmentId );
        outState.putString( KEY_ATTACHMENT_NAME , attachmentName );
    }

    //eDialogFragment
    @Override
    protected void OnLczUpdate()
    {
        // Only the buttons are localized, and the title keeps the attachment name.
        openView.setText( eLczTokens.General.OPEN.Get() );
        shareView.setText( eLczTokens.General.SHARE.Get() );
        saveView.setText( eLczTokens.Attachment.SAVE_TO.Get() );
    }

    //-------------------------------------------------------------------------
    //Internal
    public interface eActionListener
    {
        void Open( int attachmentId , String attachmentName );

        void Share( int attachmentId , String attachmentName );

        void Save( int attachmentId , String attachmentName );
    }

    //DATA
    private static final String KEY_ATTACHMENT_ID = "KEY_ATTACHMENT_ID";
    private static final String KEY_ATTACHMENT_NAME = "KEY_ATTACHMENT_NAME";
    /**
     * These defaults hold until onViewCreated reads the arguments or saved state.
     */
    private int attachmentId = -1;
    private String attachmentName = null;
    private TextView titleView = null;
    private Button openView = null;
    private Button shareView = null;
    private Button saveView = null;
}
