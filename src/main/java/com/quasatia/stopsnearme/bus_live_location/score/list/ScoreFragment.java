/*
 * Shows a dialog with the user's own score, a leaderboard list and a top score circle.
 * onActivityCreated finds the views, fills the own score box from SharerService, loads the circle
 * with RouteCodeLoader's default code, and fetches up to 100 top sharers. Their reply sets the
 * list adapter and rank text and fades out the progress bar. From attach to detach the fragment is
 * on the event bus: a ScoreMessage reloads the circle for another code and a GeofenceHolder
 * rebinds the own score after an increment.
 */
package com.quasatia.stopsnearme.bus_live_location.score.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quasatia.stopsnearme.R;
import com.quasatia.stopsnearme.animation.FontProvider;
import com.quasatia.stopsnearme.animation.RouteCodeLoader;
import com.quasatia.stopsnearme.animation.StringCallback;
import com.quasatia.stopsnearme.bus_live_location.score.ui.personal_activity.PersonalInfoActivity;
import com.quasatia.stopsnearme.events.GeofenceHolder;
import com.quasatia.stopsnearme.localization.LocalizedStrings;
import com.quasatia.stopsnearme.scores.GeofenceCallback;
import com.quasatia.stopsnearme.scores.SharerService;
import com.quasatia.stopsnearme.views.circular_motion.CircularViewManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScoreFragment extends DialogFragment {

  RecyclerView recyclerView;
  TextView weekView;
  TextView scoreView;
  TextView scoreBackgroundView;
  TextView nameView;
  View ownScoreBox;
  CircularViewManager topScoreCircularView;

  /**
   * Reads the saved sharer each time, so calling it again after the score changes refreshes the
   * name, number and circle color.
   */
  private void bindOwnScore() {
    GeofenceCallback sharer = SharerService.getSharer(getContext());
    scoreView.setText(""+sharer.score);
    nameView.setText(sharer.name);
    scoreBackgroundView.setTextColor(Color.parseColor(sharer.color));
  }

  /**
   * Ranks 1 through 5 get a prefix character and a congratulation before the rank text; 6 and up
   * show only the rank, so rank 7 shows the localized "you_ranked" string followed by 7.
   */
  private void showRank(int rank){
    String weektext;
    if(rank <=5){
      weektext = "\uD83C\uDFC6" + LocalizedStrings.getStringResource(getContext(), "congratulation") + " " + LocalizedStrings.getStringResource(getContext(), "you_ranked") + " " + rank;
    }
    else{
      weektext = LocalizedStrings.getStringResource(getContext(), "you_ranked") + " " + rank;
    }
    weekView.setText(weektext);
  }

  private void updateTopScoreCircle(String code) {
    topScoreCircularView.loadScores(code);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);

    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    topScoreCircularView = (CircularViewManager) getView().findViewById(R.id.topScoreCircularView);

    // The circle is loaded inside the callback, with the code RouteCodeLoader returns rather than
    // one chosen here.
    RouteCodeLoader.provideDefaultCode(getContext(), new StringCallback() {
      @Override
      public void onResult(String result) {
        topScoreCircularView.loadScores(result);
      }
    });

    weekView = (TextView) getView().findViewById(R.id.weekTextView);
    weekView.setTypeface(FontProvider.getInstance(getContext()).getTextTypeface());

    ownScoreBox = getView().findViewById(R.id.ownScoreBox);

    scoreView = (TextView) getView().findViewById(R.id.scoreView);
    scoreView.setTypeface(FontProvider.getInstance(getContext()).getTextTypeface());

    scoreBackgroundView = (TextView) getView().findViewById(R.id.scoreViewBackground);
    // The icon typeface draws the circle character behind the score; its color is set per sharer
    // in bindOwnScore.
    scoreBackgroundView.setTypeface(FontProvider.getInstance(getContext()).getIconTypeface());
    scoreBackgroundView.setText("\ue90e");

    nameView = (TextView) getView().findViewById(R.id.nameView);
    nameView.setTypeface(FontProvider.getInstance(getContext()).getTextTypeface());
    nameView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent personalInfoIntent = new Intent(getContext(), PersonalInfoActivity.class);
        startActivity(personalInfoIntent);
      }
    });

    bindOwnScore();

    // Requests at most 100 sharers. A reply that arrives after the dialog is closed is dropped.
    SharerService.fetchTopSharers(getContext(), 100, new SharerService.SharersCallback() {
      @Override
      public void onError(VolleyError error) {
        error.printStackTrace();
      }

      @Override
      public void onSharersReceived(List<GeofenceCallback> sharers) {
        if (getView() == null) return;
        ScoreAdapter adapter = new ScoreAdapter(getContext(), sharers);
        recyclerView.setAdapter(adapter);

        // Rank is computed from the same received list the adapter shows.
        int rank = SharerService.getUserRank(getContext(), sharers);
        showRank(rank);
        View progressBar = getView().findViewById(R.id.progressBar);
        // The progress bar fades to transparent but stays in the layout.
        progressBar.animate().alpha(0);
      }
    });


    // fade and slide the own score box away as the list scrolls
    recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Offset is the scrolled distance in pixels: at 100 the box is half transparent and moved
        // up 50, at 200 fully transparent and up 100.
        float verticalOffset = recyclerView.computeVerticalScrollOffset();
        ownScoreBox.setAlpha(1 - 0.005f * verticalOffset);
        ownScoreBox.setTranslationY(-verticalOffset * 0.5f);
      }
    });
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Registered here and unregistered in onDetach so events only reach the fragment while it is
    // attached.
    EventBus.getDefault().register(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Clears the dialog window's background and dim so only the inflated layout shows over the
    // screen behind.
    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    Window window = getDialog().getWindow();
    WindowManager.LayoutParams windowParams = window.getAttributes();
    windowParams.dimAmount = 0.0f;
    window.setAttributes(windowParams);
    return inflater.inflate(R.layout.fragment_score, container);
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
  }

  /**
   * The default thread mode runs this on the poster's thread; the message title is passed to the
   * circle as its code.
   */
  @Subscribe
  public void onEvent(ScoreMessage message) {
    updateTopScoreCircle(message.title);
  }

  /**
   * Main thread mode because it touches views; ScoreUploader posts this event after each
   * increment.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(GeofenceHolder event) {
    bindOwnScore();
    topScoreCircularView.updateItem(event.sharer);
  }


}
