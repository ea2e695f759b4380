/*
 * Shows a member's biography text taken from the fragment arguments. On resume, it replaces that
 * text with the signed-in user's stored bio when the member shown is that user. onActivityCreated
 * looks up the text view and reads the "biography" and "memberid" arguments, which onResume
 * depends on.
 */
package com.ObreVex.Pixels.Fragments;

import Utils.StyledTextViewRegular;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.Ixrizo.R;
import com.ObreVex.Pixels.Controller.DataStore;

import java.lang.reflect.Field;

public class MemberBiographyFragment extends Fragment{

    private StyledTextViewRegular biographyTextView;
    private Activity mContext;
    private String biography;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without a container there is nothing to attach to, so no view is created.
        if ( container == null ) {
            return null;
        }

        return (LinearLayout) inflater.inflate( R.layout.biography_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        // The view is looked up through the activity, not through the fragment's own view, so the
        // id must be present in the activity's view hierarchy.
        biographyTextView = (StyledTextViewRegular) mContext.findViewById(R.id.about_biography);
        biography = this.getArguments().getString("biography", "");
        MemberId =  this.getArguments().getString("memberid", "");
        biographyTextView.setText(biography);
    }

    @Override
    public void onResume(){
        super.onResume();
        mContext = getActivity();
        // The ids are compared case-insensitively. On a match, the bio from DataStore is shown, so
        // changes to the user's own bio appear on returning to this screen.
        if(MemberId.equalsIgnoreCase(DataStore.getUserMemberId())){
            biographyTextView.setText(DataStore.getUserBIO());
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears Fragment's private child fragment manager by reflection on detach. If the field
        // is missing or cannot be accessed, detach fails with a RuntimeException.
        try {
            Field childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    private String MemberId;

}
