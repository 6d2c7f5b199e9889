/*
 * Binds views and click handlers onto a subclass by matching Java member names to view id names,
 * using reflection once the layout is inflated. A subclass calls onCreate(savedInstanceState,
 * layoutId) from its own onCreate. Each LayoutField field receives the view whose id name equals
 * the field name. Each LayoutClickListener method becomes the click handler of the view whose id
 * name equals the method name. Only members declared on the runtime class itself are scanned, so
 * inherited ones are not bound.
 */
package info.talbenia.android.commons.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import info.talbenia.android.AppLog;
import info.talbenia.android.BaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("Registered")
public class CommonAnnotationActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState, int idRes) {
        super.onCreate(savedInstanceState);

        // The title feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(idRes);

        Resources res = getResources();
        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(LayoutField.class)) {
                try {
                    String nameIdRes = field.getName();
                    field.setAccessible(true);
                    // getIdentifier returns 0 for an unknown name, so a field with no matching id
                    // is set to null.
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
                // If no view has this id, findViewById returns null and this call throws. The
                // method must take no parameters, because it is invoked with none.
                findViewById(res.getIdentifier(method.getName(), "id", getPackageName())).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            method.invoke(CommonAnnotationActivity.this);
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
