/*
 * A first-time setup screen inflated from a layout with two buttons that report to a delegate: the
 * yes button calls handleYesClicked and the not-now button calls handleNotNowClicked. The delegate
 * can be set at any time after construction. Clicks made while no delegate is set are ignored.
 */
package com.wellatec.goharvest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.wellatec.goharvest.R;

public class FirstTimeSetupPage extends RelativeLayout {
    public interface FirstTimeSetupDelegate {
        void handleYesClicked();
        void handleNotNowClicked();
    }
    private FirstTimeSetupDelegate delegate;

    public FirstTimeSetupPage(Context context) {
        super(context);
        initializeView(context);
    }

    public FirstTimeSetupPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView(context);
    }

    public FirstTimeSetupPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView(context);
    }

    /**
     * Holds a single delegate; a later call replaces it, and null stops all callbacks.
     */
    public void setDelegate(final FirstTimeSetupDelegate pDelegate) {
        delegate = pDelegate;
    }

	/**
	 * The yes_specify and not_now buttons get their click handlers here.
	 */
	private void initializeView(final Context context) {
		// Inflating with attachToRoot true makes the buttons children of this view, so the
		// findViewById lookups below can find them.
		LayoutInflater.from(context).inflate(R.layout.first_time_setup, this, true);

        ((Button) findViewById(R.id.yes_specify)).setOnClickListener(new YesButtonClickHandler());
        ((Button) findViewById(R.id.not_now)).setOnClickListener(new NotNowButtonClickHandler());
	}

    private class YesButtonClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (delegate != null) {
                delegate.handleYesClicked();
            }
        }
    }

    private class NotNowButtonClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            if (delegate != null) {
                delegate.handleNotNowClicked();
            }
        }
    }
}
