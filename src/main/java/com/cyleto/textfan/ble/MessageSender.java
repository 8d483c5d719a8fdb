package com.cyleto.textfan.ble;

import android.os.Handler;
import android.os.Message;

import com.cyleto.textfan.base.AppContext;

import java.util.Arrays;

/**
 * Sends data to one device in 20-byte writes, then an end frame, and reports progress to handler.
 */
public class MessageSender {
    private Handler handler;
    String deviceAddress;
    private byte[] data;
    private int command;

    /**
     * Not reset between runs, so a second send() on the same instance keeps counting from the
     * previous total.
     */
    int sentCount = 0;

    public MessageSender(String deviceAddress, byte[] data, Handler handler, int command) {
        this.deviceAddress = deviceAddress;
        this.handler = handler;
        this.data = data;
        this.command = command;
    }

    private class SendTask extends Thread {
        private int delayMillis = 300;

        @Override
        public void run() {
            super.run();

            Message pmsg = new Message();
            pmsg.what = 2;
            pmsg.arg1 = 1;
            pmsg.arg2 = command;

            // Start message: what 2, arg1 1, arg2 the command.
            handler.sendMessage(pmsg);

            // The last chunk always takes the else branch. Example: 45 bytes go out as 20, 20 and
            // 5, and sentCount ends at 3. Empty data sends no chunks but still sends the end frame
            // with count 0.
            for (int i = 0; i < data.length; i += 20) {
                if (i + 20 < data.length) {
                    byte[] dt = Arrays.copyOfRange(data, i, i + 20);
                    AppContext.getInstance().bluetoothState.writeValue(deviceAddress, dt);
                    try {
                        // Each write is followed by a 300 ms pause before the next.
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    sentCount++;
                    Message msg = new Message();
                    msg.what = 2;
                    // Progress message: arg1 2, arg2 the number of chunks sent so far.
                    msg.arg1 = 2;
                    msg.arg2 = sentCount;

                    handler.sendMessage(msg);
                } else {
                    int len = data.length - i;
                    byte[] dt = new byte[data.length - i];
                    System.arraycopy(data, i, dt, 0, dt.length);
                    AppContext.getInstance().bluetoothState.writeValue(deviceAddress, dt);

                    try {
                        Thread.sleep(delayMillis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    sentCount++;
                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = 2;
                    msg.arg2 = sentCount;

                    handler.sendMessage(msg);
                }
            }

            // Only the low 8 bits of command and sentCount fit, so 300 chunks are reported as 44.
            byte[] end = new byte[] { (byte)command, (byte) sentCount, (byte)0x5A, (byte)0x5A};
            AppContext.getInstance().bluetoothState.writeValue(deviceAddress, end);

            //发送个空信息告诉发送完毕
            handler.sendEmptyMessage(1);
        }
    }

    public void send() {
        new Thread(new SendTask()).start();
    }
}
