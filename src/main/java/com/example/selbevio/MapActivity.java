/*
 * Shows a Google Map of the restaurants held by RestaurantHandler in one of two modes. If the
 * intent extras "lat"/"lng" are non-zero, the map centres on that one target restaurant. If both
 * are zero, it uses the device's last known location and draws a marker plus distance circle for
 * every restaurant. onCreate reads the extras and wires a search field that filters a
 * RestaurantAdapter and moves the camera. It then adds the map fragment in an AsyncTask and sets
 * up markers and a custom info window in onPostExecute. A "running" flag in the "profile"
 * SharedPreferences, written in onStart and onPause, decides whether a three-hour countdown that
 * clears the order state is started or restarted.
 */
package com.example.selbevio;

import adapters.RestaurantAdapter;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import divers.MyOrderApplication;
import divers.Utils;

import dk.selbevio.R;

import handlers.RestaurantHandler;

import java.util.ArrayList;

import model.Restaurant;

import slidemenu.MenuBaseActivity;
import slidemenu.SlidingMenuBuilderConcrete;

/** 
 * Stort map view med rest markers eller 1 rest marker
 **/
public class MapActivity extends MenuBaseActivity implements OkDialogActivity.OkActListener, LocationListener{
	
	private static final int RESTAURANT_DETAILED = 5;
	private static final String FROM_RESTAURANT_DETAILED = "RestaurantDetail";
	/**
	 * Sent as the "Map" extra to RestaurantDetailedActivity when the info window's link button is
	 * pressed.
	 */
	private static final int FROM_MAP = 1;
	/**
	 * Compared with the "RestaurantOverview" extra, which defaults to -110. The missing-location
	 * dialog in the provider loop therefore appears only when the caller explicitly passed 110.
	 */
	private static final int GOTO_MAP = 110;
	
	protected static final String TAG = "MapActivity ";
	
	protected RestaurantAdapter adapter;
	
	/**
	 * Guards both places that can show the missing-location dialog, so it is shown at most once
	 * per activity instance.
	 */
	protected boolean firstTimeShowGPSMsg = false;

	/**
	 * Initialised with the map and a 59 dp offset once the map exists. It is handed the marker and
	 * the shared info window view each time info contents are built.
	 */
	private MapWrapperLayout mapWrapperLayout;
	protected ViewGroup infoWindow;
	protected TextView infoTitle;
	protected TextView infoSnippet;
	protected ImageButton infoButton;
	protected OnInfoWindowElemTouchListener infoButtonListener;
	protected ImageButton routeGuideBtn;
	protected OnInfoWindowElemTouchListener routeGuideBtnListener;
	
	private FragmentTransaction fragmentTransaction;
	private ImageView mapIV;
	private EditText searchField;
	private ProgressDialog pd;

	/**
	 * Set only in the zero-position branch, from the first enabled provider with a last known
	 * location. It is the centre of every distance circle, so a null value ends those loops with a
	 * NullPointerException.
	 */
	protected Location lastLocation;
	/**
	 * Latest location seen, either from getLastKnownLocation or from onLocationChanged.
	 */
	private Location sidsteSted; 
	private LocationManager locationManager;
	/**
	 * Both zero means no target restaurant was given. That choice picks the branch in
	 * onBackPressed and both branches in onPostExecute.
	 */
	private double lat, lng;
	/**
	 * Null until onPostExecute of the fragment task runs. Camera or marker work triggered earlier
	 * by the search field ends in the caught NullPointerException.
	 */
	GoogleMap mMap;
	private TransparentMapFragment mMapFragment;
	
	protected SharedPreferences prefs; 
	
	/**
	 * Shared list taken from RestaurantHandler in onCreate; it may be null.
	 */
	protected ArrayList<Restaurant> restaurants;
	private ArrayList<Restaurant> originalRestaurantList;
	
