/*
 * Shows one event's details: title, synopsis, photo, map, HTML description, tickets, schedule and
 * link buttons, forms and presenters. onCreate reads the event id, title and an optional day from
 * the arguments. onCreateView inflates the layout, hides the content, builds every card helper
 * over the same root view, and starts the EventRequest. dataRequestResponse fills in each card and
 * appends form and presenter cards. When a day is given, the shown times keep the event's hour and
 * minute but take that day's date. The floating button, wired only after data arrives, adds the
 * event to the calendar.
 */
package com.lorsalix.android.queeryme.fragments.events;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.FormLink;
import com.lorsalix.android.queeryme.data.Presenter;
import com.lorsalix.android.queeryme.data.events.Event;
import com.lorsalix.android.queeryme.data.events.EventRequest;
import com.lorsalix.android.queeryme.fragments.conference.PresenterLinkCard;
import com.lorsalix.android.queeryme.fragments.core.CoreDetailFragment;
import com.lorsalix.android.queeryme.fragments.core.FormLinkCard;
import com.lorsalix.android.queeryme.fragments.core.GroupCard;
import com.lorsalix.android.queeryme.fragments.core.MapCard;
import com.lorsalix.android.queeryme.fragments.core.TicketCard;
import com.lorsalix.android.queeryme.fragments.core.WebViewCard;
import com.lorsalix.android.queeryme.ui.SimpleProgressDialog;
import com.lorsalix.android.queeryme.ui.UIUtils;

