/*
 * Shows a security notice alert for one attachment and reports acceptance to the action listener.
 * NewInstance stores the attachment id in the arguments. onViewCreated reads it back, preferring
 * saved state over arguments, and wires Continue to AcceptNotice and Cancel to a plain dismiss.
 * onSaveInstanceState writes the id under the same key so it survives recreation.
 */
package com.app.stealthmail.ui.dialogs;

import android.os.Bundle;
import android.view.View;

import com.app.stealthmail.api.controls.localization.eLczTokens;
import com.app.stealthmail.ui.dialogs.generic.eDialogFragmentAlert;
import com.app.stealthmail.ui.view_models.generic.eViewModel;

public class eDialogFragmentAttachmentNotice extends eDialogFragmentAlert< eDialogFragmentAttachmentNotice.eActionListener , eViewModel >
{

    //Object
    public static eDialogFragmentAttachmentNotice NewInstance( int attachmentId )
    {
        Bundle args = new Bundle();
        args.putInt( KEY_ATTACHMENT_ID , attachmentId );
        var fragment = new eDialogFragmentAttachmentNotice();
        fragment.setArguments( args );
        return fragment;
    }

    public eDialogFragmentAttachmentNotice()
    {
        super( eActionListener.class , eViewModel.class );
    }

    //DialogFragment
    @Override
    public void onViewCreated( View view , Bundle savedInstanceState )
    {
        super.onViewCreated( view , savedInstanceState );

        // Saved state comes first because it holds the id written by onSaveInstanceState after
        // recreation. The arguments serve the first creation.
        var args = savedInstanceState;
        if( args == null )
            args = getArguments();

        attachmentId = args.getInt( KEY_ATTACHMENT_ID );

        SetNegativeButtonVisible( true );
        SetNegativeButtonOnClickListener( v -> {
            dismiss();
        } );
        SetPositiveButtonVisible( true );
        SetPositiveButtonOnClickListener( v -> {
            // The listener gets the id before the dialog closes. Cancel never calls it.
            GetActionListener().AcceptNotice( attachmentId );
            dismiss();
        } );
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );
        outState.putInt( KEY_ATTACHMENT_ID , attachmentId );
    }

    //eDialogFragmentAlert
    @Override
    protected void OnLczUpdate()
    {
        // Texts come from localization tokens each time the base class asks for an update.
        SetTitle( eLczTokens.General.SECURITY_NOTICE.Get() );
        SetDescription( eLczTokens.Attachment.SHARE_SAVE_AWARE.Get() );
        SetPositiveText( eLczTokens.General.CONTINUE.Get() );
        SetNegativeText( eLczTokens.General.CANCEL.Get() );
    }

    //-------------------------------------------------------------------------
    //Internal classes
    public interface eActionListener
    {
        void AcceptNotice( int attachmentId );
    }

    //DATA
    private static final String KEY_ATTACHMENT_ID = "KEY_ATTACHMENT_ID";
    /**
     * Holds -1 until onViewCreated reads the real id.
     */
    private int attachmentId = -1;

}
