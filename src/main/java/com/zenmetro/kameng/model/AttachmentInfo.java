/*
 * Serializable record for one phone-credit face value or data-plan option, carried between screens
 * as the MobileFaces extra. Face-value rows and data-plan rows fill different fields, and all
 * values stay as text.
 */
package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A phone-credit face value or data plan; sent as the "MobileFaces" extra.
 */
public class AttachmentInfo implements Serializable {

    /**
     * Filled for credit face-value rows; data-plan rows use the three fields below instead.
     */
    private String faceValue;
    private String cardId; // data plan
    private String flowValue; // data amount
    private String perValue; // data plan price

    public String getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(String faceValue) {
        this.faceValue = faceValue;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getFlowValue() {
        return flowValue;
    }

    public void setFlowValue(String flowValue) {
        this.flowValue = flowValue;
    }

    public String getPerValue() {
        return perValue;
    }

    public void setPerValue(String perValue) {
        this.perValue = perValue;
    }
}
