/*
 * Gives each screen helpers built on its own views: setting and reading text by id, Snackbar
 * messages, one reused progress dialog, and reading a server error body through the shared
 * Retrofit client. configureBaseViews must run before showLoading or hideLoading, since it looks
 * up the loading, error and list views they toggle, and it wires the retry button to the
 * subclass's refresh. After either call, exactly one of the loading, error and success views is
 * visible.
 */
package com.peltator.alertapp;

import android.app.ProgressDialog;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltator.alertapp.apis.APIResult;
import com.peltator.alertapp.global.Constants;
import com.peltator.alertapp.utils.AppUtils;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

/**
 * Base of the app's screens: text and message helpers, the progress dialog, and the
 * loading/error/success frame whose retry button calls refresh().
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created by the first showProgressDialog and reused afterwards, so dismissProgressDialog
     * before any show does nothing.
     */
    private ProgressDialog progressDialog;
    private View successView, loadingView, errorView;
    protected RecyclerView listView;

    public abstract void refresh();

    protected void setAppBackground(int resId) {
        getWindow().setBackgroundDrawableResource(resId);
    }

    protected void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    /**
     * Trimmed, so input made only of spaces reads as an empty string.
     */
    protected String getTextString(int id) {
        return ((TextView) findViewById(id)).getText().toString().trim();
    }

    /**
     * A null view shows nothing and raises no error.
     */
    protected void showToast(View view, String message) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
        }
    }

    protected void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Not cancelable by back press or outside touch, so every path of the caller's request has
        // to call dismissProgressDialog.
        progressDialog.setCancelable(false);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the message of the server's APIResult error body, or the internet error when there is
     * none to read.
     */
    protected void showAPIError(Response response, View view) {
        // Uses the same Gson converter as the main Retrofit client. Any failure, such as a missing
        // body, a body not in APIResult form or one whose data part is absent, ends in the catch
        // and shows the generic internet error.
        Converter<ResponseBody, APIResult> errorConverter =
                App.retrofit.responseBodyConverter(APIResult.class, new Annotation[0]);
        try {
            APIResult error = errorConverter.convert(response.errorBody());
            showToast(view, error.data.message);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(view, getString(R.string.internet_error));
        }
    }

    protected void hideKeyboard() {
        AppUtils.KeyBoard.hide(this);
    }

    protected void configureBaseViews(View successView) {
        this.successView = successView;
        loadingView = findViewById(R.id.loadingView);
        errorView = findViewById(R.id.errorView);
        // Looked up by fixed ids, so a layout using this frame needs listView, loadingView,
        // errorView and buttonRetry.
        listView = (RecyclerView) findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.buttonRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh();
            }
        });
    }

    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        successView.setVisibility(View.GONE);
    }

    protected void hideLoading(int InternetStatus) {
        loadingView.setVisibility(View.GONE);
        // Any status other than Constants.InternetStatus.SUCCESS shows the error view.
        boolean success = InternetStatus == Constants.InternetStatus.SUCCESS;
        successView.setVisibility(success ? View.VISIBLE : View.GONE);
        errorView.setVisibility(success ? View.GONE : View.VISIBLE);
    }

    protected void setErrorMessage(String message) {
        ((TextView) findViewById(R.id.textError)).setText(message);
    }
}
