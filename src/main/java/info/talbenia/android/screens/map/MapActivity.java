/*
 * Runs the main map screen. onCreate builds the menus, the error panel, the favourites dialog, the
 * quick-search bottom panel, the stop information panel, the map widget and the stop-marker
 * handler, each as an anonymous subclass whose callbacks reach the others through this activity's
 * fields. Those fields are read when a callback runs, so a panel created before map or
 * mapStopsHandler can still use them. A long tap sets point B and opens quick search, and a stop
 * tap opens the stop panel. Collapsing that panel restores the menu, the padding and stop loading.
 * Navigation mode comes from the intent and replaces the top menu with a NavigationHandler once
 * the map is ready.
 */
package info.talbenia.android.screens.map;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.AppGeoUserLocation;
import info.talbenia.android.AppSettings;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.R;
import info.talbenia.android.commons.TransportRealTimeHandler;
import info.talbenia.android.commons.activity.stopinfo.StopInformationSlidePanel;
import info.talbenia.android.screens.LeftMenu;
import info.talbenia.android.screens.findroute.SearchRouteActivity;
import info.talbenia.android.screens.findroute.objects.AddressPoint;
import info.talbenia.android.screens.findroute.objects.QuickOptimalData;
import info.talbenia.android.screens.map.navigation.NavigationHandler;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityRealtimeStopSimple;
import info.talbenia.android.server.entity.EntityStop;
import info.talbenia.android.server.entity.EntityStopInfo;
import info.talbenia.android.utils.CommonUtils;
import info.talbenia.android.utils.PhoneResources;
import info.talbenia.android.utils.Settings;

import java.util.List;

@SuppressWarnings("deprecation")
public class MapActivity extends BaseActivity {
	
	private LeftMenu leftMenu;
	private MainTopMenu topMenu;
	private BottomQuickSearchPanel bottomQuickSearchPanel;
	private StopInformationSlidePanel stopInformationSlidePanel;
	private ErrorMessagesPanel exceptionMessagesPanel;
	private MapWidget map;
	private AddToFavouritesDialog addToFavouritesDialog;
	private MapStopsHandler mapStopsHandler;
	private TransportRealTimeHandler transportRealTimeHandler;
	
	/**
	 * Stays null until onMapReady runs in navigation mode.
	 */
	public NavigationHandler navigationHandler;
	/**
	 * Set from the intent in preinit and cleared when navigation closes. mapStopsHandler reads it
	 * only at construction.
	 */
	public boolean navigationMode;
	private ImageButton ibLocateCity;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come first because it sets the content view that findViewById below searches, and
        // it reads navigationMode before anything uses it.
        preinit();   
		
        ibLocateCity = (ImageButton) findViewById(R.id.ibLocateCity);
        // The button's visibility is decided once, here. The click handler rereads the saved city
        // on each tap and recenters on that city's own center and zoom.
        if (PhoneResources.getCity(this) == null) //if city not set
        	ibLocateCity.setVisibility(View.GONE);
        else {
        	ibLocateCity.setVisibility(View.VISIBLE);
        	ibLocateCity.setOnClickListener(view -> {
    			EntityCity city = PhoneResources.getCity(this);
    			map.setCenter(city.getCenter(), city.getZoom(), true);    				
        	});
        }
	   
	    leftMenu = new LeftMenu(this, LeftMenu.MenuItem.MAP);
	    topMenu = new MainTopMenu(this, leftMenu);
	    exceptionMessagesPanel = new ErrorMessagesPanel(this, (LinearLayout) findViewById(R.id.croutonPlace));
	    
	    addToFavouritesDialog = new AddToFavouritesDialog(this) {
			@Override
			public void onAddedToFavourites() {
				bottomQuickSearchPanel.markPlaceAddedToFavourites();
			}
		};
	    
