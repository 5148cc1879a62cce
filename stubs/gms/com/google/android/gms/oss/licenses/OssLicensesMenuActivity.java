// Stand-in for Google's play-services-oss-licenses, which no registry serves (README.md): shows
// the open-source notices that the app ships as the raw resource third_party_licenses.
package com.google.android.gms.oss.licenses;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class OssLicensesMenuActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int notices = getResources().getIdentifier("third_party_licenses", "raw", getPackageName());
        TextView text = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        try (InputStream in = getResources().openRawResource(notices)) {
            text.setText(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            text.setText(e.toString());
        }
        // Shows all notices as one scrolling text, whereas the real activity lists the libraries,
        // each opening its own license.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
