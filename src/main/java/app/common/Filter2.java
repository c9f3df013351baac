/*
 * Declares a boolean test on a RequestHolder and a shared FixedValue(1) constant.
 */
package app.common;

import A4.FixedValue;

import app.ui.tasks.RequestHolder;

public interface Filter2 {
   FixedValue DEFAULT_INSTANCE = new FixedValue(1);

   boolean matches(RequestHolder request);
}
