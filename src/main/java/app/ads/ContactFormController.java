/*
 * Drives a contact form that collects an email address or phone number for an ad offer and submits
 * it through AdActionController. Callers set the offer first, since it decides emailMode, then
 * call setInput, validateInput and submit. On a redirect response, submit's callback stores the
 * value in ConfigStore, where getSavedEmail and getSavedPhone read it back later. It also marks
 * the form submitted and notifies the listener.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valvozo.android.AdActionController;
import com.valvozo.android.R;
import com.valvozo.android.SdkGraph.Holder;
import com.valvozo.android.model.AdsResponse;

import javax.inject.Inject;

public class ContactFormController {

    private Context context;
    private AdsResponse.Ad offer;
    private boolean emailMode;
    private boolean submitted;
    private ContactFormListener listener;
    private String input;

    @Inject
    ConfigStore settings;
    @Inject
    AdActionController adActionController;

    public ContactFormController(Context context) {
        this.context = context;
        // Fills the @Inject fields settings and adActionController; they stay null until this call
        // completes.
        Holder.get().injectContactFormController(this);
    }

    /**
     * Each call records an ad impression. emailMode follows the offer's action button.
     */
    public void setOffer(AdsResponse.Ad offer) {
        this.offer = offer;
        emailMode = offer.getActionButton().isEmail();
        adActionController.registerAdImpression(offer);
    }

    public AdsResponse.Ad getOffer() {
        return offer;
    }

    public boolean isEmailMode() {
        return emailMode;
    }

    /**
     * Falls back from the last stored email to the first device account name matching an email
     * pattern, then to an empty string, so the result is never null.
     */
    public String getSavedEmail() {
        String email = settings.getString(ConfigStore.StringKey.LAST_EMAIL);
        if (TextUtils.isEmpty(email)) {
            email = ValidationUtils.findAccountEmail(context);
            if (TextUtils.isEmpty(email)) {
                email = "";
            }
        }
        return email;
    }

    /**
     * Returns the stored phone number or an empty string, never null.
     */
    public String getSavedPhone() {
        String phone = settings.getString(ConfigStore.StringKey.LAST_PHONE_NUMBER);
        if (TextUtils.isEmpty(phone)) {
            phone = "";
        }
        return phone;
    }

    /**
     * Trims the input. In phone mode it also drops every character except digits and plus signs,
     * so " +1 (234) 567 " is stored as "+1234567". A null input throws NullPointerException.
     */
    public void setInput(String input) {
        this.input = input.trim();
        if (!emailMode) {
            this.input = ValidationUtils.normalizePhoneNumber(this.input);
        }
    }

    /**
     * Signals invalid input by throwing IllegalArgumentException with the localized error text as
     * its message. Phone mode rejects only an empty value; any non-empty normalized string passes.
     */
    public void validateInput() {
        if (emailMode) {
            if (!ValidationUtils.isValidEmail(input)) {
                throw new IllegalArgumentException(context.getString(R.string.color_tv_invalid_email_address));
            }
        } else if (TextUtils.isEmpty(input)) {
            throw new IllegalArgumentException(context.getString(R.string.color_tv_empty_phone_number));
        }
    }

    public void submit() {
        // The context is cast to Activity, so the controller must be built with an Activity
        // context for submit to work.
        adActionController.subscribeToEngagement((Activity) context, offer, emailMode, input, createSubmitCallback());
    }

    private ApiCallback createSubmitCallback() {
        return new ApiCallback() {
            @Override
            public void onRedirect(HttpResponse response) {
                // Only a redirect counts as success. It marks the form submitted and stores the
                // input under the key for the current mode.
                submitted = true;
                if (emailMode) {
                    settings.setString(ConfigStore.StringKey.LAST_EMAIL, input);
                } else {
                    settings.setString(ConfigStore.StringKey.LAST_PHONE_NUMBER, input);
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onErrorResponse(HttpResponse response) {
                // Both an error response and an exception map to onFailure and leave submitted and
                // the stored values unchanged.
                if (listener != null) {
                    listener.onFailure();
                }
            }

            @Override
            public void onException(Exception e) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        };
    }

    public void setListener(ContactFormListener listener) {
        this.listener = listener;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public interface ContactFormListener {
        void onSuccess();
        void onFailure();
    }
}
