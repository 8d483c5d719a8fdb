/*
 * Drives the main screen through its views and checks both what it previews and what it sends.
 * Each test starts a fresh MainActivity after resetting AppContext. Tests that need a fan connect
 * a FanSimulator through the app's BluetoothService, then set the shared BluetoothState to
 * connected on a chosen channel. Results are read from the input's text and toasts, from the
 * preview bitmap's coloured pixels and from the ordered writes the simulator logs. Every view
 * action is followed by draining the main looper, so posted work has run before the test asserts.
 */
package com.cyleto.textfan;

import static com.cyleto.textfan.FanSimulator.field;
import static com.cyleto.textfan.FanSimulator.idle;
import static com.cyleto.textfan.FanSimulator.pixels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyleto.textfan.activity.InstructionActivity;
import com.cyleto.textfan.activity.MainActivity;
import com.cyleto.textfan.activity.SearchBTActivity;
import com.cyleto.textfan.base.AppContext;
import com.cyleto.textfan.ble.TextEncoder;
import com.cyleto.textfan.view.TextFanView;
import com.cyleto.textfan.view.TextInputEdit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private AppContext app;
    private MainActivity activity;
    private TextInputEdit input;
    private TextFanView fanView;
    /**
     * Stays null in tests that never call connectFan.
     */
    private FanSimulator fan;

    @Before
    public void startMainScreen() throws Exception {
        app = FanSimulator.app();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        input = activity.findViewById(R.id.input_content);
        fanView = activity.findViewById(R.id.text_fan);
    }

    /** A fan on the given channel, connected as the search screen connects it. */
    private void connectFan(int channel) {
        fan = new FanSimulator("00:11:22:33:44:55", "FAN");
        app.bluetoothService.connect(fan.device);
        // Must follow connect: acceptConnection answers the latest GATT the device holds, and
        // there is none before connect.
        fan.acceptConnection();
        app.bluetoothState.setConnected(true);
        // The channel chosen here, 7 or 11, selects the different input limits and send formats
        // the tests below check.
        app.bluetoothState.setChannel(channel);
    }

    private Bitmap preview() throws Exception {
        return (Bitmap) field(fanView, "textBitmap");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Opens a popup list with its button and taps one entry; returns the popup. */
    private PopupWindow pick(int button, int list, int position) {
        click(button);
        // The click must have shown a popup; the assertion fails if the latest one is not showing.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView entries = popup.getContentView().findViewById(list);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so
        // position must be a row the popup actually shows.
        entries.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
        return popup;
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.title_center)).getText().toString();
    }

    @Test
    public void typedTextIsDrawnOnThePreviewAndTooWideTextIsRefused() throws Exception {
        input.setText("Hi");
        assertEquals("Hi", field(fanView, "text"));
        assertTrue(pixels(preview(), Color.BLUE) > 0);

        // Sixteen wide letters push the text past the preview's width, so the whole edit is
        // reverted to the previous "Hi" rather than truncated, and the hint toast is shown.
        input.setText("Hi WWWWWWWWWWWWWWWW");
        assertEquals("Hi", input.getText().toString());
        assertEquals(app.getString(R.string.inputtexthint), ShadowToast.getTextOfLatestToast());
        assertEquals("Hi", field(fanView, "text"));

        // Empty text must clear the bitmap instead of leaving the last rendering in place.
        input.setText("");
        assertEquals(0, pixels(preview(), Color.BLUE));
    }

    @Test
    public void channel7InputTakesAsciiAndFacesUpToTheByteLimit() {
        // Channel 7 switches the input to a byte limit in which each face symbol is accepted
        // alongside ASCII.
        app.bluetoothState.setChannel(7);
        input.setText("A☺");
        assertEquals("A☺", input.getText().toString());

        // Eighteen characters (A, ☺, a space and fifteen digits) exceed the limit, so the edit
        // reverts to the previous "A☺".
        input.setText("A☺ 123456789012345");
        assertEquals("A☺", input.getText().toString());
        assertEquals(app.getString(R.string.inputtexthint), ShadowToast.getTextOfLatestToast());

        // A non-ASCII letter that is not a face empties the field, whether it comes first or last,
        // and the inputtextfalse toast is shown.
        input.setText("éA");
        assertEquals("", input.getText().toString());
        input.setText("Aé");
        assertEquals("", input.getText().toString());
        assertEquals(app.getString(R.string.inputtextfalse), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presetReplacesTheInput() {
        input.setText("old");
        // Entry 1 of the preset list is "I LOVE YOU"; a preset replaces the old text rather than
        // appending to it, and the popup closes after one pick.
        PopupWindow popup = pick(R.id.internaltext, R.id.music_playlist, 1);
        assertEquals("I LOVE YOU", input.getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void faceIsAppendedToTheInput() {
        input.setText("A");
        // Entry 2 of the face list is ♥, which is appended after the existing A.
        PopupWindow popup = pick(R.id.facebtn, R.id.facelist, 2);
        assertEquals("A♥", input.getText().toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void pictureIsShownAndSent() throws Exception {
        connectFan(11);
        pick(R.id.picturebtn, R.id.picturelist, 2);
        assertFalse(fanView.isTextMode());
        assertTrue(pixels(preview(), Color.BLUE) > 0);
        // The picture's list position is what gets sent: picking position 2 writes the single byte
        // [2] to fff3.
        assertEquals(Arrays.asList("fff3:[2]"), fan.writes);
    }

    @Test
    public void newColourRecoloursAndIsSentOnce() throws Exception {
        connectFan(11);
        click(R.id.redbtn);
        assertEquals(Color.RED, input.getCurrentTextColor());
        assertTrue(pixels(preview(), Color.RED) > 0);
        // A second click on the colour already chosen sends nothing, so red's code 1 reaches fff4
        // only once.
        click(R.id.redbtn);
        assertEquals(Arrays.asList("fff4:[1]"), fan.writes);
    }

    @Test
    public void newColourTintsThePicture() throws Exception {
        pick(R.id.picturebtn, R.id.picturelist, 0);
        click(R.id.greenbtn);
        assertTrue(pixels(preview(), Color.GREEN) > 0);
        // Picture 0 draws red before any colour is chosen, as the resize test shows; after green
        // is chosen, no red pixels remain, so the colour tints the whole picture.
        assertEquals(0, pixels(preview(), Color.RED));
    }

    @Test
    public void previewDrawsWhatWasSetBeforeLayoutAndKeepsThePictureOnResize() throws Exception {
        // This view is never attached or measured, so the text and colour arrive before it has a
        // size; layout must then draw them into a fresh bitmap.
        TextFanView early = new TextFanView(activity);
        early.setText("Hi", 2);
        early.setTextColor(Color.GREEN);
        early.layout(0, 0, 300, 300);
        assertTrue(pixels((Bitmap) field(early, "textBitmap"), Color.GREEN) > 0);
        TextFanView earlyPicture = new TextFanView(activity);
        earlyPicture.setDrawable(activity.getResources().getDrawable(R.drawable.ic_icon_one), 1);
        earlyPicture.layout(0, 0, 300, 300);
        assertTrue(pixels((Bitmap) field(earlyPicture, "textBitmap"), Color.RED) > 0);

        pick(R.id.picturebtn, R.id.picturelist, 0);
        fanView.setTextColor(Color.GREEN);
        // Calling setTextColor directly while a picture is shown leaves no green pixels, unlike
        // the colour button in newColourTintsThePicture.
        assertEquals(0, pixels(preview(), Color.GREEN));
        // Halving the bounds forces a resize, and the picture must be redrawn into the new bitmap
        // rather than replaced by text.
        fanView.layout(0, 0, fanView.getWidth() / 2, fanView.getHeight() / 2);
        assertTrue(pixels(preview(), Color.RED) > 0);
    }

    @Test
    public void pagerAndArrowsChangeTheModeWithinTheNinePages() throws Exception {
        connectFan(11);
        String[] titles = app.getResources().getStringArray(R.array.mode_title);
        ViewPager pager = activity.findViewById(R.id.text_viewpager);

        // On page 0 the left arrow stays put and writes nothing.
        click(R.id.left);
        assertEquals(titles[0], title());
        assertTrue(fan.writes.isEmpty());

        pager.setCurrentItem(3);
        idle();
        assertEquals(titles[3], title());
        // drawMode is one more than the page index, while the byte sent to fff1 is the index
        // itself: page 3 gives drawMode 4 and writes [3].
        assertEquals(4, field(fanView, "drawMode"));
        assertEquals(Arrays.asList("fff1:[3]"), fan.writes);

        fan.writes.clear();
        click(R.id.right);
        assertEquals(4, pager.getCurrentItem());
        assertEquals(titles[4], title());
        assertEquals(5, field(fanView, "drawMode"));
        // Compared as a set because the right arrow may send the same mode more than once; the
        // test requires only that mode 4 is the one value sent.
        assertEquals(Collections.singleton("fff1:[4]"), new HashSet<>(fan.writes));

        pager.setCurrentItem(8);
        idle();
        fan.writes.clear();
        // On the last page, index 8, the right arrow neither moves nor sends.
        click(R.id.right);
        assertEquals(8, pager.getCurrentItem());
        assertTrue(fan.writes.isEmpty());
    }

    @Test
    public void sendOnChannel7WritesOneByteACharacterWithFaceCodes() {
        connectFan(7);
        click(R.id.text_sendbtn);
        // Sending with an empty input writes nothing.
        assertTrue(fan.writes.isEmpty());

        input.setText("A☺♥");
        click(R.id.text_sendbtn);
        // Channel 7 sends one byte per character in a single write: A as its code 65, ☺ as 0xFF
        // (-1) and ♥ as 0xFD (-3).
        assertEquals(Arrays.asList("fff2:[65, -1, -3]"), fan.writes);
    }

    @Test
    public void sendOnChannel11WritesTheDotMatrixInChunksWithProgress() throws Exception {
        connectFan(11);
        input.setText("Hi");
        click(R.id.text_sendbtn);
        // The tag must match the one the activity uses when it shows the progress dialog.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("showprogress");
        TextView total = dialog.getDialog().findViewById(R.id.maxprogress_text);
        TextView count = dialog.getDialog().findViewById(R.id.progress_text);
        // Sending runs in real time rather than only on the main looper, so the loop sleeps and
        // drains until the dialog is dismissed, giving up after about 10 s (200 × 50 ms).
        for (int i = 0; i < 200 && dialog.getDialog() != null; i++) {
            Thread.sleep(50);
            idle();
        }

        byte[] data = TextEncoder.toDotMatrixBytes("Hi", app.fontLoader.getTypeface());
        List<String> expected = new ArrayList<>();
        // The expected writes split the dot matrix into 20-byte chunks, with a shorter last chunk;
        // e.g. 45 bytes give chunks of 20, 20 and 5.
        for (int i = 0; i < data.length; i += 20) {
            expected.add("fff2:" + Arrays.toString(Arrays.copyOfRange(data, i, Math.min(i + 20, data.length))));
        }
        // One closing write follows the chunks: 2, the chunk count, then 0x5A twice; with three
        // chunks that is [2, 3, 90, 90].
        expected.add("fff2:" + Arrays.toString(new byte[]{2, (byte) expected.size(), 0x5A, 0x5A}));
        assertEquals(expected, fan.writes);
        assertNull(dialog.getDialog());
        assertEquals("2", total.getText().toString());
        // The counter shows only the data chunks, because expected.size() - 1 leaves out the
        // closing write.
        assertEquals(String.valueOf(expected.size() - 1), count.getText().toString());
    }

    @Test
    public void instructionButtonOpensTheInstructions() {
        click(R.id.instruction_btn);
        assertEquals(InstructionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Built separately because Robolectric records the start intent without launching the
        // activity.
        Activity instructions = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        instructions.getWindow().getDecorView().findViewsWithText(shown, app.getString(R.string.instructions), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void everyScreenDropsItsTitleSetsTheStatusBarAndAsksForLocation() {
        // Each screen must drop the title bar and lay out under the status bar, and every one
        // except the search screen must ask for coarse location.
        for (Class<? extends Activity> screen : Arrays.asList(MainActivity.class, SearchBTActivity.class, InstructionActivity.class)) {
            Activity shown = Robolectric.buildActivity(screen).setup().get();
            assertTrue(shown.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
            assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, shown.getWindow().getDecorView().getSystemUiVisibility());
            ShadowActivity.PermissionsRequest request = shadowOf(shown).getLastRequestedPermission();
            assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                    || screen == SearchBTActivity.class);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Once coarse location is granted, a new main screen asks for nothing.
        assertNull(shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getLastRequestedPermission());
    }
}
