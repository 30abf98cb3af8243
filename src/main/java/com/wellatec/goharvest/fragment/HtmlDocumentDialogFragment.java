/*
 * A frameless dialog that reads an HTML file from the app's assets on a background thread and
 * shows it in a WebView. A progress bar is shown while the page loads. Tapped links open through
 * an ACTION_VIEW intent. setFileName and setTitleText are plain fields, not arguments, and must be
 * set before onCreateView runs: that method applies the title and starts the load task, which
 * reads the file name.
 */
package com.wellatec.goharvest.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.AssetManager;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatec.goharvest.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.Writer;

public class HtmlDocumentDialogFragment extends DialogFragment {

    private WebView contentView;
    private TextView titleView;
    private Button closeButton;
    private ProgressBar loading;

    private String titleText;
    private String documentFilename;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the dialog installs this view as its content later.
        View root = inflater.inflate(R.layout.view_document, null);
        contentView = (WebView) root.findViewById(R.id.content);
        loading = (ProgressBar) root.findViewById(R.id.loading);
        titleView = (TextView) root.findViewById(R.id.title);
        titleView.setText(titleText);
        closeButton = (Button) root.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        contentView.setWebViewClient(new DocumentWebViewClient());
        // Request no title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The document is read off the main thread, and the result is handed to the WebView in
        // onPostExecute.
        new LoadAndDisplayDocumentTask().execute();

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Holo_Light);
    }

    public void setFileName(String fileName){
        this.documentFilename = fileName;
    }

    public void setTitleText(String title){
        this.titleText = title;
    }

    /**
     * Copies the asset in 2048-char chunks into a string. A missing file or a read error is logged
     * and yields "", so the WebView shows an empty page instead of failing.
     */
    private String loadHtml(String filename){
        InputStream in = null;
        try {
            AssetManager am = getActivity().getResources().getAssets();
            in = am.open(filename);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            Writer writer = new StringWriter();
            char[] buffer = new char[2048];
            int n = 0;
            while ((n = reader.read(buffer))!=-1){
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } catch (FileNotFoundException e){
            Log.e(HtmlDocumentDialogFragment.class.getCanonicalName(), "File not found: " + filename);
        }catch(IOException e){
            Log.e(HtmlDocumentDialogFragment.class.getCanonicalName(), "Error loading html", e);
        } finally{
            // The stream is closed in finally, whether reading succeeded or failed.
            if (in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(HtmlDocumentDialogFragment.class.getCanonicalName(), "Error loading html", e);
                }
            }
        }
        return "";
    }

    private class LoadAndDisplayDocumentTask extends AsyncTask<Void, Void, String>{

        @Override
        protected String doInBackground(Void... params) {
            return loadHtml(documentFilename);
        }

        @Override
        protected void onPostExecute(String document) {
            super.onPostExecute(document);
            // Runs on the UI thread. The HTML is loaded as data with no base URL.
            contentView.loadDataWithBaseURL(null, document, "text/html", "UTF-8", null);
        }

    }

    private class DocumentWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown for each page load and hidden again in onPageFinished.
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            loading.setVisibility(View.GONE);
        }

        /**
         * Returning true stops the WebView from navigating itself, so every link is handed to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }

    }
}
