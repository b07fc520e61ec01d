/*
 * Runs the account sign-up screen, which is a form with fixed inputs plus server-defined custom
 * profile fields, an optional rules overlay and optional Facebook prefill. On start the inputs
 * stay disabled while the access token is renewed. The register settings request then runs, and if
 * privacy consent applies, a phrase request and an option-value request follow. Only after that
 * chain are the fields enabled. Picking a birth date sends an age check that can rebuild the form.
 * Submit validates locally, sends the add-member request, and then finishes, logs in or shows an
 * error. Facebook session events check whether the Facebook account already maps to a user, and
 * prefill the form if not.
 */
package com.ixvetec.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.android.Facebook;
import com.ixvetec.BrandConstants;
import com.ixvetec.R;
import com.ixvetec.authentication.IAuthenticator;
import com.ixvetec.error.AppError;
import com.ixvetec.error.ErrorCodes;
import com.ixvetec.facebook.BaseRequestListener;
import com.ixvetec.facebook.FbLoginButton;
import com.ixvetec.facebook.SessionEvents;
import com.ixvetec.model.beans.CustomProfileField;
import com.ixvetec.model.beans.Phrase;
import com.ixvetec.model.beans.RegisterAddMemberResponse;
import com.ixvetec.model.beans.RegisterResponse;
import com.ixvetec.server.requests.IServerRequest;
import com.ixvetec.server.requests.ServerRequest;
import com.ixvetec.util.DialogHelper;
import com.ixvetec.util.FacebookUtils;
import com.ixvetec.util.NavigationActivityHelper;
import com.ixvetec.util.ServicesManager;
import com.ixvetec.util.SharedPreferencesHelper;
import com.ixvetec.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Shared state here is the latest settings response, the generated custom views, the chosen birth
 * date and the privacy and age flags. Server callbacks and dialogs update that state, and submit
 * reads it.
 */
public class Register extends BaseActivity {
    /*Const*/
    private static final String TAG = Register.class.getSimpleName();

    /*CONST*/
    private static final int AUTHORIZE_ACTIVITY_RESULT_CODE = 0;
    /**
     * This is a managed-dialog id for onCreateDialog, not an activity request code, so sharing the
     * value 0 with the Facebook request code causes no clash.
     */
    private static final int DATE_DIALOG_ID = 0;

    /*Views*/
    @BindView(R.id.register_webview_container)
    public View container;
    /**
     * Despite its name this is a TextView. The rules HTML is rendered into it through
     * Html.fromHtml.
     */
    @BindView(R.id.register_webview)
    public TextView webView;
    @BindView(R.id.register_password)
    public EditText password;
    @BindView(R.id.register_confirmpassword)
    public EditText confirmPassword;
    @BindView(R.id.register_username)
    public EditText username;
    @BindView(R.id.register_emailaddress)
    public EditText emailAddress;
    @BindView(R.id.register_parentemail)
    public EditText parentEmailAddress;
    @BindView(R.id.register_dob)
    public EditText dateOfBirth;
    @BindView(R.id.register_rulesstatement)
    public TextView rulesStatement;
    @BindView(R.id.connect_facebook_button)
    public FbLoginButton facebookButton;
    @BindView(R.id.register_acceptrules)
    public CheckBox acceptRules;
    @BindView(R.id.cb_privacy)
    public CheckBox checkBoxprivacy;
    @BindView(R.id.tv_privacy_policy_register)
    public TextView privacyPolicyRegister;
    @BindView(R.id.title_text)
    public TextView textViewTitle;

    @BindView(R.id.register_fields_container)
    public LinearLayout fields;
    @BindView(R.id.ln_privacy_consent)
    public LinearLayout privacyConsentField;

    /**
     * This holds the last settings response that carried a custom profile field list. It stays
     * null until one arrives, and the rules overlay and the COPPA checks on submit skip their
     * response-based logic while it is null.
     */
    private RegisterResponse regResponse;

    /**
     * Views added by onSettingsUpdated come in pairs of a label TextView and an input view.
     * Keeping them lets a reload remove exactly these views, and lets buildCustomProfileFields
     * read the inputs back.
     */
    private ArrayList<View> customFields = new ArrayList<>();

    /**
     * The request is built once in onCreate and started again by each reloadSettings call.
     */
    private ServerRequest<?> registerServerRequest;

    /*Facebook connect*/
    private FacebookUtils facebookUtils;
    /*Date of birth*/
    private int mYear = 1990;
    /**
     * The birth date fields use a 1-based month, defaulting to 1-1-1990. They seed the picker and
     * are sent with both the age check and the add-member request.
     */
    private int mMonth = 1;
    private int mDay = 1;

    /* Rules */
    private boolean showingRules = false;

    /*Verification*/
    private boolean isUserAgeUnder13 = false;
    /**
     * This guards doRegisterCheckDate so only one age check runs at a time. The under-13 flag
     * above is set only by a denied age check and cleared by a successful one, and submit consults
     * it when COPPA mode is 2.
     */
    private boolean isCheckingDate = false;

    /*Privacy*/
    private boolean willprivacyRequire = false;

