package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A phone-credit face value or data plan; sent as the "MobileFaces" extra.
 */
public class AttachmentInfo implements Serializable {

    private String fileName; // face value
    private String fileUrl; // data plan cardId
    private String fileSize; // data amount
    private String fileType; // data plan price

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
