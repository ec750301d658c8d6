/*
 * Binds the password help screen, whose ScrollView root holds two included layouts: the header and
 * the help form. For each include, bind finds the include's root view by id and hands it to that
 * layout's own binding class. The result holds those nested bindings rather than raw views.
 */
package app.core;

import android.view.View;
import android.widget.ScrollView;

import com.elralix.xgps.client.app.R;

/**
 * Views of the password help screen (LoginHelpFragment).
 */
public final class LoginHelpFragmentBinding implements LayoutBinding {

  private final ScrollView rootView;

  public final IncludeHeaderBinding includeHeader;

  public final IncludeLoginHelpFormBinding includeLoginHelpForm;

  private LoginHelpFragmentBinding(ScrollView rootView, IncludeHeaderBinding includeHeader,
      IncludeLoginHelpFormBinding includeLoginHelpForm) {
    this.rootView = rootView;
    this.includeHeader = includeHeader;
    this.includeLoginHelpForm = includeLoginHelpForm;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static LoginHelpFragmentBinding bind(View rootView) {
    int id;
    // Only the include roots are checked for null here. The views inside each include are resolved
    // by the nested bind call.
    missingId: {
      id = R.id.includeHeader;
      View includeHeader = ChildViews.find(rootView, id);
      if (includeHeader == null) {
        break missingId;
      }
      // This runs only after the header's root was found, and before the form lookup, so the
      // header is bound first.
      IncludeHeaderBinding binding_includeHeader = IncludeHeaderBinding.bind(includeHeader);

      id = R.id.includeLoginHelpForm;
      View includeLoginHelpForm = ChildViews.find(rootView, id);
      if (includeLoginHelpForm == null) {
        break missingId;
      }
      IncludeLoginHelpFormBinding binding_includeLoginHelpForm = IncludeLoginHelpFormBinding.bind(includeLoginHelpForm);

      // The cast throws ClassCastException if the fragment's root is not a ScrollView.
      return new LoginHelpFragmentBinding((ScrollView) rootView, binding_includeHeader,
          binding_includeLoginHelpForm);
    }
    // After a break, id holds whichever include root was not found, and its resource name goes
    // into the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
