/*
 * Lets the user turn transport types on or off for the route search. On open it snapshots
 * GlobalTransportsFilter with saveState, sets each switch from the selected set, and sends every
 * toggle straight to the filter. Changes therefore apply at once, with no confirm step, and the
 * calling screen compares against the snapshot after this one closes.
 */
package info.talbenia.android.screens.findroute;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;

import info.talbenia.android.AppAnalytics;
import info.talbenia.android.BaseActivity;
import info.talbenia.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class TransportsFilterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // Без заголовка
        setContentView(R.layout.activity_transports_filter);
        // The snapshot must be taken before any toggle so that isStateChanged in the calling
        // screen compares against the state at opening.
        GlobalTransportsFilter.get().saveState();
        init();
        AppAnalytics.trackScreenView("Экран Фильтр транспорта");
    }

    // Получает список свитчей с таблицы
    public List<Switch> getSwitches(){
        List<Switch> res = new ArrayList<>();
        TableLayout tl = (TableLayout) findViewById(R.id.tlList);
        // Relies on the layout: each TableRow holds its Switch as its third child (index 2), and
        // other table children are skipped.
        for(int i=0; i<tl.getChildCount(); i++){
            if(tl.getChildAt(i) instanceof  TableRow){
                res.add((Switch) ((TableRow) tl.getChildAt(i)).getChildAt(2));
            }
        }
        return res;
    }

    private void init(){

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Set<Integer> selected = GlobalTransportsFilter.get().getSelected();

        for(final Switch sw : getSwitches()){
            // Each switch's tag is a string holding a transport type id; a non-numeric tag makes
            // parseInt throw.
            final int tag = Integer.parseInt((String) sw.getTag());
            // setChecked runs before the listener is attached, so setting up the switches records
            // no change and no analytics event.
            sw.setChecked(selected.contains(tag));
            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppAnalytics.trackEvent("Экран Фильтр транспорта", "вкл или выкл");
                    GlobalTransportsFilter.get().change(tag, isChecked);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
