/*
 * Full-screen dialog that renders an HTML analytics opt-in document from the app's assets and lets
 * the user toggle analytics sharing with a checkbox. The caller sets the asset path with
 * setFileName before the view is created. onCreateView wires the views and starts
 * LoadAndDisplayDocumentTask, which reads the file off the main thread via loadHtml. The task
 * fills the %TITLE%, %SUBTITLE% and %LINE1% to %LINE3% placeholders with localized strings and
 * hands the page to the WebView. DocumentWebViewClient toggles the progress bar around page loads
 * and sends tapped links to an external viewer.
 */
package com.wellatec.goharvest.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatec.goharvest.GoHarvestApplication;
import com.wellatec.goharvest.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;

/**
 * This class is the Fragment which shows the analytics optin document with a checkbox
 * to change the optin setting.
 */

public class AnalyticsOptInDialogFragment extends DialogFragment {
    public static final String TAG = AnalyticsOptInDialogFragment.class.getSimpleName();
    private ProgressBar mLoading;
    private WebView mWebView;
    private CheckBox mCheckbox;
    private TextView titleView;
    /**
     * Read by the load task started in onCreateView, so setFileName must be called before the view
     * is created. It is kept in the saved state for a recreated dialog.
     */
    private String documentFilename;
    private Button closeButton;

    public AnalyticsOptInDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no container layout params are applied to the root view.
        View view = inflater.inflate(R.layout.dialog_fragment_analytics_opt_in, null);

        mLoading = (ProgressBar) view.findViewById(R.id.loading);
        // The spinner stays visible from view creation until the WebView reports that its page has
        // finished.
        mLoading.setVisibility(View.VISIBLE);

        mWebView = (WebView) view.findViewById(R.id.optin_webview);

        // Optin.
        view.findViewById(R.id.analytics_optin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the whole opt-in row forwards to the checkbox, so its change listener
                // fires as if the box itself had been tapped; mCheckbox is assigned further down,
                // before any click can arrive.
                mCheckbox.performClick();
            }
        });

        TextView optinText = (TextView) view.findViewById(R.id.optin_message);
        optinText.setText(R.string.share_data);

        // Checkbox.
        mCheckbox = (CheckBox) view.findViewById(R.id.optin_checkbox);
        // The box shows the inverse of the stored opt-out flag, so checked means sharing is on.
        // Each change stores the negated state, so unchecking sets opt-out to true.
        mCheckbox.setChecked(!((GoHarvestApplication) getActivity().getApplication()).isOptOutAnalytics());
        mCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ((GoHarvestApplication) getActivity().getApplication()).setOptOutAnalytics(!b);
            }
        });

        titleView = (TextView) view.findViewById(R.id.optin_actionbar_title);
        titleView.setText(getString(R.string.analytics_optin));

        closeButton = (Button) view.findViewById(R.id.optin_actionbar_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mWebView.setWebViewClient(new DocumentWebViewClient());

        // Hides the dialog's own title bar, since the layout supplies its own title and close
        // button.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Runs on every view creation, including after recreation, using the filename restored in
        // onCreate.
        new LoadAndDisplayDocumentTask().execute();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            documentFilename = savedInstanceState.getString("documentFilename");
        }
        // STYLE_NO_FRAME with a light Holo theme lets the layout fill the window without dialog
        // framing.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("documentFilename", documentFilename);
    }

    /**
     * Set the filename of the file in the assets folder which should be shown on the screen
     *
     * @param file_name path of the document inside the assets folder
     */
    public void setFileName(String file_name) {

        this.documentFilename = file_name;

    }



    private class LoadAndDisplayDocumentTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Runs off the main thread and yields an empty string if the asset cannot be read.
            return loadHtml(documentFilename);
        }

        @Override
        protected void onPostExecute(String html) {
            super.onPostExecute(html);
            // A dialog closed before the document loaded has no page left to fill.
            if (!isAdded()) {
                return;
            }
            // Each placeholder is replaced at every occurrence. An empty document stays empty, so
            // the WebView then shows a blank page.
            html = html
                    .replace("%TITLE%", getString(R.string.analytics_optin))
                    .replace("%SUBTITLE%", getString(R.string.analytics))
                    .replace("%LINE1%", getString(R.string.analytics_description))
                    .replace("%LINE2%", getString(R.string.analytics_b1))
                    .replace("%LINE3%", getString(R.string.analytics_b2));

            // Rendering starts here, which triggers onPageStarted and later onPageFinished on the
            // client below.
            mWebView.loadData(html, "text/html", "UTF-8");
        }
    }

    private class DocumentWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            mLoading.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link the page tries to follow opens in another app through ACTION_VIEW, and
            // returning true keeps the WebView on the document.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
    }

    /**
     * Load an html document from assets.
     *
     * @param file The name of the file to load e.g. html/document.html
     * @return The html content.
     */
    private String loadHtml(String file) {
        InputStream inputStream = null;
        try {
            // The view's context, since a dialog closed meanwhile has no activity.
            inputStream = mWebView.getContext().getAssets().open(file);
            // Decoded with the platform default charset, and the text is copied in 2048-char
            // chunks until read returns -1 at end of stream.
            Reader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringWriter writer = new StringWriter();
            char[] buffer = new char[2048];

            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } catch (FileNotFoundException e) {
            // Errors are only logged, and control falls through to the final return of an empty
            // string.
            Log.e(HtmlDocumentDialogFragment.class.getCanonicalName(), "File not found: " + file);
        } catch (IOException e) {
            Log.e(HtmlDocumentDialogFragment.class.getCanonicalName(), "Error loading html", e);
        } finally {
            // The stream is closed on every path, including after a successful return, and a close
            // failure is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(HtmlDocumentDialogFragment.class.getCanonicalName(), "Error loading html", e);
                }
            }
        }
        return "";
    }

}
