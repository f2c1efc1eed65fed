package org.microemu.cldc.sms;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.io.ConnectionNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.cldc.ClosedConnection;

/**
 * Tests only: the "sms" protocol of the emulator's Connector. It refuses, as the host does, until
 * a test sets paid; then it answers with a connection that takes the game's text messages and
 * records what was sent. The connection implements the game's own copy of the JSR-120 types,
 * loaded through the MIDlet's class loader.
 */
public class Connection implements ClosedConnection {
    public static boolean paid;
    public static String address;
    public static StringBuffer sent = new StringBuffer();

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!paid) {
            throw new ConnectionNotFoundException(name);
        }
        address = name;
        try {
            ClassLoader loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
            Class[] types = new Class[] {
                Class.forName("javax.wireless.messaging.MessageConnection", true, loader),
                Class.forName("javax.wireless.messaging.TextMessage", true, loader)};
            return (javax.microedition.io.Connection) Proxy.newProxyInstance(loader, types, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("newMessage")) {
                        return proxy;
                    }
                    if (method.getName().equals("setPayloadText")) {
                        sent.append(args[0]).append('\n');
                    }
                    return null;
                }
            });
        } catch (ClassNotFoundException e) {
            throw new IOException(e.toString());
        }
    }
}
