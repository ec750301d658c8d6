/*
 * Inflates or wraps the sign-up screen and exposes its two included parts, the captcha logo and
 * the form, each as a nested binding. Both inflate paths end in bind, which stops at the first
 * missing part.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.elralix.xgps.client.app.R;

/**
 * Views of the sign-up screen (SignupFragment).
 */
public final class FragmentSignupBinding implements LayoutBinding {

  private final ScrollView rootView;

  public final IncludeCaptchaBinding captcha;

  public final IncludeSignupFormBinding form;

  private FragmentSignupBinding(ScrollView rootView, IncludeCaptchaBinding captcha,
      IncludeSignupFormBinding form) {
    this.rootView = rootView;
    this.captcha = captcha;
    this.form = form;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static FragmentSignupBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentSignupBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating detached keeps the returned view the layout root, which bind needs; attachToParent
    // true with a null parent fails in addView.
    View root = inflater.inflate(R.layout.fragment_signup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentSignupBinding bind(View rootView) {
    int id;
    // The captcha is looked up and bound before the form, so a missing captcha, or a failure
    // inside its own bind, ends the call before the form is checked.
    missingId: {
      id = R.id.captcha;
      View captcha = ChildViews.find(rootView, id);
      if (captcha == null) {
        break missingId;
      }
      IncludeCaptchaBinding binding_captcha = IncludeCaptchaBinding.bind(captcha);

      id = R.id.form;
      View form = ChildViews.find(rootView, id);
      if (form == null) {
        break missingId;
      }
      IncludeSignupFormBinding binding_form = IncludeSignupFormBinding.bind(form);

      return new FragmentSignupBinding((ScrollView) rootView, binding_captcha, binding_form);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
