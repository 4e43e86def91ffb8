/*
 * Keeps only the decoded text of a ZXing result.
 */
package result;

import com.google.zxing.Result;

public final class ScanResult {
	public final String text;

	public ScanResult(Result result) {
		text = result.getText();
	}
}
