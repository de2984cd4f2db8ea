/*
 * Binds PWRLoginActivity's view fields to views in its layout through ButterKnife and sends click
 * events from nine of those views to the activity's handler methods. The constructor looks up each
 * required view by id, casts it to the field's type and stores it on the activity. For each
 * clickable view it attaches a debouncing listener and keeps the view in a viewN field. unbind()
 * reverses all of this once: it nulls the activity's fields and detaches the listeners, and the
 * stored views are what make that second step possible.
 */
package com.selmelia.android.powersdk.login.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selmelia.android.powersdk.component.ui.button.PWRCountDownButton;
import com.selmelia.android.powersdk.component.ui.indicator.PwrIndicatorView;
import com.selmelia.android.powersdk.component.ui.input.PWRDelEditText;
import com.selmelia.android.powersdk.login.R;

public class PWRLoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind(), which is how a second unbind call is detected.
   */
  private PWRLoginActivity target;

  /**
   * view1 to view9 keep the clickable views (phone, account, email, idcard, vcode, uKey, forget
   * password, login button, vcode bottom) so that unbind() can remove their listeners.
   */
  private View view1;

  private View view2;

  private View view3;

  private View view4;

  private View view5;

  private View view6;

  private View view7;

  private View view8;

  private View view9;

  /**
   * Uses the window's decor view as the search root, so the ids are looked up across the whole
   * activity window.
   */
  public PWRLoginActivity_ViewBinding(PWRLoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each required lookup fails with an exception that includes the quoted description if the id is
   * missing or the view has the wrong type, so every id below must exist in the inflated layout.
   */
  public PWRLoginActivity_ViewBinding(final PWRLoginActivity target, View source) {
    this.target = target;

    View view;
    target.returnRl = Utils.findRequiredViewAsType(source, R.id.returnRl, "field 'returnRl'", RelativeLayout.class);
    target.loginSelect = Utils.findRequiredViewAsType(source, R.id.login_select, "field 'loginSelect'", HorizontalScrollView.class);
    target.loginIcon = Utils.findRequiredViewAsType(source, R.id.login_icon, "field 'loginIcon'", ImageView.class);
    // Clickable views follow one pattern: find the view, cast and store it on the activity,
    // remember it in a viewN field, then forward clicks to the handler method named in the
    // description.
    view = Utils.findRequiredView(source, R.id.phone_login, "field 'phoneLogin' and method 'phoneLogin'");
    target.phoneLogin = Utils.castView(view, R.id.phone_login, "field 'phoneLogin'", PwrIndicatorView.class);
    view1 = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap triggers the handler only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.phoneLogin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.account_login, "field 'accountLogin' and method 'accountLogin'");
    target.accountLogin = Utils.castView(view, R.id.account_login, "field 'accountLogin'", PwrIndicatorView.class);
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accountLogin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.email_login, "field 'emailLogin' and method 'emailLogin'");
    target.emailLogin = Utils.castView(view, R.id.email_login, "field 'emailLogin'", PwrIndicatorView.class);
    view3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailLogin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.idcard_login, "field 'idcardLogin' and method 'idcardLogin'");
    target.idcardLogin = Utils.castView(view, R.id.idcard_login, "field 'idcardLogin'", PwrIndicatorView.class);
    view4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.idcardLogin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.vcode_login, "field 'vcodeLogin' and method 'vcodeLogin'");
    // Unlike the other login-mode tabs, this one is bound as a plain TextView.
    target.vcodeLogin = Utils.castView(view, R.id.vcode_login, "field 'vcodeLogin'", TextView.class);
    view5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.vcodeLogin(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.uKey_login, "field 'uKeyLogin' and method 'uKeyLogin'");
    target.uKeyLogin = Utils.castView(view, R.id.uKey_login, "field 'uKeyLogin'", PwrIndicatorView.class);
    view6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uKeyLogin(p0);
      }
    });
    // Kept as a plain View with no cast and no click handler.
    target.line = Utils.findRequiredView(source, R.id.line, "field 'line'");
    // The field is forgetPass but the handler is forgetPas; both names must match the activity
    // exactly.
    view = Utils.findRequiredView(source, R.id.forget_password, "field 'forgetPass' and method 'forgetPas'");
    target.forgetPass = Utils.castView(view, R.id.forget_password, "field 'forgetPass'", TextView.class);
    view7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgetPas(p0);
      }
    });
    target.accountEt = Utils.findRequiredViewAsType(source, R.id.accountEt, "field 'accountEt'", PWRDelEditText.class);
    target.pwrInput = Utils.findRequiredViewAsType(source, R.id.pwrInput, "field 'pwrInput'", RelativeLayout.class);
    target.pwdEt = Utils.findRequiredViewAsType(source, R.id.pwdEt, "field 'pwdEt'", PWRDelEditText.class);
    target.togglePwd = Utils.findRequiredViewAsType(source, R.id.togglePwd, "field 'togglePwd'", ToggleButton.class);
    target.sendSmCodeLl = Utils.findRequiredViewAsType(source, R.id.sendSmCodeLl, "field 'sendSmCodeLl'", LinearLayout.class);
    target.verifyCodeEt = Utils.findRequiredViewAsType(source, R.id.verifyCodeEt, "field 'verifyCodeEt'", EditText.class);
    target.verifyCodeImg = Utils.findRequiredViewAsType(source, R.id.verifyCodeImg, "field 'verifyCodeImg'", ImageView.class);
    target.smCodeEt = Utils.findRequiredViewAsType(source, R.id.smCodeEt, "field 'smCodeEt'", EditText.class);
    target.getSmCodeBtn = Utils.findRequiredViewAsType(source, R.id.getSmCodeBtn, "field 'getSmCodeBtn'", PWRCountDownButton.class);
    target.agree = Utils.findRequiredViewAsType(source, R.id.agree, "field 'agree'", CheckBox.class);
    target.agreeTv = Utils.findRequiredViewAsType(source, R.id.agreeTv, "field 'agreeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.loginBtn, "field 'loginBtn' and method 'login'");
    target.loginBtn = Utils.castView(view, R.id.loginBtn, "field 'loginBtn'", Button.class);
    view8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login(p0);
      }
    });
    target.pwdBottom = Utils.findRequiredViewAsType(source, R.id.pwd_login_bottom, "field 'pwdBottom'", LinearLayout.class);
    // Clicking vcodeBottom calls passLogin, not a handler named after the field.
    view = Utils.findRequiredView(source, R.id.vcode_login_bottom, "field 'vcodeBottom' and method 'passLogin'");
    target.vcodeBottom = Utils.castView(view, R.id.vcode_login_bottom, "field 'vcodeBottom'", TextView.class);
    view9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.passLogin(p0);
      }
    });
    target.regionLayout = Utils.findRequiredViewAsType(source, R.id.regionLayout, "field 'regionLayout'", LinearLayout.class);
    target.spinnerArea = Utils.findRequiredViewAsType(source, R.id.spinnerArea, "field 'spinnerArea'", Spinner.class);
    target.welcomeTx = Utils.findRequiredViewAsType(source, R.id.welcome_tx, "field 'welcomeTx'", TextView.class);
    target.registerTv = Utils.findRequiredViewAsType(source, R.id.registerTv, "field 'registerTv'", TextView.class);
    target.thirdLoginRecyclerView = Utils.findRequiredViewAsType(source, R.id.thirdLoginRecyclerView, "field 'thirdLoginRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Unbinding is allowed once; the target is cleared before any other work, so a second call
    // throws at once.
    PWRLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field stops the activity from holding on to its views after unbinding.
    target.returnRl = null;
    target.loginSelect = null;
    target.loginIcon = null;
    target.phoneLogin = null;
    target.accountLogin = null;
    target.emailLogin = null;
    target.idcardLogin = null;
    target.vcodeLogin = null;
    target.uKeyLogin = null;
    target.line = null;
    target.forgetPass = null;
    target.accountEt = null;
    target.pwrInput = null;
    target.pwdEt = null;
    target.togglePwd = null;
    target.sendSmCodeLl = null;
    target.verifyCodeEt = null;
    target.verifyCodeImg = null;
    target.smCodeEt = null;
    target.getSmCodeBtn = null;
    target.agree = null;
    target.agreeTv = null;
    target.loginBtn = null;
    target.pwdBottom = null;
    target.vcodeBottom = null;
    target.regionLayout = null;
    target.spinnerArea = null;
    target.welcomeTx = null;
    target.registerTv = null;
    target.thirdLoginRecyclerView = null;

    // The anonymous listeners capture target, so each one is removed from its view before the
    // stored reference is dropped; this requires the constructor to have finished.
    view1.setOnClickListener(null);
    view1 = null;
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
    view5.setOnClickListener(null);
    view5 = null;
    view6.setOnClickListener(null);
    view6 = null;
    view7.setOnClickListener(null);
    view7 = null;
    view8.setOnClickListener(null);
    view8 = null;
    view9.setOnClickListener(null);
    view9 = null;
  }
}
