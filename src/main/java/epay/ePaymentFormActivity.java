/*
 * Shows a payment screen that loads the customer's stored cards from a JSON endpoint and lets them
 * pay with one of those cards or open a new-card form. It then reports the outcome back to its
 * caller. onCreate reads the amount, order id, merchant and capture flag from the launching
 * intent, builds the per-profile card URL and fires an asynchronous GET, whose answer fills the
 * list and is also kept as raw JSON. Both ways of paying start another activity for a result, and
 * onActivityResult reads the transaction details those screens left in the "profile" shared
 * preferences. When a new card was paid with and saving was requested, the masked card is put in
 * front of the stored list and the whole list is sent back with PUT.
 */
package epay;

import adapters.EpayCreditCardAdapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.selbevio.OkDialogActivity;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import model.CreditCard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import version_1_0_4.CartFrag;
import version_1_0_4.MenuTabActivity;

public class ePaymentFormActivity extends FragmentActivity implements OkDialogActivity.OkActListener{
    /**
     * Keys of the extras put on the result intent in onActivityResult; ORDER_ID is instead read
     * from the launching intent.
     */
    public static final String CARD_TYPE = "CardType";
    public static final String PROCESSOR_ID = "ProcessorId";
    public static final String ORDER_ID = "OrderId";
    private static final String TAG = "ePaymentFormActivity ";
    /**
     * Intent extra key for the total in whole currency units, before conversion to hundredths.
     */
    private static final String TOTAL = "Amount";
    private static final String MERCHANT = "merchant";
    private static final String DO_CAPTURE = "doCapture";

    // Enumeration of all cards that are possible to pay with
    public enum CardType {DANKORT, VISACARD, MASTERCARD}

    private Map<String, String> data = new HashMap();
    private WebView view;

    private CheckBox rememberCb;
    private double amount;
    private int orderId;
    private int merchant;
    private String pwd;
    /**
     * The amount in hundredths, the form sent to both payment screens.
     */
    private int amountInt;
    private SharedPreferences prefs;
    private String url;
    private String profileId;
    /**
     * Raw body of the stored-card GET; it stays null until that response arrives, and savePayments
     * parses it to keep the existing cards.
     */
    private String resultJSON=null;
    private boolean doCapture;

    private ProgressBar spinner;

