/*
 * Names the two tables and builds their create statements through SqlFramework. The column names
 * here must match the keys used by the entity classes' getValues and setData and by the query
 * strings, such as id, textA and geoLocationA. Boolean columns are declared NUMERIC and hold 1 or
 * 0.
 */
package info.talbenia.android.database.model;

public class Tables {
    public final static String PLACES = "places";
    public final static String OPTIMAL_SEARCH_HISTORY = "optimal_search_history";

    public static String createPlaces() {
        return new SqlFramework(PLACES)
               .addPrimaryKey("id")
               .addText("name")
               .addText("address")
               .addDouble("lat")
               .addDouble("lon")
               .buildCreateTable();
    }

    public static String createOptimalSearchHistory() {
        return new SqlFramework(OPTIMAL_SEARCH_HISTORY)
                .addPrimaryKey("id")
                .addText("textA").addText("textB")
                .addDouble("latA").addDouble("lonA")
                .addDouble("latB").addDouble("lonB")
                .addBoolean("geoLocationA")
                .addBoolean("geoLocationB")
                .buildCreateTable();
    }
}
