/*
 * Yes/no prompt view that inflates a layout with a title, a message and two buttons, lets the
 * caller set both texts from a CharSequence or a string resource id, and reports the choice to one
 * listener. The view itself handles clicks for both buttons and tells them apart by view id.
 */
package com.wellatec.goharvest.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.wellatec.goharvest.R;

public class SetupOptInView extends RelativeLayout implements View.OnClickListener {

    private TextView mTitle;
    private TextView mMessage;
    private Button mYesButton;
    private Button mNoButton;
    private SetupOptinViewListener mListener;

    public SetupOptInView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    public SetupOptInView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SetupOptInView(Context context) {
        super(context);
        init(null, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        LayoutInflater lf = LayoutInflater.from(this.getContext());
        // Inflated into this view, so the findViewById calls below look up the layout's own
        // children.
        lf.inflate(R.layout.setup_appcenter_optin, this);

        mTitle = (TextView) findViewById(R.id.title);

        mMessage = (TextView) findViewById(R.id.message);

        mYesButton = (Button) findViewById(R.id.button_yes);
        mYesButton.setOnClickListener(this);

        mNoButton = (Button) findViewById(R.id.button_no);
        mNoButton.setOnClickListener(this);
    }

    public void setTitle(final CharSequence title) {
        mTitle.setText(title);
    }

    public void setTitle(@StringRes final int resourceId) {
        mTitle.setText(resourceId);
    }

    public void setMessage(final CharSequence message) {
        mMessage.setText(message);
    }

    public void setMessage(@StringRes final int resourceId) {
        mMessage.setText(resourceId);
    }

    public void setListener(final SetupOptinViewListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(@NonNull final View view) {
        // Yes reports isOptingOut false and No reports true; a click with no listener set is
        // dropped. Only one id can match, so at most one callback runs per click.
        if (view.getId() == R.id.button_yes && mListener != null) {
            mListener.onSetupOptIn(this, false);
        }
        if (view.getId() == R.id.button_no && mListener != null) {
            mListener.onSetupOptIn(this, true);
        }
    }

    /**
     * Receives the prompt view that was clicked and whether the user declined.
     */
    public interface SetupOptinViewListener {
        void onSetupOptIn(View view, boolean isOptingOut);
    }
}
