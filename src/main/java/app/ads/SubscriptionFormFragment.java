/*
 * Collects an email address or phone number for an ad offer, lets a ContactFormController validate
 * and submit it, and swaps the form for a thank-you panel on success. The ad arrives through
 * newInstance or is rebuilt from saved state in onCreate, which also injects settings and
 * animationHelper before onViewCreated reads them. onViewCreated hands the ad to the controller,
 * which decides between email and phone mode. It then wires the one visible field, the submit
 * button and, in phone mode when allowed, a speech button whose recognizer fills the phone field.
 * The submit and speech buttons are made unclickable while a request is under way; errors, failed
 * submissions and speech results make them clickable again, while a successful submission leaves
 * submit disabled.
 */
package app.ads;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvozo.android.R;
import com.valvozo.android.SdkGraph;
import com.valvozo.android.model.AdsResponse;
import com.valvozo.android.ui.AdActivity;
import com.valvozo.android.ui.views.KeyboardAwareEditText;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionFormFragment extends Fragment {

    private Button findOutMoreButton;
    private EditText emailField;
    private EditText phoneField;
    private Button recognizeSpeechButton;
    private ContactFormController presenter;
    private Activity activity;
    private View formLayout;
    private View thankYouLayout;
    private Button thankYouButton;
    private  View.OnClickListener speechClickListener;
    private View voiceOverlay;
    private SpeechRecognizer speechRecognizer;

    /**
     * Package-private so SubscriptionFormMembersInjector can assign them; both stay null until
     * onCreate runs the injection.
     */
    ConfigStore settings;
    AnimationHelper animationHelper;

    private AdsResponse.Ad ad;

    public static SubscriptionFormFragment newInstance(AdsResponse.Ad ad) {
        SubscriptionFormFragment fragment = new SubscriptionFormFragment();
        fragment.setAd(ad);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first because onViewCreated reads settings and animationHelper.
        SdkGraph.Holder.get().injectSubscriptionFormFragment(this);

        // When the system recreates the fragment it uses the no-argument constructor, so setAd
        // never runs and the ad must come back from the saved bundle.
        if (savedInstanceState != null) {
            restoreAd(savedInstanceState);
        }
    }

    private void restoreAd(Bundle savedInstanceState) {
        try {
            // Parses the string that onSaveInstanceState stored under the key ad as JSON and
            // builds a new Ad from it; on a parse error the exception is logged and ad keeps its
            // previous value.
            JSONObject jObject = new JSONObject(savedInstanceState.getString("ad"));
            ad = new AdsResponse.Ad(jObject);
        } catch (JSONException e) {
            SdkLog.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.color_tv_layout_engagement_subscription, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = getActivity();
        presenter = new ContactFormController(activity);

        // If the controller rejects the ad, the host activity is closed and none of the views are
        // wired.
        try {
            presenter.setOffer(ad);
        } catch (Exception ex) {
            activity.finish();
            return;
        }

        formLayout = view.findViewById(R.id.ctv_layoutForm);
        TextView descriptionView = (TextView) view.findViewById(R.id.ctv_tvFormDescription);
        emailField = (EditText) view.findViewById(R.id.ctv_etEmail);
        phoneField = (EditText) view.findViewById(R.id.ctv_etPhoneNumber);
        findOutMoreButton = (Button) view.findViewById(R.id.ctv_btnFindOutMore);
        recognizeSpeechButton = (Button) view.findViewById(R.id.ctv_btnRecognizeSpeech);
        thankYouLayout = view.findViewById(R.id.ctv_layoutThankYou);
        thankYouButton = (Button) view.findViewById(R.id.ctv_btnThankYou);

        descriptionView.setText(presenter.getOffer().getDescription());

        // Speech input is offered only in phone mode, when the device has a recognizer and the
        // RECORD_AUDIO_ENABLED flag is on, which it is by default; otherwise the button is removed
        // from the layout.
        if (SpeechRecognizer.isRecognitionAvailable(activity.getApplicationContext()) && !presenter.isEmailMode()
                && settings.getFlag(ConfigStore.FlagKey.RECORD_AUDIO_ENABLED, true)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                View overlayContainer = view.findViewById(R.id.ctv_voice_recognition_overlay_container);
                // Raises the overlay container far above the Z of 4 that focused buttons get, on
                // versions that support Z.
                overlayContainer.setZ(1000.0f);
            }
            voiceOverlay = view.findViewById(R.id.ctv_voice_recognition_overlay);
            speechClickListener = new SpeechClickListener();
            recognizeSpeechButton.setOnClickListener(speechClickListener);
            recognizeSpeechButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            recognizeSpeechButton.animate().z(4.0f).setDuration(300).start();
                        }
                        animationHelper.scaleViewNoListener(recognizeSpeechButton, 1.0f, 1.1f, 300);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            recognizeSpeechButton.animate().z(0.0f).setDuration(300).start();
                        }
                        animationHelper.scaleViewNoListener(recognizeSpeechButton, 1.1f, 1.0f, 300);
                    }
                }
            });
        } else {
            recognizeSpeechButton.setVisibility(View.GONE);
        }

        findOutMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Made unclickable so repeated presses cannot submit twice; showError and
                // onSubscriptionFailed turn it back on, and a success does not.
                findOutMoreButton.setClickable(false);
                submitForm();
            }
        });

        findOutMoreButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        findOutMoreButton.animate().z(4.0f).setDuration(300).start();
                    }
                    animationHelper.scaleViewNoListener(findOutMoreButton, 1.0f, 1.1f, 300);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        findOutMoreButton.animate().z(0.0f).setDuration(300).start();
                    }
                    animationHelper.scaleViewNoListener(findOutMoreButton, 1.1f, 1.0f, 300);
                }
            }
        });

        // Only the field for the controller's mode is shown. The phone field also gets the
        // platform formatter, which reformats digits as they change, including digits set from
        // speech results.
        emailField.setVisibility(presenter.isEmailMode() ? View.VISIBLE : View.GONE);
        phoneField.setVisibility(presenter.isEmailMode() ? View.GONE : View.VISIBLE);
        phoneField.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        ((KeyboardAwareEditText) phoneField).setFindOutMoreButton(findOutMoreButton);
        ((KeyboardAwareEditText) emailField).setFindOutMoreButton(findOutMoreButton);

        // Prefills the visible field with the saved value and focuses it; focusFilledField at the
        // end then moves focus to submit when that value is not empty.
        if (presenter.isEmailMode()) {
            emailField.setText(presenter.getSavedEmail());
            emailField.requestFocus();
        } else {
            phoneField.setText(presenter.getSavedPhone());
            phoneField.requestFocus();
        }

        thankYouButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        // The reveal plays only on first creation; after a restore the form is simply shown.
        if (savedInstanceState == null) {
            revealForm();
        } else {
            formLayout.setVisibility(View.VISIBLE);
        }

        focusFilledField();
    }

    private void submitForm() {
        // Reads whichever field the mode shows. The listener is installed before submit so the
        // result reaches onSubscriptionSucceeded or onSubscriptionFailed. An
        // IllegalArgumentException from validation or submit shows its message and re-enables
        // submit.
        if (presenter.isEmailMode()) {
            presenter.setInput(emailField.getText().toString());
        } else {
            presenter.setInput(phoneField.getText().toString());
        }

        try {
            presenter.validateInput();
            presenter.setListener(createSubscriptionCallback());

            presenter.submit();
        } catch (IllegalArgumentException e) {
            showError(e.getMessage());
        }
    }

    private ContactFormController.ContactFormListener createSubscriptionCallback() {
        return new ContactFormController.ContactFormListener() {
            @Override
            public void onSuccess() {
                onSubscriptionSucceeded();
            }

            @Override
            public void onFailure() {
                onSubscriptionFailed();
            }
        };
    }

    public void showError(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        findOutMoreButton.setClickable(true);
    }

    public void onSubscriptionSucceeded() {
        hideFormWithReveal();
    }

    public void onSubscriptionFailed() {
        findOutMoreButton.setClickable(true);
        Toast.makeText(activity, "Subscription failed", Toast.LENGTH_SHORT).show();
    }

    private void hideFormWithReveal() {
        // Collapses the form from radius 1080 to 0 around its centre over 300 ms; for example, an
        // 800 by 600 form centres at (400, 300). Only when the animation ends is the form hidden
        // and the thank-you panel shown. Before Lollipop the switch happens at once.
        int x = formLayout.getWidth() / 2;
        int y = formLayout.getHeight() / 2;

        Animator anim = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            anim = ViewAnimationUtils.createCircularReveal(
                    formLayout, x, y, 1080, 0).setDuration(300);
        }
        // No circular reveal before Lollipop: switch views directly
        if (anim == null) {
            formLayout.setVisibility(View.INVISIBLE);
            showThankYou();
            return;
        }
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                formLayout.setVisibility(View.INVISIBLE);
                showThankYou();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        anim.start();
    }

    public void showThankYou() {
        // Expands from the panel's centre to radius 1080 over 200 ms while the panel becomes
        // visible, then focuses the thank-you button, whose click closes the activity.
        int x = thankYouLayout.getWidth() / 2;
        int y = thankYouLayout.getHeight() / 2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewAnimationUtils.createCircularReveal(
                    thankYouLayout, x, y, 0, 1080).setDuration(200).start();
        }

        thankYouLayout.setVisibility(View.VISIBLE);
        thankYouButton.requestFocus();
    }

    private void revealForm() {
        // measure(0, 0) passes UNSPECIFIED specs so the form, which is not yet laid out, gets a
        // measured height; the horizontal centre comes from the declared layout width instead.
        formLayout.measure(0,0);

        int x = formLayout.getLayoutParams().width / 2;
        int y = formLayout.getMeasuredHeight() / 2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ViewAnimationUtils.createCircularReveal(
                    formLayout, x, y, 0, 1080).setDuration(500).start();
        }

        formLayout.setVisibility(View.VISIBLE);
    }

    private void focusFilledField() {
        // With a prefilled value the user can submit straight away, so focus goes to submit; an
        // empty field keeps the focus it was given earlier.
        if (presenter.isEmailMode()) {
            if (emailField.getText().length() > 0) {
                findOutMoreButton.requestFocus();
            }
        } else {
            if (phoneField.getText().length() > 0) {
                findOutMoreButton.requestFocus();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving the screen unbinds the last recognizer from the speech service.
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as a string so restoreAd can parse it back as JSON after recreation.
        outState.putString("ad", ad.toString());
    }

    public boolean canSubscribe() {
        // Delegates to the controller's submitted state; presenter is only set in onViewCreated.
        return presenter.isSubmitted();
    }

    public void setAd(AdsResponse.Ad ad) {
        this.ad = ad;
    }

    private class SpeechClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Stays unclickable until a permission result, a recognition error or result, or
            // stopVoiceRecognition makes it clickable again.
            recognizeSpeechButton.setClickable(false);

            // Without the audio permission, the result is routed through the host activity, which
            // must be an AdActivity, using request code 1; PermissionResultListener checks that
            // same code and calls this onClick again once the permission is granted.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                PermissionResultListener listener = new PermissionResultListener();
                ((AdActivity) activity).setPermissionCallback(listener);
                ActivityCompat.requestPermissions(
                        activity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
            } else {
                voiceOverlay.setVisibility(View.VISIBLE);
                // A new recognizer is created on every click that reaches this branch; the one
                // before it is destroyed.
                if (speechRecognizer != null) {
                    speechRecognizer.destroy();
                }
                speechRecognizer = SpeechRecognizer.createSpeechRecognizer(activity.getApplicationContext());
                // A free-form language model and the calling package are passed to the recognizer;
                // results arrive in RecognitionCallback.
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getPackageName());
                speechRecognizer.setRecognitionListener(new RecognitionCallback());
                speechRecognizer.startListening(intent);
            }
        }
    }

    private class RecognitionCallback implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {

        }

        @Override
        public void onBeginningOfSpeech() {

        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onBufferReceived(byte[] buffer) {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(int error) {
            // Hides the overlay and re-enables the button so the user can try again; the toast is
            // shown only while the activity reference is set.
            voiceOverlay.setVisibility(View.INVISIBLE);
            recognizeSpeechButton.setClickable(true);
            SdkLog.error("Error while recognizing speech, code: " + error);
            if (activity != null) {
                Toast.makeText(activity.getApplicationContext(),
                        R.string.color_tv_speech_error, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> strResults =
                    results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

            // Only the first result is used, and only if it is made entirely of digits: 5551234
            // fills the phone field, while 555 1234 or five shows a toast instead.
            if (strResults != null && strResults.size() > 0 && strResults.get(0).matches("\\d*")) {
                phoneField.setText(strResults.get(0));
            }
            else {
                Toast.makeText(getActivity(),
                        "Did not recognise proper phone number", Toast.LENGTH_SHORT).show();
            }

            // Both outcomes end the session the same way: the overlay is hidden, the button is
            // re-enabled and focus moves to submit.
            voiceOverlay.setVisibility(View.INVISIBLE);

            recognizeSpeechButton.setClickable(true);
            findOutMoreButton.requestFocus();

        }

        @Override
        public void onPartialResults(Bundle partialResults) {

        }

        @Override
        public void onEvent(int eventType, Bundle params) {

        }
    }

    // Retries speech recognition once the audio permission has been granted
    private class PermissionResultListener
            implements AdActivity.PermissionCallback {

        @Override
        public void onPermissionResult(int requestCode, String[] strings, int[] result) {
            // Code 1 matches the request made in SpeechClickListener, and other codes are ignored.
            // The button is re-enabled first; a granted retry runs onClick, which disables it
            // again.
            switch (requestCode) {
                case 1:
                    recognizeSpeechButton.setClickable(true);
                    if (result.length > 0 && result[0] == PackageManager.PERMISSION_GRANTED) {
                        speechClickListener.onClick(recognizeSpeechButton);
                    } else {
                        Toast.makeText(activity.getApplicationContext(),
                                R.string.color_tv_record_audio_permission_not_granted,
                                Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    }

    public boolean isVoiceOverlayShown() {
        // False when speech input was never set up, since voiceOverlay is only assigned in that
        // branch; isShown also requires every ancestor to be visible.
        return voiceOverlay != null && voiceOverlay.isShown();
    }

    public void stopVoiceRecognition() {
        // Cancels the current recognition, hides the overlay and lets the speech button be clicked
        // again.
        speechRecognizer.cancel();

        voiceOverlay.setVisibility(View.GONE);

        recognizeSpeechButton.setClickable(true);
    }

}
