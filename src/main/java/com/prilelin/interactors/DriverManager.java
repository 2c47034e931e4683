/*
 * Exposes the driver object of type T that an implementation created.
 */
package com.prilelin.interactors;

public interface DriverManager<T> {

  public T getDriver();

}
