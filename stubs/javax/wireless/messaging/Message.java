/*
 * Stand-in for JSR-120 (Wireless Messaging API), which no registry serves: only the members the
 * game calls. Sending goes through javax.microedition.io.Connector, and this host has no "sms"
 * protocol, so every send fails there and the purchase answers unpaid.
 */
package javax.wireless.messaging;

public interface Message {
}
