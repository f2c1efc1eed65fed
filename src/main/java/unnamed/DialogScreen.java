package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import game.Main;

/**
 * The purchase screen. It shows the page's title and text; on confirm it asks SmsPayHelper for
 * the payment, sends the SMS that the payment names, reports the outcome through
 * GameCanvas.toggleItem and hands the display back to the canvas. Cancel reports a failure.
 */
public final class DialogScreen extends Form implements CommandListener, Runnable {
    public GameCanvas canvas;
    private final Main midlet;
    private final String pid;
    private final String gid;
    private final String aid;
    private final String payPnt;
    private final int amount;
    private final Command okCommand = new Command("确定", Command.OK, 1);
    private final Command backCommand = new Command("返回", Command.BACK, 1);

    public DialogScreen(Main midlet, GameCanvas canvas, String pid, String gid, String aid, String payPnt,
            int amount, String title, String text, String productId) {
        super(title);
        this.midlet = midlet;
        this.canvas = canvas;
        this.pid = pid;
        this.gid = gid;
        this.aid = aid;
        this.payPnt = payPnt;
        this.amount = amount;
        append(text);
        addCommand(okCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        removeCommand(okCommand);
        removeCommand(backCommand);
        if (c == okCommand) {
            // Sending blocks, so it runs off the event thread.
            new Thread(this).start();
        } else {
            finish(false);
        }
    }

    public void run() {
        boolean paid = false;
        try {
            PayResult pay = SmsPayHelper.createPayment(pid, gid, aid, payPnt, amount);
            MessageConnection conn = (MessageConnection) Connector.open("sms://" + pay.destination);
            try {
                for (int i = 0; i < pay.sendCount; i++) {
                    TextMessage sms = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
                    sms.setPayloadText(pay.smsContent);
                    conn.send(sms);
                }
                paid = true;
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            // No payment, no connection or a failed send: the purchase stays unpaid.
        }
        finish(paid);
    }

    private void finish(boolean paid) {
        Main.display.setCurrent(canvas);
        canvas.toggleItem(paid);
    }
}
