/*
 * Shows a previously placed order taken from RestaurantHandler.getOldBill(), fills a list adapter
 * with its dishes and computes the discount and VAT from the bill's prices. While building the
 * view, onCreate also collects header values and fixed-width text lines into dishList. A tap on
 * the send-mail view later turns that list into a PDF written with iText to the public downloads
 * directory and attaches it to an email chooser. A "running" flag in the "profile" preferences,
 * set by onStart and cleared by onPause, decides in onStop whether a countdown timer starts. When
 * the timer finishes while the flag is still cleared, the order state in RestaurantHandler is
 * cleared and the restaurant overview opens.
 */
package slidemenu;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.selbevio.RestaurantOverviewActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.PdfWriter;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import model.Cart;

@SuppressLint("NewApi")
public class DetailedBillActivity extends MenuBaseActivity {
	/**
	 * Character width each item line is padded to by itemLine; the padding only lines amounts up
	 * because the PDF prints these lines in fixed-width Courier fonts.
	 */
	private static final int RECEIPT_WIDTH = 55;
	 private static final int TOTAL_WIDTH = 45;
	private static final String TAG = "DetailedBillActivity ";
	private OldBillAdapter adapter;
	private ListView list;
	private TextView restaurantTV;
	private TextView dateTV;
	private TextView orderIdTV;
	private TextView sendMailTV;
	private ImageView backIV;
	private ProgressBar spinner;
	/**
	 * Receipt data in a fixed order: index 0 restaurant name, 1 date, 2 backend reference, 3 bill
	 * id, then from index 4 the padded item, option, discount, total and VAT lines; addContent
	 * reads it by these positions.
	 */
	ArrayList<String> dishList = new ArrayList<String>();
	/**
	 * Email text built in onCreate and sent as the message body; it stays null if onCreate stops
	 * before building it.
	 */
	private String body;
	private boolean isDiscount = false;
	/**
	 * Preferences named "profile", whose "running" flag links the lifecycle methods with the
	 * sign-out timer.
	 */
	private SharedPreferences prefs;
	/**
	 * prefs is first assigned here, so onPause, onStop and the timer rely on onStart having run.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		prefs = getSharedPreferences("profile", MODE_PRIVATE);
		prefs.edit().putBoolean("running", true).commit();
	}
	
	/* Shows the selected old bill and collects the receipt lines for the PDF. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Obtain the shared Tracker instance.
		MyOrderApplication application = (MyOrderApplication) getApplication();
		application.getTracker(MyOrderApplication.TrackerName.APP_TRACKER);
		setContentView(R.layout.activity_detailed_bill);
		TextView billTV = (TextView) findViewById(R.id.txt);
		billTV.setTypeface(Typeface.createFromAsset(getAssets(), "apexserif_bold.otf"));

		SimpleDateFormat ft = new SimpleDateFormat ("dd.MM.yyyy");

		restaurantTV = (TextView) findViewById(R.id.title_name);
		restaurantTV.setText(RestaurantHandler.getOldBill().getRestaurantName());
		restaurantTV.setTypeface(Typeface.createFromAsset(getAssets(), "apexserif_bold.otf"));

		dateTV = (TextView)findViewById(R.id.date_txt_view);
		dateTV.setText(ft.format(RestaurantHandler.getOldBill().getTime()));
		dateTV.setTypeface(Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf"));
		orderIdTV = (TextView)findViewById(R.id.order_id_txt_view);
		// Shows the bill as "#", the numeric id, a dash and the backend reference, e.g. "#42 -
		// ABC".
		orderIdTV.setText("#" + String.valueOf(RestaurantHandler.getOldBill().getId()) + " - " + RestaurantHandler.getOldBill().getReferenceFromBackend());
		orderIdTV.setTypeface(Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf"));
		sendMailTV = (TextView)findViewById(R.id.send_mail_txt_view);
		sendMailTV.setOnClickListener(this);
		sendMailTV.setTypeface(Typeface.createFromAsset(getAssets(), "ApexSerif_Book.otf"));
		spinner = (ProgressBar) findViewById(R.id.spinner);

		LinearLayout totalFrame = (LinearLayout) findViewById(R.id.total_frame);
		try{
			backIV = (ImageView) findViewById(R.id.left_top_img_view);
			backIV.setVisibility(View.INVISIBLE);
			Cart c = RestaurantHandler.getOldBill();
			System.out.println("=============Detailed Bill========================");

			System.out.println("Restaurant:  " +c.getRestaurantName());
			System.out.println("Date:  " + ft.format(c.getTime()));
			System.out.println("BillId:  " + c.getId());
			System.out.println("Reference:  " + c.getReferenceFromBackend());
			// These four adds must stay first and in this order, because addContent reads indexes
			// 0 to 3 as the PDF header.
			dishList.add(c.getRestaurantName());
			dishList.add(ft.format(c.getTime()));
			dishList.add(c.getReferenceFromBackend());
			dishList.add(String.valueOf(c.getId()));

			body = "";

			body = "Kvittering for bestilling på " + c.getRestaurantName() + " d." + ft.format(c.getTime()) + ".\n\n";
			body = body + "Kære kunde,\n";
			body = body + "Vi er glade for, at du har benyttet My Order.\n";
			body = body + "Vi håber, at din oplevelse med app'en har været god.\n\n";
			body = body + "Synes godt om My Order på Facebook! https://www.facebook.com/examplepage\n\n";
			body = body + "Med venlig hilsen.\n";
			body = body + "MyOrder\n";
			double originalPrice = 0;
			for(int i =0; i < c.getOrderList().size(); i++){
				System.out.println(c.getOrderList().get(i).getName() + " x " + c.getOrderList().get(i).getCount() + "    " 
						+ c.getOrderList().get(i).getCalculatedPrice() + "    " + c.getOrderList().get(i).getOptions());
				// Sums the line prices (each already the total of its count), which is the
				// undiscounted total used for the discount percentage below.
				originalPrice += c.getOrderList().get(i).getPrice();
				String dishName = c.getOrderList().get(i).getName();
				String dishPriceStr = Utils.formatPrice(c.getOrderList().get(i).getPrice());

				dishList.add(itemLine(RECEIPT_WIDTH, dishName, dishPriceStr));
				// Options come as one string separated by ", "; only parts containing "kr." get
				// their own receipt line, so "Stor, Ost 10 kr." adds just "  +Ost 10 kr.".
				if(! c.getOrderList().get(i).getOptions().equals("")){
					System.out.println("      Option: " + c.getOrderList().get(i).getOptions());
					String[] optionArr = c.getOrderList().get(i).getOptions().split(", ");
					for (String option: optionArr){
						if (option.contains("kr.")){
							System.out.println("              +Opt: " + option);
							dishList.add(itemLine(RECEIPT_WIDTH, "  +" + option, "  "));
						}
					}
				}
				System.out.println("----------------------------");
			}
			System.out.println("originalPrice without discount:  " + originalPrice);
			System.out.println("Total med moms:  " + c.getCalculatedPrice());
			// Percentage saved against the undiscounted sum, e.g. original 100 and charged 80 give
			// (100 - 80) * 100 / 100 = 20.
			double procentDiscount =  (originalPrice - c.getCalculatedPrice()) * 100 / originalPrice;
			String discount = Utils.formatPrice(procentDiscount);
			// Cuts as many trailing characters as " kr." has, four, from the Utils.formatPrice
			// result, so "20 kr." would become "20".
			if (discount.length()>0)
				discount = discount.substring(0, discount.length()-" kr.".length());
			System.out.println("Discount procent:  " + discount);
			RelativeLayout discountFrameRL = (RelativeLayout) findViewById(R.id.discount_frame);
			// An empty discount string means no discount: the frame is hidden, isDiscount stays
			// false and no "Rabat" line is written.
			discountFrameRL.setVisibility(discount.equals("")?View.GONE:View.VISIBLE);
			if (!discount.equals("")){
				isDiscount  = true;
				TextView discountPercentTV = (TextView) findViewById(R.id.discount_procent_tv);
				discountPercentTV.setText(discount + "%");
			}
			// The total frame and the receipt's closing lines are only produced for a positive
			// charged price; a zero bill shows items without total or VAT.
			if(c.getCalculatedPrice() > 0){
				totalFrame.setVisibility(View.VISIBLE);
				TextView priceTV = (TextView) findViewById(R.id.price_w_vat_textview);
				priceTV.setText(Utils.formatPrice(c.getCalculatedPrice()));

				// padded line
				dishList.add(itemLine(RECEIPT_WIDTH, "      ", ""));
				dishList.add(itemLine(RECEIPT_WIDTH, "      ", ""));
				// Either a "Rabat" line with the percentage or an underscore separator precedes
				// the total; addContent underlines the "Rabat" line by matching that word.
				if(!discount.equals("")){
					dishList.add(itemLine(RECEIPT_WIDTH, "Rabat",discount + "%"));
				}else{
					dishList.add(itemLine(RECEIPT_WIDTH, "______________________________", "_________________________"));
				}
				// Total is padded to 47 characters and printed in the larger bold font; its amount
				// comes from this class's formatPrice rather than Utils.
				dishList.add(itemLine(47, "Total", formatPrice(c.getCalculatedPrice())));
				TextView vatTV = (TextView) findViewById(R.id.vat_textview);
				// VAT is one fifth of the charged price, e.g. 125 gives 25, both on screen and in
				// the receipt line below.
				vatTV.setText(Utils.formatPrice(c.getCalculatedPrice()/5));

				dishList.add(itemLine(RECEIPT_WIDTH, "Moms udgør", formatPrice(c.getCalculatedPrice()/5)));
			}
			// The on-screen list is driven by the bill's order list through OldBillAdapter,
			// separate from the text lines in dishList.
			adapter = new OldBillAdapter(c.getOrderList(),
					DetailedBillActivity.this);

			list = new ListView(DetailedBillActivity.this);
			list = (ListView) findViewById(R.id.bill_listview);
			list.setDivider(null);
			list.setDividerHeight(5);
			list.setAdapter(adapter);
		}catch(NullPointerException npe){}
	}
	
	@Override
	protected void onPause() {
	   super.onPause();
		// Clearing the flag lets onStop start the sign-out timer; if onStart runs again first, the
		// flag is back to true.
		prefs.edit().putBoolean("running", false).commit();
		System.out.println(TAG + "onPause ");
	}
	
	@Override
	protected void onStop()
    {
		super.onStop();
		System.out.println(TAG + "onStop(): ");
		// The timer starts only if onPause cleared the flag; a missing key counts as running, so
		// then no timer starts.
		if (!prefs.getBoolean("running", true)) 
			cdt.start();
		// Also hides the spinner in case the PDF task left it visible.
		spinner.setVisibility(View.GONE);
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
	
	
	@Override
    protected void onResume() {
    	super.onResume();
    	System.out.println(TAG + " onResume() ");
    	// Returning to the screen cancels a pending sign-out, so the countdown only runs while the
    	// activity is away.
    	cdt.cancel();
    }
	
	@Override
	public void onBackPressed() {
	 // Clears the shared old bill and finishes without calling the base implementation.
	 RestaurantHandler.setOldBill(null);
	finish();	

	}
	

	private static Font catFont = new Font(Font.FontFamily.TIMES_ROMAN, 18, Font.BOLD);
	private static Font redFont = new Font(Font.FontFamily.TIMES_ROMAN, 12,  Font.NORMAL, BaseColor.RED);


    private static Font subFont = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD);

    private static Font subItalicFont = new Font(Font.FontFamily.HELVETICA, 12, Font.ITALIC);

    /**
     * Courier is fixed-width, so itemLine's space padding lines amounts up; the underlined font is
     * for the "Rabat" line and the 14 pt bold one for "Total".
     */
    private static Font smallFont = new Font(Font.FontFamily.COURIER, 12, Font.NORMAL);
    private static Font underLineSmallFont = new Font(Font.FontFamily.COURIER, 12, Font.UNDERLINE);
    private static Font smallBoldFont = new Font(Font.FontFamily.COURIER, 14, Font.BOLD);

