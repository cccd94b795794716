/*
 * Holds an owner's name, birth place, birth date and ID number, with value equality over all six
 * fields so that two copies can be compared.
 */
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

    /** The same owner details (the info screen sends nothing when they did not change). */
    @Override
    public boolean equals(Object o) {
        // Also rejects null, since instanceof is false for null.
        if (!(o instanceof CommercialTenantBean)) {
            return false;
        }
        CommercialTenantBean b = (CommercialTenantBean) o;
        // String fields are compared with same, so two nulls count as equal.
        return birthCountry == b.birthCountry && birthDate == b.birthDate && same(firstName, b.firstName)
                && same(lastName, b.lastName) && same(birthCity, b.birthCity) && same(IDNum, b.IDNum);
    }

    @Override
    public int hashCode() {
        // Equal beans give equal hashes. Null strings are joined as "null", and the birth date is
        // cut to its low 32 bits, so dates 1 and 4294967297 add the same amount.
        return (firstName + "|" + lastName + "|" + birthCity + "|" + IDNum).hashCode() * 31 + birthCountry + (int) birthDate;
    }

    /**
     * True when both are null or when a equals b.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
