/*
 * Shows two text options that lead to the card screens: the add option opens CardInfoFrag for
 * entering a new card, the other opens StoredCardsFrag with the saved cards. Each click swaps the
 * chosen fragment into the stored_cards_frame container with slide animations and records the swap
 * on the back stack.
 */
package payment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import dk.selbevio.R;

public class CreditCardUpdateOverviewFrag extends Fragment implements View.OnClickListener
{
    private TextView addCardTV;
    private TextView updateCardTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(
                R.layout.fragment_creditcard_update_overview, container, false);

        addCardTV = (TextView) rootView.findViewById(R.id.add_cc_txt_view);
        addCardTV.setOnClickListener(this);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"ApexSerif_Book.otf");
		addCardTV.setTypeface(font);

        updateCardTV = (TextView) rootView.findViewById(R.id.update_cc_txt_view);
        updateCardTV.setOnClickListener(this);
		updateCardTV.setTypeface(font);


        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        Fragment fragment;
        // Any click not on the add option, including the update option, opens the stored card
        // list.
        if(v == addCardTV)
            fragment = new CardInfoFrag();
        else
            fragment = new StoredCardsFrag();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The four animations cover entering and leaving for the forward replace and for the
        // reverse pop from the back stack.
        ft.setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left, R.anim.slide_in_left,
                R.anim.slide_out_right);
        ft.replace(R.id.stored_cards_frame, fragment);
        // Recording the replace on the back stack lets it be popped to bring this overview back.
        ft.addToBackStack(null);
        ft.commit();
    }
}
