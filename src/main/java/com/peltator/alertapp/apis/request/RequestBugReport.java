/*
 * Plain holder of email, title and description strings with package-private fields.
 */
package com.peltator.alertapp.apis.request;

public class RequestBugReport {
    String email;
    String title;
    String description;
}