    /**
     * The privacy flag above is decided in this listener before any call to setEnabledAll, which
     * reads it to show or hide the consent row.
     */
    private IServerRequest.ServerRequestListener<RegisterResponse> registerServerRequestListener;

    private final FbAPIsAuthListener fbAuthListener = new FbAPIsAuthListener();
    private final FbAPIsLogoutListener fbLogoutListener = new FbAPIsLogoutListener();

    /**
     * matches() is used with this pattern, so the whole trimmed input must fit one local part, an
     * @, and one or more dotted domain labels.
     */
    private Pattern email = Pattern.compile("[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?");

    /**
     * Binds the views, wires the click handlers and the Facebook session listeners, and builds the
     * settings request. It then disables the form and renews the access token before anything
     * else. The settings load starts only from the renewal's success callback, so every settings
     * request is sent with a fresh token.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() called");

        setContentView(R.layout.register);
        ButterKnife.bind(this);

        textViewTitle.setText(R.string.register_register);
        // Password inputs may render in a different font from plain text inputs. Forcing the
        // default typeface makes both password boxes match the other fields.
        password.setTypeface(Typeface.DEFAULT);
        confirmPassword.setTypeface(Typeface.DEFAULT);

        /* Hide Facebook connect if needed */
        if (SharedPreferencesHelper.getBooleanPreference(this, "facebookenable", false)
                && ServicesManager.isFacebookLoginEnabled() && BrandConstants.BRAND_URL.startsWith("https")) {
            // This branch runs only when the stored facebookenable preference, the services switch
            // and an https brand URL all hold. Otherwise the button is removed from the layout
            // entirely.
            facebookButton.setVisibility(View.VISIBLE);
        } else {
            facebookButton.setVisibility(View.GONE);
        }

        /* Facebook Connect */
        facebookUtils = FacebookUtils.getInstance();
        final Facebook facebook = facebookUtils.get();
        // The listeners are registered here and removed only in onDestroy. A Facebook auth success
        // at any point while the screen exists therefore triggers checkFacebookLink.
        SessionEvents.addAuthListener(fbAuthListener);
        SessionEvents.addLogoutListener(fbLogoutListener);
        // The button launches Facebook authorization with AUTHORIZE_ACTIVITY_RESULT_CODE, which
        // onActivityResult matches to forward the result.
        facebookButton.init(this, AUTHORIZE_ACTIVITY_RESULT_CODE, facebook, FacebookUtils.PERMISSIONS);

