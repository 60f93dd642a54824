/*
 * Common Serializable base for the server's answers; the fixed serialVersionUID keeps serialized
 * forms of subclasses compatible.
 */
package com.pingan.gamecenter.request;

import java.io.Serializable;

/** The base of the server's answers. */
public abstract class ApiResponse implements Serializable {
    private static final long serialVersionUID = 1L;
}
