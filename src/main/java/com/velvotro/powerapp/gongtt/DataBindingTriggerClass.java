/*
 * An empty class that declares no fields or methods.
 */
package com.velvotro.powerapp.gongtt;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
