/*
 * Declares an empty callback type that the web-store bridge constructor accepts.
 */
package com.dorrezo.reader.ui.webstore.c;

public interface BridgeCallback {
}
