/*
 * Wraps the activity_main layout so callers reach its buttons, text views and containers through
 * typed final fields instead of repeated id lookups. Callers either inflate the layout through one
 * of the two inflate methods, which both end in bind, or hand an already inflated view straight to
 * bind. bind resolves each required id under the root, and only if every one is found does it call
 * the private constructor, so a binding never holds a null field. A missing id stops construction
 * with a NullPointerException naming that id, so a layout that disagrees with this class fails
 * when the binding is created, not at first use of a view.
 */
package com.velrario.walkiepoc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.velrario.walkiepoc.R;

/**
 * Instances come only from bind, since the constructor is private; each public field refers to a
 * view found inside the tree that getRoot returns.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Kept private and handed out by getRoot; bind casts the view it was given to ConstraintLayout,
   * so a layout whose root is another ViewGroup class fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout bottomButtons;

  @NonNull
  public final MaterialButton btnAudioOutput;

  @NonNull
  public final MaterialButton btnAudioQuality;

  @NonNull
  public final MaterialButton btnCreateHotspot;

  @NonNull
  public final MaterialButton btnJoinNetwork;

  @NonNull
  public final MaterialButton btnKidsMode;

  @NonNull
  public final MaterialButton btnManageGroups;

  @NonNull
  public final MaterialButton btnMicGain;

  @NonNull
  public final MaterialButton btnMute;

  @NonNull
  public final MaterialButton btnPTT;

  @NonNull
  public final MaterialButton btnShareRoom;

  @NonNull
  public final MaterialButton btnTestAws;

  @NonNull
  public final LinearLayout connectionInfo;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final LinearLayout roomCodeContainer;

  @NonNull
  public final LinearLayout signalIndicator;

  @NonNull
  public final TextView tvBuildVersion;

  @NonNull
  public final TextView tvChannelBusy;

  @NonNull
  public final TextView tvConnectionType;

  @NonNull
  public final TextView tvGroupInfo;

  @NonNull
  public final TextView tvHint;

  @NonNull
  public final TextView tvNetworkInfo;

  @NonNull
  public final TextView tvRoomCode;

  @NonNull
  public final TextView tvSignalIcon;

  @NonNull
  public final TextView tvSignalText;

  @NonNull
  public final TextView tvSpeaking;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvUsersCount;

  /**
   * Stores views that bind has already found and null-checked and does no lookups itself, so
   * adding a view to this binding needs a field above, a parameter here and a lookup in bind, all
   * in step.
   */
  private ActivityMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout bottomButtons, @NonNull MaterialButton btnAudioOutput,
      @NonNull MaterialButton btnAudioQuality, @NonNull MaterialButton btnCreateHotspot,
      @NonNull MaterialButton btnJoinNetwork, @NonNull MaterialButton btnKidsMode,
      @NonNull MaterialButton btnManageGroups, @NonNull MaterialButton btnMicGain,
      @NonNull MaterialButton btnMute, @NonNull MaterialButton btnPTT,
      @NonNull MaterialButton btnShareRoom, @NonNull MaterialButton btnTestAws,
      @NonNull LinearLayout connectionInfo, @NonNull LinearLayout header,
      @NonNull LinearLayout roomCodeContainer, @NonNull LinearLayout signalIndicator,
      @NonNull TextView tvBuildVersion, @NonNull TextView tvChannelBusy,
      @NonNull TextView tvConnectionType, @NonNull TextView tvGroupInfo, @NonNull TextView tvHint,
      @NonNull TextView tvNetworkInfo, @NonNull TextView tvRoomCode, @NonNull TextView tvSignalIcon,
      @NonNull TextView tvSignalText, @NonNull TextView tvSpeaking, @NonNull TextView tvStatus,
      @NonNull TextView tvUsersCount) {
    this.rootView = rootView;
    this.bottomButtons = bottomButtons;
    this.btnAudioOutput = btnAudioOutput;
    this.btnAudioQuality = btnAudioQuality;
    this.btnCreateHotspot = btnCreateHotspot;
    this.btnJoinNetwork = btnJoinNetwork;
    this.btnKidsMode = btnKidsMode;
    this.btnManageGroups = btnManageGroups;
    this.btnMicGain = btnMicGain;
    this.btnMute = btnMute;
    this.btnPTT = btnPTT;
    this.btnShareRoom = btnShareRoom;
    this.btnTestAws = btnTestAws;
    this.connectionInfo = connectionInfo;
    this.header = header;
    this.roomCodeContainer = roomCodeContainer;
    this.signalIndicator = signalIndicator;
    this.tvBuildVersion = tvBuildVersion;
    this.tvChannelBusy = tvChannelBusy;
    this.tvConnectionType = tvConnectionType;
    this.tvGroupInfo = tvGroupInfo;
    this.tvHint = tvHint;
    this.tvNetworkInfo = tvNetworkInfo;
    this.tvRoomCode = tvRoomCode;
    this.tvSignalIcon = tvSignalIcon;
    this.tvSignalText = tvSignalText;
    this.tvSpeaking = tvSpeaking;
    this.tvStatus = tvStatus;
    this.tvUsersCount = tvUsersCount;
  }

  /**
   * Returns the view passed to bind, the top of the tree that every field was looked up in.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not turned into LayoutParams and
   * nothing is attached; the caller decides where the returned root goes.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false so the inflater returns the layout's own root rather
    // than the parent; parent is still passed so the root's layout attributes become LayoutParams
    // suited to that parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // Attaching is done by hand after inflating, so attachToParent true needs a non-null parent,
    // because parent.addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also works on a view inflated elsewhere, as long as it is a ConstraintLayout holding every id
   * checked below. Each lookup uses ViewBindings.findChildViewById, which searches the children of
   * rootView and returns null when rootView is not a ViewGroup; the generic result is cast to the
   * declared type on assignment, so a view with the right id but a different class throws
   * ClassCastException instead of being reported as missing.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    // The block ends in a return, so the code after it runs only when a break left early.
    missingId: {
      // The order of these checks decides which id is reported when several are absent: only the
      // first missing one in this sequence is named, so if both header and tvStatus are absent the
      // message names header.
      id = R.id.bottomButtons;
      LinearLayout bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      id = R.id.btnAudioOutput;
      MaterialButton btnAudioOutput = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioOutput == null) {
        break missingId;
      }

      id = R.id.btnAudioQuality;
      MaterialButton btnAudioQuality = ViewBindings.findChildViewById(rootView, id);
      if (btnAudioQuality == null) {
        break missingId;
      }

      id = R.id.btnCreateHotspot;
      MaterialButton btnCreateHotspot = ViewBindings.findChildViewById(rootView, id);
      if (btnCreateHotspot == null) {
        break missingId;
      }

      id = R.id.btnJoinNetwork;
      MaterialButton btnJoinNetwork = ViewBindings.findChildViewById(rootView, id);
      if (btnJoinNetwork == null) {
        break missingId;
      }

      id = R.id.btnKidsMode;
      MaterialButton btnKidsMode = ViewBindings.findChildViewById(rootView, id);
      if (btnKidsMode == null) {
        break missingId;
      }

      id = R.id.btnManageGroups;
      MaterialButton btnManageGroups = ViewBindings.findChildViewById(rootView, id);
      if (btnManageGroups == null) {
        break missingId;
      }

      id = R.id.btnMicGain;
      MaterialButton btnMicGain = ViewBindings.findChildViewById(rootView, id);
      if (btnMicGain == null) {
        break missingId;
      }

      id = R.id.btnMute;
      MaterialButton btnMute = ViewBindings.findChildViewById(rootView, id);
      if (btnMute == null) {
        break missingId;
      }

      id = R.id.btnPTT;
      MaterialButton btnPTT = ViewBindings.findChildViewById(rootView, id);
      if (btnPTT == null) {
        break missingId;
      }

      id = R.id.btnShareRoom;
      MaterialButton btnShareRoom = ViewBindings.findChildViewById(rootView, id);
      if (btnShareRoom == null) {
        break missingId;
      }

      id = R.id.btnTestAws;
      MaterialButton btnTestAws = ViewBindings.findChildViewById(rootView, id);
      if (btnTestAws == null) {
        break missingId;
      }

      id = R.id.connectionInfo;
      LinearLayout connectionInfo = ViewBindings.findChildViewById(rootView, id);
      if (connectionInfo == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.roomCodeContainer;
      LinearLayout roomCodeContainer = ViewBindings.findChildViewById(rootView, id);
      if (roomCodeContainer == null) {
        break missingId;
      }

      id = R.id.signalIndicator;
      LinearLayout signalIndicator = ViewBindings.findChildViewById(rootView, id);
      if (signalIndicator == null) {
        break missingId;
      }

      id = R.id.tvBuildVersion;
      TextView tvBuildVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvBuildVersion == null) {
        break missingId;
      }

      id = R.id.tvChannelBusy;
      TextView tvChannelBusy = ViewBindings.findChildViewById(rootView, id);
      if (tvChannelBusy == null) {
        break missingId;
      }

      id = R.id.tvConnectionType;
      TextView tvConnectionType = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectionType == null) {
        break missingId;
      }

      id = R.id.tvGroupInfo;
      TextView tvGroupInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvGroupInfo == null) {
        break missingId;
      }

      id = R.id.tvHint;
      TextView tvHint = ViewBindings.findChildViewById(rootView, id);
      if (tvHint == null) {
        break missingId;
      }

      id = R.id.tvNetworkInfo;
      TextView tvNetworkInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvNetworkInfo == null) {
        break missingId;
      }

      id = R.id.tvRoomCode;
      TextView tvRoomCode = ViewBindings.findChildViewById(rootView, id);
      if (tvRoomCode == null) {
        break missingId;
      }

      id = R.id.tvSignalIcon;
      TextView tvSignalIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalIcon == null) {
        break missingId;
      }

      id = R.id.tvSignalText;
      TextView tvSignalText = ViewBindings.findChildViewById(rootView, id);
      if (tvSignalText == null) {
        break missingId;
      }

      id = R.id.tvSpeaking;
      TextView tvSpeaking = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeaking == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tvUsersCount;
      TextView tvUsersCount = ViewBindings.findChildViewById(rootView, id);
      if (tvUsersCount == null) {
        break missingId;
      }

      // Reached only after all lookups succeeded, so every argument is non-null; a root that is a
      // ViewGroup but not a ConstraintLayout passes every lookup and is caught only here, by the
      // cast.
      return new ActivityMainBinding((ConstraintLayout) rootView, bottomButtons, btnAudioOutput,
          btnAudioQuality, btnCreateHotspot, btnJoinNetwork, btnKidsMode, btnManageGroups,
          btnMicGain, btnMute, btnPTT, btnShareRoom, btnTestAws, connectionInfo, header,
          roomCodeContainer, signalIndicator, tvBuildVersion, tvChannelBusy, tvConnectionType,
          tvGroupInfo, tvHint, tvNetworkInfo, tvRoomCode, tvSignalIcon, tvSignalText, tvSpeaking,
          tvStatus, tvUsersCount);
    }
    // id still holds the resource id of the lookup that failed; getResourceName turns it into the
    // package:type/entry form, such as com.velrario.walkiepoc:id/tvStatus, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The caller gets no partial binding: either all views are bound or this exception is thrown.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
