/*
 * A RecyclerView view holder that shows one event as a tappable card. When binding, the adapter
 * calls setDay and then setEvent; setEvent fills the title, synopsis, venue, publisher eyebrow,
 * time range and photo, and hides each view that has no data. Tapping the card opens
 * EventDetailFragment in the activity's content frame with the event id, the title and, when one
 * was set, the day in millis. Views are looked up once in the constructor and may be null when the
 * inflated layout lacks them, so every later use checks for null.
 */
package com.lorsalix.android.queeryme.fragments.events;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorsalix.android.queeryme.Common;
import com.lorsalix.android.queeryme.R;
import com.lorsalix.android.queeryme.Utils;
import com.lorsalix.android.queeryme.data.DataVault;
import com.lorsalix.android.queeryme.data.events.Event;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.joda.time.DateTime;

public class EventLinkCard  extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Event event = null;
    private TextView title=null;
    private TextView desc=null;
    private TextView location=null;
    private TextView time=null;
    private ImageView icon = null;
    private Fragment frag;
    private DateTime day = null;
    private TextView eyebrow;

    /**
     * The click listener goes on the R.id.card layout, not on the whole itemView, so only taps
     * inside that layout open the detail screen. The eyebrow starts hidden until setEvent finds a
     * publisher to show.
     */
    EventLinkCard(Fragment frag, View itemView) {
        super(itemView);
        this.frag = frag;
        RelativeLayout layout = (RelativeLayout)itemView.findViewById(R.id.card);
        layout.setOnClickListener(this);

        title = (TextView) itemView.findViewById(R.id.title);

        desc = (TextView) itemView.findViewById(R.id.description);

        location = (TextView) itemView.findViewById(R.id.location);

        time = (TextView) itemView.findViewById(R.id.time);

        eyebrow = (TextView) itemView.findViewById(R.id.eyebrow);
        if (eyebrow != null) {
            eyebrow.setVisibility(View.GONE);

        }
        icon = (ImageView) itemView.findViewById(R.id.icon);

    }

    @Override
    public void onClick(View v) {
        // Before the first setEvent call, event is null and a tap does nothing.
        if (event != null) {
            Bundle args = new Bundle();
            args.putInt("event_id", event.getId());
            args.putString("title", event.getTitle());
            // The day is optional: the detail screen receives "day" only when the adapter passed a
            // non-null selected day.
            if (day!=null) {
                args.putLong("day",day.getMillis());
            }

            EventDetailFragment fragment = new EventDetailFragment();
            fragment.setArguments(args);

            // replace swaps out whatever fragment fills content_frame, and addToBackStack lets
            // Back return to this list.
            FragmentManager fm = frag.getActivity().getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.content_frame, fragment)
                    .addToBackStack(null)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .commit();

        }
    }

    public void setEvent(Event data) {
        // A null event leaves the card showing its previous binding, because holders are recycled.
        if (data != null) {
            event = data;
            // The eyebrow is reset to GONE on every bind because a recycled card may still show
            // the publisher of an earlier event. Only the publisher check below makes it visible
            // again.
            if(eyebrow != null) {
                eyebrow.setVisibility(View.GONE);
            }
            if (title != null) {
                if (Utils.isValidString(data.getTitle())) {
                    title.setText(data.getTitle());
                    title.setVisibility(View.VISIBLE);
                } else {
                    title.setVisibility(View.GONE);
                }
            }

            if (desc != null) {
                String synopsis = data.getSynopsis();
                if (Utils.isValidString(synopsis)) {
                    desc.setText(synopsis);
                    desc.setVisibility(View.VISIBLE);
                } else {
                    desc.setVisibility(View.GONE);
                }
            }

            if (location != null) {
                // The business name takes precedence over the raw location. With both present,
                // only the business name is shown, and the view is hidden only when both are
                // invalid.
                if (Utils.isValidString(data.getBusinessName())) {
                    location.setText(data.getBusinessName());
                    location.setVisibility(View.VISIBLE);
                } else if (Utils.isValidString(data.getLocation())) {
                    location.setText(data.getLocation());
                    location.setVisibility(View.VISIBLE);
                } else {
                    location.setVisibility(View.GONE);
                }
            }
            if (eyebrow != null) {
                // The publisher is shown only when it differs, ignoring case, from
                // Common.PUBLISHER.
                if (data.getPublisherName() != null && !data.getPublisherName().equalsIgnoreCase(Common.PUBLISHER)) {
                    String publisher = data.getPublisherName();
                    if (Utils.isValidString(publisher)) {
                        eyebrow.setText(publisher);
                        eyebrow.setVisibility(View.VISIBLE);
                    }
                }
            }
            if (time != null) {
                // All-day events show a translated label instead of a time range.
                if (data.isAllDayEvent()) {
                    time.setText(DataVault.translateString("All Day Event"));
                } else {
                    // The pattern "h:mm a" in the US locale turns a start at 14:05 and an end at
                    // 16:30 into "2:05 PM - 4:30 PM". Times are rendered in the device's default
                    // time zone.
                    SimpleDateFormat fmt = new SimpleDateFormat("h:mm a", Locale.US);
                    String tStr = fmt.format(data.getBeginTimestamp()) + " - " + fmt.format(data.getEndTimestamp());
                    time.setText(tStr);
                }
            }

            if (icon != null) {
                // A null URL hides the icon. Otherwise Glide loads the image, with the request
                // tied to the hosting fragment's lifecycle.
                if (data.getPhotoURL() != null) {
                    String url = data.getPhotoURL();
                    icon.setVisibility(View.VISIBLE);
                    Glide.with(frag).load(url).into(icon);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }

    public DateTime getDay() {
        return day;
    }

    /**
     * Set by the adapter just before setEvent; it is read only when the card is tapped.
     */
    public void setDay(DateTime day) {
        this.day = day;
    }
}