	private String targetRestaurant;
	private int gotoMap;
	/**
	 * previousZoomLevel starts at -1 in onCreate, so the first camera change always differs and
	 * sets isZooming.
	 */
	private boolean isZooming;
	private float previousZoomLevel;
	/**
	 * Size of the unfiltered list, or 0 when the list is null. afterTextChanged compares the
	 * filtered size with it to tell "everything matches" (e.g. empty query) from a narrowed
	 * result.
	 */
	private int restaurantListFullSize;
	private ProgressBar spinner;

	@Override 
	public void onBackPressed() {
		// Only in target mode does Back open RestaurantDetailedActivity and finish. In nearby mode
		// super is not called, so the press has no effect.
		if (lat != 0.0 & lng != 0.0) {
            Intent i = new Intent(this, RestaurantDetailedActivity.class);
            startActivity(i);
            finish();
		}
		
	}
	
	private boolean timingout = false;
	
	/**
	 * 1000 * 60 * 60 * 3 = 10,800,000 ms, ticking every 1000 ms.
	 */
	private int DELAY = 1000 * 60 * 60 * 3; //(Millisekunder * Sekunder * Minutter * Timer = 3 timer)
	
	/**
	 * Started in onStop only after onPause has written running=false, and cancelled in onResume
	 * and onDestroy.
	 */
	CountDownTimer cdt = new CountDownTimer(DELAY, 1000) {
        	
        	@Override
			public void onTick(long millisUntilFinished) {
        		// Each tick logs the remaining whole seconds, e.g. 10,799,000 ms left prints
        		// 10799.
        		System.out.println(TAG + " seconds remaining: " + (millisUntilFinished / 1000));
			}
			
			@Override
			public void onFinish() {
				timingout  = true;
				
				// Timer udløbet, send derfor tilbage til overview
				
				System.out.println(TAG + " Signing out.");
				System.out.println(TAG + " prefs.getBoolean(\"running\", true) " + prefs.getBoolean("running", true));
				// If "running" is true again when the timer ends, another three-hour cycle starts.
				// The default true also restarts it when the key is absent.
				if (prefs.getBoolean("running", true)) {
					cdt.start();
				} else {
					// Otherwise the cart, order, table number, order flag and any restaurant code
					// are cleared before returning to the overview.
					RestaurantHandler.setCart(null);
					RestaurantHandler.setMyOrder(null);
					RestaurantHandler.setTablenumber(null);
					RestaurantHandler.setHasOrderInRestaurant(false);
					if (RestaurantHandler.getRestaurantCode() != null) {
						RestaurantHandler.setRestaurantCode(null);
					}
					Intent i = new Intent(MapActivity.this, RestaurantOverviewActivity.class);
					// CLEAR_TOP removes activities above an existing RestaurantOverviewActivity in
					// the task instead of stacking a new one on top.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
				}
			}
			    
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// prefs is first assigned here, so onStop, onPause and the timer's onFinish all rely on
		// onStart having run. The "running" flag is set true for as long as the screen is started.
		prefs = getSharedPreferences("profile", Activity.MODE_PRIVATE); 
		prefs.edit().putBoolean("running", true).commit();
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Hent google analytics tracker.
		((MyOrderApplication) getApplication()).getTracker(
				MyOrderApplication.TrackerName.APP_TRACKER);
		setContentView(R.layout.activity_menu_base);
		
		mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.map_relative_layout);
		
		// Missing extras default to 0, which selects the nearby mode.
		lat = getIntent().getDoubleExtra("lat", 0);
		lng = getIntent().getDoubleExtra("lng", 0);
		targetRestaurant = getIntent().getStringExtra("restaurant");	
		gotoMap = getIntent().getIntExtra("RestaurantOverview", -110);
		// Built before the AsyncTask so the delayed runnable in onPostExecute can capture it as a
		// final local.
		final LatLng target = new LatLng(lat, lng);
		System.out.println("MapCity " + lat+","+lng);
		
		restaurants = RestaurantHandler.getRestaurantList();
		// A null list from RestaurantHandler throws here and is recorded as size 0.
		try {
			restaurantListFullSize = restaurants.size();

		} catch (NullPointerException e) {
			restaurantListFullSize = 0;
		}
		
