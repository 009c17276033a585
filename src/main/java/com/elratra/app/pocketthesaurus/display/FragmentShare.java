package com.elratra.app.pocketthesaurus.display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.elratra.app.pocketthesaurus.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import app.util.AppUtils;

public class FragmentShare extends Fragment implements GoogleApiClient.OnConnectionFailedListener {

    @BindView(R.id.text_heading)
    TextView textHeading;
    @BindView(R.id.text_share)
    TextView textShare;
    @BindView(R.id.button_sign)
    SignInButton buttonSign;
    @BindView(R.id.button_share)
    Button buttonShare;
    @BindView(R.id.text_purchase)
    TextView textPurchase;

    private AppCompatActivity activity;

    private static final int RC_SIGN_IN = 123;

    private GoogleApiClient googleApiClient;
    private Unbinder unbinder;

    private void updateSignInState() {

        String email = AppUtils.getStringPref(activity, "EMAIL");

        if (email.isEmpty()) {
            buttonSign.setVisibility(View.VISIBLE);
            buttonShare.setVisibility(View.GONE);
            textShare.setText(getString(R.string.share_sign_in));
            textShare.setTypeface(textShare.getTypeface(), Typeface.NORMAL);
        } else {
            buttonSign.setVisibility(View.GONE);
            buttonShare.setVisibility(View.VISIBLE);
            textShare.setText(R.string.share_link);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        unbinder = ButterKnife.bind(this, view);

        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        googleApiClient = new GoogleApiClient.Builder(activity)
                .enableAutoManage(activity, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .build();

        buttonSign.setScopes(options.getScopeArray());

        updateSignInState();

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                AppUtils.putStringPref(activity, "EMAIL", acct.getEmail());
                updateSignInState();
            }
        }
    }

    @OnClick({R.id.button_sign, R.id.button_share, R.id.button_purchase})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_sign:
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            case R.id.button_share:
                AppUtils.openInviteChooser(activity, textShare.getText().toString());
                break;
            case R.id.button_purchase:
                AppUtils.openMarketPage(activity, "com.elratra.app.pocketthesauruspremium");
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (AppCompatActivity) context;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onStart() {
        super.onStart();
        activity.setTitle(getString(R.string.app_name));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        googleApiClient.stopAutoManage(activity);
        unbinder.unbind();
    }
}
