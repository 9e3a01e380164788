package com.lorsalix.android.queeryme.fragments.conference;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.Presenter;
import com.lorsalix.android.queeryme.data.PresenterEvent;
import com.lorsalix.android.queeryme.data.PresenterRequest;
import com.lorsalix.android.queeryme.fragments.core.CoreDetailFragment;
import com.lorsalix.android.queeryme.fragments.core.GroupCard;
import com.lorsalix.android.queeryme.fragments.core.WebViewCard;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.List;

/**
 * Detail page of one presenter, filled in asynchronously when the PresenterRequest answers.
 */
public class PresenterDetailFragment extends CoreDetailFragment implements DataVault.DataRequestNotifier {
  private static final String TAG = "PresenterDetailFragment";
  private TextView nameView;
  private TextView detailsView;
  private Presenter presenter = null;
  private LinearLayout content;
  private ImageView icon;
  /**
   * Stays -1 without arguments; a missing "presenter_id" key reads as 0.
   */
  private int presenterID = -1;
  private PresenterRequest request = null;
  private CardView headerCard;
  private WebViewCard webViewCard;
  private GroupCard groupCard;

  private SimpleProgressDialog progressSpinner;

  // ------------------------------------------------------------------------------------------------------------------
  // Called when creating the fragment
  //
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Retrieve key info passed in the arguments
    final Bundle b = getArguments();
    if (b != null) {
      presenterID = b.getInt("presenter_id");
      title = b.getString("title");
      setTitle(title);
    }

    // We want to scrap this object when going to another fragment
    setRetainInstance(false);
  }

  // ------------------------------------------------------------------------------------------------------------------
  // This is called by the parent framework when it wants this object to create its view
  //
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    super.onCreateView(inflater, parent, savedInstanceState);

    // Connect to the elements in the layout (XML markup file)
    // -----------------------------------------------------------------------------------------------------
    final View v = inflater.inflate(R.layout.fragment_presenter_detail, parent, false);
    setUpToolbar(v, true, false);

    headerCard = (CardView) v.findViewById(R.id.header_cv);
    // Hidden until data arrives so an empty header never shows.
    if (headerCard != null)
      headerCard.setVisibility(View.GONE);

    nameView = (TextView) v.findViewById(R.id.name);
    detailsView = (TextView) v.findViewById(R.id.details);
    icon = (ImageView) v.findViewById(R.id.icon);
    content = (LinearLayout) v.findViewById(R.id.content);

    webViewCard = new WebViewCard(v);
    groupCard = new GroupCard(v);
    groupCard.setTitle(DataVault.translateString("Appearing at"));

    // The request may answer from cache at once; the spinner is only created when it is still
    // loading.
    request = new PresenterRequest(getContext(), presenterID, this);
    if (request.isLoading()) {
      progressSpinner = new SimpleProgressDialog(getContext());
      progressSpinner.show();
    }

    return v;
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Callback from the data vault system
  @Override
  public void dataRequestResponse(Object object) {

    // Dismiss the load dialog
    if (progressSpinner != null)
      progressSpinner.dismiss();

    // An answer that arrives after the user left the page has nothing to fill.
    if (!isAdded())
      return;

    // Make sure the object is not null, and of the presenter type
    if ((object != null) && (object instanceof Presenter)) {

      presenter = (Presenter) object;

      // Header
      if (headerCard != null)
        headerCard.setVisibility(View.VISIBLE);

      // Name
      if ((presenter != null) && (nameView != null)) {
        if (Utils.isValidString(presenter.getName()))
          nameView.setText(presenter.getName());
        else
          nameView.setVisibility(View.GONE);
      }

      // Details
      if ((presenter != null) && (detailsView != null)) {
        if (Utils.isValidString(presenter.getSummary()))
          detailsView.setText(presenter.getSummary());
        else
          detailsView.setVisibility(View.GONE);
      }

      // Logo
      if ((presenter != null) && (icon != null)) {
        if (presenter.hasImage()) {
          // Width capped at 200 pixels; the application ID is sent with each image request.
          String url = "http://www.images.example/display/viewimage_identity.php?id=" + presenter.getId() + "&maxwidth=200&appID=" + Common.APPLICATION_ID;
          Glide.with(getContext()).load(url).into(icon);
        }
        else {
          icon.setVisibility(View.GONE);
        }
      }

      // Bio
      webViewCard.setHTML(presenter.getBio());

      // Render list of related events
      final List<PresenterEvent> events = DataVault.getPresenterEvents(presenter.getId());
      // Each event gets its own inflated card added to the group card, not a RecyclerView.
      if (events.size() > 0) {
        for (PresenterEvent event : events) {
          // Inflated against content only for layout parameters; attachToRoot false so groupCard
          // adds it.
          final View v = LayoutInflater.from(getContext()).inflate(R.layout.card_presenter_event_link, content, false);
          groupCard.addView(v);
          final PresenterEventLinkCard c = new PresenterEventLinkCard(this, v);
          c.setPresenterEvent(event);
        }
      }
    }
  }

  // ----------------------------------------------------------------------------------------------------------------
  // The load dialog goes with the page's view, even when the answer has not come yet
  //
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    if (progressSpinner != null)
      progressSpinner.dismiss();
  }

  // ----------------------------------------------------------------------------------------------------------------
  // Handle activity resume
  //
  @Override
  public void onResume() {
    super.onResume();
    logActivity("Conference Presenter Page");
  }
}
