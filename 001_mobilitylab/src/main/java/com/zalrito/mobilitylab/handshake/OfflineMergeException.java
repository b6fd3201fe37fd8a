/*
 * Checked exception with no fields or constructors beyond the default.
 */
package com.zalrito.mobilitylab.handshake;

public class OfflineMergeException extends java.lang.Exception {

}