		// Stays up until the map fragment has been added; onPostExecute dismisses it only when the
		// background step returned "OK".
		pd = ProgressDialog.show(MapActivity.this, "Vent", "Et øjeblik, henter data...");
		spinner = (ProgressBar)findViewById(R.id.spinner);
		
		// Keeps the keyboard closed when the screen opens, so it appears only after the user
		// touches the search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		((LinearLayout) MapActivity.this.findViewById(R.id.menu_frame)).setVisibility(View.GONE);
		
		//Set action bar
		ActionBar actionBar = getActionBar();
		actionBar.setCustomView(R.layout.actionbar_view);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM 
									| ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setIcon(this.getResources().getDrawable(R.drawable.mo_menu_));
		mapIV = (ImageView) findViewById(R.id.map_img_view);
		// Clicks on this image are handled in onClick below, where the current searching state
		// picks between clearing the search and leaving for the list view.
		mapIV.setOnClickListener(this);
		
		// Filters over the shared restaurants list; its filtered result is read back in
		// afterTextChanged.
		adapter = new RestaurantAdapter(restaurants, this, false);
		
		searchField = (EditText)findViewById(R.id.searchField);
		searchField.setInputType(InputType.TYPE_NULL);
		searchField.setRawInputType(InputType.TYPE_CLASS_TEXT);
		searchField.setTypeface(Utils.getApexSerif(getAssets()));
		searchField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					// Android's Filter.filter runs asynchronously. That is why the camera logic in
					// afterTextChanged reads the adapter's list only after a 300 ms delay.
					adapter.resetData();
					adapter.getFilter().filter(s.toString());
					System.out.println("s: " + s);
					// Empty text shows the list-pin icon and clears searching. Any other text
					// shows the cancel icon and sets searching, so a mapIV click then clears the
					// field.
					mapIV.setImageResource("".equals(s.toString()) ? 
							R.drawable.mo_listpin_2x :
							R.drawable.search_cancel_icon_selector );
					searching = !"".equals(s.toString());
				} catch (NullPointerException e) {
					System.out.println("NullPointerException: " + e);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				// Created on the UI thread, so the delayed runnable can touch the map directly.
				// Each keystroke posts its own runnable.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
			        public void run() {
						ArrayList<Restaurant> filteredList = adapter.getRestaurantList();
						System.out.println("Filtered list from onTextChanged: " + filteredList);
						try {

							// Equal sizes mean the filter kept everything. All markers and circles
							// are redrawn around lastLocation, and only the first restaurant's
							// circle sets the camera.
							if (filteredList.size() == restaurantListFullSize) {
								System.out.println("Filtered list size is full size ");
				    			int first = 0;
								for (Restaurant r : restaurants) {
									System.out.println("r.getDistance()" + r.getDistance());

				                	mMap.addMarker(new MarkerOptions()
				                		.position(r.getPoint())
				                		.title(r.getName())
				                		.snippet(r.getAddress())
				                		.icon(BitmapDescriptorFactory.fromResource(R.drawable.mo_location_pin_icon2x))
				                		.flat(true));
				                	
				            		// Circle radius is in metres, taken as getDistance() times
				            		// 1000. A transparent stroke keeps the circle from drawing; it
				            		// serves only as input to getZoomLevel.
				            		Circle circle = mMap.addCircle(new CircleOptions().center(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
			                				.radius(r.getDistance() * 1000)
			                				.strokeColor(Color.TRANSPARENT));
				            		circle.setStrokeWidth(2.5f);
				            		circle.setVisible(true);
				            		                			
				                	getZoomLevel(circle);
				                	System.out.println("getZoomLevel(circle) " + getZoomLevel(circle));
				                	
				                	// Only the first restaurant moves the camera, to its circle's
				                	// zoom minus 1. For example, a 2000 m radius gives 14, so the
				                	// camera goes to 13 around lastLocation.
				                	if (first == 0) {
					        			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
			        						getZoomLevel(circle) - 1));
				                	}
				                    first++;
				                }
							} else {
								// A narrowed result centres on the first match at zoom 17, tilted
								// 30 degrees. The final animateCamera interrupts the two
								// animations started just before it.
								mMap.animateCamera(CameraUpdateFactory.zoomIn());
								mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
								
					        	CameraPosition cameraPosition = new CameraPosition.Builder()
					        	.target(filteredList.get(0).getPoint()) 	// Sets the center of the map to the first match
					        	.zoom(17) 										// Sets the zoom
					        	.bearing(0) 									// Sets the orientation of the camera to north
					        	.tilt(30) 										// Sets the tilt of the camera to 30 degrees
					        	.build(); 										// Creates a CameraPosition from the builder
					        	
					        	mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
							}
						} catch ( IndexOutOfBoundsException e) {
							// An empty filtered list makes get(0) throw; the camera then falls
							// back to lastLocation at zoom 8 when known. A NullPointerException,
							// such as from a not-yet-created map, is ignored.
							if (lastLocation != null) {
			        			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
	                				8.0f));
							}
						} catch (NullPointerException e) {
						}
					}
		        }, 300);					
			} // afterTextChanged
			
		});
		
		// "clear" searchField on touch (look "as if")
		searchField.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				System.out.println("inputSearch ontouch.");
				// Returning false lets the EditText still take focus and open the keyboard after
				// the cursor and cancel icon are shown.
				searchField.setCursorVisible(true);
				mapIV.setImageResource(R.drawable.search_cancel_icon_selector);				
				searching = true;
				return false;
			}
		});
		
		searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter hides the keyboard. Returning false lets the editor's default action
				// handling continue.
				searchField.setCursorVisible(false);
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER ) {
					InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(searchField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		
		// Must run before BitmapDescriptorFactory and other map model calls are used for the
		// markers.
		MapsInitializer.initialize(this);
			
		try {
			    // If this throws, locationManager stays null and the provider loop in nearby mode
			    // fails.
			    locationManager = (LocationManager) 
			    getSystemService(Context.LOCATION_SERVICE);

		} catch (Exception e) {
		}
		previousZoomLevel = -1;
		isZooming = false;
		
		// Tilføj map fragment dynamisk
		new AsyncTask() {
			
			@Override
			protected Object doInBackground(Object... param) {
				String s = null;
				try {
		    		mMapFragment = new TransparentMapFragment();
		            fragmentTransaction =
		                    getFragmentManager().beginTransaction();
		        	fragmentTransaction.add(R.id.map_relative_layout, mMapFragment);
		            fragmentTransaction.commit();
		            s = "OK";
				} catch (Exception e) {
				}
				
	            return s;
			}
			
			@Override
            protected void onPostExecute(Object resultat) {
				if ("OK".equals(resultat)) {
					pd.dismiss();
											
		            mMap = mMapFragment.getMap();
		        	
		        	// Shows the device's own position layer on the map.
		        	mMap.setMyLocationEnabled(true);
		        	mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		        	mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
						
						@Override
						public void onCameraChange(CameraPosition position) {
							Log.d("Zoom", "Zoom: "+position.zoom);
							// Any change of zoom between camera events sets isZooming; moves that
							// keep the zoom do not.
							if (previousZoomLevel != position.zoom) {
								isZooming = true;
							}
							previousZoomLevel = position.zoom;
						}
					});
		        	
		        	// 59 dp becomes pixels with the display density, e.g. density 2.0 gives 59 * 2
		        	// + 0.5 = 118.5, truncated to 118.
		        	mapWrapperLayout.init(mMap, getPixelsFromDp(MapActivity.this, 59));
		        	// MapWrapperLayout erklæres for at finde custom map button til restauranter
		        	// set infoview mark'en
		    		infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.info_window, null);
		    		infoTitle = (TextView)infoWindow.findViewById(R.id.restaurant_name_tv);
		    		infoSnippet = (TextView)infoWindow.findViewById(R.id.restaurant_add_tv);
		    		
		    		// custom btn
		    		infoButton = (ImageButton)infoWindow.findViewById(R.id.linkBtn);
		    		routeGuideBtn = (ImageButton) infoWindow.findViewById(R.id.routeGuideBtn); 
		    		 
		    		// lyt til klik
		    		infoButtonListener = new OnInfoWindowElemTouchListener(infoButton) {
						
						@Override
						protected void onClickConfirmed(View v, Marker marker) {
							// The detail screen is started first; then the restaurant whose
							// trimmed name equals the marker title is stored in RestaurantHandler.
							// The spinner is hidden only if such a match is found.
							spinner.setVisibility(View.VISIBLE);
				            Intent i = new Intent(MapActivity.this, RestaurantDetailedActivity.class);
				            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				            i.putExtra("Map", FROM_MAP);
				            startActivity(i);
							System.out.println("onClickConfirmed");
							for (Restaurant r : restaurants) {
								if (r.getName().trim().equals(marker.getTitle().trim())) {
									RestaurantHandler.setRestaurant(r);
									spinner.setVisibility(View.GONE);
									break;
								}
							}
							
						}
					};
					infoButton.setOnTouchListener(infoButtonListener);
					
					// Routeguide
					routeGuideBtnListener = new OnInfoWindowElemTouchListener(routeGuideBtn) {
						
						@Override
						protected void onClickConfirmed(View v, Marker marker) {
							System.out.println("onClickConfirmed1");
							
							// These locals shadow the fields lat and lng and hold the tapped
							// marker's position.
							final double lat = marker.getPosition().latitude; 
							final double lng = marker.getPosition().longitude;

							new AsyncTask() {
				        		Intent intent;

								@Override
								protected Object doInBackground(Object... params) {
									// Create a Uri from an intent string. Use the result to create an Intent.
				        			intent = new Intent(android.content.Intent.ACTION_VIEW, 
				        				      Uri.parse("google.navigation:q=" +lat + "," + lng));
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									return "OK";
								}
								
								@Override
					            protected void onPostExecute(Object resultat) {
									// The intent is started whether or not the result is "OK"; the
									// progress dialog is dismissed only for "OK".
									if ("OK".equals(resultat)) {
										pd.dismiss();
									} 
					            	startActivity(intent);					            	
						        }
							}.execute();
						}
					};
					routeGuideBtn.setOnTouchListener(routeGuideBtnListener);
					
		            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() { 
						// Returning null here makes the map keep its default window frame and
						// place the view from getInfoContents inside it.
						@Override
						public View getInfoWindow(Marker marker) {
							// returner null her, så getInfoContents bruges
							return null;
						}
						
						@Override
						public View getInfoContents(Marker marker) {
							infoTitle.setText(marker.getTitle());
							infoSnippet.setText(marker.getSnippet());
							// Both button listeners receive the marker whose window is being
							// built, so their click handlers act on that marker's title and
							// position.
							infoButtonListener.setMarker(marker);
							routeGuideBtnListener.setMarker(marker);
							
							// Returnere denne info mark hvis mark'en er clickeret (eller titel + adresse field)
							mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
							return infoWindow;
						}
					});
		        	
		        	// Target mode: the target marker is added at once and its info window opened.
		        	// After 300 ms, every other restaurant, skipped by name equal to
		        	// targetRestaurant, gets a marker and the camera animates to the target at
		        	// zoom 15.
		        	if (lat != 0.0 & lng != 0.0) {
			        	Handler handler = new Handler();
			        	handler.postDelayed(new Runnable() {
			        		
					        public void run() {
								try {
									for (Restaurant r : restaurants) {
										System.out.println("r.getDistance()" + r.getDistance());
										if (!r.getName().equals(targetRestaurant))
						                	mMap.addMarker(new MarkerOptions()
						                		.position(r.getPoint())
						                		.title(r.getName())
						                		.snippet(r.getAddress())
						                		.icon(BitmapDescriptorFactory.fromResource(R.drawable.mo_location_pin_icon2x))
						                		.flat(true));
									}
						        	mMap.animateCamera(CameraUpdateFactory.zoomIn());
						        	mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
						        	
						        	CameraPosition cameraPosition = new CameraPosition.Builder()
						        	.target(target) 	// Sets the center of the map to the target restaurant
						        	.zoom(15)
						        	.build(); 										// Creates a CameraPosition from the builder
						        	
						        	mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
								} catch (IndexOutOfBoundsException e) {
				        			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
			        				8.0f));
								}
							}
			        	}, 300);
			        	
		        		// Title and snippet come from the "restaurant" and "address" extras, not
		        		// from the restaurants list.
		        		Marker restaurant = mMap.addMarker(new MarkerOptions()
		        				.position(target)
		        				.title(getIntent().getStringExtra("restaurant"))
		        				.snippet(getIntent().getStringExtra("address"))
		        				.icon(BitmapDescriptorFactory.fromResource(R.drawable.mo_location_pin_icon2x))
		        				.flat(true));
		        		
		        		// viser title+snippet
		        		restaurant.showInfoWindow();
		            }
		        	
		        	// Nearby mode: enabled providers are tried in order. The first one with a last
		        	// known location moves the camera to it at zoom 15 and becomes lastLocation.
		        	if (lat == 0.0 & lng == 0.0) { // Har ikke en fast position (restaurant i umiddelbar nærhed)
		        		System.out.println("lat == 0.0 & lng == 0.0");
		        		// Gennemgå de aktive positionsudbydere
			        	for (String udbyderNavn : locationManager.getProviders(true)) {
							// Hent information fra den givne udbyder
							locationManager.getProvider(udbyderNavn);
		
							// Hent Brugerens sidste registrerede position
							// Type = Location
							sidsteSted = locationManager.getLastKnownLocation(udbyderNavn);
		
							if (sidsteSted != null) {
								onLocationChanged(sidsteSted);
								lastLocation = sidsteSted;
								// Sidste registrerede position fundet og derfor hopper
								// ud af for loop
								break;
							} else {
								// A provider without a location shows the dialog only once, and
								// only when the caller passed GOTO_MAP.
								if (!firstTimeShowGPSMsg & gotoMap == GOTO_MAP) {
									firstTimeShowGPSMsg = true;
									OkDialogActivity okDialog = new OkDialogActivity();
									okDialog.setMessage("App'en skal kende din placering for at vise dig spisesteder. Slå tilladelse til dette til under indstillinger");
									okDialog.setTitle("Kan ikke finde placering");
									okDialog.show(getSupportFragmentManager(), "OkDialog");
								}
							}
					    }
			        }
		        	
		        	// Same marker and circle pass as the full-list search case. A null
		        	// lastLocation or null restaurants list throws and falls into the dialog
		        	// handling below.
		        	if (lat == 0.0 & lng == 0.0) {
				        try {
				        	
				        	int first = 0;
							for (Restaurant r : restaurants) {
								System.out.println("r.getDistance()" + r.getDistance());
				            	mMap.addMarker(new MarkerOptions()
				            		.position(r.getPoint())
				            		.title(r.getName())
				            		.snippet(r.getAddress())
				            		.icon(BitmapDescriptorFactory.fromResource(R.drawable.mo_location_pin_icon2x))
				            		.flat(true));
				            	
				        		Circle circle = mMap.addCircle(new CircleOptions().center(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()))
			            				.radius(r.getDistance() * 1000)
			            				.strokeColor(Color.TRANSPARENT));
								
					    		circle.setStrokeWidth(2.5f);
					    		circle.setVisible(true);
					    		                			
					        	getZoomLevel(circle);
					        	System.out.println("getZoomLevel(circle) " + getZoomLevel(circle));
					        	
					        	if (first == 0) {
						        	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
		        							getZoomLevel(circle) - 1));
					        	}
			                    first++;
			                }
				        } catch (NullPointerException e) {
				        	System.out.println("Restaurant: NullPointerException " + e.getMessage());
				        	OkDialogActivity okDialog = new OkDialogActivity();
				        	try {
					        	// With no active network, networkInfo is null, and calling equals
					        	// on it throws into the inner catch, which shows the connection
					        	// dialog. With a non-null network, the check reduces to
					        	// isConnected(), and a connected device gets the location dialog
					        	// once.
					        	ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					        	NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
					        	if (!networkInfo.equals(null) && networkInfo.isConnected()) {
				        			if (!firstTimeShowGPSMsg) {
						        		firstTimeShowGPSMsg = true;
										okDialog.setMessage("App'en skal kende din placering for at vise dig spisesteder. Slå tilladelse til dette til under indstillinger");
										okDialog.setTitle("Kan ikke finde placering");
										okDialog.show(getSupportFragmentManager(), "OkDialog");
					        		}
					        	}
				        	} catch (NullPointerException e1) {
				        		// Hvis ikke er forbundet til internet.
				        		System.out.println("Internet connection: NullPointerException " + e.getMessage());
					        	okDialog.setTitle("Hentning af spisesteder mislykkes");
								okDialog.setMessage("Tjek din internetforbindelse og prøv igen.");
								okDialog.show(getSupportFragmentManager(), "OkDialog");
				        	}
				        	
				        }
	            }					
		    }
		}
        }.execute();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		System.out.println(TAG+ "onStop(): ");
		// The countdown starts only when onPause has already marked the app as not running.
		// onResume cancels it, and onDestroy when the map is left for good, so it only runs out
		// while the user stays away.
		if (!prefs.getBoolean("running", true)) {
			cdt.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending countdown once the activity is destroyed, so onFinish cannot later clear
		// the order or open the overview.
		cdt.cancel();
	}
	
	/**
	 * Zoom is 16 minus log2(radius / 500), truncated. 500 m gives 16, 2000 m gives 14, and 3000 m
	 * gives 13.41, so 13. A null circle gives 0, and a radius of 0 gives an infinite value that
	 * the int cast turns into Integer.MAX_VALUE.
	 */
	public int getZoomLevel(Circle circle) {
        int zoomLevel = 0;
        if (circle != null){
            double radius = circle.getRadius();
            double scale = radius / 500;
            zoomLevel =(int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Stores the location and moves the camera to it at zoom 15. Any exception, such as a map
		// not yet created, is swallowed.
		if (location != null) {
			try {
				sidsteSted = location;
	            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 
	    				15));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}
	@Override
	public void onProviderEnabled(String provider) {}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
		System.out.println(TAG+ " onResume() ");
		// Returning to the screen stops any countdown started in onStop.
		cdt.cancel();
	} 
	
	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("MapActivity onPause");
		// commit writes synchronously, so onStop, which runs after onPause, already reads
		// running=false and starts the countdown.
		prefs.edit().putBoolean("running", false).commit();
	} 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
		// Returning false means no options menu is shown for this screen.
		return false;
	}
	
	@Override
	public Class<?> setSlidingMenu() {
		return SlidingMenuBuilderConcrete.class;
	}

	@Override
	public boolean enableHomeIconActionSlidingMenu() {
		return true;
	}
	
	/**
	 * True while the search field is active. It decides whether a mapIV click clears the search or
	 * leaves for the list view.
	 */
	protected boolean searching = false;
	
	@Override
	public void onClick(View v) { 
		if (v == mapIV) {
			if (searching) {
				// setText("") below also runs the TextWatcher, which refilters, sets the
				// empty-text icon and clears searching again.
				searching = false;
				//remove cursor
				mapIV.setImageResource(R.drawable.mo_globe_3x);
				searchField.setText("");
				searchField.setCursorVisible(false);
				
				InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(searchField.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else { 
				// Not searching: the list view opens and this activity finishes.
				mapIV.setImageResource(R.drawable.mo_list_pin_selected);
	    		Intent i = new Intent(MapActivity.this, RestaurantOverviewActivity.class);
	    		startActivity(i);
	    		finish();
			}

		}
	}
	
	/**
	 * Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 10 dp at density 1.5 gives
	 * 15.5, so 15.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    return (int) (dp * scale + 0.5f);
	}
	
	/**
	 * The OK dialog only informs the user, so its button needs no action here.
	 */
	@Override
	public void onDialogNeutralClick(DialogFragment dialog) {
	}

}
