package com.elratra.app.pocketthesaurus.display;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elratra.app.pocketthesaurus.R;
import com.google.android.gms.common.SignInButton;

public class FragmentShare_ViewBinding implements Unbinder {
  private FragmentShare target;

  private View viewButtonSign;

  private View viewButtonShare;

  private View viewButtonPurchase;

  public FragmentShare_ViewBinding(final FragmentShare target, View source) {
    this.target = target;

    View view;
    target.textHeading = Utils.findRequiredViewAsType(source, R.id.text_heading, "field 'textHeading'", TextView.class);
    target.textShare = Utils.findRequiredViewAsType(source, R.id.text_share, "field 'textShare'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_sign, "field 'buttonSign' and method 'onClick'");
    target.buttonSign = Utils.castView(view, R.id.button_sign, "field 'buttonSign'", SignInButton.class);
    viewButtonSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_share, "field 'buttonShare' and method 'onClick'");
    target.buttonShare = Utils.castView(view, R.id.button_share, "field 'buttonShare'", Button.class);
    viewButtonShare = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    target.textPurchase = Utils.findRequiredViewAsType(source, R.id.text_purchase, "field 'textPurchase'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_purchase, "method 'onClick'");
    viewButtonPurchase = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    FragmentShare target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textHeading = null;
    target.textShare = null;
    target.buttonSign = null;
    target.buttonShare = null;
    target.textPurchase = null;

    viewButtonSign.setOnClickListener(null);
    viewButtonSign = null;
    viewButtonShare.setOnClickListener(null);
    viewButtonShare = null;
    viewButtonPurchase.setOnClickListener(null);
    viewButtonPurchase = null;
  }
}