    private boolean activityResultFromPaymentForm;
    private ArrayList<CreditCard> storedCardList = new ArrayList<CreditCard>();
    private ListView list;
    private EpayCreditCardAdapter adapter;
    private RelativeLayout stored_cards_ll;
    /**
     * Mirrors the remember checkbox and is copied into the "savecard" preference on every change.
     */
    protected boolean saveCard=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epayment_form);
        spinner=(ProgressBar)findViewById(R.id.spinner);
        spinner.setVisibility(View.VISIBLE);

        amount = getIntent().getDoubleExtra(TOTAL, 0);
        // Rounding rather than casting absorbs floating error: 99.99 * 100 gives
        // 9998.999999999998, which rounds to 9999 where a cast would give 9998.
        amountInt= (int) Math.round(amount * 100);
        orderId = getIntent().getIntExtra(ORDER_ID, 0);
        merchant = getIntent().getIntExtra(MERCHANT, 0);
        pwd=getIntent().getStringExtra("pwd");
        doCapture=getIntent().getBooleanExtra(DO_CAPTURE, false);

        stored_cards_ll=(RelativeLayout)findViewById(R.id.stored_cards_frame);

        prefs=getSharedPreferences("profile", MODE_PRIVATE);
        // With no stored clientId the URL ends in "paymentcard/" with nothing after it.
        profileId = prefs.getString("clientId", "");
        url = getResources().getString(R.string.json_base_address)
                + "paymentcard/" + profileId;
        // The request runs asynchronously, so the spinner stays visible until its response or
        // error listener hides it.
        getStoredCreditCardList(url);

        //Put the boolean saveCard to shared preferences so it can be read when the payment result comes back
        prefs.edit().putBoolean("savecard", saveCard).commit();

        rememberCb = (CheckBox) findViewById(R.id.rememberCheckBox);
        rememberCb.setTypeface(Utils.getApexSerif(this));
        rememberCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Each change is written to preferences at once. Checking the box also opens
                // RememberCardActivity, while unchecking only clears the flag.
                saveCard=rememberCb.isChecked();
                prefs.edit().putBoolean("savecard", saveCard).commit();
                if (saveCard) startActivity(new Intent(ePaymentFormActivity.this, RememberCardActivity.class));
            }
        });

        TextView txt1TV=(TextView)findViewById(R.id.txt1);
        txt1TV.setTypeface(Utils.getApexSerifBold(this));

        TextView txt5TV=(TextView)findViewById(R.id.txt5);
        txt5TV.setTypeface(Utils.getApexSerif(this));

        TextView newCardTV=(TextView)findViewById(R.id.newPaymentCardTV);
        newCardTV.setTypeface(Utils.getApexSerif(this));
        newCardTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new-card form receives the amount in hundredths and the order id as a
                // string, and "subscription" is "1" or "0" depending on the remember checkbox at
                // the time of the click.
                prefs.edit().putBoolean("payment", true).commit();
                Intent i = new Intent(ePaymentFormActivity.this, EpayCreateFormActivity.class);
                i.putExtra("amount", amountInt);
                i.putExtra("orderid", String.valueOf(orderId));
                i.putExtra("payment", true);
                i.putExtra("instantcapture",doCapture);
                i.putExtra("merchant", merchant);
                i.putExtra("restaurant", MenuTabActivity.restaurantName);
                i.putExtra("subscription", saveCard ? "1" : "0");
                startActivityForResult(i, 242);
            }

        });

        // The cancel link goes through onBackPressed, so it also leaves the cancellation marker
        // set there.
        TextView cancelTV=(TextView)findViewById(R.id.cancelTextView);
        cancelTV.setTypeface(Utils.getApexSerif(this));
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the activity is already finishing and records the cancellation in the static
        // CartFrag.discountCode field.
        CartFrag.discountCode = "PaymentCancel";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so results from the new-card form (242) and the stored-card
        // screen (245) go through the same branches.
        activityResultFromPaymentForm=true;
        // The non-short-circuit & reads both preferences. "cancel" counts as true when absent.
        // Both flags set with RESULT_OK reports success like the plain OK branch but clears
        // "cancel" and saves no card.
        if((prefs.getBoolean("cancel", true)&prefs.getBoolean("savecard", false)) && resultCode == RESULT_OK){
            prefs.edit().putBoolean("cancel", false).commit();
            System.out.println("ePaymentFormActivity  Payment is cancelled");
            // Sets the static MenuTabActivity.ok flag to 4, as the plain success branch also does.
            MenuTabActivity.ok=4;
            Intent extraData = new Intent();
            // These values were written to preferences by the child payment screens; each falls
            // back to an empty string when absent.
            String transactionId=prefs.getString("transactionid", "");
            String cardType=prefs.getString("paymenttype", "");
            extraData.putExtra(PROCESSOR_ID, transactionId);
            extraData.putExtra(CARD_TYPE,cardType );
            setResult(RESULT_OK, extraData);
            finish();
        }
        else
        if (resultCode == RESULT_CANCELED) {
            Log.i("mobile.epay", "user canceled the checkout process/error");
            finish();
        }else if (resultCode == RESULT_OK) {
            MenuTabActivity.ok=4;
            Intent extraData = new Intent();
            String transactionId=prefs.getString("transactionid", "");
            String cardType=prefs.getString("paymenttype", "");
            extraData.putExtra(PROCESSOR_ID, transactionId);
            extraData.putExtra(CARD_TYPE,cardType );
            setResult(RESULT_OK, extraData);
            // The flag is cleared before saving so that a later result does not save the same card
            // again.
            if(prefs.getBoolean("savecard", false)){
                prefs.edit().putBoolean("savecard", false).commit();
                String cardNo=prefs.getString("cardno", "*********0000");
                //Put "*" instead of numbers on card's number
                int firstPartCardNumberLength=cardNo.length()-4;
                String firstPart=cardNo.substring(0,firstPartCardNumberLength);
                firstPart=firstPart.replaceAll("[X0-9]", "*");
                cardNo=firstPart+cardNo.substring(firstPartCardNumberLength);
                String subscriptionid=prefs.getString("subscriptionid", "");
                String hash=prefs.getString("hash", "");
                String cardcode=prefs.getString("cardcode", "");
                String paymenttype=prefs.getString("paymenttype", "");
                String cardtype;
                // Maps the payment type code to a card name; any other code, including an empty
                // one, gives "IsTest".
                switch(paymenttype){
                    case "1":
                        cardtype="Dankort";
                        break;
                    case "3":
                        cardtype="VisaDankort";
                        break;
                    case "4":
                        cardtype="MasterCard";
                        break;
                    default:
                        cardtype="IsTest";
                        break;
                }
                // The card is saved with an empty name, against the same URL the stored list was
                // loaded from.
                savePayments(subscriptionid, cardcode, cardNo, cardtype, url, "");
            }
            finish();
            Log.i("mobile.epay", "transaction was successful");
        }
    }

    /**
     * Builds a JSON array with the new card first, followed by every card from the earlier GET,
     * and sends the whole array back with PUT.
     */
    private void savePayments(String token, String cardcode, String showcode, String cardtype, String url, String name) {
        JSONArray jsonarr = new JSONArray();
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put("CardToken", token);
            jsonobj.put("CardCode", cardcode);
            jsonobj.put("Showcode", showcode);
            jsonobj.put("Type", cardtype);
            jsonobj.put("Name", name);
            jsonobj.put("PaymentAt", "epay");
            jsonarr.put(jsonobj);

            //put previous stored cards (existed before)
            JSONArray data = new JSONArray(resultJSON);
            for (int i = 0; i < data.length(); i++) {
                jsonarr.put(data.getJSONObject(i));
            }

            // The confirmation dialog is shown once the array is built, before the PUT is sent or
            // answered; its failure is caught so the request still goes out.
            try {
                OkDialogActivity okDialog = new OkDialogActivity();
                okDialog.setMessage("Dit nye kort er nu gemt.");
                okDialog.setCancelable(false);
                okDialog.setTitle("Kort gemt");
                okDialog.show(getSupportFragmentManager(), "OkDialog");
            } catch (Exception ee) {
                ee.printStackTrace();
            }

            System.out.println("Result JSON Array size: " + jsonarr.length());

        } catch (JSONException ex) {
            ex.printStackTrace();
            return;
        } catch (NullPointerException e) {
            return;
        }
        // The response and any error are only logged; the user gets no notice if the save fails.
        JsonArrayRequest req = new JsonArrayRequest(Request.Method.PUT, url, jsonarr, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                System.out.println("payment method: " + response);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
            }
        });
        // Queued on the application-wide request queue, so it is sent even though onActivityResult
        // finishes the activity right after this call.
        MyOrderApplication.getInstance().addToRequestQueue(req);
    }

    /**
     * Fetches the stored cards as a string. The raw body is kept in resultJSON before parsing, and
     * each array element becomes a CreditCard added to storedCardList.
     */
    private void getStoredCreditCardList(String url){
        StringRequest req=new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("Response received");
                resultJSON=response;
                spinner.setVisibility(View.GONE);
                try {
                    JSONArray cardJsonArr = new JSONArray(response);
                    System.out.println(":" + cardJsonArr.length());
                    for (int i = 0; i < cardJsonArr.length(); i++) {
                        CreditCard cc = new CreditCard();

                        JSONObject jsonObj = cardJsonArr.getJSONObject(i);
                        // getString throws when a key is missing. That ends the loop and skips the
                        // list setup below, though cards already parsed stay in storedCardList.
                        String token = jsonObj.getString("CardToken");
                        cc.setToken(token);

                        String pin = jsonObj.getString("CardCode");
                        cc.setCardCode(pin);

                        String type = jsonObj.getString("Type");
                        System.out.println("Type: " + type);
                        cc.setCardType(type);

                        String showCode = jsonObj.getString("Showcode");
                        System.out.println("Showcoden: " + showCode);
                        cc.setShowCode(showCode);

                        String name = jsonObj.getString("Name");
                        System.out.println("name: " + name);
                        cc.setCardName(name);
                        storedCardList.add(cc);
                    }

                    adapter=new EpayCreditCardAdapter(storedCardList, ePaymentFormActivity.this, false);

                    list=new ListView(ePaymentFormActivity.this);
                    // The list shown is the one from the layout, found by its id.
                    list = (ListView) findViewById(R.id.card_listview);
                    list.setDivider(null);
                    list.setDividerHeight(0);
                    list.setAdapter(adapter);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parentAdapter,
                                                View v, int position, long id) {
                            // Positions index storedCardList directly because the adapter was
                            // built from that same list.
                            String subscriptionid=storedCardList.get(position).getToken();
                            String ccTypeStr=storedCardList.get(position).getCardType();
                            System.out.println(storedCardList.get(position).getCardType());
                            // The stored-card screen gets the card token, type and payment
                            // details; its result comes back to onActivityResult under request
                            // code 245.
                            Intent i=new Intent(ePaymentFormActivity.this, RememberCardActivity.class);
                            i.putExtra("subscriptionid", subscriptionid);
                            i.putExtra("cardtype", ccTypeStr);
                            i.putExtra("amount", amountInt);
                            i.putExtra("orderid", String.valueOf(orderId));
                            i.putExtra("pwd", pwd);
                            i.putExtra("merchant", merchant);
                            i.putExtra("subscriptionpayment", true);
                            i.putExtra("instantcapture", doCapture);
                            startActivityForResult(i, 245);
                        }
                    });
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                // On failure the spinner is hidden and a message is shown. The list stays empty
                // and resultJSON stays null, so a later card save stops before sending.
                spinner.setVisibility(View.GONE);
                Toast.makeText(ePaymentFormActivity.this, "Hentning af betalingskort mislykkes. Tjek din internetforbindelse og prøv igen.", Toast.LENGTH_LONG).show();
            }
        });
        MyOrderApplication.getInstance().addToRequestQueue(req);
    }
    /**
     * Required by OkDialogActivity.OkActListener; a neutral click on the confirmation dialog does
     * nothing here.
     */
    @Override
    public void onDialogNeutralClick(DialogFragment dialog) {
    }
}
