/*
 * Binds the chat messages screen's layout to typed fields: bind looks up the send button, message
 * input, message list and progress bar under the root in that order and returns them together, or
 * throws at the first one it cannot find. Every field is final, so a binding made once keeps the
 * same views.
 */
package app.core;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.elralix.xgps.client.app.R;

/**
 * Views of the chat messages screen (ChatMessageFragment).
 */
public final class ChatMessageFragmentBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final ImageButton buttonSend;

  public final EditText messageInput;

  public final RecyclerView messageList;

  public final ProgressBar progress;

  private ChatMessageFragmentBinding(LinearLayout rootView, ImageButton buttonSend,
      EditText messageInput, RecyclerView messageList, ProgressBar progress) {
    this.rootView = rootView;
    this.buttonSend = buttonSend;
    this.messageInput = messageInput;
    this.messageList = messageList;
    this.progress = progress;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ChatMessageFragmentBinding bind(View rootView) {
    // Reassigned before each of the four lookups; a null result breaks out of the labeled block
    // with id left on that view, e.g. no messageList reports messageList even when progress is
    // also absent.
    int id;
    missingId: {
      id = R.id.buttonSend;
      ImageButton buttonSend = (ImageButton) ChildViews.find(rootView, id);
      if (buttonSend == null) {
        break missingId;
      }

      id = R.id.messageInput;
      EditText messageInput = (EditText) ChildViews.find(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.messageList;
      RecyclerView messageList = (RecyclerView) ChildViews.find(rootView, id);
      if (messageList == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) ChildViews.find(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; another root type throws ClassCastException.
      return new ChatMessageFragmentBinding((LinearLayout) rootView, buttonSend, messageInput,
          messageList, progress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
