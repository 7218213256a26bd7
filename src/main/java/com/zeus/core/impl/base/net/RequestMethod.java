/*
 * Names the two request kinds, GET and POST.
 */
package com.zeus.core.impl.base.net;

public enum RequestMethod {
    GET,
    POST
}
