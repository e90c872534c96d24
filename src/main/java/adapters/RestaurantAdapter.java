/*
 * Shows restaurants in a searchable list with name, distance or order status, an open/closed
 * colour indicator and a thumbnail. Two list fields start as the same list from the constructor.
 * origRestaurantList stays the full set, while restaurantList is what count, item lookup and row
 * building read, and the filter replaces it with a subset. When hasOrderInRestaurant is true, the
 * first restaurant of the full list is drawn as the current visit, with a leave button that opens
 * a confirmation dialog. A helper downloads a bitmap over HTTP, and a background task wraps that
 * helper.
 */
package adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.selbevio.ChoiceDialogActivity;

import divers.ImageLoader;

import dk.selbevio.R;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

import model.Restaurant;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

@SuppressLint("DefaultLocale")
public class RestaurantAdapter extends ArrayAdapter<Restaurant> implements Filterable {
	
	private Context context;
	private ArrayList<Restaurant> origRestaurantList;
	private ArrayList<Restaurant> restaurantList;
	private boolean hasOrderInRestaurant;
	/**
	 * Created once per adapter and shared by every row bind.
	 */
	public ImageLoader imageLoader;
	public Bitmap restaurantBitmap;
	protected Bitmap bmp;

	public RestaurantAdapter(ArrayList<Restaurant> restaurantList, Context ctx, boolean hasOrderInRestaurant) {
		super(ctx, R.layout.restaurant_listview, restaurantList);
		this.restaurantList = restaurantList;
		this.context = ctx;
		this.origRestaurantList = restaurantList;
		this.hasOrderInRestaurant = hasOrderInRestaurant;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public int getCount() {
		return restaurantList.size();
	}
	
	@Override
	public Restaurant getItem(int position) {
		return restaurantList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// Ids come from hashCode, so they follow the restaurant object and not its position in the
		// filtered list.
		return restaurantList.get(position).hashCode();
	}
	
	/**
	 * Only swaps the list reference and does not notify the view, so callers outside the filter
	 * must call notifyDataSetChanged themselves.
	 */
	public void setRestaurantList(ArrayList<Restaurant> restaurantList) {
		this.restaurantList = restaurantList;
	}
	
	public ArrayList<Restaurant> getRestaurantList() {
		return this.restaurantList;
	}
	
	/**
	 * Performs a blocking HTTP GET and decodes the body into a bitmap, so it must run off the UI
	 * thread, as LoadBitmapTask does. It returns null for any status other than 200, for any
	 * exception, or when the decoder cannot read the stream. The stream, entity and client are
	 * released in finally blocks on every path.
	 */
	private Bitmap loadBitmap(String url) {
	    Bitmap bitmap = null;
	    AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
	    HttpGet getRequest = new HttpGet(url);

	    try {
	        HttpResponse response = client.execute(getRequest);
	        final int statusCode = response.getStatusLine().getStatusCode();
	        if (statusCode != 200) { 
	            Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + url); 
	            return null;
	        }

	        final HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            InputStream inputStream = null;
	            try {
	                inputStream = entity.getContent(); 
	                bitmap = BitmapFactory.decodeStream(inputStream);
	            } finally {
	                if (inputStream != null) {
	                    inputStream.close();  
	                }
	                entity.consumeContent();
	            }
	        }
	    } catch (Exception e) {
	        // Could provide a more explicit error message for IOException or IllegalStateException
	        getRequest.abort();
	        Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);
	        return null;
	    } finally {
	        if (client != null) {
	            client.close();
	        }
	    }
	    return bitmap;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		RestaurantHolder holder = new RestaurantHolder();
		Restaurant r = restaurantList.get(position);

		if (convertView == null) { // Tjekker om vi får fat i en occupied listeelement eller skal oprette et nyt
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.restaurant_listview, null);

		} else {
		
			holder = (RestaurantHolder) v.getTag();
		}

		// Views are looked up on each bind rather than read from the holder, and the holder is
		// tagged at the end of getView, so a recycled row always gets fresh references.
		TextView restaurantNameTv = (TextView) v.findViewById(R.id.listeelem_restaurant_name);
		Typeface font = Typeface.createFromAsset(context.getAssets(), "ApexSerif_Book.otf");
		restaurantNameTv.setTypeface(font);
		
		TextView distanceTv = (TextView) v.findViewById(R.id.listeelem_distance);
		distanceTv.setTypeface(font);


		
		ImageView img = (ImageView) v.findViewById(R.id.my_order_img_view);
		
		View indicator = v.findViewById(R.id.open_indicator);
		ImageButton leaveRestaurantBtn = (ImageButton) v.findViewById(R.id.leave_restaurant_btn);
		// The dialog listener is wired on every row, though the button is visible only on the
		// current-visit row. The context must be a FragmentActivity for the cast.
		leaveRestaurantBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("On click view");
				ChoiceDialogActivity choiceDialog = new ChoiceDialogActivity();
				choiceDialog.setCancelable(false);
				choiceDialog.setPositiveText("Ja");
				choiceDialog.setNegativeText("Nej");
				choiceDialog.setTitle("Afslut besøg");
				choiceDialog.setMessage("Er du sikker på, at du ønsker at forlade spisestedet?");
				choiceDialog.show(((FragmentActivity)context).getFragmentManager(), "LeaveRestaurantDialog");
				
			}
		});
		
		View underline = v.findViewById(R.id.underline);
		
		
		holder.overskriftTv = restaurantNameTv;
		holder.overskriftTv.setText(r.getName());
		
		holder.distanceTv = distanceTv;
		
		holder.iconIV = img;
		holder.indicatorV = indicator;
		holder.position = position;
		
		// This uses the non-short-circuit & on two booleans, which gives the same result as &&.
		// Only the first restaurant of the full list is treated as the active visit, so the
		// caller must put the ordered-in restaurant first.
		if(r == origRestaurantList.get(0) & hasOrderInRestaurant) {
			// This branch is reached only when r is the same object as the first entry of the full
			// list. A filtered list therefore still marks that restaurant, and the full list must
			// be non-empty for get(0).
			holder.iconIV.setVisibility(View.VISIBLE);
			holder.distanceTv.setText("Bestilling i gang");
			underline.setVisibility(View.VISIBLE);
			leaveRestaurantBtn.setVisibility(View.VISIBLE);
			holder.indicatorV.setBackgroundColor(Color.TRANSPARENT);
		}
		else {
			leaveRestaurantBtn.setVisibility(View.GONE);
			holder.indicatorV.setVisibility(View.VISIBLE);
			holder.iconIV.setVisibility(View.VISIBLE);
			// The pattern "#.#" keeps at most one decimal, formatted for the default locale, so
			// 2.34 shows as "2.3 KM" and 3.0 as "3 KM".
			DecimalFormat df = new DecimalFormat("#.#");
			String distance = df.format(r.getDistance());
			holder.distanceTv.setText(distance + " KM");
			underline.setVisibility(View.GONE);
			// Green means the restaurant reports itself open now; red means closed.
			holder.indicatorV.setBackgroundColor(r.isOpenNow() ? Color.GREEN : Color.RED);
		}

		// The thumbnail is displayed in both branches, including the current-visit row.
		imageLoader.DisplayImage(r.getSearchThumbnail(), img);
		
		v.setTag(holder);

		return v;
	}
	
	private static class RestaurantHolder {
		public TextView overskriftTv;
		public TextView distanceTv;
		public View indicatorV;
		public ImageView iconIV;

		public int position;
	}
	
	/**
	 * Restores the full list reference without notifying the view.
	 */
	public void resetData() {
		restaurantList = origRestaurantList;
	}
	
	@Override
	public android.widget.Filter getFilter() {
		// The filter is created on first request and reused afterwards.
		if (this.restaurantFilter == null) {
			this.restaurantFilter = new RestaurantFilter();
		}
		return restaurantFilter;
	}
	
	private Filter restaurantFilter;

	private class RestaurantFilter extends Filter{

		@Override
		public FilterResults performFiltering(CharSequence constraint) {

			FilterResults results = new FilterResults();

			// An empty query restores the full list.
			if (constraint == null || constraint.length() == 0 || constraint == "") {

				results.values = origRestaurantList;
				results.count = origRestaurantList.size();

			}
			else {

				ArrayList<Restaurant> filteredList = new ArrayList<Restaurant>();

				// Always filter from the full list so that shortening the query widens the result again
				for (Restaurant restaurant : origRestaurantList) {
					boolean add = false;
					// Matching is by word prefix, ignoring case. "Cafe Nord" matches "no" because
					// "NORD" starts with "NO", but it does not match "ord".
					String[] splittedWords = restaurant.getName().split(" ");
					for (String word : splittedWords) {
						if (word.toUpperCase().startsWith(constraint.toString().toUpperCase())) {
							add = true;
							break;
						}
					}
					if (add)
						filteredList.add(restaurant);
				}

				results.values = filteredList;
				results.count = filteredList.size();

			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// An empty result swaps in a new empty list and invalidates the data. A non-empty
			// result uses the filtered list and only signals a change.
			if (results.count == 0) {
				restaurantList = new ArrayList<Restaurant>();
				System.out.println("Results = "+restaurantList.size());
				notifyDataSetInvalidated();
			} else {
				System.out.println("publishResults");
				// FilterResults.values is untyped, but performFiltering always stores an ArrayList
				// of restaurants, so this cast holds.
				restaurantList = (ArrayList<Restaurant>) results.values;
				RestaurantAdapter.this.notifyDataSetChanged();
				System.out.println("Results = "+restaurantList.size());
				System.out.println("Filtered list : "+restaurantList);
				setRestaurantList(restaurantList);
			}
		}
	}
	
	private class LoadBitmapTask extends AsyncTask<String, Void, Bitmap> {

		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	    /**
	     * Runs loadBitmap on a background thread, with the first parameter as the URL.
	     */
	    @Override
	    protected Bitmap doInBackground(String... params) {
	        return loadBitmap(params[0]);
	    }
	    
	    @Override
	    protected void onPostExecute(final Bitmap result) {
	    }   
	    
	}
	

}
