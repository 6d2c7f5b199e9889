/*
 * Repeats the reflective binding of the sibling activity class. A subclass passes its layout id to
 * onCreate(savedInstanceState, layoutId). LayoutField fields are then filled with the views whose
 * id names match the field names. LayoutClickListener methods are wired as click handlers of the
 * views whose id names match the method names. Members of superclasses are not scanned.
 */
package info.talbenia.android.commons.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import info.talbenia.android.AppLog;
import info.talbenia.android.BaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CommonAnnotationFragmentActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState, int idRes) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(idRes);

        Resources res = getResources();
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(LayoutField.class)) {
                try {
                    String nameIdRes = field.getName();
                    field.setAccessible(true);
                    // A field whose name matches no id resolves to id 0 and is assigned null.
                    field.set(this, findViewById(res.getIdentifier(nameIdRes, "id", getPackageName())));
                } catch (IllegalAccessException je) {
                    AppLog.error(je);
                    throw new RuntimeException(je);
                }
            }
        }

        Method[] methods = this.getClass().getDeclaredMethods();
        for (final Method method : methods) {
            if (method.isAnnotationPresent(LayoutClickListener.class)) {
                method.setAccessible(true);
                findViewById(res.getIdentifier(method.getName(), "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // A handler with parameters makes invoke fail; that and any exception
                            // thrown by the handler are logged and rethrown as RuntimeException on
                            // the UI thread.
                            method.invoke(CommonAnnotationFragmentActivity.this);
                        } catch (Exception e) {
                            AppLog.error(e);
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
        }
    }

    public LinearLayout ll(int id) {
        return (LinearLayout) findViewById(id);
    }
}
