/*
 * Exercises the search screen from scan to connection over Robolectric's Bluetooth adapter shadow.
 * Before each test the adapter is enabled and AppContext is reset. Scan results are injected
 * through the LE scan callback that the screen registered, each carrying a record built by
 * FanSimulator.scanRecord. The checks centre on the shared BluetoothState: its device and channel
 * lists, its connection flag and name, and how writeValue routes bytes to the fan's
 * characteristics. Dialogs are answered through their buttons, and delayed work is reached by
 * advancing the main looper's clock.
 */
package com.cyleto.textfan;

import static com.cyleto.textfan.FanSimulator.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cyleto.textfan.activity.MainActivity;
import com.cyleto.textfan.activity.SearchBTActivity;
import com.cyleto.textfan.base.AppContext;
import com.cyleto.textfan.model.BluetoothState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SearchBTActivityTest {
    private AppContext app;
    private BluetoothState state;
    private BluetoothAdapter adapter;
    private SearchBTActivity activity;
    /**
     * The default fan used by the helpers; tests add others with their own addresses.
     */
    private final FanSimulator fan = new FanSimulator("00:11:22:33:44:55", "FAN-A");

    @Before
    public void startSearchScreen() throws Exception {
        app = FanSimulator.app();
        state = app.bluetoothState;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled before the screen is built, because the screen checks the adapter when it
        // starts, as the off-adapter test shows.
        shadowOf(adapter).setEnabled(true);
        activity = Robolectric.buildActivity(SearchBTActivity.class).setup().get();
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void report(FanSimulator device, String tag, int channel) {
        // report needs a scan running, since the callback comes from the screen's active scan; -50
        // is the signal strength handed to it.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device.device, -50, FanSimulator.scanRecord(tag, channel));
        idle();
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.scan_list);
        // Returns null for a row that is not laid out, so position must be one the list currently
        // shows.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void connectFan(int channel) {
        click(R.id.scanbtn);
        // XKXFAN is the tag the screen accepts; the scan test shows that a record tagged NOTFAN is
        // ignored.
        report(fan, "XKXFAN", channel);
        row(0).performClick();
        idle();
        // The fan can answer only after the tap has made the app open a GATT.
        fan.acceptConnection();
    }

    private void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void scanListsEachTaggedNamedFanOnceWithItsChannel() {
        click(R.id.scanbtn);
        assertEquals(View.GONE, activity.findViewById(R.id.scanbtn).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanningbtn).getVisibility());

        // The same fan reported twice, a tagged device with no name and a named device with the
        // wrong tag: only the first report should add a row.
        report(fan, "XKXFAN", 7);
        report(fan, "XKXFAN", 7);
        report(new FanSimulator("00:11:22:33:44:66", null), "XKXFAN", 7);
        report(new FanSimulator("00:11:22:33:44:77", "OTHER"), "NOTFAN", 7);

        assertEquals(Arrays.asList(fan.device), state.getDevices());
        // Here the channel list holds one entry for the one listed fan, in step with the device
        // list.
        assertEquals(Arrays.asList(7), state.getChannels());
        assertEquals("FAN-A", ((TextView) row(0).findViewById(R.id.bt_name_item)).getText().toString());

        click(R.id.scanningbtn);
        // Stopping must unregister the scan callback, not only swap the buttons back.
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanbtn).getVisibility());

        click(R.id.scanbtn);
        report(new FanSimulator("00:11:22:33:44:88", "FAN-B"), "XKXFAN", 11);
        // A new scan starts from empty lists, so only FAN-B's channel 11 is left.
        assertEquals(Arrays.asList(11), state.getChannels());
    }

    @Test
    public void scanStopsByItselfAfterTenSeconds() {
        activity.findViewById(R.id.scanbtn).performClick();
        // The spinning icon moves Robolectric's clock on by up to 1.5 s: time the stop from the click.
        long start = SystemClock.uptimeMillis();
        idle();
        // Advances to 8 s after the click, before the 10 s stop; the next step goes on to 11.5 s,
        // which is past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start + 8000 - SystemClock.uptimeMillis()));
        assertFalse(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(shadowOf(adapter).getLeScanCallbacks().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.scanningbtn).getVisibility());
        assertEquals(app.getString(R.string.scanfinishtips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothOffAsksToEnableItAndNoAdapterClosesTheScreen() {
        shadowOf(adapter).setEnabled(false);
        SearchBTActivity off = Robolectric.buildActivity(SearchBTActivity.class).setup().get();
        // With Bluetooth off, the screen asks the user to enable it through an intent started for
        // a result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(off).getNextStartedActivityForResult().intent.getAction());

        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // With no adapter at all, the screen finishes at once.
        assertTrue(Robolectric.buildActivity(SearchBTActivity.class).setup().get().isFinishing());
    }

    @Test
    public void tapOnAFanConnectsItAndItsWritesReachTheFanCharacteristics() {
        connectFan(7);

        assertEquals("FAN-A", ((TextView) activity.findViewById(R.id.connectdevice)).getText().toString());
        assertTrue(state.isConnected());
        assertEquals(7, state.getChannel());
        // Connecting clears the scan list, then hands over to the main screen and finishes the
        // search screen.
        assertTrue(state.getDevices().isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        state.writeValue("ShowResult", new byte[]{1});
        state.writeValue("InputText", new byte[]{2});
        state.writeValue("Picture", new byte[]{3});
        state.writeValue("Color", new byte[]{4});
        state.writeValue("Other", new byte[]{5});
        // writeValue picks the characteristic by key: ShowResult goes to fff1, InputText to fff2,
        // Picture to fff3 and Color to fff4; the unknown key Other writes nothing.
        assertEquals(Arrays.asList("fff1:[1]", "fff2:[2]", "fff3:[3]", "fff4:[4]"), fan.writes);
    }

    @Test
    public void tapOnAnotherFanWhileConnectedDisconnectsThenConnectsItASecondLater() {
        connectFan(11);
        // A second search screen picks up the existing connection from the shared state.
        activity = Robolectric.buildActivity(SearchBTActivity.class).setup().get();
        FanSimulator second = new FanSimulator("00:11:22:33:44:88", "FAN-B");
        click(R.id.scanbtn);
        report(second, "XKXFAN", 7);
        row(0).performClick();
        idle();

        // Confirming disconnects at once, but the new fan gets no GATT until one second has passed
        // on the main looper's clock.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(state.isConnected());
        assertTrue(shadowOf(second.device).getBluetoothGatts().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, shadowOf(second.device).getBluetoothGatts().size());
        // The old fan's GATT ends up closed, not only disconnected.
        assertTrue(shadowOf(fan.gatt).isClosed());
        assertEquals("FAN-B", state.getDeviceName());
        assertEquals(7, state.getChannel());
    }

    @Test
    public void tapOnTheConnectedNameDisconnectsAfterConfirmAndDropsLaterWrites() throws Exception {
        connectFan(11);
        activity = Robolectric.buildActivity(SearchBTActivity.class).setup().get();
        TextView name = activity.findViewById(R.id.connectdevice);
        assertEquals("FAN-A", name.getText().toString());

        name.performClick();
        idle();
        // Cancelling keeps the connection.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(state.isConnected());

        name.performClick();
        idle();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.connecteddevice), name.getText().toString());
        assertEquals("", state.getDeviceName());
        // After the disconnect, selectedIndex is back at -1 and the name is empty.
        assertEquals(-1, FanSimulator.field(state, "selectedIndex"));
        assertFalse(state.isConnected());

        state.writeValue("Color", new byte[]{4});
        // A write after the disconnect reaches no characteristic.
        assertTrue(fan.writes.isEmpty());
    }

    @Test
    public void returnOpensTheMainScreenAndClosesSearch() {
        click(R.id.return_btn);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
