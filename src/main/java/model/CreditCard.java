/*
 * A plain bean: every field starts null and is filled only through its setter, with no checks on
 * format.
 */
package model;

/**
 * A stored payment card as the server returns it.
 */
public class CreditCard {

    private String token;
    private String cardCode;
    private String cardType;
    private String showCode;
    private String cardName;

    public CreditCard() {

    }

    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }

    // The user's 4-digit PIN for the card
    public String getCardCode() {
        return cardCode;
    }
    /**
     * No length or digit check is made; a value of any length is kept.
     */
    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getCardType() {
        return cardType;
    }
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    // Masked card number, e.g. "************1234"
    public String getShowCode() {
        return showCode;
    }
    /**
     * Kept as given; no masking is done here.
     */
    public void setShowCode(String showCode) {
        this.showCode = showCode;
    }

    public String getCardName() {
        return cardName;
    }
    public void setCardName(String cardName) {
        this.cardName = cardName;
    }
}