	    bottomQuickSearchPanel = new BottomQuickSearchPanel(this) {			
			@Override
			public void goToSearchRouteScreen(QuickOptimalData quickOptimalData) {
				AppAnalytics.trackEvent("Map", "QuickSearchPanel-goToSearchRouteScreen");
				startActivity(new Intent(MapActivity.this, SearchRouteActivity.class).putExtra("quickOptimalData", quickOptimalData));
			}
			
			@Override
			public void addToFavouriteClicked(LatLng coordinate, String bestFitAddress) {
				addToFavouritesDialog.show(coordinate, bestFitAddress);
				AppAnalytics.trackEvent("Map", "QuickSearchPanel-addToFavouritesDialog");
			}
		};
		
		stopInformationSlidePanel = new StopInformationSlidePanel(this) {
			
			@Override
			public void expandingToLineFinished(EntityCoordinate coordinate, int panelHeight) {
				map.setBoundsByStopInfoPanelExpanded(coordinate, panelHeight); //Центрировать на нужной остановке
			}

			@Override
			public void onStartExpandingUp() {
				topMenu.hide();
			}

			@Override
			public void updateMapBounds(List<EntityRealtimeStopSimple> realtimeStops, EntityStopInfo entityStopInfo, CameraPosition cameraPosition) {
				if (transportRealTimeHandler != null) 
					transportRealTimeHandler.update(realtimeStops, entityStopInfo, cameraPosition);
			}
			
			@Override
			public void onCollapsed(CameraPosition cameraPosition) {
				topMenu.show();
				setDefaultMapPadding();
				
				map.setBoundByStopInfoCollapsed(cameraPosition);
				
				mapStopsHandler.unGlowClickedStop();
		        mapStopsHandler.setCanLoadStopsFromApi(true);
		        if (transportRealTimeHandler != null)
		        	transportRealTimeHandler.setBoundByStopInfoCollapsed(cameraPosition);		    
			}
		};
	    
	    // The camera starts from the last saved position, and onCameraChanged below saves every
	    // change back, so the screen reopens where it was left.
	    map = new MapWidget(this, leftMenu, PhoneResources.getMapPosition(this)) {
			@Override
			protected void onMapReady() {	
				// The navigation handler is built before the padding is set so that
				// setDefaultMapPadding finds it in navigation mode. The realtime handler needs the
				// ready map from map.getMap().
				initNavigationHandler();
				setDefaultMapPadding();
				initRealTimeManager();
			}
			
			@Override
			public void onClick() {
				// In navigation mode taps leave the panels alone.
				if (!navigationMode) {
					bottomQuickSearchPanel.hideIfShown();		
					map.hideQuickPointBIfShown();
				}
			}
			
			@Override
			public void onLongClick(LatLng coordinate) {	
				AppAnalytics.trackEvent("Основная карта", "Долгий тап по карте");
		        // Stop loading is off while the stop panel is open and, from the start, in
		        // navigation mode, so long taps do nothing then.
		        if (!mapStopsHandler.isCanLoadStopsFromApi())
		        	return; //если карта недоступна, def. т.к. открыта панель об остановке ит.д.
		        LatLng userLocation = map.getUserLocation();
		        // Quick search needs the user's position as its start, so without a location fix
		        // only the error is shown and no point B is placed.
		        if (userLocation == null) {
		    		exceptionMessagesPanel.showNoGpsForBottomPanel();
		    		return;
		    	}
		    	map.showQuickPointB(coordinate);
		    	bottomQuickSearchPanel.showWithLoadingIndicator(coordinate, userLocation);
		    	setDefaultMapPadding();
			}
			
			@Override
			public void onCameraChanged(LatLngBounds bounds, LatLng center, float zoom) {
				mapStopsHandler.tryReloadStops(bounds, center, zoom, MapActivity.this);
				PhoneResources.saveMapPosition(MapActivity.this, center, zoom);
			}
		};
		
