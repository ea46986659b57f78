/*
 * Back-press hook; MainActivityT returns onBack's result as whether the key was consumed.
 */
package com.talmevan.zes.interfaces;

public interface WebviewBackI {
    boolean onBack();
}
