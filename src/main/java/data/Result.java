/*
 * Empty type for the items a WebViewPool hands out.
 */
package data;

public class Result {
}
