/*
 * Lists saved payment cards, each row showing the card's show code minus its first three
 * characters, plus a remove button. Pressing remove records that card's token in static fields of
 * two payment activities, then opens a yes/no confirmation dialog. Whatever reacts to that dialog
 * therefore finds the card in that shared static state, not in the adapter. The context passed in
 * is cast to Activity for the font and to FragmentActivity for the dialog, so it must be a
 * FragmentActivity.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.selbevio.ChoiceDialogActivity;

import dk.selbevio.R;

import java.util.ArrayList;

import model.CreditCard;

import payment.CreditCardSettingActivity;
import payment.PaymentFormActivity;

public class CreditCardAdapter extends ArrayAdapter<CreditCard> {

	private Context context;
	private ArrayList<CreditCard> cardList;
	
	public CreditCardAdapter(ArrayList<CreditCard> cardList, Context context) {
		super(context, R.layout.creditcard_listview_item, cardList);
		this.cardList = cardList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return cardList.size();
	}
	
	@Override
	public CreditCard getItem(int position) {
		return cardList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return cardList.get(position).hashCode();
	}
	
	public ArrayList<CreditCard> getCardList() {
		return this.cardList;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		CardHolder holder = new CardHolder();
		final CreditCard item = cardList.get(position);

		if (convertView == null) { // Tjekker om vi får fat i en occupied listeelement eller skal oprette et nyt
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.creditcard_listview_item, null);
		
			holder.showCodeTv = ((TextView) v.findViewById(R.id.listeelem_creditcard));
		
			v.setTag(holder);
		} else {
			holder = (CardHolder) v.getTag();
		}
		
		// The listener is attached again on every bind, so a recycled row's button always refers
		// to the card it now shows, captured through the final item.
		ImageButton removeCardBtn = (ImageButton) v.findViewById(R.id.remove_card_btn);
		removeCardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These static fields hold only the most recent card whose remove button was
				// pressed.
				PaymentFormActivity.token = item.getToken();
				CreditCardSettingActivity.token = item.getToken();
				
				ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();
				choiceDialog.setPositiveText("Ja");
				choiceDialog.setNegativeText("Nej");
				choiceDialog.setTitle("Fjern kort");
				choiceDialog.setCancelable(false);
				choiceDialog.setMessage("Er du sikker på, at du ønsker at slette kortet?");
				choiceDialog.show(((FragmentActivity)context).getFragmentManager(), "RemoveCardDialog");
				
			}
		});
		
		// substring(3, length) drops the first three characters, so a 10-character show code
		// displays its last 7. A code shorter than three characters throws here.
		holder.showCodeTv.setText(item.getShowCode().substring(3, item.getShowCode().length()));
		holder.showCodeTv.setTypeface(Typeface.createFromAsset(((Activity)context).getAssets(), 
				"apexserif_bold.otf"));
		
		return v;
	}

	private static class CardHolder {
		public TextView showCodeTv;
		public ImageButton removeBtn;
	}

}
