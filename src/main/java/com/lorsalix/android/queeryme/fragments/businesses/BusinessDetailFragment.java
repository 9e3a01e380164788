/*
 * Shows one business whose id and title come from the fragment arguments. onCreateView inflates
 * the layout, builds the contact, map, web view and custom-field cards, then starts a
 * BusinessRequest that reports back through dataRequestResponse. That callback closes the spinner,
 * fills each view from the Business or hides those with nothing to show, and shows an error dialog
 * for any other response.
 */
package com.lorsalix.android.queeryme.fragments.businesses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.Business;
import com.lorsalix.android.queeryme.data.BusinessCustomField;
import com.lorsalix.android.queeryme.data.BusinessRequest;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.fragments.core.ContactCard;
import com.lorsalix.android.queeryme.fragments.core.CoreDetailFragment;
import com.lorsalix.android.queeryme.fragments.core.MapCard;
import com.lorsalix.android.queeryme.fragments.core.TextListCard;
import com.lorsalix.android.queeryme.fragments.core.WebViewCard;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;

import java.util.Map;

/**
 * Detail page for one business, opened with "biz_id" and "title" arguments from the directory or
 * from an event; a business that is not cached is fetched from the server.
 */
public class BusinessDetailFragment extends CoreDetailFragment implements DataVault.DataRequestNotifier {
    private static final String TAG = "BusinessDetailFragment";

    /**
     * Stays null until dataRequestResponse receives a Business.
     */
    private Business business = null;
    /**
     * -1 remains only when there are no arguments; with arguments but no "biz_id" key,
     * Bundle.getInt gives 0.
     */
    private int bizID = -1;

    private TextView titleView;
    private TextView detailsView;
    private ImageView icon;
    private ContactCard contactCard;
    private MapCard mapCard;
    private WebViewCard webViewCard;
    private TextListCard fieldsCard;
    private ListView fieldsList;

    /**
     * Created only when the request is still loading after construction, otherwise null, which is
     * why the callback checks it before dismissing.
     */
    private SimpleProgressDialog progressSpinner;
    /**
     * Replaced on each onCreateView, so a recreated view starts a fresh request.
     */
    private BusinessRequest request = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            bizID = b.getInt("biz_id");
            title = b.getString("title");
            setTitle(title);
        }

        // With retaining off, the fragment is rebuilt along with its activity on a configuration
        // change and reads its arguments again in onCreate.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_business_detail, parent, false);
        setUpToolbar(v, true, false);

        titleView = (TextView)v.findViewById(R.id.title);
        detailsView = (TextView)v.findViewById(R.id.details);
        icon = (ImageView)v.findViewById(R.id.icon);

        contactCard = new ContactCard(this, v);
        mapCard = new MapCard(this, v);
        webViewCard = new WebViewCard(v);
        fieldsCard = new TextListCard(v);
        fieldsList = (ListView)v.findViewById(R.id.list_list);

        // Made after the views exist, because a cached business is answered inside the
        // constructor and fills them at once.
        request = new BusinessRequest(getContext(), bizID, this);
        // When the business came from cache the callback has already run and isLoading is false,
        // so no spinner appears.
        if (request.isLoading()) {
            progressSpinner = new SimpleProgressDialog(getContext());
            progressSpinner.show();
        }

        return v;
    }

    //
    // Called when the data for the business has arrived
    //
    @Override
    public void dataRequestResponse(Object response) {
        // Dismissed before the type check, so the spinner closes on a failure as well as on
        // success.
        if (progressSpinner != null) {
            progressSpinner.dismiss();
        }

        if (response instanceof Business) {
            business = (Business)response;

            if (titleView != null) {
                // A value that fails isValidString hides its view instead of leaving it blank; the
                // same pattern is used for the summary and the photo.
                if (Utils.isValidString(business.getName())) {
                    titleView.setText(business.getName());
                } else {
                    titleView.setVisibility(View.GONE);
                }
            }

            if (detailsView != null) {
                if (Utils.isValidString(business.getSummary())) {
                    detailsView.setText(business.getSummary());
                } else {
                    detailsView.setVisibility(View.GONE);
                }
            }

            if (icon != null) {
                if (business.hasPhoto()) {
                    // The image URL asks for the business's picture at up to 200 px wide; Glide is
                    // bound to this fragment, so the load follows its lifecycle.
                    String url = Common.DISPLAY_IMAGES_URL + "viewimage_business.php?id=" + business.getId() + "&maxwidth=200&applicationID=" + Common.APPLICATION_ID;
                    Glide.with(this).load(url).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }

            contactCard.setPhone(business.getPhone());
            contactCard.setEmail(business.getEmail());
            contactCard.setWebsite(business.getWebsite());

            mapCard.setMarkerName(business.getName());
            mapCard.setAddress(business.getFullAddress());
            // A longitude of 0 means the business has no location, as for hotels.
            if (business.getLongitude() != 0)
                mapCard.setLocation(business.getLatitude(), business.getLongitude());
            else
                mapCard.hideMap();

            webViewCard.setHTML(business.getDescription());

            // Custom fields show as "Name : value"; a field whose definition is not loaded shows
            // its value alone.
            int shown = 0;
            // Entries whose value fails isValidString are skipped and not counted, so a business
            // whose custom values are all empty hides the list.
            for (Map.Entry<Integer, String> field : business.getCustomFields().entrySet()) {
                if (Utils.isValidString(field.getValue())) {
                    // For example key 7 holding "Free" with a definition named "Parking" adds
                    // "Parking : Free"; with no usable definition it adds "Free".
                    BusinessCustomField def = DataVault.getBusinessCustomField(field.getKey());
                    if (def != null && Utils.isValidString(def.getName()))
                        fieldsCard.addToList(def.getName() + " : " + field.getValue());
                    else
                        fieldsCard.addToList(field.getValue());
                    shown++;
                }
            }
            // Heights are fitted only after all rows are added, since fitListHeight measures the
            // adapter's current rows.
            if (shown == 0)
                fieldsList.setVisibility(View.GONE);
            else
                fitListHeight(fieldsList);
        } else {
            // Any response that is not a Business, null included, ends here and the views keep
            // their layout defaults.
            Utils.showErrorDialog(getContext(), "Unable to load business information from the server.");
        }
    }

    /**
     * A ListView inside a scrolling page measures only one row, so its height is set to the sum of
     * its rows.
     */
    private void fitListHeight(ListView list) {
        ListAdapter a = list.getAdapter();
        // Each row is measured at most the screen width wide and with unbounded height, so wrapped
        // text gets its full height.
        int width = View.MeasureSpec.makeMeasureSpec(getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams lp = list.getLayoutParams();
        // Dividers sit only between rows, hence count minus one: three rows of 40 px with 2 px
        // dividers give 124 px.
        lp.height = height + list.getDividerHeight() * (a.getCount() - 1);
        list.setLayoutParams(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this page from the back stack logs it again.
        logActivity("Business Page");
    }
}
