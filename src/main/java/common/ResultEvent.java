/*
 * Event with an int code and a result text that may be set later.
 */
package common;

public final class ResultEvent {
	public final int code;
	public String resultText;

	public ResultEvent(int code) {
		this.code = code;
	}
}
