/*
 * Holds two shared string constants: a Google project id and a message key.
 */
package com.dralara.cabafrica;

public interface Config {
    // Google project id
    public static final String GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";

    public static final String MESSAGE_KEY = "message";
}