        rulesStatement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showRulesFrame();
            }
        });

        dateOfBirth.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        registerServerRequestListener = createRegisterServerRequestListener();
        registerServerRequest = ServicesManager.getServerRequestBuilder().buildRegisterServerRequest(registerServerRequestListener);

        // The inputs stay disabled until a settings response (and the privacy texts, when
        // required) has arrived. The matching setEnabledAll(true) calls are in the settings and
        // privacy-URL success paths.
        setEnabledAll(false);
        showInderterminateProgressBar();
        ServicesManager.getAuthenticator().renewAccessToken(new IAuthenticator.AuthenticatorListener() {
            @Override
            public void onSuccess() {
                hideInderterminateProgressBar();
                reloadSettings();

                // An already valid Facebook session is checked right away, because no new auth
                // event will fire for it.
                if (facebook.isSessionValid()) {
                    checkFacebookLink();
                }
            }

            @Override
            public void onError(AppError error) {
                hideInderterminateProgressBar();
                // On a token error the form stays disabled, since reloadSettings is never reached.
                showDialog(error);
            }

            @Override
            public void onCanceled() {
                hideInderterminateProgressBar();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button's look is refreshed on every resume so it matches the current Facebook
        // session after returning from other screens.
        facebookButton.refresh(facebookUtils.get());
    }

    // The Facebook result reaches onActivityResult before onResume, so the session listeners
    // stay until the screen is destroyed.
    @Override
    protected void onDestroy() {
        SessionEvents.removeAuthListener(fbAuthListener);
        SessionEvents.removeLogoutListener(fbLogoutListener);
        super.onDestroy();
    }

    /**
     * Only the Facebook authorize request code is handled, by passing the result to the Facebook
     * object, which completes the session and fires the SessionEvents listeners. Results for other
     * request codes are ignored.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case AUTHORIZE_ACTIVITY_RESULT_CODE: {
                facebookUtils.get().authorizeCallback(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Shows the rules overlay above the form and sets showingRules so the back key closes it. The
     * text is filled only once a settings response exists; before that, the overlay shows whatever
     * text it already holds.
     */
    protected void showRulesFrame() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.register_rulestitle);

        if (regResponse != null) {
            String rulesText;
            // COPPA rules are used when COPPA mode is any non-zero value and those rules are not
            // empty. Otherwise the forum rules are shown.
            if (regResponse.getUseCoppa() != 0
                    && !StringUtils.isEmpty(regResponse.getCoppaRules())) {
                rulesText = regResponse.getCoppaRules();
            } else {
                rulesText = regResponse.getForumRules();
            }
            try {
                // Rules text may contain format placeholders, filled with an empty string and the
                // app name in that order. Text without placeholders is left unchanged, because
                // extra format arguments are ignored.
                webView.setText(Html.fromHtml(String.format(rulesText, "", getString(R.string.app_name))));
            } catch (IllegalFormatException e) {
                // When the rules contain a placeholder these two arguments can't satisfy,
                // String.format throws, and the raw text is rendered instead.
                webView.setText(Html.fromHtml(rulesText));
            }
        }

        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden so it doesn't cover the overlay.
        imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        container.setVisibility(View.VISIBLE);
        // bringToFront raises the container above its siblings so it covers the form fields.
        container.bringToFront();
        showingRules = true;
    }

    /**
     * Reverses showRulesFrame by restoring the register title, removing the overlay and clearing
     * showingRules, so the back key leaves the screen again.
     */
    private void hideRulesFrame() {
        ((TextView) findViewById(R.id.title_text)).setText(R.string.register_register);
        container.setVisibility(View.GONE);
        showingRules = false;
    }

    /**
     * Toggles every fixed input together. It also syncs the privacy consent row with
     * willprivacyRequire, so that flag must be set before this is called.
     */
    protected void setEnabledAll(final boolean b) {
        password.setEnabled(b);
        confirmPassword.setEnabled(b);
        username.setEnabled(b);
        emailAddress.setEnabled(b);
        parentEmailAddress.setEnabled(b);
        dateOfBirth.setEnabled(b);
        rulesStatement.setEnabled(b);
        facebookButton.setEnabled(b);
        acceptRules.setEnabled(b);
        if (willprivacyRequire) {
            privacyConsentField.setVisibility(View.VISIBLE);
        } else {
            privacyConsentField.setVisibility(View.GONE);
        }

    }

    /**
     * Managed dialogs are created once per id and then reused. The picker is therefore built from
     * mYear, mMonth and mDay as they were on its first showing.
     */
    protected void showDatePickerDialog() {
        showDialog(DATE_DIALOG_ID);
    }

    /**
     * This restarts the prebuilt settings request. The progress bar is hidden in whichever of the
     * listener's paths finally ends the load.
     */
    @SuppressWarnings("deprecation")
    private void reloadSettings() {
        showInderterminateProgressBar();
        registerServerRequest.asyncExecute();
    }

    /**
     * Applies a settings or age-check response to the form. The stored response and the custom
     * views are replaced only when the response carries a field list. The parent email input is
     * shown only when COPPA mode is exactly 1.
     */
    @SuppressWarnings("deprecation")
    private void onSettingsUpdated(final RegisterResponse response) {
        if (response.getCustomProfileFields() != null) {
            regResponse = response;
            // Removing the previous label and input views first stops a second response (for
            // example, from the age check) from duplicating the custom fields.
            for (View v : customFields) {
                fields.removeView(v);
            }
            customFields.clear();
            // Each field adds a label with its description, then its input view, in that order.
            // buildCustomProfileFields relies on this pairing only through the kind tag, since
            // labels carry no tag.
            for (final CustomProfileField f : response.getCustomProfileFields()) {
                final TextView t = new TextView(this);
                t.setText(f.getDescription());
                t.setPadding(0, 8, 0, 0);
                customFields.add(t);
                fields.addView(t);
                final View v = getViewFromProfileField(f);
                customFields.add(v);
                fields.addView(v);
            }
        }

        if (response.getUseCoppa() == 1) {
            parentEmailAddress.setVisibility(View.VISIBLE);
        } else {
            parentEmailAddress.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one input view for a server field type. The field name goes under tag key 0 and the
     * kind under tag key 1 on the outer view, and each option view keeps its option key under tag
     * key 0. Types other than the six handled here yield null.
     */
    @SuppressWarnings("deprecation")
    private View getViewFromProfileField(final CustomProfileField field) {
        View view = null;
        // The layout is a title TextView at child 0 and a vertical group of checkboxes at child 1.
        // buildCustomProfileFields reads child 1 by that index.
        if (field.getType().equals("checkbox")) {
            final LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setTag(R.id.register_custom_profile_field_0, field.getProfilefieldname());
            layout.setTag(R.id.register_custom_profile_field_1, "checkbox");
            final LinearLayout group = new LinearLayout(this);
            group.setOrientation(LinearLayout.VERTICAL);
            for (final CustomProfileField.OptionData d : field.getOptions()) {
                final CheckBox check = new CheckBox(this);
                check.setText(d.getValue());
                check.setChecked(d.isSelected());
                check.setTag(R.id.register_custom_profile_field_0, d.getKey());
                group.addView(check);
            }
            final TextView text = new TextView(this);
            text.setText(field.getTitle());
            layout.addView(text);
            layout.addView(group);
            layout.setPadding(0, 0, 0, 8);
            view = layout;

        } else if (field.getType().equals("input")) {
            final EditText edit = new EditText(this);
            edit.setTag(R.id.register_custom_profile_field_0, field.getProfilefieldname());
            edit.setTag(R.id.register_custom_profile_field_1, "input");
            edit.setHint(field.getTitle());
            view = edit;
        } else if (field.getType().equals("radio")) {
            final LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setTag(R.id.register_custom_profile_field_0, field.getProfilefieldname());
            layout.setTag(R.id.register_custom_profile_field_1, "radio");
            final RadioGroup group = new RadioGroup(this);
            group.setOrientation(RadioGroup.VERTICAL);
            // If no option is marked selected this stays -1, and check(-1) leaves the group with
            // no button checked.
            int preSelected = -1;
            int id = Math.abs((int) System.currentTimeMillis());
            for (final CustomProfileField.OptionData d : field.getOptions()) {
                final RadioButton radio = new RadioButton(this);
                radio.setId(id++);
                radio.setText(d.getValue());
                if (d.isSelected()) {
                    preSelected = radio.getId();
                }
                radio.setTag(R.id.register_custom_profile_field_0, d.getKey());
                group.addView(radio);
            }
            group.check(preSelected);
            final TextView text = new TextView(this);
            text.setText(field.getTitle());
            layout.addView(text);
            layout.addView(group);
            layout.setPadding(0, 0, 0, 8);
            view = layout;
        } else if (field.getType().equals("select")) {
            final Spinner spinner = new Spinner(this);
            spinner.setTag(R.id.register_custom_profile_field_0, field.getProfilefieldname());
            spinner.setTag(R.id.register_custom_profile_field_1, "select");
            spinner.setPrompt(field.getTitle());
            final ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(this, R.layout.register_spinner_item);
            final ArrayList<Integer> ids = new ArrayList<>();
            for (final CustomProfileField.OptionData d : field.getOptions()) {
                adapter.add(d.getValue());
                ids.add(d.getKey());
            }
            spinner.setAdapter(adapter);
            spinner.setSelection(0);
            // The plain tag is separate from keyed tags, so this doesn't overwrite the field name
            // and kind set above.
            spinner.setTag(ids);

            view = spinner;
        } else if (field.getType().equals("select_multiple")) {
            final LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setTag(R.id.register_custom_profile_field_0, field.getProfilefieldname());
            layout.setTag(R.id.register_custom_profile_field_1, "select_multiple");
            final LinearLayout group = new LinearLayout(this);
            group.setOrientation(LinearLayout.VERTICAL);
            for (final CustomProfileField.OptionData d : field.getOptions()) {
                final CheckBox check = new CheckBox(this);
                check.setText(d.getValue());
                check.setChecked(d.isSelected());
                check.setTag(R.id.register_custom_profile_field_0, d.getKey());
                group.addView(check);
            }
            final TextView text = new TextView(this);
            text.setText(field.getTitle());
            layout.addView(text);
            layout.addView(group);
            layout.setPadding(0, 0, 0, 8);
            view = layout;
        } else if (field.getType().equals("textarea")) {
            final EditText edit = new EditText(this);
            edit.setTag(R.id.register_custom_profile_field_0, field.getProfilefieldname());
            edit.setTag(R.id.register_custom_profile_field_1, "textarea");
            edit.setHint(field.getTitle());
            edit.setMinLines(4);
            edit.setGravity(Gravity.TOP);
            view = edit;
        }
        return view;
    }

    /**
     * Handles the settings response. When privacy consent applies, the form stays disabled and the
     * progress bar keeps running while two more requests fetch the consent texts. Otherwise the
     * response is applied and the form is enabled at once.
     */
    private IServerRequest.ServerRequestListener<RegisterResponse> createRegisterServerRequestListener() {
        return new IServerRequest.ServerRequestListener<RegisterResponse>() {
            @Override
            public void onServerRequestSuccess(final RegisterResponse response) {
                // Consent is required only if the response asks for it and the server API version
                // is at least 500. For example, a version of 499 takes the plain path even when
                // isPrivacy is true.
                if (response.isPrivacy() && ServicesManager.getAuthenticator().getConfigurationInfo().getApiversion() >= 500) {
                    willprivacyRequire = true;
                    getPrivacyContent(response);
                } else {
                    willprivacyRequire = false;
                    onSettingsUpdated(response);
                    setEnabledAll(true);
                    hideInderterminateProgressBar();
                }
            }


            @Override
            public void onServerRequestError(final AppError error) {
                hideInderterminateProgressBar();
                showDialog(error);
            }

            @Override
            public void onServerRequestCanceled() {
                hideInderterminateProgressBar();
            }
        };
    }

    /**
     * This is the first step of the privacy chain. It fetches the "privacyconsent_terms" phrase
     * and passes it, along with the settings response, to getPrivacyUrl. An error or cancel here
     * leaves the form disabled.
     */
    private void getPrivacyContent(final RegisterResponse response) {
        final ServerRequest<Phrase> serverRequestgetPhrase = ServicesManager.getServerRequestBuilder()
                .buildGetPhraseServerRequest("privacyconsent_terms", new IServerRequest.ServerRequestListener<Phrase>() {

                    @Override
                    public void onServerRequestSuccess(Phrase result) {
                        getPrivacyUrl(response, result);
                    }

                    @Override
                    public void onServerRequestError(AppError error) {
                        hideInderterminateProgressBar();
                        showDialog(error);

                    }

                    @Override
                    public void onServerRequestCanceled() {
                        hideInderterminateProgressBar();
                    }
                });
        serverRequestgetPhrase.asyncExecute();
    }

    /**
     * This is the second step of the privacy chain. It fetches an option value and, only on
     * success, applies the held settings response, fills the consent text and enables the form.
     */
    private void getPrivacyUrl(final RegisterResponse response, final Phrase phrase) {
        final ServerRequest<String> serverPrivacy = ServicesManager.getServerRequestBuilder().buildGetOptionFetchValue(new IServerRequest.ServerRequestListener<String>() {

            @Override
            public void onServerRequestSuccess(String result) {
                onSettingsUpdated(response);
                // The fetched value is passed as the phrase's single argument, so the consent text
                // includes it.
                privacyPolicyRegister.setText(phrase.getPhrase(new String[]{result}));
                // LinkMovementMethod makes links inside the consent text respond to taps.
                privacyPolicyRegister.setMovementMethod(LinkMovementMethod.getInstance());
                setEnabledAll(true);
                hideInderterminateProgressBar();
            }

            @Override
            public void onServerRequestError(AppError error) {
                hideInderterminateProgressBar();
                showDialog(error);
            }

            @Override
            public void onServerRequestCanceled() {
                hideInderterminateProgressBar();
            }
        });
        serverPrivacy.asyncExecute();
    }

    /**
     * While the rules overlay is open, the back key only closes it and is consumed. In every other
     * case the key goes to the default handling.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        final boolean result;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && showingRules) {
            hideRulesFrame();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * Builds the date picker and the "Facebook already linked" prompt. Every other id, including
     * the string-resource ids passed to showDialog across this screen, goes to DialogHelper.
     */
    protected Dialog onCreateDialog(final int id) {
        final Dialog dialog;
        switch (id) {
            case DATE_DIALOG_ID:
                // The picked date is stored with a 1-based month and shown as M-D-YYYY, then sent
                // for an age check. For example, picking 5 March 2001 gives monthOfYear 2, mMonth
                // 3 and the text "3-5-2001".
                final DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                        mYear = year;

                        // Years before 1905 are raised to 1905. A pick of 1900 is stored and shown
                        // as 1905, with the picked month and day kept.
                        if (mYear < 1905) {
                            mYear = 1905;
                        }

                        mMonth = monthOfYear + 1;
                        mDay = dayOfMonth;

                        dateOfBirth.setText(new StringBuilder().append(mMonth).append("-").append(mDay).append("-").append(mYear));

                        doRegisterCheckDate();
                    }
                };

                // The picker expects a zero-based month
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth - 1, mDay);
                break;
            // The string resource id doubles as the dialog id. Yes means the Facebook account
            // already maps to a user, so the screen goes home and closes. No fills the form from
            // Facebook and logs out the app session.
            case R.string.register_dialog_facebook_already_linked: {
                final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            goToHome();
                            finish();
                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                            fillFbUserDetails();
                            doLogout();
                        }
                    }
                };


                dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info)
                        .setMessage(this.getString(R.string.register_dialog_facebook_already_linked, this.getString(R.string.app_name)))
                        .setPositiveButton(R.string.dialog_yes_button_text, onClickListener)
                        .setNegativeButton(R.string.dialog_no_button_text, onClickListener)
                        .create();
                break;
            }
            default:
                dialog = DialogHelper.onCreateDialog(this, id);
                break;
        }

        return dialog;
    }

    /**
     * Sends the chosen date to the server for an age check. The flag plus synchronized allow only
     * one check in flight, so a date picked while a check is pending starts no second request.
     */
    private synchronized void doRegisterCheckDate() {
        if (!isCheckingDate) {
            isCheckingDate = true;
            showInderterminateProgressBar();
            final ServerRequest<RegisterResponse> checkDateServerRequest = ServicesManager.getServerRequestBuilder().buildRegisterCheckDateServerRequest(mMonth, mDay, mYear, new IServerRequest.ServerRequestListener<RegisterResponse>() {
                public void onServerRequestError(final AppError error) {
                    isCheckingDate = false;
                    hideInderterminateProgressBar();
                    // An under-13 denial is recorded so submit can block it in COPPA mode 2. An
                    // unexpected-response error is dropped without a dialog, and every other error
                    // is shown.
                    if (error.getCode().contains(ErrorCodes.REGISTRATION_UNDER_13_DENIED)) {
                        isUserAgeUnder13 = true;
                        showDialog(R.string.register_must_be_13_and_above);
                    } else if (!error.getCode().contains(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE)) {
                        showDialog(error);
                    }
                }

                public void onServerRequestCanceled() {
                    isCheckingDate = false;
                    hideInderterminateProgressBar();
                }

                public void onServerRequestSuccess(final RegisterResponse regResponse) {
                    isUserAgeUnder13 = false;
                    isCheckingDate = false;
                    // A successful check can change the COPPA mode or the custom fields, so the
                    // form is rebuilt from this response.
                    onSettingsUpdated(regResponse);
                    hideInderterminateProgressBar();
                }
            });

            checkDateServerRequest.asyncExecute();
        }
    }

    /**
     * Validates the form in a fixed order and shows the first failing message. The order is:
     * username, both passwords present, passwords equal, a valid email, a birth date, the age
     * rule, rules accepted, and privacy consent if required. Facebook id, name and signed request
     * are sent only when a Facebook session is valid, and otherwise go as null.
     */
    public void onClickSubmit(final View v) {

        final String usernameS = this.username.getText().toString().trim();
        final String passwordS = this.password.getText().toString().trim();
        final String confirmPasswordS = this.confirmPassword.getText().toString().trim();
        final String emailS = this.emailAddress.getText().toString().trim();
        final String parentEmail = this.parentEmailAddress.getText().toString().trim();
        String signedRequest = null;
        String facebookUsername = null;
        String facebookUserid = null;
        if (facebookUtils.get().isSessionValid()) {
            facebookUserid = facebookUtils.getUserid();
            facebookUsername = facebookUtils.getName();
            signedRequest = facebookUtils.getSignedRequest();
        }


        if (!usernameS.equals("")) {
            if (!(StringUtils.isEmpty(passwordS) || StringUtils.isEmpty(confirmPasswordS))) {
                if (passwordS.equals(confirmPasswordS)) {
                    // An input counts only while visible. When the parent email box is shown
                    // (COPPA mode 1), a valid parent email alone passes even if the user's own
                    // email is empty.
                    final boolean emailOk = emailAddress.getVisibility() == View.VISIBLE
                            && email.matcher(emailS).matches();
                    final boolean parentEmailOk = parentEmailAddress.getVisibility() == View.VISIBLE
                            && email.matcher(parentEmail).matches();


                    if (emailOk || parentEmailOk) {
                        if (!dateOfBirth.getText().toString().equals("")) {
                            // The under-13 block applies only in COPPA mode 2. In other modes the
                            // server decides, and the add-member error listener maps its under-13
                            // code.
                            if (regResponse != null && regResponse.getUseCoppa() == 2
                                    && isUserAgeUnder13) {
                                showDialog(R.string.register_must_be_13_and_above);
                            } else {
                                if (acceptRules.isChecked()) {
                                    final List<CustomProfileField> fields = buildCustomProfileFields();
                                    if (!checkBoxprivacy.isChecked() && willprivacyRequire) {
                                        showDialog(R.string.register_privacy_checkbox_warning);
                                    } else {
                                        showInderterminateProgressBar();
                                        // The date sent is the stored mMonth, mDay and mYear, not
                                        // the text in the date field.
                                        final ServerRequest<RegisterAddMemberResponse> addMemberTask = ServicesManager.getServerRequestBuilder().buildRegisterAddMemberServerRequest(
                                                usernameS, emailS, passwordS, mMonth, mDay, mYear, parentEmail,
                                                facebookUserid, facebookUsername, signedRequest, fields,
                                                willprivacyRequire,
                                                createRegisterAddMemberServerRequestListener()
                                        );
                                        addMemberTask.asyncExecute();
                                        // The consent preference is written as soon as the request
                                        // starts, without waiting for its result.
                                        if (willprivacyRequire) {
                                            SharedPreferencesHelper.setPreference(this, "privacy_consent", 1);
                                        }
                                    }
                                } else {
                                    showDialog(R.string.register_dialog_acceptrules);
                                }
                            }
                        } else {
                            showDialog(R.string.register_dialog_dob);
                        }
                    } else {
                        showDialog(R.string.register_dialog_emailinvalid);
                    }
                } else {
                    showDialog(R.string.register_dialog_passwordmismatch);
                }
            } else {
                showDialog(R.string.register_dialog_passwordmissing);
            }
        } else {
            showDialog(R.string.register_dialog_usernamemissing);
        }
    }


    /**
     * Maps the add-member reply. Moderation and email-confirmation outcomes show a toast and close
     * the screen. A completed registration shows a toast and then logs in. Any other reply is
     * reported as an unexpected server response.
     */
    private IServerRequest.ServerRequestListener<RegisterAddMemberResponse> createRegisterAddMemberServerRequestListener() {
        return new IServerRequest.ServerRequestListener<RegisterAddMemberResponse>() {
            @Override
            public void onServerRequestSuccess(final RegisterAddMemberResponse result) {
                if ("moderateuser".equals(result.getResponse())) {
                    hideInderterminateProgressBar();
                    showToast(R.string.register_dialog_success_moderate, new Runnable() {
                        public void run() {
                            finish();
                        }
                    });
                } else if ("registeremail".equals(result.getResponse())) {
                    hideInderterminateProgressBar();
                    showToast(R.string.register_dialog_success_email, new Runnable() {
                        public void run() {
                            finish();
                        }
                    });
                } else if ("registration_complete".equals(result.getResponse())) {
                    hideInderterminateProgressBar();
                    showToast(R.string.register_dialog_success, new Runnable() {
                        public void run() {
                            // The credentials are read again from the inputs, trimmed the same way
                            // as on submit, and used to sign in right away.
                            doLogin(Register.this.username.getText().toString().trim(), Register.this.password.getText().toString().trim());
                        }
                    });

                } else {
                    hideInderterminateProgressBar();
                    showDialog(new AppError(ErrorCodes.UNEXPECTED_SERVER_RESPONSE_ERROR_CODE));
                }
            }

            @Override
            public void onServerRequestError(final AppError error) {
                hideInderterminateProgressBar();
                // Error codes are matched by substring in this order, so the first matching branch
                // wins. The missing-field branch fills the message with the field name carried in
                // the error's extra.
                if (error.getCode().contains("usernametaken")) {
                    showDialog(R.string.register_user_name_taken);
                } else if (error.getCode().contains(ErrorCodes.REQUIRED_FIELD_X_MISSING_OR_INVALID)) {
                    showDialog(getString(R.string.register_field_missing, error.getExtra()));
                } else if (error.getCode().contains("invalid_username_specified_minlength_x")) {
                    hideInderterminateProgressBar();
                    showDialog(getString(R.string.invalid_username_too_short));
                } else if (error.getCode().contains("invalid_username_specified_maxlength_x")) {
                    hideInderterminateProgressBar();
                    showDialog(getString(R.string.invalid_username_too_long));
                } else if (error.getCode().contains(ErrorCodes.FIELD_MISSING_PARENT_EMAIL)) {
                    hideInderterminateProgressBar();
                    showDialog(getString(R.string.register_field_missing, getString(R.string.register_parentemail)));
                } else if (error.getCode().contains(ErrorCodes.REGISTRATION_UNDER_13_DENIED)) {
                    hideInderterminateProgressBar();
                    showDialog(getString(R.string.register_must_be_13_and_above));
                } else if (error.getCode().contains("emailtaken")) {
                    showDialog(R.string.register_email_taken);
                } else {
                    showDialog(error);
                }
            }

            @Override
            public void onServerRequestCanceled() {
                hideInderterminateProgressBar();
            }
        };
    }

    /**
     * Reads the generated custom views back into request objects, using the kind tag to choose
     * how. Label TextViews match none of the branches and are skipped. Text inputs left empty,
     * radio groups with nothing checked and spinners without a selected view are omitted, while
     * checkbox fields are always added, possibly with an empty option list.
     */
    @SuppressWarnings("deprecation")
    private List<CustomProfileField> buildCustomProfileFields() {
        final ArrayList<CustomProfileField> fields = new ArrayList<>();
        for (final View view : customFields) {
            final String kind = (String) view.getTag(R.id.register_custom_profile_field_1);
            if (view instanceof LinearLayout) {
                if (kind.equals("checkbox") || kind.equals("select_multiple")) {
                    final CustomProfileField field = new CustomProfileField();
                    field.setType(kind);
                    final LinearLayout layout = (LinearLayout) view;
                    field.setProfilefieldname((String) layout.getTag(R.id.register_custom_profile_field_0));
                    // Index 1 is the option group, because getViewFromProfileField adds the title
                    // at index 0 first.
                    final LinearLayout inner = (LinearLayout) layout.getChildAt(1);
                    final ArrayList<CustomProfileField.OptionData> options = new ArrayList<>();
                    for (int i = 0; i < inner.getChildCount(); i++) {
                        final CheckBox check = (CheckBox) inner.getChildAt(i);
                        if (check.isChecked()) {
                            // Only checked boxes become options. Each option is sent with its key
                            // and an empty value, marked selected.
                            options.add(field.new OptionData("", (Integer) check.getTag(R.id.register_custom_profile_field_0), true));
                        }
                    }
                    field.setOptions(options);
                    fields.add(field);

                } else if (kind.equals("radio")) {
                    final CustomProfileField field = new CustomProfileField();
                    field.setType(kind);
                    final LinearLayout layout = (LinearLayout) view;
                    field.setProfilefieldname((String) layout.getTag(R.id.register_custom_profile_field_0));
                    final RadioGroup radio = (RadioGroup) layout.getChildAt(1);

                    if (radio.getCheckedRadioButtonId() != -1) {
                        // The checked id is looked up through the activity, which works because
                        // every generated radio id is distinct within a group.
                        final RadioButton button = (RadioButton) this.findViewById(radio.getCheckedRadioButtonId());
                        final CustomProfileField.OptionData data = field.new OptionData("", (Integer) button.getTag(R.id.register_custom_profile_field_0), true);
                        field.setOptions(Arrays.asList(data));
                        fields.add(field);
                    }
                }
            } else if (view instanceof EditText) {
                final CustomProfileField field = new CustomProfileField();
                field.setType(kind);
                final EditText edit = (EditText) view;
                if (!edit.getText().toString().equals("")) {
                    field.setCurrentvalue(edit.getText().toString());
                    field.setProfilefieldname((String) edit.getTag(R.id.register_custom_profile_field_0));
                    fields.add(field);
                }
            } else if (view instanceof Spinner) {
                final CustomProfileField field = new CustomProfileField();
                field.setType(kind);
                final Spinner spin = (Spinner) view;
                @SuppressWarnings("unchecked")
                final ArrayList<Integer> ids = (ArrayList<Integer>) spin.getTag();
                // The spinner's position indexes the parallel key list. For options "Red" (key 7)
                // and "Blue" (key 9), selecting position 1 sends key 9.
                if (spin.getSelectedView() != null) {
                    final CustomProfileField.OptionData data = field.new OptionData((String) spin.getTag(R.id.register_custom_profile_field_0), ids.get(spin.getSelectedItemPosition()), true);
                    field.setOptions(Arrays.asList(data));
                    field.setProfilefieldname((String) spin.getTag(R.id.register_custom_profile_field_0));
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * Signs in with the given credentials and opens the home screen on success. Any error is shown
     * as a dialog and the user stays here.
     */
    protected void doLogin(final String username, final String password) {
        final IAuthenticator auth = ServicesManager.getAuthenticator();
        auth.login(new IAuthenticator.AuthenticatorListener() {
            public void onSuccess() {
                hideInderterminateProgressBar();
                goToHome();
            }

            public void onError(AppError error) {
                showDialog(error);
                hideInderterminateProgressBar();
            }

            public void onCanceled() {
                hideInderterminateProgressBar();
            }
        }, username, password);
    }

    private void goToHome() {
        NavigationActivityHelper.startHomeActivity(this);
    }

    @Override
    public boolean showMainMenu() {
        return false;
    }

    /*Facebook Integration*/
    private class FbAPIsAuthListener implements SessionEvents.AuthListener {
        /**
         * Every Facebook auth success, including ones started from this screen's button, checks
         * whether the Facebook account already maps to a user.
         */
        public void onAuthSucceed(final Bundle bundle) {
            checkFacebookLink();
        }

        public void onAuthFail(final String error) {
            // ignore
        }
    }

    /**
     * A Facebook logout shows progress while it runs and, when it ends, also logs out the app
     * session.
     */
    private class FbAPIsLogoutListener implements SessionEvents.LogoutListener {
        @SuppressWarnings("deprecation")
        public void onLogoutBegin() {
            showInderterminateProgressBar();
        }

        @SuppressWarnings("deprecation")
        public void onLogoutFinish() {
            doLogout();
            hideInderterminateProgressBar();
        }
    }

    /**
     * Prefills the username and email from Facebook. When a birthdate is known, it also sets the
     * stored date fields and the date text the same way the picker does, but without the 1905
     * floor. An age check follows only in COPPA mode 2.
     */
    private void fillFbUserDetails() {

        username.setText(facebookUtils.getName());
        emailAddress.setText(facebookUtils.getEmail());

        if (facebookUtils.getBirthdate() != null) {
            final Calendar birthday = GregorianCalendar.getInstance();
            birthday.setTime(facebookUtils.getBirthdate());

            birthday.getTimeInMillis();
            // Calendar months are zero-based, so one is added to match the 1-based mMonth.
            mMonth = birthday.get(Calendar.MONTH) + 1;
            mDay = birthday.get(Calendar.DAY_OF_MONTH);
            mYear = birthday.get(Calendar.YEAR);
            dateOfBirth.setText(new StringBuilder().append(mMonth).append("-").append(mDay).append("-").append(mYear));
            if (regResponse != null && regResponse.getUseCoppa() == 2) {
                doRegisterCheckDate();
            }
        }
    }

    /**
     * Facebook user details must load first, because the link check and any later prefill read
     * them from facebookUtils.
     */
    private void checkFacebookLink() {
        facebookUtils.getFbUserDetails(new BaseRequestListener() {
            @Override
            public void onComplete(final String response, final Object state) {
                doVbLoginFacebook();
            }
        });
    }

    /**
     * Ends the app session only when a user is logged in. Success switches the Facebook button
     * image, and failures or cancels change nothing.
     */
    private void doLogout() {
        final IAuthenticator authenticator = ServicesManager.getAuthenticator();
        if (authenticator.isUserLogged()) {
            authenticator.logout(new IAuthenticator.AuthenticatorListener() {
                public void onSuccess() {
                    facebookButton.setImageResource(R.drawable.button_fblogout);
                }

                public void onError(AppError error) {
                    // ignore
                }

                public void onCanceled() {
                    // ignore
                }
            });
        }
    }

    /**
     * Tries an app login with the Facebook signed request. Success means the Facebook account
     * already maps to a user, so the prompt asks whether to continue as that user. Any error is
     * taken as no link, and the form is prefilled instead.
     */
    private void doVbLoginFacebook() {
        showInderterminateProgressBar();
        final String signedRequest = facebookUtils.getSignedRequest();

        final IAuthenticator auth = ServicesManager.getAuthenticator();

        auth.loginFacebook(new IAuthenticator.AuthenticatorListener() {
            public void onSuccess() {
                hideInderterminateProgressBar();
                showDialog(R.string.register_dialog_facebook_already_linked);
            }

            public void onError(AppError error) {
                hideInderterminateProgressBar();
                fillFbUserDetails();
            }

            public void onCanceled() {
                hideInderterminateProgressBar();
            }
        }, signedRequest);
    }
}
