package com.synoria.taxi.bean;

import java.io.Serializable;

public class CommercialTenantBean implements Serializable {
    private String firstName;
    private String lastName;
    private String birthCity;
    private int birthCountry;
    private String IDNum;
    private long birthDate;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getBirthCity() {
        return birthCity;
    }

    public void setBirthCity(String birthCity) {
        this.birthCity = birthCity;
    }

    public int getBirthCountry() {
        return birthCountry;
    }

    public void setBirthCountry(int birthCountry) {
        this.birthCountry = birthCountry;
    }

    public String getIDNum() {
        return IDNum;
    }

    public void setIDNum(String IDNum) {
        this.IDNum = IDNum;
    }

    public long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(long birthDate) {
        this.birthDate = birthDate;
    }
}
