/*
 * Lists payment cards as a name followed by the show code in parentheses, with an edit button
 * shown only when the editable flag given at construction is true. Tapping edit starts
 * EditPaymentCardActivity with the card's show code, token and name as the extras "cardnumber",
 * "hash" and "name".
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import divers.Utils;

import dk.selbevio.R;

import epay.EditPaymentCardActivity;

import java.util.ArrayList;

import model.CreditCard;

public class EpayCreditCardAdapter extends ArrayAdapter<CreditCard> {

	private Context context;
	private ArrayList<CreditCard> cardList;
	private boolean editable;

	
	
	public EpayCreditCardAdapter(ArrayList<CreditCard> cardList, Context context, boolean editable) {
		super(context, R.layout.epay_creditcard_listview_item, cardList);
		this.cardList = cardList;
		this.context = context;
		this.editable  = editable;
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
		// The card is captured as final, so the edit listener opens the card of this bind and not
		// the one a recycled row held before.
		final CreditCard item = cardList.get(position);

		if (convertView == null) { // Tjekker om vi får fat i en occupied listeelement eller skal oprette et nyt
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.epay_creditcard_listview_item, null);
		
			holder.showCodeTv = ((TextView) v.findViewById(R.id.listeelem_creditcard));
		
			v.setTag(holder);
		} else {
			holder = (CardHolder) v.getTag();
		}
		
		String name;
		// A missing name, an empty one or the literal text "null" all count as no name; otherwise
		// a trailing space is added. So "Visa" with code "1234" renders as "Visa  (1234)" with two
		// spaces, and no name renders as " (1234)".
		if(item.getCardName() == null || item.getCardName().equals("null") || item.getCardName().equals("")) {
			name = "";
		} else {
			name = item.getCardName()+" ";
		}
		
		
		ImageButton editCardBtn = (ImageButton) v.findViewById(R.id.edit_card_btn);
		// The click listener is attached even when the button is hidden. GONE also takes the
		// button out of the row's layout.
		editCardBtn.setVisibility(editable ? View.VISIBLE : View.GONE);
		editCardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(context,EditPaymentCardActivity.class);
				i.putExtra("cardnumber", item.getShowCode());
				i.putExtra("hash", item.getToken());
				i.putExtra("name",  item.getCardName());
				context.startActivity(i);
			}
		});
		
		holder.showCodeTv.setText(name+" ("+item.getShowCode()+")");
		holder.showCodeTv.setTypeface(Utils.getApexSerif(context));
		
		return v;
	}

	private static class CardHolder {
		public TextView showCodeTv;
		public ImageButton removeBtn;
	}

}
