/*
 * Shows a countdown of seconds set by setSec, in whole minutes above 60 and in seconds otherwise.
 * Each tact call takes one second off and refreshes the text, and the caller drives the timing.
 * When the count reaches 0, the view removes itself from the LinearLayout held in its tag.
 */
package info.talbenia.android.commons.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.talbenia.android.R;

public class RealTimeView extends FrameLayout {
	
	private TextView tv; 
	private int sec  = 0;
	private String minute;
	private String seconds;

	public RealTimeView(Context context) {
		super(context);
		init();
	}

	public RealTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RealTimeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.item_real_time, this);		
		tv = (TextView) findViewById(R.id.tvRealTime);
		
		minute = getContext().getString(R.string.mins);
		seconds = getContext().getString(R.string.second);
	}

    public void setSec(int sec){
        this.sec = sec;
        showTime();
    }

    public void tact(){
        sec--;
        showTime();
    }
	
	private void showTime(){
			if (sec>0) {				
				// 125 seconds shows 2 minutes by integer division, and exactly 60 shows 60
				// seconds.
				if (sec>60) {
					int mins = sec/60;
					tv.setText(mins+" "+minute);
				}
				else{
					tv.setText(sec+" "+seconds);
				}
			}
			else {
				// The tag must hold the parent LinearLayout or null. The parent is hidden once a
				// single child remains.
				LinearLayout parent = (LinearLayout) getTag();
				if (parent != null) {
					parent.removeView(RealTimeView.this);
					if (parent.getChildCount() == 1){
						parent.setVisibility(View.GONE);
					}
				}
			}
	}
}
