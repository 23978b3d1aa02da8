/*
 * Names the three request verbs Get, Post and Put as enum constants.
 */
package com.valtetro.ydservice.okhttp;

public enum RequestMethod {
    Get,
    Post,
    Put,
}
