/*
 * Stand-in for com.facebook.FacebookRequestError of the Facebook Android SDK 3.x (sign-in
 * service): why a Graph request failed, sorted into a category.
 */
package com.facebook;

public final class FacebookRequestError {

    public enum Category {
        AUTHENTICATION_RETRY,
        AUTHENTICATION_REOPEN_SESSION,
        CLIENT
    }

    private final Category category;
    private final String errorMessage;

    FacebookRequestError(Category category, String errorMessage) {
        this.category = category;
        this.errorMessage = errorMessage;
    }

    public Category getCategory() {
        return category;
    }

    @Override
    public String toString() {
        return "FacebookRequestError{category=" + category + ", errorMessage=" + errorMessage + "}";
    }
}
