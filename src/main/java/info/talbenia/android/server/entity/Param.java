package info.talbenia.android.server.entity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * One query parameter. The value is kept URL-encoded (UTF-8), ready to be joined into a query.
 */
public class Param {

    private String name;
    private String value;

    public Param(String name, Object value) {
        this.name = name;
        try {
            this.value = URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
