/*
 * Builds the dialog for eDialogFragment subclasses as a Material bottom sheet and keeps the
 * sheet's state across recreation. onCreateDialog restores sheetState from the saved bundle and
 * creates the dialog. When the dialog is shown, its listener applies that state to the sheet's
 * behavior and attaches a callback. The callback keeps sheetState up to date, and
 * onSaveInstanceState writes it back under KEY_SHEET_STATE.
 */
package com.app.stealthmail.ui.dialogs.generic;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.app.stealthmail.R;
import com.app.stealthmail.ui.view_models.generic.eViewModel;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class eDialogFragmentBottomSheet<eActionListener, eViewModelType extends eViewModel>
        extends eDialogFragment<eActionListener, eViewModelType> {

    private static final String KEY_SHEET_STATE = "KEY_SHEET_STATE";

    /**
     * Last known BottomSheetBehavior state. It starts expanded, is overwritten by the sheet
     * callback, and is saved and restored through KEY_SHEET_STATE.
     */
    private int sheetState = BottomSheetBehavior.STATE_EXPANDED;

    public eDialogFragmentBottomSheet(Class<eActionListener> eActionListenerClass,
                                      Class<eViewModelType> eViewModelClass) {
        super(eActionListenerClass, eViewModelClass);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A saved bundle without the key falls back to expanded, the same as a first launch.
        if (savedInstanceState != null)
            sheetState = savedInstanceState.getInt(KEY_SHEET_STATE, BottomSheetBehavior.STATE_EXPANDED);

        Context context = getContext();
        // A BottomSheetDialog needs a context, so without one the base class builds a plain dialog
        // and no sheet state applies.
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }

        BottomSheetDialog sheetDialog = new BottomSheetDialog(context, getTheme());
        // The sheet view and its behavior are only looked up once the dialog is shown, after its
        // content view is in place.
        sheetDialog.setOnShowListener(dialog -> {
            View sheet = sheetDialog.findViewById(R.id.design_bottom_sheet);
            if (sheet == null) {
                return;
            }
            // Removes the sheet container's own background so only the dialog content's drawing is
            // visible.
            sheet.setBackground(null);
            InitBottomSheetBehavior(sheetDialog, BottomSheetBehavior.from(sheet));
        });

        return sheetDialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SHEET_STATE, sheetState);
    }

    /**
     * Applies the remembered state first, then listens, so a restored sheet reopens as it was
     * left.
     */
    private void InitBottomSheetBehavior(BottomSheetDialog sheetDialog, BottomSheetBehavior<View> bottomSheetBehavior) {
        bottomSheetBehavior.setState(sheetState);

        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Every transition is recorded so that a later onSaveInstanceState saves the
                // latest state.
                sheetState = newState;
                // A sheet dragged fully out of view cancels the dialog, so it is not left open
                // with nothing visible.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    sheetDialog.cancel();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }
}
