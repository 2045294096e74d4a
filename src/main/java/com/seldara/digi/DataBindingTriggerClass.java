/*
 * Declares an empty public class with no fields or methods.
 */
package com.seldara.digi;

public class DataBindingTriggerClass {}
