/*
 * A plain holder filled through setters; until set it reads as age 0, not adult and not certified.
 * adult is stored on its own and is not worked out from age here.
 */
package com.velvonex.core.bean;

/**
 * What the game learns of the user's real-name state: age, adult and certified.
 */
public class CertificationInfo {
    private int age;
    private boolean adult;
    private boolean realNameAuthentication;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    public boolean isRealNameAuthentication() {
        return realNameAuthentication;
    }

    public void setRealNameAuthentication(boolean realNameAuthentication) {
        this.realNameAuthentication = realNameAuthentication;
    }
}