import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class EventDetailFragment extends CoreDetailFragment implements DataVault.DataRequestNotifier,
        View.OnClickListener {

    private static final String TAG = "EventDetailFragment";

    private TextView titleView;
    private TextView detailsView;
    private ImageView icon;
    private LinearLayout content;
    private WebViewCard webViewCard;
    private MapCard mapCard;
    private EventInfoCard infoCard;
    private TicketCard ticketCard;
    private GroupCard groupCard;

    private Event event = null;
    private int eventID = -1;
    private FloatingActionButton fab;

    private SimpleProgressDialog progressSpinner;

    private EventRequest request = null;
    /**
     * Date chosen by the caller; when set, the schedule uses this date with the event's own clock
     * times.
     */
    private DateTime day = null;

    public @Override void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the event_id
        Bundle b = getArguments();
        if (b != null) {
            // getInt yields 0 when the key is missing, so eventID stays -1 only without arguments.
            eventID = b.getInt("event_id");

            title = b.getString("title");

            if (b.containsKey("day")) {
                // "day" holds epoch milliseconds, turned into a DateTime in the default time zone.
                day = new DateTime(b.getLong("day"));
            }

            setTitle(title);
        }

        // The fragment is recreated on configuration changes, so onCreateView runs again and makes
        // a new request.
        setRetainInstance(false);
    }

    public @Override View onCreateView(LayoutInflater inflater, ViewGroup parent,
                               Bundle savedInstanceState) {
        // The superclass result is discarded; this method returns its own inflated view.
        super.onCreateView(inflater, parent, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_event_detail, parent, false);

        setUpToolbar(v, true, false);

        titleView = (TextView) v.findViewById(R.id.title);
        detailsView = (TextView) v.findViewById(R.id.details);
        icon = (ImageView) v.findViewById(R.id.icon);
        content = (LinearLayout) v.findViewById(R.id.content);

        // Content stays hidden until an Event arrives, so empty cards are never shown.
        content.setVisibility(View.GONE);

        fab = (FloatingActionButton) v.findViewById(R.id.fab);

        // Every card helper looks up its views in the same root v, so this layout must contain
        // each card's ids.
        webViewCard = new WebViewCard(v);
        mapCard = new MapCard(this, v);
        infoCard = new EventInfoCard(this, v);
        ticketCard = new TicketCard(this, v);
        groupCard = new GroupCard(v);

        // The request is made after all views exist because its response writes straight into
        // them.
        request = new EventRequest(getContext(), eventID, this);

        if (request.isLoading()) {
            progressSpinner = new SimpleProgressDialog(getContext());

            progressSpinner.show();
        }

        return v;
    }

    public @Override void dataRequestResponse(Object o) {
        if (progressSpinner != null) {
            progressSpinner.dismiss();
        }

        if (o instanceof Event) {
            event = (Event) o;
            // Wired only now, so onClick can rely on event being set.
            fab.setOnClickListener(this);

            content.setVisibility(View.VISIBLE);

            if (titleView != null) {
                if (Utils.isValidString(event.getTitle()))
                    titleView.setText(event.getTitle());
                else
                    titleView.setVisibility(View.GONE);
            }

            if (detailsView != null) {
                if (Utils.isValidString(event.getSynopsis())) {
                    detailsView.setText(event.getSynopsis());
                } else {
                    detailsView.setVisibility(View.GONE);
                }
            }

            if (icon != null) {
                // Only null hides the icon; any other value, even an empty string, is handed to
                // Glide.
                if (event.getPhotoURL() != null) {
                    Glide.with(this)
                            .load(event.getPhotoURL())
                            .into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }

            // A latitude of exactly 0 counts as no coordinates; the address and marker name are
            // still set below.
            if (event.getLatitude() != 0) {
                mapCard.setLocation(event.getLatitude(), event.getLongitude());
            }

            mapCard.setAddress(event.getLocation());
            // The marker falls back to the location text when there is no business name.
            if (Utils.isValidString(event.getBusinessName())) {
                mapCard.setMarkerName(event.getBusinessName());
            } else {
                mapCard.setMarkerName(event.getLocation());
            }

            webViewCard.setHTML(event.getDescription());

            ticketCard.setTicketURL(event.getTicketURL());

            // All-day events pass a null end, which EventInfoCard shows as "All Day Event".
            if (event.isAllDayEvent()) {
                if (day == null) {
                    infoCard.setSchedule(new DateTime(event.getBeginTimestamp()), null, event.getTitle(), event.getSynopsis());
                } else {
                    DateTime d = new DateTime(event.getBeginTimestamp());
                    // Example: day D and an event beginning at 19:30 give D at 19:30; seconds and
                    // milliseconds are dropped.
                    DateTime dt = new DateTime(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth(), d.getHourOfDay(), d.getMinuteOfHour());
                    infoCard.setSchedule(dt, null, event.getTitle(), event.getSynopsis());
                }
            } else {
                if (day != null) {
                    DateTime d = new DateTime(event.getBeginTimestamp());
                    DateTime bdt = new DateTime(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth(), d.getHourOfDay(), d.getMinuteOfHour());

                    d = new DateTime(event.getEndTimestamp());
                    // The end time is moved onto the same day, so a late end can land before the
                    // start.
                    DateTime edt = new DateTime(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth(), d.getHourOfDay(), d.getMinuteOfHour());
                    // An event that ends after midnight ends on the next day.
                    if (edt.isBefore(bdt))
                        edt = edt.plusDays(1);

                    // Example: begin 22:00 and end 01:00 on day D first give an end of D 01:00,
                    // which is before D 22:00, so the end becomes 01:00 on the following day.
                    infoCard.setSchedule(bdt, edt, event.getTitle(), event.getSynopsis());
                } else {
                    // Without a day, the stored timestamps are shown as they are.
                    infoCard.setSchedule(new DateTime(event.getBeginTimestamp()), new DateTime(event.getEndTimestamp()), event.getTitle(), event.getSynopsis());
                }
            }

            if (Utils.isValidString(event.getBusinessName()))
                infoCard.setBusiness(event.getBusinessName(), event.getBusinessID());

            // Screenings reuse the event title as the movie name for the detail screen.
            if (event.isScreening())
                infoCard.setMovie(event.getTitle(), event.getMovieID());

            // The title names the event list, and the value of getAppLink becomes the hub id that
            // EventInfoCard passes as app_id.
            if (event.isHubEvent())
                infoCard.setHub(event.getTitle(), event.getAppLink());

            // Set the website & facebook page, if available
            if (Utils.isValidString(event.getEventURL()))
                infoCard.setWebsite(event.getEventURL());

            if (Utils.isValidString(event.getFacebookID()))
                infoCard.setFacebook(event.getFacebookID());

            // Each form gets its own card, appended to content in list order after the fixed
            // cards.
            List<FormLink> forms = DataVault.getEventForms(event.getId(), event.getAppID());

            for (FormLink form : forms) {
                // content is given as the parent so layout params are correct, but attachToRoot is
                // false because addView attaches the card next.
                View v = LayoutInflater.from(getContext()).inflate(R.layout.card_form_link, content, false);

                content.addView(v);

                FormLinkCard c = new FormLinkCard(this, v);

                c.setFormLink(form);
            }

            List<Presenter> presenters = DataVault.getEventPresenters(event.getId());

            // The group title is set only when there are presenters.
            if (presenters.size() > 0) {
                groupCard.setTitle(DataVault.translateString("Presenters"));

                for (Presenter p : presenters) {
                    View v = LayoutInflater.from(getContext()).inflate(R.layout.card_presenter_link_small, content, false);

                    // Presenter cards go inside groupCard, not directly into content.
                    groupCard.addView(v);

                    PresenterLinkCard card = new PresenterLinkCard(this, v);

                    card.setPresenter(p);
                }
            }
        }
    }

    public @Override void onResume() {
        super.onResume();

        logActivity("Event Page");
    }

    public @Override void onClick(View v) {
        if (v == fab) {
            // The button uses the stored timestamps, not the day-shifted times given to infoCard.
            if (event.isAllDayEvent()) {
                UIUtils.launchCalendar(getContext(), event.getTitle(), event.getSynopsis(), new Date(event.getBeginTimestamp()), null, true);
            } else {
                UIUtils.launchCalendar(getContext(), event.getTitle(), event.getSynopsis(), new Date(event.getBeginTimestamp()), new Date(event.getEndTimestamp()), false);
            }
        }
    }

}
