package com.zenmetro.kameng.model;

import java.io.Serializable;

/**
 * A goods, directory or order row; sent as the "Product" extra.
 */
public class ApplyForm implements Serializable {

    private String position; // goods, directory or order id
    private String company; // mainKey (favourite id in the favourites list)
    private String applicantName; // display name
    private String idNumber; // price (dualState for orders)
    private String phone; // face value
    private String gender; // goods type
    private String remark; // goods number
    private String hobby; // goodMessage
    private String address; // introduction, add time or the hot-search marker
    private boolean agreed; // selected

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public boolean isAgreed() {
        return agreed;
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }
}
