/*
 * Shows the details of one route, fetched from the server by the int id in the starting intent's
 * extras. A progress bar stays up while loading; when the response arrives, setData fills the
 * header, the terminal stops and each optional field, then starts
 * RouteActivityDirectionLayoutSetter, which builds the stop lists and finally hides the progress
 * bar. Fields are found by resource name through setText, which hides a block when its text is
 * empty and otherwise renders the text as HTML in either a TextView or a WebView.
 */
package info.talbenia.android.screens.route;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.R;
import info.talbenia.android.server.OnServerApiResponseListener;
import info.talbenia.android.server.ServerApi;
import info.talbenia.android.server.entity.EntityLine;
import info.talbenia.android.server.entity.EntityRoute;
import info.talbenia.android.utils.CommonUtils;
import info.talbenia.android.utils.StringUtils;
import info.talbenia.android.utils.TimeUtility;

import java.util.List;

public class RouteActivity extends BaseActivity {
    /**
     * Null until the server response arrives; setData and the map button read it only afterwards.
     */
    private EntityRoute route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_route_info);
        TextView correctError = (TextView) findViewById(R.id.tvCorrectErrorDescription);
        correctError.setMovementMethod(LinkMovementMethod.getInstance());
        showProgressBar();
        findViewById(R.id.btnBack).setOnClickListener(v -> onBackPressed());

        // Bundle.getInt gives 0 when the key is absent.
        int id = getIntent().getExtras().getInt("id");

        ServerApi.getRoute(id, new OnServerApiResponseListener<EntityRoute>(RouteActivity.this) {
            @Override
            public void onResponse(EntityRoute response) {
                route = response;
                setData();
                // The map button is shown and wired only here, so the map screen cannot be opened
                // before there is a route to pass as the entityRoute extra.
                RouteActivity.this.findViewById(R.id.abToMap).setVisibility(View.VISIBLE);
                RouteActivity.this.findViewById(R.id.abToMap).setOnClickListener(v -> {
                    RouteActivity.this.startActivity(new Intent(RouteActivity.this, RouteMapActivity.class)
                            .putExtra("entityRoute", route));
                });
            }
        });
        AppAnalytics.trackScreenView(getString(R.string.route_screen));
    }

    private void showProgressBar() {
        findViewById(R.id.pb).setVisibility(View.VISIBLE);
    }

    private void setData() {
        setHeader(route.getName(), route.getTypeId());

        // Example: price 10 with currency EUR gives the text 10 EUR; an empty price passes an
        // empty string, which makes setText hide the price block.
        if (StringUtils.isNotEmpty(route.getPrice())) {
            setText("routePrice", route.getPrice() + " " + route.getCurrency());
        } else {
            setText("routePrice", "");
        }

        setTerminalStops(route.getLines());
        // Fields that may be shown in a WebView are wrapped first; plain fields such as the
        // interval and the city are passed as they are.
        setText("workWeek", removeWebViewPaddingFromText(route.getWorkWeek()));
        setText("workTime", removeWebViewPaddingFromText(route.getWorkTime()));
        setText("workInterval", route.getWorkInterval());
        setText("city", route.getCityName());
        setText("number", CommonUtils.getTitleTransportType(route.getTypeId(), this) + ", " + route.getName());
        setText("path", removeWebViewPaddingFromText(route.getPath()));
        setText("company", route.getCompany());
        setText("note", removeWebViewPaddingFromText(route.getNote()));
        setText("ts", TimeUtility.getRouteUpdateTime(route.getTs(), this));

        // Runs after the text fields are filled; its onPostExecute reveals the inner content and
        // hides the progress bar shown in onCreate.
        new RouteActivityDirectionLayoutSetter(this, route).execute();
    }

    /**
     * Wrapping the HTML in a body with zero margin and padding removes the WebView's default
     * inset; null or empty text is returned unchanged so setText still treats it as empty.
     */
    private String removeWebViewPaddingFromText(String text) {
        if (StringUtils.isNotEmpty(text)) {
            return "<body style=\"margin: 0; padding: 0\">" + text + "</body>";
        }
        return text;
    }

    private void setHeader(String routeName, int routeTypeId) {
        ((TextView) findViewById(R.id.header)).setText(CommonUtils.getTitleTransportType(routeTypeId, this) + ", " + routeName);
    }

    /**
     * The first line's terminal stops are always written; the second row is shown and filled only
     * when the route has exactly two lines.
     */
    private void setTerminalStops(List<EntityLine> lines) {
        ((TextView) findViewById(R.id.terminalStops0Text)).setText(StringUtils.getTerminalStopsStringFromStops(lines, 0));
        if (lines.size() == 2) {
            findViewById(R.id.terminalStops1).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.terminalStops1Text)).setText(StringUtils.getTerminalStopsStringFromStops(lines, 1));
        }
    }

    /**
     * Each field is a pair of views named by convention: the id equal to the given name is the
     * block to show or hide, and the name plus Text is the view that holds the text. Example:
     * workWeek toggles R.id.workWeek and writes into R.id.workWeekText.
     */
    private void setText(String elementWithoutTextIdSuffix, String text) {
        int id = getResources().getIdentifier(elementWithoutTextIdSuffix, "id", getPackageName());

        if (StringUtils.isNotEmpty(text)) {
            View parent = findViewById(id);
            parent.setVisibility(View.VISIBLE);
            View textView = findViewById(getResources().getIdentifier(elementWithoutTextIdSuffix + "Text", "id", getPackageName()));
            // Both branches render HTML, where raw newlines and tabs would collapse. They are
            // turned into <br> and &emsp; first.
            text = text.replace("\n", "<br>");
            text = text.replace("\t", "&emsp;");
            // The text view may be a TextView or a WebView; a view of any other type leaves the
            // block visible but unfilled.
            if (textView instanceof TextView) {
                ((TextView) textView).setText(Html.fromHtml(text));
                ((TextView) textView).setClickable(true);
                ((TextView) textView).setMovementMethod(LinkMovementMethod.getInstance());
            } else if (textView instanceof WebView) {
                // The WebView gets UTF-8 encoding, a default font size of 18 and no caching before
                // the page is loaded.
                WebSettings settings = ((WebView) textView).getSettings();
                settings.setDefaultTextEncodingName("utf-8");
                settings.setDefaultFontSize(18);
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                // The page declares the Roboto Light font bundled in the app assets and applies it
                // to the whole document around the text.
                String myHtmlString = "<html><style type=\"text/css\">\n" +
                        "@font-face {\n" +
                        "    font-family: MyFont;\n" +
                        "    src: url(\"file:///android_asset/fonts/Roboto-Light.ttf\")\n" +
                        "}\n" +
                        "html {\n" +
                        "    font-family: MyFont;\n" +
                        "}\n" +
                        "</style>" + text + "</html>";

                ((WebView) textView).loadDataWithBaseURL(null, myHtmlString, "text/html", "utf-8", null);
                ((WebView) textView).setBackgroundColor(Color.TRANSPARENT);
            }
        } else {
            // Empty or null text hides the whole block.
            findViewById(id).setVisibility(View.GONE);
        }
    }

}
