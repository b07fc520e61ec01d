/*
 * Connects the registration screen's views to fields of a Register instance and later clears them.
 * The one-argument constructor looks the views up under the activity window's decor view by
 * delegating to the two-argument form, which assigns each field by resource id through a required
 * lookup. unbind sets every field back to null and works once only, because it clears the stored
 * target first.
 */
package com.ixvetec.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixvetec.R;
import com.ixvetec.facebook.FbLoginButton;

public class Register_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; null marks the bindings as already cleared.
   */
  private Register target;

  @UiThread
  public Register_ViewBinding(Register target) {
    // Uses the window's decor view as the root, so every id must exist in the activity's content
    // at construction time.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Register_ViewBinding(Register target, View source) {
    this.target = target;

    // A required lookup fails with an exception that names the field when the id is missing or the
    // view has another type.
    target.checkBoxprivacy = Utils.findRequiredViewAsType(source, R.id.cb_privacy, "field 'checkBoxprivacy'", CheckBox.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.register_username, "field 'username'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.register_password, "field 'password'", EditText.class);
    target.confirmPassword = Utils.findRequiredViewAsType(source, R.id.register_confirmpassword, "field 'confirmPassword'", EditText.class);
    target.emailAddress = Utils.findRequiredViewAsType(source, R.id.register_emailaddress, "field 'emailAddress'", EditText.class);
    target.parentEmailAddress = Utils.findRequiredViewAsType(source, R.id.register_parentemail, "field 'parentEmailAddress'", EditText.class);
    target.dateOfBirth = Utils.findRequiredViewAsType(source, R.id.register_dob, "field 'dateOfBirth'", EditText.class);
    target.acceptRules = Utils.findRequiredViewAsType(source, R.id.register_acceptrules, "field 'acceptRules'", CheckBox.class);
    target.rulesStatement = Utils.findRequiredViewAsType(source, R.id.register_rulesstatement, "field 'rulesStatement'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.register_webview, "field 'webView'", TextView.class);
    target.facebookButton = Utils.findRequiredViewAsType(source, R.id.connect_facebook_button, "field 'facebookButton'", FbLoginButton.class);
    target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'textViewTitle'", TextView.class);
    target.fields = Utils.findRequiredViewAsType(source, R.id.register_fields_container, "field 'fields'", LinearLayout.class);
    target.privacyConsentField = Utils.findRequiredViewAsType(source, R.id.ln_privacy_consent, "field 'privacyConsentField'", LinearLayout.class);
    target.privacyPolicyRegister = Utils.findRequiredViewAsType(source, R.id.tv_privacy_policy_register, "field 'privacyPolicyRegister'", TextView.class);
    // Looked up without a type check, unlike the other fields.
    target.container = Utils.findRequiredView(source, R.id.register_webview_container, "field 'container'");
  }

  @Override
  @CallSuper
  public void unbind() {
    Register target = this.target;
    // A second unbind throws instead of clearing fields of an unbound target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields, so any later call hits the guard above.
    this.target = null;

    target.checkBoxprivacy = null;
    target.username = null;
    target.password = null;
    target.confirmPassword = null;
    target.emailAddress = null;
    target.parentEmailAddress = null;
    target.dateOfBirth = null;
    target.acceptRules = null;
    target.rulesStatement = null;
    target.webView = null;
    target.facebookButton = null;
    target.textViewTitle = null;
    target.fields = null;
    target.privacyConsentField = null;
    target.privacyPolicyRegister = null;
    target.container = null;
  }
}