		mapStopsHandler = new MapStopsHandler(this, map, navigationMode) {
			@Override
			public void onStopClicked(EntityStop stop) {
		        AppAnalytics.trackScreenView("Основная карта - Выезд инфо об остановке"); 
		    	mapStopsHandler.setCanLoadStopsFromApi(false);
		    	map.hideQuickPointBIfShown();
				bottomQuickSearchPanel.hideIfShown();
				stopInformationSlidePanel.initAndLoadStopInfo(stop, map.getCameraPosition());
			}
		};
	    

	    // The hint appears only after the news has been shown, while its flag is still set, and
	    // when a location is known. Closing the dialog clears the flag.
	    if (AppSettings.get().getNewsShown(this))
	    	if (AppSettings.get().hintQuickSearchNotShown(this))
	    		if (map.getUserLocation() != null)
	    			MapDialogs.showHintQuickSearch(this);
    }
    
    private void initNavigationHandler() {
        if (navigationMode) {
        	topMenu.hide();
        	// Both points arrive as serializable intent extras named "a" and "b".
        	AddressPoint a = (AddressPoint) getIntent().getSerializableExtra("a");
            AddressPoint b = (AddressPoint) getIntent().getSerializableExtra("b");	                
            navigationHandler = new NavigationHandler(a, b, map, this) {
            	@Override
        		public void onClosed() {
        			// Returns the screen to normal mode: the top menu is back, stops load again
        			// and the padding is recomputed without the navigation header.
        			navigationMode = false;
        			topMenu.show();
        	        mapStopsHandler.setCanLoadStopsFromApi(true);
        			setDefaultMapPadding();
        		}
            	
            	@Override
            	public void onClickedOnAddressBar() {
            		onBackPressed();
            	}
            };
	        if (AppSettings.get().hintOptimalResultSlideNotShown(this))
	    		MapDialogs.showHintOptimalResultSlide(this);
        }
	}

	/**
	 * Stops that realtime data is about to replace are hidden through mapStopsHandler, which sets
	 * every shown marker's alpha to 0.
	 */
	private void initRealTimeManager() {
		transportRealTimeHandler  = new TransportRealTimeHandler(this, map.getMap()) {
			@Override
			public void onDataSetStarted() {
				mapStopsHandler.hideClickedStop(); //remove currently shown
			}
			
			@Override
			public void onEmptyData() {
			}
			
			@Override
			public void onDataSet() {
			}
		};
	}

	//Отступы карты от краев, например, когда внизу карты появилась мини панель (точка Б или инф об остановке)
    private void setDefaultMapPadding() {
    	// Read before the null check and captured by the lambdas below, which may run later, once
    	// a bar has been drawn.
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ibLocateCity.getLayoutParams();
    	if (map == null) {
    		return;
    	}
    	if (navigationMode) {
	    	if (navigationHandler != null) {
	    		// Top and bottom padding both equal the header height, for example 120 px each.
	    		// The locate-city button then sits below the header at button size plus header
	    		// plus margin, for example 48 + 120 + 16 = 184 px.
	    		navigationHandler.waitForHeaderShow(() -> {
	    			int topPadding = navigationHandler.getHeightOfTopBar();
	    			int bottomPadding = topPadding;
	                map.setPadding(0, topPadding, 0, bottomPadding);
	
	                //ibLocateCity
	                int default_map_btn_size = (int) getResources().getDimension(R.dimen.default_map_btn_size);
	                int activity_vertical_margin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
	                layoutParams.setMargins(layoutParams.leftMargin, default_map_btn_size + topPadding + activity_vertical_margin, layoutParams.rightMargin, layoutParams.bottomMargin);
	                ibLocateCity.setLayoutParams(layoutParams);
	    		});
	    	} else {
	    		// Navigation mode without a handler yet gets no padding, and the button margin is
	    		// just the button size.
	    		map.setPadding(0, 0, 0, 0);
	    		 //ibLocateCity
	            int default_map_btn_size = (int) getResources().getDimension(R.dimen.default_map_btn_size);
	            layoutParams.setMargins(layoutParams.leftMargin, default_map_btn_size, layoutParams.rightMargin, layoutParams.bottomMargin);
	        	ibLocateCity.setLayoutParams(layoutParams);
	    	}  
    	} else {
    		// With the top menu visible, bottom padding mirrors the menu height only while the
    		// quick-search panel is shown. Otherwise it is 0.
    		if (topMenu.isVisible()) {
                topMenu.waitForMenuDrawn(() -> {
    				int topPadding = topMenu.getHeight();
	                int bottomPadding = bottomQuickSearchPanel.isShown() ? topPadding : 0;
	                map.setPadding(0, topPadding, 0, bottomPadding);
	
	                //ibLocateCity
	                int default_map_btn_size = (int) getResources().getDimension(R.dimen.default_map_btn_size);
	                int activity_vertical_margin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
	                layoutParams.setMargins(layoutParams.leftMargin, default_map_btn_size + topPadding + activity_vertical_margin, layoutParams.rightMargin, layoutParams.bottomMargin);
	        		ibLocateCity.setLayoutParams(layoutParams);
				});
            } else {
            	map.setPadding(0, 0, 0, 0);
            	
            	//ibLocateCity
                int default_map_btn_size = (int) getResources().getDimension(R.dimen.default_map_btn_size);
            	layoutParams.setMargins(layoutParams.leftMargin, default_map_btn_size, layoutParams.rightMargin, layoutParams.bottomMargin);
        		ibLocateCity.setLayoutParams(layoutParams);
            }
    	}        
	}

	private void preinit() {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_map);
        overridePendingTransition(0, 0);
        navigationMode = getIntent().getBooleanExtra("navigationMode", false);
        if (navigationMode)
        	AppAnalytics.trackScreenView("Основная карта - режим навигации");
        else
        	AppAnalytics.trackScreenView("Основная карта");
	}
    
    @Override
    public void onBackPressed() {
		// Back first collapses the stop panel, then closes quick search together with point B, and
		// only then finishes the activity.
		if (stopInformationSlidePanel.isExpanded()) {   
			stopInformationSlidePanel.collapse();
		} else if (bottomQuickSearchPanel.isShown()) {
			bottomQuickSearchPanel.hideIfShown();
			map.hideQuickPointBIfShown();
        } else {
        	finish();
        	// The flags are compared with ==, so the exit animation is skipped only when
        	// FLAG_ACTIVITY_NO_ANIMATION is the sole flag.
        	if (getIntent().getFlags() == Intent.FLAG_ACTIVITY_NO_ANIMATION) //opened without animation, so close without it too
        		overridePendingTransition(0, 0);
        }

	}
    
    @Override
    protected void onResume() {
    	// Paired with onPause: location tracking and the stop panel are started here and stopped
    	// there.
    	stopInformationSlidePanel.resume();
    	AppGeoUserLocation.finding(this);
    	leftMenu.close(false);
    	super.onResume();
    	
    	//установка центровки карты на маршрут
        LatLngBounds center = Settings.getABRouteCenter();
        // A pending route frame is applied once and then cleared. In navigation mode, or before
        // the map is ready, it stays stored for a later resume.
        if (center != null && !navigationMode && map.isMapReady()) {
        	map.setBounds(center, 0, 0, false);
        	Settings.setABRouteCenter(null);
        }
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The hardware menu key toggles the left menu, and the event still goes on to super.
    	if (CommonUtils.phoneMenuButton(keyCode))
    		leftMenu.showOrHide();    	
		return super.onKeyDown(keyCode, event);
	}
    
    @Override
    protected void onDestroy() {
        exceptionMessagesPanel.clear();
    	super.onDestroy();
	}
    
    @Override
    protected void onPause() {
    	AppGeoUserLocation.stopping(this);
    	stopInformationSlidePanel.pause();
		super.onPause();
	}

	
}
