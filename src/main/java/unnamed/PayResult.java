package unnamed;

/**
 * One payment as SmsPayHelper.createPayment builds it: where to send which text, how often, and
 * what to show the player before confirming.
 */
public final class PayResult {
    public String destination;
    public String smsContent;
    public String description;
    public String freeText;
    public String confirmContent;
    public int unitAmount;
    public int sendCount;
    public boolean confirmRequired;
}
