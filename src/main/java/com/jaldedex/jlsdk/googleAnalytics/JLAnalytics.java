/*
 * Empty class with no fields or methods, so it holds no state.
 */
package com.jaldedex.jlsdk.googleAnalytics;

public class JLAnalytics {

}