	private static String FILE = "c:/temp/FirstPdf.pdf";
	/**
	 * File name shared by the PDF writer, the email attachment and deleteReceiptFile; all three
	 * resolve it in the public downloads directory.
	 */
	private static final String RECEIPT_FILE ="kvittering.pdf" ;

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Only the send-mail view is handled; any other view passed here does nothing.
		if (v == sendMailTV){
			new AsyncTask<Object, Object, Object>() {
				
				// Runs on the UI thread before the background work, showing the spinner while the
				// PDF is written.
				protected void onPreExecute() {
					spinner.setVisibility(View.VISIBLE);
				}
	            
				@Override
	            protected Object doInBackground(Object... params) {
	                
	                try {
	                	// Any exception here, from storage or iText, is printed and turns the
	                	// result into "Error".
	                	File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	    				File file = new File(path, RECEIPT_FILE);
	                	
	                    Document document = new Document();
	                    PdfWriter.getInstance(document, new FileOutputStream(file));
	                    // The document must be opened before metadata and content are added, and
	                    // closed to write out the finished PDF.
	                    document.open();
	                    addMetaData(document);
	                    addContent(document, dishList);
	                    document.close();
	                    
	                    return "OK";
	                }
	                catch (Exception e) {
	                    e.printStackTrace();
	                }
	                
	                return "Error";
	            }
	            
				@Override
	            protected void onPostExecute(Object result) {
	                // Only on "OK" is the spinner hidden and the email opened; on "Error" nothing
	                // happens here and the spinner stays until onStop hides it.
	                if ("OK".equals(result)) {
	                	spinner.setVisibility(View.GONE);
	                	Intent i = new Intent(Intent.ACTION_SEND);
	            		// The "message/rfc822" type limits the chooser to apps that handle email;
	            		// no recipients are set, while subject and body are prefilled.
	            		i.setType("message/rfc822");
	            		i.putExtra(Intent.EXTRA_EMAIL, new String[0]);
	            		i.putExtra(Intent.EXTRA_SUBJECT, "Kvittering");
	            		i.putExtra(Intent.EXTRA_TEXT, body);
	            		
	            		File extPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
	        	        File extFile = new File(extPath, RECEIPT_FILE);
	            		String extfilePath = extFile.getPath();
	            		System.out.println("createExternalStorage file path " + extfilePath);
	            		// The attachment URI is built from the same downloads path and
	            		// RECEIPT_FILE as the writer, so both must change together.
	            		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+ extfilePath));        	
	            		try {
	            		    // If no app can take the intent, a short toast is shown instead.
	            		    startActivity(Intent.createChooser(i, "Sender kvittering"));
	            		} catch (ActivityNotFoundException ex) {
	            		    Toast.makeText(DetailedBillActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
	            		}
	                }
	            }
	        }.execute();
		}
	
    }
	
    /**
     * Sets the PDF's title, subject, keywords, author and creator; it is called right after open.
     */
    private static void addMetaData(Document document) {
        document.addTitle("My first PDF");
        document.addSubject("Using iText");
        document.addKeywords("Java, PDF, iText");
        document.addAuthor("MyOrder");
        document.addCreator("MyOrder");
    }
    
	void deleteReceiptFile() {
		// Delete the receipt PDF from the public downloads directory.
		File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		File file = new File(path, RECEIPT_FILE);
		file.delete();
	}

    /**
     * Adds one blank line and a large bold heading, then starts a new page.
     */
    private static void addTitlePage(Document document)
            throws DocumentException {
        Paragraph preface = new Paragraph();
        // We add one empty line
        addEmptyLine(preface, 1);
        // Lets write a big header
        preface.add(new Paragraph("Kvittering - My Order", catFont));

        document.add(preface);
        // Start a new page
        document.newPage();
    }

    /**
     * Puts the four header values right-aligned in one section of chapter 1, then adds one
     * paragraph per line from index 4, choosing the font by the line's text.
     */
    private void addContent(Document document, ArrayList<String> list) throws DocumentException {
        Chapter chapter = new Chapter(1);
        Section sec = chapter.addSection("", 0);

        Paragraph restaurantPar = new Paragraph(list.get(0), subFont);
        restaurantPar.setAlignment(Paragraph.ALIGN_RIGHT);
        restaurantPar.setIndentationLeft(120);
        sec.add(restaurantPar);
        Paragraph datePar = new Paragraph("Købsdato: " + list.get(1), subItalicFont);
        datePar.setAlignment(Paragraph.ALIGN_RIGHT);
        sec.add(datePar);
        Paragraph refPar = new Paragraph("Ordrenummer: " + list.get(2), subItalicFont);
        refPar.setAlignment(Paragraph.ALIGN_RIGHT);
        sec.add(refPar);
        Paragraph orderIdPar = new Paragraph("OrdreID: " + list.get(3), subItalicFont);
        orderIdPar.setAlignment(Paragraph.ALIGN_RIGHT);
        sec.add(orderIdPar);

        Paragraph emptyPar = new Paragraph("                           ", subFont);
        sec.add(emptyPar);
        if(isDiscount){
        }
        // Any line containing "Total" is bold and any containing "Rabat" is underlined, so a dish
        // name with either word takes that style too.
        for(int i =4; i < list.size(); i++){
        	if(list.get(i).contains("Total")){
        		sec.add(new Paragraph(list.get(i), smallBoldFont));
        	}else if(list.get(i).contains("Rabat")){
        		sec.add(new Paragraph(list.get(i), underLineSmallFont));
        	}else{
        		sec.add(new Paragraph(list.get(i), smallFont));
        	}
        }
        document.add(chapter);
    }


    /**
     * Adds number paragraphs that each hold a single space; zero or a negative number adds none.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }
    /**
     * Appends spaces after item so that item plus amount fill exactly width characters, e.g. width
     * 10 with "Cola" and "5 kr." adds one space; if the two together reach width or more, no
     * padding is added.
     */
    private String itemLine(int width, String item, String amount){
		String line = item;
		int spaceNumber = width - ( item.length() + amount.length());
		for (int i = 0; i < spaceNumber; i++){
			line += " ";
		}

		line += amount;

    	return line;

    }
    /**
     * Returns "" for zero, negative or NaN prices; otherwise keeps at most two decimals, turns "."
     * into "," and appends " kr.", e.g. 12.5 gives "12,5 kr." where the default locale uses ".".
     */
    public static String formatPrice(double price) {
		String priceStr = "";
		if (price > 0) {
			DecimalFormat df = new DecimalFormat("#.##");
			priceStr = df.format(price);
			if (priceStr.endsWith(".00"))
				priceStr = priceStr.substring(0, priceStr.length() - 3);
			priceStr = priceStr.replace(".", ",");
			priceStr += " kr.";
		}
		return priceStr;

	}

	private boolean timingout = false;
	/**
	 * Three hours in milliseconds; the timer below ticks once a minute and logs the minutes left.
	 */
	private int DELAY = 3600000 * 3;
	CountDownTimer cdt = new CountDownTimer(DELAY, 60000) {
		@Override
		public void onTick(long millisUntilFinished) {
			System.out.println(TAG + "seconds remaining: " + millisUntilFinished/60000);
		}
		// If the flag reads running again, the timer restarts for another full delay; otherwise
		// the cart, order, table number, order flag and restaurant code are cleared and the
		// overview opens with FLAG_ACTIVITY_CLEAR_TOP before this activity finishes.
		@Override
		public void onFinish() {
			timingout = true;
			System.out.println(TAG + "Signing out.");
			System.out
					.println(TAG + "prefs.getBoolean(\"running\", true) " + prefs.getBoolean("running", true));

			if (prefs.getBoolean("running", true)) {
				cdt.start();
			} else {
				RestaurantHandler.setCart(null);
				RestaurantHandler.setMyOrder(null);
				RestaurantHandler.setTablenumber(null);
				RestaurantHandler.setHasOrderInRestaurant(false);
				if (RestaurantHandler.getRestaurantCode() != null)
					RestaurantHandler.setRestaurantCode(null);
				Intent i = new Intent(getApplicationContext(), RestaurantOverviewActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		}
	};
	
		

}
