/*
 * Builds a relative query path for each server method and starts it through ServerApiRequest,
 * which runs it on a worker thread. Gson then parses the reply into an ApiResponse of the expected
 * type. Each listener gets onStartRequest synchronously on the calling thread. It then gets either
 * onResponse, onServerErrorMessage or onInternalError, followed by onEndRequest, all posted to the
 * UI thread. The two profile methods pass no listener, and their replies are dropped.
 */
package info.talbenia.android.server;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.talbenia.android.BaseActivity;
import info.talbenia.android.server.entity.EntityCatalogItem;
import info.talbenia.android.server.entity.EntityCity;
import info.talbenia.android.server.entity.EntityCoordinate;
import info.talbenia.android.server.entity.EntityCountry;
import info.talbenia.android.server.entity.EntityOptimalData;
import info.talbenia.android.server.entity.EntityRealtimeStopSimple;
import info.talbenia.android.server.entity.EntityRoute;
import info.talbenia.android.server.entity.EntityStop;
import info.talbenia.android.server.entity.EntityStopInfo;
import info.talbenia.android.server.entity.Param;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ServerApi {

    /**
     * Both methods are called on the request's worker thread, not on the UI thread.
     */
    public interface RequestCallback {
        void onDataReceived(String json);

        void onError(ServerApiRequest.Exceptions e);
    }

    /**
     * Shared client, built once by getClient.
     */
    private static OkHttpClient instance;

    /**
     * Single okhttp client for all requests
     */
    public static OkHttpClient getClient() {
        // The field is copied into a local so it is read once on the fast path. The lock is taken
        // only while the client is unset, and the re-check inside it means that when two threads
        // both see null, only the first one builds the client.
        OkHttpClient localInstance = instance;
        if (localInstance == null) {
            synchronized (OkHttpClient.class) {
                localInstance = instance;
                if (localInstance == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // The same 5-second limit applies to reading, writing and connecting.
                    final int TIMEOUT = 5;
                    builder.readTimeout(TIMEOUT, TimeUnit.SECONDS);
                    builder.writeTimeout(TIMEOUT, TimeUnit.SECONDS);
                    builder.connectTimeout(TIMEOUT, TimeUnit.SECONDS);
                    instance = localInstance = builder.build();
                }
            }
        }
        return localInstance;
    }

    /**
     * Converts map coordinates and asks for all transport types with offset 0.
     */
    public static void getOptimalRoutes(LatLng from, LatLng to,
                                        OnServerApiResponseListener<EntityOptimalData> listener) {
        getOptimalRoutes(new EntityCoordinate(from), new EntityCoordinate(to),
                "", 0, listener);
    }

    public static void getOptimalRoutes(EntityCoordinate from, EntityCoordinate to,
                                        OnServerApiResponseListener<EntityOptimalData> listener) {
        getOptimalRoutes(from, to, "", 0, listener);
    }

    public static void getOptimalRoutes(EntityCoordinate from, EntityCoordinate to,
                                        String transportTypes, int offsetVersion,
                                        final OnServerApiResponseListener<EntityOptimalData> listener) {
        String relativePath = getRelativePathForOptimalRoutes(transportTypes,
                from, to, offsetVersion);
        // Creating the PrepareCall starts the request in its constructor; this subclass only
        // supplies the parsing. The anonymous TypeToken keeps the full generic type, so Gson
        // builds EntityOptimalData inside ApiResponse instead of plain maps.
        new PrepareCall(relativePath, listener) {
            @Override
            public void onGotJson(String json) {
                ApiResponse<EntityOptimalData> response = new Gson().fromJson(json, new TypeToken<ApiResponse<EntityOptimalData>>() {
                }.getType());
                listener.proceedResponseToUI(response);
            }
        };
    }

    /**
     * Example: offset 0 and transport types T give
     * getOptimalRoutes?latA=…&lonA=…&latB=…&lonB=…&offset=0&locale=…&transportTypes=T.
     */
    private static String getRelativePathForOptimalRoutes(String transportTypes,
                                                          EntityCoordinate from, EntityCoordinate to, int offsetVersion) {
        String path = "getOptimalRoutes?" + createEncodedParamString(
                new Param("latA", from.getLat()),
                new Param("lonA", from.getLon()),
                new Param("latB", to.getLat()),
                new Param("lonB", to.getLon()),
                new Param("offset", offsetVersion),
                new Param("locale", BaseActivity.getLanguageCode()));
        // transportTypes must not be null, since equals is called on it. An empty string leaves
        // the filter out.
        if (transportTypes.equals("")) {
            return path;
        } else {
            // The transport types are appended as given, outside createEncodedParamString.
            return path + "&transportTypes=" + transportTypes;
        }
    }

    public static void getStopsInBounds(LatLngBounds bounds,
                                        final OnServerApiResponseListener<List<EntityStop>> listener) {
        // The southwest corner supplies the minimum latitude and longitude, and the northeast
        // corner the maximum.
        String relativePath = "getStopsInBounds?" + createEncodedParamString(
                new Param("minLat", bounds.southwest.latitude),
                new Param("minLon", bounds.southwest.longitude),
                new Param("maxLat", bounds.northeast.latitude),
                new Param("maxLon", bounds.northeast.longitude),
                new Param("locale", BaseActivity.getLanguageCode()));
        new PrepareCall(relativePath, listener) {
            @Override
            public void onGotJson(String json) {
                ApiResponse<List<EntityStop>> response = new Gson().fromJson(json, new TypeToken<ApiResponse<List<EntityStop>>>() {
                }.getType());
                listener.proceedResponseToUI(response);
            }
        };
    }

    /**
     * Same request-and-parse pattern as the other getters, keyed by a stop id.
     */
    public static void getRealtimeStop(int id, final OnServerApiResponseListener<List<EntityRealtimeStopSimple>> listener) {
        String relativePath = "getRealtimeStop?" + createEncodedParamString(
                new Param("id", id),
                new Param("locale", BaseActivity.getLanguageCode()));
        new PrepareCall(relativePath, listener) {
            @Override
            public void onGotJson(String json) {
                ApiResponse<List<EntityRealtimeStopSimple>> response = new Gson().fromJson(json, new TypeToken<ApiResponse<List<EntityRealtimeStopSimple>>>() {
                }.getType());
                listener.proceedResponseToUI(response);
            }
        };
    }

    public static void getRoute(int id, final OnServerApiResponseListener<EntityRoute> listener) {
        String relativePath = "getRoute?" + createEncodedParamString(
                new Param("id", id),
                new Param("locale", BaseActivity.getLanguageCode()));
        new PrepareCall(relativePath, listener) {
            @Override
            public void onGotJson(String json) {
                ApiResponse<EntityRoute> response = new Gson().fromJson(json, new TypeToken<ApiResponse<EntityRoute>>() {
                }.getType());
                listener.proceedResponseToUI(response);
            }
        };
    }

    public static void getStop(int id, final OnServerApiResponseListener<EntityStopInfo> listener) {
        String relativePath = "getStop?" + createEncodedParamString(
                new Param("id", id),
                new Param("locale", BaseActivity.getLanguageCode()));
        new PrepareCall(relativePath, listener) {
            @Override
            public void onGotJson(String json) {
                ApiResponse<EntityStopInfo> response = new Gson().fromJson(json, new TypeToken<ApiResponse<EntityStopInfo>>() {
                }.getType());
                listener.proceedResponseToUI(response);
            }
        };
    }

    /**
     * Catalog entries for one city id.
     */
    public static void getCatalog(int cityId, final OnServerApiResponseListener<List<EntityCatalogItem>> listener) {
        String relativePath = "getCatalog?" + createEncodedParamString(
                new Param("cityId", cityId),
                new Param("locale", BaseActivity.getLanguageCode()));
        new PrepareCall(relativePath, listener) {
            @Override
            public void onGotJson(String json) {

                ApiResponse<List<EntityCatalogItem>> response = new Gson().fromJson(json, new TypeToken<ApiResponse<List<EntityCatalogItem>>>() {
                }.getType());
                listener.proceedResponseToUI(response);
            }
        };
    }

    /**
     * Takes only the locale; the reply is a list of countries with their cities.
     */
    public static void getCities(final OnServerApiResponseListener<List<EntityCountry>> listener) {
        String relativePath = "getCities?" + createEncodedParamString(
                new Param("locale", BaseActivity.getLanguageCode()));
        new PrepareCall(relativePath, listener) {
            @Override
            public void onGotJson(String json) {
                ApiResponse<List<EntityCountry>> response = new Gson().fromJson(json, new TypeToken<ApiResponse<List<EntityCountry>>>() {
                }.getType());
                listener.proceedResponseToUI(response);
            }
        };
    }

    /**
     * Asks which city contains the given point.
     */
    public static void getCity(double latitude, double longitude, final OnServerApiResponseListener<EntityCity> listener) {
        String relativePath = "getCity?" + createEncodedParamString(
                new Param("lat", latitude),
                new Param("lon", longitude),
                new Param("locale", BaseActivity.getLanguageCode()));
        new PrepareCall(relativePath, listener) {
            @Override
            public void onGotJson(String json) {
                ApiResponse<EntityCity> response = new Gson().fromJson(json, new TypeToken<ApiResponse<EntityCity>>() {
                }.getType());
                listener.proceedResponseToUI(response);
            }
        };
    }

    /**
     * The listener receives a single Boolean wrapped in ApiResponse.
     */
    public static void hasNews(int version, final OnServerApiResponseListener<Boolean> listener) {
        String relativePath = "hasNews?" + createEncodedParamString(
                new Param("version", version),
                new Param("locale", BaseActivity.getLanguageCode()));
        new PrepareCall(relativePath, listener) {

            @Override
            public void onGotJson(String json) {
                ApiResponse<Boolean> response = new Gson().fromJson(json, new TypeToken<ApiResponse<Boolean>>() {
                }.getType());
                listener.proceedResponseToUI(response);
            }
        };
    }

    /**
     * No listener is involved, so nothing reaches the UI; the reply and any error go to
     * IGNORE_REPLY.
     */
    public static void updateUserSocialAccount(String name, String network, String socialId, String action) {
        ServerApiRequest.call("updateUserSocialAccount?" + createEncodedParamString(
                new Param("name", name),
                new Param("network", network),
                new Param("socialId", socialId),
                new Param("action", action),
                new Param("locale", BaseActivity.getLanguageCode())), IGNORE_REPLY);
    }

    public static void saveUserProfile(String name, int avatarId) {
        ServerApiRequest.call("saveUserProfile?" + createEncodedParamString(
                new Param("name", name),
                new Param("avatarId", avatarId),
                new Param("locale", BaseActivity.getLanguageCode())), IGNORE_REPLY);
    }

    /**
     * For requests whose callers want no reply: the reply and any error are dropped.
     */
    private static final RequestCallback IGNORE_REPLY = new RequestCallback() {
        @Override
        public void onDataReceived(String json) {
        }

        @Override
        public void onError(ServerApiRequest.Exceptions e) {
        }
    };

    /**
     * Joins name=value pairs with & in argument order, using whatever Param.getValue() returns.
     * For example, Param("id", 7) and Param("locale", "en") give id=7&locale=en, and no params
     * give an empty string.
     */
    private static String createEncodedParamString(Param... params) {
        List<Param> pp = new ArrayList<>();
        Collections.addAll(pp, params);
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < pp.size(); i++) {
            Param param = pp.get(i);
            // A separator goes before every pair except the first.
            if (i != 0) {
                builder.append("&");
            }
            builder.append(param.getName());
            builder.append("=");
            builder.append(param.getValue());
        }
        return builder.toString();
    }

    /**
     * The constructor runs the whole request, so creating an instance is what sends it.
     */
    private static abstract class PrepareCall {

        PrepareCall(String relativePath, final OnServerApiResponseListener listener) {
            // Runs on the caller's thread before the worker starts, which lets a screen show
            // progress before any reply can arrive.
            listener.onStartRequest();
            ServerApiRequest.call(relativePath, new ServerApi.RequestCallback() {
                @Override
                public void onDataReceived(String json) {
                    // Parsing runs on the worker. proceedResponseToUI is posted before
                    // uiEndRequest, so the UI sees the result before onEndRequest.
                    onGotJson(json);
                    listener.uiEndRequest();
                }

                @Override
                public void onError(ServerApiRequest.Exceptions e) {
                    // No message text is passed for transport failures. If onGotJson throws,
                    // ServerApiRequest's catch routes the failure here, so the listener still gets
                    // onInternalError and one onEndRequest.
                    listener.uiInternalError(e, "");
                    listener.uiEndRequest();
                }
            });
        }

        /**
         * Runs on the worker thread and must hand its result to the UI itself, as each override
         * does through proceedResponseToUI.
         */
        public abstract void onGotJson(String json);
    }
}
