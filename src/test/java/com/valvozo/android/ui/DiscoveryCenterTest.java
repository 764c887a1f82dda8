/*
 * Robolectric tests, run in a landscape television configuration, that show the "appwall"
 * placement through AdScreenDriver and check the discovery-center grid, its featured unit, a
 * tile's click-through, the email tile's subscription form and closing. Each test first calls
 * showAppwall, which sets events, controller and grid for the rest of that test. tearDown resets
 * the SDK after each test, while the StubAdServer started once for the class keeps running and
 * records every request. Request checks use server.await, which polls the recorded list for up to
 * the timeout and returns the first match or null, so clearRequests is called before a click to
 * drop earlier traffic.
 */
package com.valvozo.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvozo.android.AdEvents;
import com.valvozo.android.R;
import com.valvozo.android.SdkTestSupport;

import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import adserver.StubAdServer;
import app.ads.RecommendationsFragment;
import app.ads.SubscriptionFormFragment;

/** show(placement) of an "appwall" ad: the discovery center grid with its featured unit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television")
public class DiscoveryCenterTest {

  /**
   * Shared by every test in the class; it is set once in startServer and is not stopped here.
   */
  private static StubAdServer server;
  private AdEvents events;
  private ActivityController<AdActivity> controller;
  private RecyclerView grid;

  @BeforeClass
  public static void startServer() throws Exception {
    server = SdkTestSupport.startServer();
  }

  @After
  public void tearDown() throws Exception {
    SdkTestSupport.resetSdk();
  }

  /**
   * Registers a fresh AdEvents listener before showing, so the closed event can be awaited later.
   * It then waits up to 10 s for the grid to lay out at least one tile, and the tile lookups in
   * the tests rely on this.
   */
  private void showAppwall() {
    events = AdEvents.register();
    controller = AdScreenDriver.show(events, "appwall");
    grid = controller.get().findViewById(R.id.ctv_rvGrid);
    SdkTestSupport.waitFor("grid tiles", 10000, () -> grid.getChildCount() > 0);
  }

  @Test
  public void showsAdTilesAndFeaturedUnitAndAppStoreTileClicksThrough() throws Exception {
    showAppwall();
    Fragment fragment = controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    assertTrue(fragment instanceof RecommendationsFragment);
    View featured = controller.get().findViewById(R.id.ctv_featuredUnitLayout);
    SdkTestSupport.waitFor("featured unit", 10000, () -> featured.getVisibility() == View.VISIBLE);
    assertEquals("Kart Rush", text(featured, R.id.ctv_tvFeaturedTitle));
    // Five ads fill less than a page, so the next page was added before the unit was shown.
    assertTrue(grid.getAdapter().getItemCount() > 5);

    View tile = grid.findViewHolderForAdapterPosition(0).itemView;
    assertTrue(tile.getWidth() > 0 && tile.getHeight() > 0);
    assertEquals("Chess Club", text(tile, R.id.ctv_tvTitle));
    assertEquals("Free", text(tile, R.id.ctv_tvAppPrice));
    assertEquals("310", text(tile, R.id.ctv_tvReview));
    ImageView icon = tile.findViewById(R.id.ctv_ivAppIcon);
    SdkTestSupport.waitFor("app icon", 10000, () -> icon.getDrawable() != null);
    // Drops the requests from loading the grid and icons, so the awaits below only see traffic
    // caused by the click.
    server.clearRequests();

    tile.performClick();

    assertEquals("{}", server.await("POST", "/track/click/w1", 5000).body());
    assertNotNull(server.await("GET", "/click/com.example.chess/hop", 5000));
    Application app = RuntimeEnvironment.getApplication();
    Intent[] started = new Intent[1];
    // The one-element array lets the lambda hand the intent out. Each getNextStartedActivity call
    // consumes one intent, so the value is kept from the call that finds it.
    SdkTestSupport.waitFor("market", 10000, () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
    assertEquals(Intent.ACTION_VIEW, started[0].getAction());
    assertEquals("market://details?id=com.example.chess", started[0].getDataString());

    controller.get().findViewById(R.id.ctv_ivGridClose).performClick();
    assertTrue(controller.get().isFinishing());
    // Runs the rest of the lifecycle so the activity is destroyed; the closed event, carrying the
    // placement and true, is awaited only after that.
    controller.pause().stop().destroy();
    assertEquals("closed:appwall:true", events.await("closed:"));
  }

  @Test
  public void emailTileOpensTheSubscriptionForm() {
    showAppwall();
    View tile = emailTile().itemView;
    assertEquals("Newsletter", text(tile, R.id.ctv_tvTitle));

    tile.performClick();
    // The form fragment appears after the click rather than at once, so its container is polled
    // for up to 5 s.
    SdkTestSupport.waitFor("form", 5000, () ->
        controller.get().getFragmentManager().findFragmentById(R.id.ctv_layoutSubscriptionFragment) != null);

    Fragment form = controller.get().getFragmentManager().findFragmentById(R.id.ctv_layoutSubscriptionFragment);
    assertTrue(form instanceof SubscriptionFormFragment);
    assertTrue(form.getView().isShown());
  }

  @Test
  public void backFromTheFormThenClosingTheCenterBeforeFocusReturnsEndsCleanly() {
    showAppwall();
    emailTile().itemView.performClick();
    SdkTestSupport.waitFor("form", 5000, () ->
        controller.get().getFragmentManager().findFragmentById(R.id.ctv_layoutSubscriptionFragment) != null);

    // Back closes the form and returns focus 150 ms later; the center is closed before that.
    controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    // Finishing right after the back key closes the center before the delayed focus return has
    // run.
    controller.get().finish();
    controller.pause().stop().destroy();
    // Advancing the main looper by 300 ms, past the 150 ms delay, runs the focus return after the
    // screen is destroyed. The closed event must still arrive.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

    assertEquals("closed:appwall:true", events.await("closed:"));
  }

  @Test
  public void emailTileRecycledForAnAppStoreAdShowsNoActionIcon() {
    showAppwall();
    RecyclerView.ViewHolder holder = emailTile();
    ImageView icon = holder.itemView.findViewById(R.id.ctv_ivActionIcon);
    assertEquals(View.VISIBLE, icon.getVisibility());

    // What the grid does when it reuses the holder for the first ad.
    @SuppressWarnings("unchecked")
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = grid.getAdapter();
    // Calls the adapter's recycle and bind hooks directly on the email tile's holder, binding
    // position 0. The state left over from the email ad must therefore be reset by the bind.
    adapter.onViewRecycled(holder);
    adapter.onBindViewHolder(holder, 0);

    assertEquals("Chess Club", text(holder.itemView, R.id.ctv_tvTitle));
    // The action icon must be set back to GONE; otherwise the reused holder would keep showing the
    // email tile's icon.
    assertEquals(View.GONE, icon.getVisibility());
  }

  /** The fourth ad, an email ad, scrolled into view. */
  private RecyclerView.ViewHolder emailTile() {
    // Position 3 may be off screen in this layout, so the grid is scrolled first and polled until
    // a holder exists there.
    grid.scrollToPosition(3);
    SdkTestSupport.waitFor("email tile", 5000, () -> grid.findViewHolderForAdapterPosition(3) != null);
    return grid.findViewHolderForAdapterPosition(3);
  }

  private static String text(View parent, int id) {
    // Expects the id to name a TextView inside parent; a missing view or a view of another type
    // throws.
    return ((TextView) parent.findViewById(id)).getText().toString();
  }
}
