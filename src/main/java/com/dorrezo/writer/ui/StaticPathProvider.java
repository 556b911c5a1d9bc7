/*
 * Contract for classes that return a static path string.
 */
package com.dorrezo.writer.ui;

public interface StaticPathProvider {

    String getStaticPath();

}
