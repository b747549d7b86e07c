/*
 * Answers a void request at once, returning status 3, transaction_approved false and response_code
 * NOT_SUPPORTED with RESULT_OK, then closes without starting any work.
 */
package rs.zenrivel.smartsdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class VoidProxyActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent result = new Intent();
    result.putExtra(
        "status", 3);
    result.putExtra(
        "transaction_approved", false);
    result.putExtra(
        "response_code", "NOT_SUPPORTED");
    result.putExtra(
        "status_text", "Void not supported");

    setResult(Activity.RESULT_OK, result);

    finish();
  }
}
