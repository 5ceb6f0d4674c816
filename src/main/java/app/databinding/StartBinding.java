/*
 * Holds typed references to the views of layout activity_start2. inflate always inflates without
 * attaching, adds the root to the parent only on request, then calls bind. bind looks up each
 * required ID in turn. The first missing one leaves the labeled block and throws a
 * NullPointerException naming that resource. The image and linear views are checked but not
 * stored.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanmezo.gps.speedometer.stepcounter.livespeed.timer.compass.R;

public final class StartBinding {
  public final RelativeLayout rootView;

  public final FrameLayout frame;

  public final ImageView icon1;

  public final ImageView icon2;

  public final ImageView icon3;

  public final ImageView icon4;

  /**
   * The same object as rootView, because bind casts the root itself.
   */
  public final RelativeLayout rootRelative;

  public final RelativeLayout row1;

  public final RelativeLayout row2;

  public final RelativeLayout row3;

  public final RelativeLayout row4;

  public StartBinding(RelativeLayout rootView, FrameLayout frame,
      ImageView icon1, ImageView icon2, ImageView icon3,
      ImageView icon4, ImageView image, LinearLayout linear,
      RelativeLayout rootRelative, RelativeLayout row1,
      RelativeLayout row2, RelativeLayout row3, RelativeLayout row4) {
    this.rootView = rootView;
    this.frame = frame;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.icon4 = icon4;
    this.rootRelative = rootRelative;
    this.row1 = row1;
    this.row2 = row2;
    this.row3 = row3;
    this.row4 = row4;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static StartBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static StartBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated with attachToParent false and added by hand, so the returned root is the layout's
    // own root, not the parent. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_start2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StartBinding bind(View rootView) {
    int id;
    // id always holds the last ID looked up, so after a break it names the view that was missing.
    missingId: {
      id = R.id.frame;
      FrameLayout frame = (FrameLayout) rootView.findViewById(id);
      if (frame == null) {
        break missingId;
      }

      id = R.id.icon_1;
      ImageView icon1 = (ImageView) rootView.findViewById(id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.icon_2;
      ImageView icon2 = (ImageView) rootView.findViewById(id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.icon_3;
      ImageView icon3 = (ImageView) rootView.findViewById(id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.icon_4;
      ImageView icon4 = (ImageView) rootView.findViewById(id);
      if (icon4 == null) {
        break missingId;
      }

      id = R.id.image;
      // Required to exist, but the constructor does not keep it, and neither does linear below.
      ImageView image = (ImageView) rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.linear;
      LinearLayout linear = (LinearLayout) rootView.findViewById(id);
      if (linear == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root view is a RelativeLayout.
      RelativeLayout rootRelative = (RelativeLayout) rootView;

      id = R.id.rel_1;
      RelativeLayout row1 = (RelativeLayout) rootView.findViewById(id);
      if (row1 == null) {
        break missingId;
      }

      id = R.id.rel_2;
      RelativeLayout row2 = (RelativeLayout) rootView.findViewById(id);
      if (row2 == null) {
        break missingId;
      }

      id = R.id.rel_3;
      RelativeLayout row3 = (RelativeLayout) rootView.findViewById(id);
      if (row3 == null) {
        break missingId;
      }

      id = R.id.rel_4;
      RelativeLayout row4 = (RelativeLayout) rootView.findViewById(id);
      if (row4 == null) {
        break missingId;
      }

      return new StartBinding((RelativeLayout) rootView, frame, icon1, icon2, icon3, icon4, image,
          linear, rootRelative, row1, row2, row3, row4);
    }
    // getResourceName gives the full "package:type/name" form used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
