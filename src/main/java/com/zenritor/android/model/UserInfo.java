/*
 * Holds the fan's identity, contact details, ticket system, order and event ids, payment processor
 * and nonce. The constructor sets every field once and the getters read them back. Nothing here
 * checks for null, so any field may be null.
 */
package com.zenritor.android.model;

/** The fan as the app knows them, sent to Experience in request headers. */
public class UserInfo {

    private final String name;
    private final String email;
    private final String phone;
    private final String userAccountId;
    private final TicketSystem ticketSystem;
    private final String orderId;
    private final String eventId;
    private final PaymentProcessor paymentProcessor;
    private final String paymentProcessorUserId;
    /**
     * Together with the email and account id, this goes into the message that
     * ExpSecurityUtils.generateSsoToken signs.
     */
    private final String nonce;

    /**
     * References are stored as given; the TicketSystem and PaymentProcessor arguments are not
     * copied.
     */
    public UserInfo(String name, String email, String phone, String userAccountId, TicketSystem ticketSystem,
                    String orderId, String eventId, PaymentProcessor paymentProcessor,
                    String paymentProcessorUserId, String nonce) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.userAccountId = userAccountId;
        this.ticketSystem = ticketSystem;
        this.orderId = orderId;
        this.eventId = eventId;
        this.paymentProcessor = paymentProcessor;
        this.paymentProcessorUserId = paymentProcessorUserId;
        this.nonce = nonce;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserAccountId() {
        return userAccountId;
    }

    public TicketSystem getTicketSystem() {
        return ticketSystem;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getEventId() {
        return eventId;
    }

    public PaymentProcessor getPaymentProcessor() {
        return paymentProcessor;
    }

    public String getPaymentProcessorUserId() {
        return paymentProcessorUserId;
    }

    public String getNonce() {
        return nonce;
    }
}
