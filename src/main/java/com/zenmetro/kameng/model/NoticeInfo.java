/*
 * Serializable record of one card offered for choice: its id, its card number and whether it is
 * the chosen one. The chosen flag starts false and is serialized with the rest.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A card to choose.
 */
public class NoticeInfo implements Serializable {

    private String infoId;
    private String cardNumber;
    private boolean chosen;

    public String getInfoId() {
        return infoId;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
