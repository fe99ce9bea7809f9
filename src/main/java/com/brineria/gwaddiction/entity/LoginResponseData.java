/*
 * Holds the login reply fields. They have no setters and are filled only by JSON deserialization.
 */
package com.brineria.gwaddiction.entity;

/**
 * The real-name service's answer to a login.
 */
public class LoginResponseData {
    private int accountType;
    private int age;
    private int restrictType;
    private String token;

    public int getAccountType() {
        return accountType;
    }

    public int getAge() {
        return age;
    }

    public int getRestrictType() {
        return restrictType;
    }

    public String getToken() {
        return token;
    }
}
