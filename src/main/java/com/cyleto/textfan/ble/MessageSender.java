/*
 * Sends a byte payload to the device on a background thread, writing it through the shared
 * BluetoothState in chunks of up to 20 bytes with a 300 ms pause after each. Progress goes to the
 * caller's Handler as what 2 messages: first arg1 1 with the text length, then arg1 2 with the
 * running chunk count after each write. A four-byte end packet follows the data, then an empty
 * what 1 message.
 */
package com.cyleto.textfan.ble;

import android.os.Handler;
import android.os.Message;

import com.cyleto.textfan.base.AppContext;

import java.util.Arrays;

public class MessageSender {
    private Handler handler;
    String type;
    private byte[] data;
    private int textLength;

    /**
     * Counts chunks written; it starts at 0 and is only ever increased, including across send
     * calls on the same instance.
     */
    int sentCount = 0;

    public MessageSender(String type, byte[] data, Handler handler, int textLength) {
        this.type = type;
        this.handler = handler;
        this.data = data;
        this.textLength = textLength;
    }

    private class SendTask extends Thread {
        private int delayMillis = 300;

        @Override
        public void run() {
            super.run();

            Message pmsg = new Message();
            pmsg.what = 2;
            pmsg.arg1 = 1;
            pmsg.arg2 = textLength;

            // Start message: what 2, arg1 1, arg2 the text length.
            handler.sendMessage(pmsg);

            for (int i = 0; i < data.length; i += 20) {
                // Full 20-byte chunks go out until the tail; e.g. 45 bytes go as 20, 20 and 5, so
                // sentCount ends at 3, and an empty array sends only the end packet.
                if (i + 20 < data.length) {
                    byte[] chunk = Arrays.copyOfRange(data, i, i + 20);
                    AppContext.getInstance().bluetoothState.writeValue(type, chunk);
                    try {
                        // An interrupt is printed and ignored, so sending continues with the next
                        // chunk.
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
                } else {
                    byte[] chunk = new byte[data.length - i];
                    System.arraycopy(data, i, chunk, 0, chunk.length);
                    AppContext.getInstance().bluetoothState.writeValue(type, chunk);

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

            // Only the low 8 bits of textLength and sentCount fit, so 300 chunks are reported as 44.
            byte[] end = new byte[] { (byte)textLength, (byte) sentCount, (byte)0x5A, (byte)0x5A};
            AppContext.getInstance().bluetoothState.writeValue(type, end);

            //发送个空信息告诉发送完毕
            handler.sendEmptyMessage(1);
        }
    }

    public void send() {
        new Thread(new SendTask()).start();
    }
}
